/*
 * Loads all file nodes for a list of share ids in one repository call and groups them by share id,
 * wrapping each group's list in a FileNodeWrapper.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.INode;
import com.dravanix.secumails.domain.delivery.application.wrapper.FileNodeWrapper;
import com.dravanix.server.persistence.node.IFileNodeRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class GetFileNodesCollections {

    private final IFileNodeRepository fileNodeRepository;

    public Map<Long, FileNodeWrapper> byShareIds(List<Long> shareIds) {
        // A share id with no nodes gets no map entry, so callers must handle a missing key.
        return fileNodeRepository.findAllByShareIds(shareIds)
                .stream().collect(Collectors.groupingBy(INode::getShareId, Collectors.collectingAndThen(Collectors.toList(), FileNodeWrapper::new)));
    }
}
