package com.dravanix.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.manager.transfer.IRestUploadTransferManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.model.transfer.UploadTicket;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;

/**
 * Data of the secure-mail tests, built through the program's own managers: users, a delivery share owned by a
 * sender (as the share manager makes the creating user its owner) and files uploaded into it by segments.
 */
abstract class AbstractMailTest extends AbstractApplicationTest {

    @Autowired
    protected IUserManager userManager;
    @Autowired
    protected IShareManager shareManager;
    @Autowired
    protected IUploadManager uploadManager;
    @Autowired
    protected IRestUploadTransferManager restUploadTransferManager;
    @Autowired
    protected IStorageManager storageManager;
    @Autowired
    protected IDeliveryShareRepository deliveryShareRepository;
    @Autowired
    protected IFileNodeRepository fileNodeRepository;
    @Autowired
    protected ISegmentRepository segmentRepository;
    @Autowired
    protected IUploadTicketRepository uploadTicketRepository;
    @Autowired
    protected IUserGroupManager userGroupManager;

    protected static String uniqueAddress(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    protected IUser createUser(String name) {
        return userManager.createUser(uniqueAddress(name));
    }

    /**
     * Puts the user into a new group of its own that carries the given setting.
     */
    protected void joinGroupWithSetting(IUser user, String key, String value) {
        inTransaction(() -> {
            UserGroup group = userGroupManager.createGroup("mail-test-" + UUID.randomUUID(), false, false);
            group.addProperty(key, value);
            userGroupManager.updateGroup(group);
            IUser managed = userManager.findUserByUuid(user.getUuid());
            userManager.addUserToUserGroup(group, managed);
            userManager.saveUser(managed);
        });
    }

    /**
     * A delivery share of the given level with the sender as its owner, as the share manager makes the creating
     * user the owner.
     */
    protected IDeliveryShare createShare(IUser sender, int securityLevel) {
        return inTransaction(() -> {
            IDeliveryShare share = shareManager.createAndSaveDeliveryShare(securityLevel, 0, false);
            shareManager.addUserToShare(share, userManager.findUserByUuid(sender.getUuid()), true);
            return share;
        });
    }

    /**
     * Registers a file of the given length in the share and puts it on the share's upload ticket.
     */
    protected IFileNode registerFile(IDeliveryShare share, String name, long length) {
        return inTransaction(() -> {
            try {
                IFileNode node = (IFileNode) shareManager.insertNode(new FileNode(name, length,
                        System.currentTimeMillis()), share.getUuid());
                IUploadTicket ticket = uploadManager.findUploadTicketByShareUuid(share.getUuid());
                if (ticket == null) {
                    ticket = uploadManager.createNotResumablePausedUploadTicket(share.getUuid(),
                            share.getSecurityLevel());
                }
                ticket.addFile(node);
                uploadTicketRepository.save((UploadTicket) ticket);
                return node;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Registers a file and uploads its content as one segment, not yet committed.
     */
    protected IFileNode uploadFile(IDeliveryShare share, String name, byte[] content) throws Exception {
        IFileNode file = registerFile(share, name, content.length);
        restUploadTransferManager.uploadSegmentToFile(new ByteArrayInputStream(content), content.length,
                content.length, file.getUuid(), 0);
        return file;
    }

    /**
     * Uploads a file as one segment and commits the segment and the file, as the client does.
     */
    protected IFileNode uploadCommittedFile(IDeliveryShare share, String name, byte[] content) throws Exception {
        IFileNode file = uploadFile(share, name, content);
        restUploadTransferManager.commitUploadedSegment(file.getUuid(), 0, segmentOf(file, 0).getTransferHash(),
                content.length);
        restUploadTransferManager.commitFileUpload(file.getUuid());
        return fileNodeRepository.findByUuid(file.getUuid());
    }

    protected ISegment segmentOf(IFileNode file, int index) {
        return segmentRepository.findByDeliverableUuidAndSegmentIndex(file.getUuid(), index);
    }

    protected byte[] readStorage(String slotUuid) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        storageManager.read(slotUuid, out);
        return out.toByteArray();
    }

    protected static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
