/*
 * Grants and looks up access descriptors, each tying a user uuid, an access key and a public key
 * hash to one accessible, which is either a file node or a message. Callers pass a proxy uuid,
 * which getAccessibleForAccessibleProxyUuid resolves: a delivery share uuid yields its template
 * message, and any other uuid is tried as a message, then as a file node. Creating a descriptor
 * upserts it, then either commits the user's share membership grant or notifies the user about
 * their delivery. Lookup marks message deliveries read as a side effect. Collaborators arrive
 * through the setters at the end.
 */
package com.dravanix.server.manager.key;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IMessage;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.model.Message;
import com.dravanix.server.persistence.delivery.IMessageRepository;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("keyManagerImpl")
@Log4j2
public class KeyManagerImpl implements IKeyManager {

    private IUserRepository userRepository;
    private ISecurityManager securityManager;
    private IDeliveryManager deliveryManager;
    private IShareManager shareManager;
    private IAccessDescriptorRepository accessDescriptorRepository;
    private IDeliveryShareRepository deliveryShareRepository;
    private IShareRepository shareRepository;
    private IMessageRepository messageRepository;
    private IFileNodeRepository fileNodeRepository;


    /**
     * Creates and persists an access descriptor for given user and accessible.
     * If a descriptor for the same user, accessible and public key hash already exists, its access key is updated instead.
     *
     * @param userUuid       user uuid
     * @param accessKey      access key
     * @param publicKeyHash  public key hash
     * @param accessibleUuid accessible uuid
     * @return persisted, created access descriptor
     */
    private IAccessDescriptor createAccessDescriptorForAccessibleUuid(String userUuid, String accessKey, String publicKeyHash, String accessibleUuid) {
        // The match needs user, accessible and public key hash together, so a user with a new key
        // hash gets a separate descriptor, while the same hash reuses the stored row and
        // overwrites only its access key.
        IAccessDescriptor accessDescriptor = accessDescriptorRepository.findFirstByUserUuidAndAccessibleUuidAndPublicKeyHash(userUuid, accessibleUuid, publicKeyHash);
        if (accessDescriptor == null) {
            accessDescriptor = new AccessDescriptor(userUuid, accessKey, publicKeyHash, accessibleUuid);
        } else {
            accessDescriptor.setAccessKey(accessKey);
        }
        // The repository saves the concrete AccessDescriptor type, so the interface reference is
        // cast before saving, in both the new and the updated case.
        accessDescriptorRepository.save((AccessDescriptor) accessDescriptor);
        log.debug("Created access descriptor [{}] for user '{}' and accessible [{}]", accessDescriptor.getUuid(), userUuid, accessibleUuid);
        return accessDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public IAccessDescriptor createAccessDescriptorWithAccessibleProxyUuid(String userUuid, String accessKey, String publicKeyHash, String accessibleProxyUuid) {
        // The proxy uuid is resolved before anything is saved; if it resolves to nothing, getUuid
        // throws and no descriptor is written.
        String accessibleUuid = getAccessibleUuidForAccessibleProxyUuid(accessibleProxyUuid);
        IAccessDescriptor accessDescriptor = createAccessDescriptorForAccessibleUuid(userUuid, accessKey, publicKeyHash, accessibleUuid);

        // create access grant for rights
        IAccessible accessible = getAccessibleForAccessibleProxyUuid(accessibleProxyUuid);
        // For a file node, the share is looked up by node uuid and the grant is committed on the
        // first membership whose member uuid equals userUuid; if no membership matches, nothing is
        // committed.
        if (accessible instanceof IFileNode) {
            IShare share = shareRepository.findByNodeUuid(accessibleUuid);
            // The redistribution check runs for the logged-in user, not for userUuid, so the grant
            // is committed only when that caller needs no redistribution.
            if (!shareManager.isShareRedistributionRequiredForLoggedInUser(share.getUuid())) {
                Set<IShareMembership> memberships = share.getShareMemberships();
                log.info("#{} sharememberships are marked for access granting", memberships.size());
                memberships.stream().filter(membership -> membership.getShareMember().getUuid().equals(userUuid)).map(IUUIDAware::getUuid)
                        .findFirst().ifPresent(s -> shareManager.commitGrantedAccessToShareMembership(s));
            }
        } else if (accessible instanceof IMessage) {
            // For a message, the delivery share whose template holds this message is found; only
            // if userUuid can access that share is the user's delivery loaded and the notification
            // sent.
            IDeliveryShare share = deliveryShareRepository.findByDeliveryTemplateMessageUuid(accessibleUuid);
            if (deliveryManager.hasUserAccessToShare(share.getUuid(), userUuid)) {
                IUser user = userRepository.findByUuid(userUuid);
                IDelivery delivery = deliveryManager.findDeliveryByShareAndRecipient(share, user);
                log.debug("User [{}] has now access to delivery [{}]. Notifying recipient.", userUuid, delivery.getUuid());
                deliveryManager.sendNowAccessibleDelivery(delivery);
            }
        }

        // The accessible is known to be non-null here, because resolving its uuid earlier would
        // already have failed otherwise.
        log.debug("Granted access by descriptor [{}] for user [{}] and accessible [{}]. Accessible type was '{}'", accessDescriptor.getUuid(), userUuid, accessibleProxyUuid, accessible.getClass().getSimpleName());
        return accessDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public IAccessDescriptor findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(String accessibleOrDeliveryShareUuid) {
        // The user comes from the security manager, and both the user uuid and the current public
        // key hash used in the query come from it.
        IUser user = securityManager.findLoggedInUser();
        String userUuid = user.getUuid();
        IAccessible accessible = getAccessibleForAccessibleProxyUuid(accessibleOrDeliveryShareUuid);
        // Stops early when the proxy uuid resolves to neither a delivery share, a message nor a
        // file node.
        Assert.notNull(accessible, "no accessible found for user [" + userUuid + "] and given accessible or deliver share [" + accessibleOrDeliveryShareUuid + "]");

        String accessibleUuid = accessible.getUuid();
        String publicKeyHash = user.getPublicKeyHash();
        // Unlike the create path, this query skips descriptors whose access key is null, so
        // descriptors stored without a key are not returned.
        IAccessDescriptor accessDescriptor = accessDescriptorRepository.findFirstByUserUuidAndAccessibleUuidAndPublicKeyHashAndAccessKeyNotNull(userUuid, accessibleUuid, publicKeyHash);

        // fall back to the message descriptors of the delivery share
        if (accessDescriptor == null) {
            // The fallback passes the original proxy uuid as a delivery share uuid and does not
            // filter by public key hash, so it can return a descriptor stored under an older key.
            accessDescriptor = getAccessDescriptorForAccessibleUuidAndUserUuidFromMessages(accessibleOrDeliveryShareUuid, userUuid);
        }

        // Checks the concrete Message class; the delivery is marked read whether or not a
        // descriptor was found, with the flag true when the delivery share has children.
        if (accessible instanceof Message) {
            IDeliveryShare deliveryShare = deliveryShareRepository.findByDeliveryTemplateMessageUuid(accessibleUuid);
            List<?> children = shareManager.findChildren(deliveryShare.getUuid());
            deliveryManager.markDeliveryRead(accessibleUuid, !children.isEmpty());
        }

        // A null result is returned to the caller after the warning rather than raised as an
        // error.
        if (accessDescriptor == null) {
            log.warn("No access descriptor found for user '{}' and accessible [{}]", user.getAddress(), accessible.getUuid());
        } else {
            log.debug("Found access descriptor [{}] for user '{}' and accessible [{}]", accessDescriptor.getUuid(), user.getAddress(), accessible.getUuid());
        }
        return accessDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IAccessDescriptor> findPendingAccessDescriptorsForLoggedInUser() {
        // Reads the user from AuthenticationHelper rather than the security manager and fails with
        // IllegalStateException when nobody is logged in.
        IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        if (loggedInUser == null) {
            throw new IllegalStateException("Could not find logged in user.");
        }

        List<IAccessDescriptor> pendingFileDescriptors = this.accessDescriptorRepository.findAllFileAccessDescriptorsByUserUuidAndPendingAndReleasable(loggedInUser.getUuid());
        log.debug("Found #{} pending file access descriptors for logged in user '{}'", CollectionUtils.size(pendingFileDescriptors), loggedInUser.getEmail());
        List<IAccessDescriptor> pendingMessageDescriptors = this.accessDescriptorRepository.findAllMessageAccessDescriptorsByUserUuidAndPendingAndReleasable(loggedInUser.getUuid());
        log.debug("Found #{} pending message access descriptors for logged in user '{}'", CollectionUtils.size(pendingMessageDescriptors), loggedInUser.getEmail());

        // File descriptors come first, then message descriptors, so 2 file and 3 message
        // descriptors give a list of 5 with the file ones at indexes 0 and 1.
        List<IAccessDescriptor> result = new ArrayList<>(pendingFileDescriptors);
        result.addAll(pendingMessageDescriptors);
        return result;
    }

    /**
     * Returns the first descriptor of the query result, or null when the list is empty.
     */
    private IAccessDescriptor getAccessDescriptorForAccessibleUuidAndUserUuidFromMessages(String deliveryShareUuid, String userUuid) {
        return this.accessDescriptorRepository.findAllForMessagesByDeliveryShareUuidAndUserUuid(deliveryShareUuid, userUuid)
                .stream().findFirst().orElse(null);
    }

    /**
     * Lookup order is delivery share, then message, then file node; a uuid matching none returns
     * null, and a delivery share match never reaches the other two repositories.
     */
    private IAccessible getAccessibleForAccessibleProxyUuid(String uuid) {
        IDeliveryShare deliveryShare = deliveryShareRepository.findByUuid(uuid);
        IAccessible accessible;
        if (deliveryShare == null) {
            accessible = messageRepository.findByUuid(uuid);
            if (accessible == null) {
                accessible = fileNodeRepository.findByUuid(uuid);
            }
        } else {
            accessible = deliveryShare.getDeliveryTemplate().getMessage();
        }

        return accessible;
    }

    /**
     * Assumes the uuid resolves, since a null accessible makes getUuid throw a
     * NullPointerException.
     */
    private String getAccessibleUuidForAccessibleProxyUuid(String uuid) {
        return getAccessibleForAccessibleProxyUuid(uuid).getUuid();
    }

    @Autowired
    public void setAccessDescriptorRepository(IAccessDescriptorRepository accessDescriptorRepository) {
        this.accessDescriptorRepository = accessDescriptorRepository;
    }

    /**
     * The qualifier selects the bean named deliveryManager when several IDeliveryManager beans
     * exist; the security and share manager setters use the same pattern.
     */
    @Autowired
    public void setDeliveryManager(@Qualifier("deliveryManager") IDeliveryManager deliveryManager) {
        this.deliveryManager = deliveryManager;
    }

    @Autowired
    public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
        this.deliveryShareRepository = deliveryShareRepository;
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setMessageRepository(IMessageRepository messageRepository) {
        this.messageRepository = messageRepository;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareRepository(IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
