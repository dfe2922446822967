/*
 * Declares the share management contract on top of IShareService. It covers creating and saving
 * shares and delivery shares, managing memberships and invitations, walking and deleting folder
 * trees, and looking up shares, folders and file nodes. Several operations declare checked
 * exceptions that callers must handle.
 */
package com.dravanix.server.manager.share;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUser;
import com.dravanix.service.IShareService;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;

public interface IShareManager extends IShareService {

    void activatePendingMembershipsAndNotifyCreators(String shareUuid);

    void addDeliveryToShare(IDeliveryShare deliveryShare, IDelivery delivery);

    /**
     * The boolean validate flag is passed per call; the list form below returns the created
     * memberships as a set.
     */
    IShareMembership addUserToShare(IShare share, IUser user, boolean validate);

    Set<IShareMembership> addUsersToShare(IShare share, List<IUser> users, boolean validate);

    /**
     * The web-upload variant below takes the same expiry days, maximum access count and mail flag.
     */
    IDeliveryShare createAndSaveDeliveryShare(int expiresInDays, long maxAccesses, boolean sendMail);

    IDeliveryShare createAndSaveDeliveryShareForWebUpload(int expiresInDays, long maxAccesses, boolean sendMail);

    IShareInfo createShareInfo(IShare share);

    void deleteAllDeliverySharesByUser(String userUuid);

    void deleteDeliveryShare(IDeliveryShare deliveryShare);

    void deleteFileNode(IFileNode node);

    void deleteFolder(IFolder folder);

    /**
     * DeleteShareManagerImpl overrides a method with this signature, and one with the findChildren
     * signature, so that it stops after a batch limit or deadline.
     */
    void deleteNode(INode node);

    void deleteShare(IShare share);

    void deleteShareByFolderUuid(String folderUuid);

    void deleteShareMembership(IShareMembership orgMembership);

    void deleteShareMembershipsByUser(String userUuid);

    void deleteSubmitSharesByUser(String userUuid);

    List<INode> findChildren(String folderUuid);

    IFolder findFolderByUuid(String folderUuid);

    IFileNode findFileNodeByUuid(String fileNodeUuid);

    IShare findShareByFolder(String folderUuid);

    IShare findShareByIdentifier(String shareIdentifier);

    IShareMembership findShareMembershipByShareByLoggedInUser(String shareUuid) throws ReadShareMembersException;

    String findShareUuidByShareMembershipUuid(String orgMemberUuid);

    long findTotalSizeOfShare(IShare share);

    /**
     * RegistrationException is checked, so callers that insert a node under a parent UUID must
     * handle it.
     */
    INode insertNode(INode node, String parentUuid) throws RegistrationException;

    List<IShareMembership> inviteUserToDeliveryShare(IDeliveryShare deliveryShare, List<String> toInvite) throws InviteUserToShareException;

    /**
     * Invitees are passed as strings; InviteUserToShareException is checked for both this method
     * and the delivery-share variant.
     */
    List<IShareMembership> inviteUserToShare(IShare share, List<String> toInvite) throws InviteUserToShareException;

    boolean isShareAbleToExpireByDate(IShare share);

    boolean isShareExpiredByDate(IShare share);

    /**
     * Returns a boxed Boolean, unlike the primitive results of the neighbouring checks.
     */
    Boolean isUserOwnerOfShare(String sharemember, String string);

    boolean isShareRedistributionRequiredForLoggedInUser(String shareUuid);

    IShareMembership lookupMembershipForUser(IShare share, String resharer);

    /**
     * This overload takes a flag to ignore the folder's maximum absolute path length and does not
     * declare ShareNameIsReservedException; the overload below does.
     */
    IShare saveShare(IShare share, boolean ignoreFolderMaxAbsolutePathLength) throws ShareNameAlreadyExistsException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

    String findOwnerUuidByShareUuid(String shareUuid);

    void commitGrantedAccessToShareMembership(String sharingRequestUuid);

    IShare saveShare(IShare share) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

    List<IShare> findAllShares(Pageable pageable);

}
