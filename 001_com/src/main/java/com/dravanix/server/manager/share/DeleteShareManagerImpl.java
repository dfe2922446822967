/*
 * Limits share node deletion to bounded batches. Every override consults shouldStop, which trips
 * once counter reaches batchSizeLimit or the clock passes runUntil. The counters record deleted
 * nodes, skipped nodes and counted bytes. A run is configured through the setters, and isLocked
 * then refuses changes to the limit and counters until runUntil passes.
 */
package com.dravanix.server.manager.share;

import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.server.model.FileNode;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "deleteShareManager")
@Log4j2
public class DeleteShareManagerImpl extends ShareManagerImpl {

    private int batchSizeLimit = 100;

    @Getter
    private Instant runUntil = Instant.EPOCH;

    @Getter
    private int counter = 0;

    @Getter
    private int skipped = 0;

    @Getter
    private long deletedBytes = 0;

    @Override
    @Transactional
    public void deleteNode(INode node) {
        if (shouldStop()) {
            return;
        }

        if (node instanceof IFolder && ((IFolder) node).getState() == 30) {
            ((IFolder) node).setState(20);
        }

        if (node instanceof FileNode) {
            deletedBytes += ((FileNode) node).getContentLength();
        }

        super.deleteNode(node);
        // The counter rises once per call that passed the stop check. With the default limit of
        // 100, counter equals 100 after 100 such calls, and every later call returns early.
        counter++;
    }

    @Override
    protected void deleteNodeInternal(INode node) {
        if (shouldStop()) {
            log.info("Deletion limit reached for Node {} '{}' [{}]", ClassUtils.getSimpleName(node), node.getName(), node.getUuid());
            skipped++;
            return;
        }

        // Nodes that still have children are skipped rather than removed, and are counted in
        // skipped.
        if (nodeRepository.countByParentUuid(node.getUuid()) > 0) {
            log.info("Node {} '{}' is not empty yet [{}]", ClassUtils.getSimpleName(node), node.getName(), node.getUuid());
            skipped++;
            return;
        }

        super.deleteNodeInternal(node);
    }

    @Override
    public List<INode> findChildren(String folderUuid) {
        if (shouldStop()) {
            // Once the limit is hit, any caller walking the tree through this method sees an empty
            // folder.
            return Collections.emptyList();
        }

        return super.findChildren(folderUuid);
    }

    private boolean shouldStop() {
        return counter >= batchSizeLimit || Instant.now().isAfter(runUntil);
    }

    @Override
    protected void deleteFolderChildrenRecursive(IFolder folder) {
        super.deleteFolderChildrenRecursive(folder);
        // Folder still has children after this run: set its state to 20
        if (nodeRepository.countByParentUuid(folder.getUuid()) > 0) {
            folder.setState(20);
        }
    }

    public void setBatchSizeLimit(int batchSizeLimit) {
        // While locked, this setter and the other counter setters ignore the new value, so a
        // running batch cannot be reset; setRunUntil has no such guard.
        if (isLocked())
            return;

        this.batchSizeLimit = batchSizeLimit;
    }

    public void setRunUntil(Instant runUntil) {
        this.runUntil = runUntil;
    }

    public void setCounter(int counter) {
        if (isLocked())
            return;

        this.counter = counter;
    }

    public void setDeletedBytes(long deletedBytes) {
        if (isLocked())
            return;

        this.deletedBytes = deletedBytes;
    }

    public void setSkipped(int skipped) {
        if (isLocked())
            return;

        this.skipped = skipped;
    }

    public boolean isLocked() {
        return runUntil != Instant.EPOCH && Instant.now().isBefore(runUntil);
    }

}
