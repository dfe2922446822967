/*
 * Serves the REST endpoints under /api/2/key for a user's key pair, public and private keys,
 * public-key lock and access descriptors. Each handler unwraps the request wrapper, passes the
 * values to one of four setter-injected managers (security, user, key, encryption), maps any
 * domain result to a REST type through the inherited assembler, and wraps it again for the
 * response. The manager fields stay null until Spring has called the setters, and every handler
 * reads one of them. Each method has its own PreAuthorize expression combining roles with named
 * permission checkers.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.dto.rest.KeyPairREST;
import com.dravanix.dto.rest.PrivateKeyREST;
import com.dravanix.dto.rest.PublicKeyREST;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTListWrapper;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.dto.rest.wrapper.KeyPairRESTWrapper;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.exception.AuthenticationException;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.wrapper.DRAVANIXAccessDescriptorListWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXAccessDescriptorWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXPrivateKeyWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXPublicKeyWrapper;
import com.dravanix.server.manager.encryption.IEncryptionManager;
import com.dravanix.server.manager.key.IKeyManager;
import com.dravanix.server.manager.key.KeyManagerImpl;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.rest.ApiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Exposed as the bean keyApiService; every mapping below is relative to /api/2/key.
 */
@RestController("keyApiService")
@RequestMapping("/api/2/key")
public class KeyApiService extends ApiService {

    /**
     * Path segments appended to the base mapping, so PUBLIC_KEY_API + "/email/{email}" serves
     * /api/2/key/public/email/{email}.
     */
    private static final String PUBLIC_KEY_API = "/public";

    private static final String PRIVATE_KEY_API = "/private";

    private static final String KEYPAIR_KEY_API = "/keypair";

    private static final String ACCESS_API = "/access";

    /**
     * Used to find the logged-in user and to register or reset key pairs.
     */
    private ISecurityManager securityManager;

    /**
     * Used only by the public-key lookups by email, username and uuid.
     */
    private IUserManager userManager;

    /**
     * Declared as the interface, but its setter takes KeyManagerImpl, so wiring needs a bean of
     * that concrete class.
     */
    private IKeyManager keyManager;

    /**
     * Wired by the qualifier "encryptionManager"; handles key changes, locks and most
     * access-descriptor writes.
     */
    private IEncryptionManager encryptionManager;


    /**
     * Registers a personal key pair for the logged in user.
     *
     * @param keyPairRESTWrapper key pair information from client.
     *
     * @throws AuthenticationException           the authentication exception
     * @throws CannotChangeKeyPairException      the cannot change key pair exception
     * @see ISecurityManager#registerKeyPairForLoggedInUser(KeyPairDTO)
     */
    @PreAuthorize("hasRole('ROLE_UI_USER') and " +
                  "hasRole('config.group.secupass')")
    @PostMapping(value = KEYPAIR_KEY_API, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addKeypairToLoggedInUser(@RequestBody KeyPairRESTWrapper keyPairRESTWrapper)
        throws AuthenticationException, CannotChangeKeyPairException {

        // Spring's Assert.notNull throws IllegalArgumentException with this message when the body
        // has no key pair, so the security manager is never called with partial data.
        KeyPairREST keyPairREST = keyPairRESTWrapper.getKeyPair();
        Assert.notNull(keyPairREST, "key pair must be defined.");

        // Only the encrypted private key, public key and salt are copied by hand; any other field
        // of the REST object is not passed on, unlike the change endpoint, which maps the whole
        // object.
        KeyPairDTO keyPairDTO =
            new KeyPairDTO(keyPairREST.getEncryptedPrivateKey(), keyPairREST.getPublicKey(), keyPairREST.getSalt());
        securityManager.registerKeyPairForLoggedInUser(keyPairDTO);
    }


    /**
     * Changes the personal key pair of the logged in user.
     *
     * @param keyPairRESTWrapper key pair information from client.
     */
    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasRole('ROLE_UI_USER')")
    @PutMapping(value = KEYPAIR_KEY_API, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void changeKeypairForLoggedInUser(@RequestBody KeyPairRESTWrapper keyPairRESTWrapper) {

        KeyPairREST keyPairREST = keyPairRESTWrapper.getKeyPair();
        Assert.notNull(keyPairREST, "key pair must be defined.");

        // The whole REST object is mapped by the assembler and handed to the encryption manager
        // rather than to the security manager used for first registration.
        KeyPairDTO keyPairDTO = getAssembler().map(keyPairREST, KeyPairDTO.class);
        encryptionManager.changePrivateKey(keyPairDTO);
    }


    /**
     * Locks the public key for the logged in user.
     *
     * @param newKeyPairRESTWrapper key pair information from client.
     */
    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasRole('ROLE_UI_USER')")
    @PostMapping(value = KEYPAIR_KEY_API + "/lock", consumes = MediaType.APPLICATION_JSON_VALUE)
    public void lockPublicKeyForLoggedInUser(@RequestBody KeyPairRESTWrapper newKeyPairRESTWrapper) {

        // The wrapper and its public key must both be present; only the public key is passed on,
        // and the rest of the pair is ignored.
        KeyPairREST newKeyPairREST = newKeyPairRESTWrapper.getKeyPair();
        Assert.notNull(newKeyPairREST, "new key pair must be defined.");
        Assert.notNull(newKeyPairREST.getPublicKey(), "new Public Key must be defined.");

        encryptionManager.lockPublicKeyForLoggedInUser(newKeyPairREST.getPublicKey());
    }


    /**
     * Removes a public key lock.
     */
    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasRole('ROLE_UI_USER')")
    @DeleteMapping(KEYPAIR_KEY_API + "/lock")
    public void resetPublicKeyForLoggedInUser() {

        // Takes no body; clears the lock of whichever user is logged in.
        encryptionManager.resetPublicKeyLockForLoggedInUser();
    }


    /**
     * Granted for submitter or sender roles, or, without them, when either named SecuForm session
     * checker approves the request parameters.
     */
    @PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') OR " +
        "(checkParam('isFileOrMessageForSecuFormFromSubmittingSessionPermissionChecker') OR " +
        "checkParam('isFileOrMessageForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @PostMapping(value = ACCESS_API + "/{uuid}/{userUuid}", consumes = MediaType.APPLICATION_JSON_VALUE,
                 produces = MediaType.APPLICATION_JSON_VALUE)
    public DRAVANIXAccessDescriptorWrapper createAccessDescriptorByAccessibleUuid(@PathVariable String uuid,
        @PathVariable String userUuid,
        @RequestBody AccessDescriptorRESTWrapper accessDescriptorWrapper) {

        // Only the access key and public key hash are read from this body; the owner and target
        // come from the path.
        final DRAVANIXAccessDescriptor dravanixAccessDescriptor = accessDescriptorWrapper.getAccessDescriptor();

        // Argument order is user uuid, access key, public key hash, then the accessible uuid from
        // the path.
        final IAccessDescriptor accessDescriptor =
            keyManager.createAccessDescriptorWithAccessibleProxyUuid(userUuid, dravanixAccessDescriptor.getAccessKey(), dravanixAccessDescriptor.getPublicKeyHash(),
                uuid);

        final AccessDescriptorREST resultRest = getAssembler().map(accessDescriptor, AccessDescriptorREST.class);

        // Sets the path uuid on the result, so the response always carries the accessible uuid the
        // client sent, whatever the mapping filled in.
        resultRest.setAccessibleUuid(uuid);

        AccessDescriptorRESTWrapper result = new AccessDescriptorRESTWrapper();

        result.setAccessDescriptor(resultRest);

        return result;
    }


    /**
     * Needs the secupass group together with either the sender role or the datarooms group.
     */
    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasAnyRole('ROLE_SENDER'" +
                  ",'config.group.datarooms')")
    @PostMapping(value = ACCESS_API + "/list", consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    public void createAccessDescriptorsForLoggedInUser(@RequestBody AccessDescriptorRESTListWrapper accessDescriptorListWrapper) {

        final List<DRAVANIXAccessDescriptor> accessDescriptors = accessDescriptorListWrapper.getAccessDescriptors();

        // Each incoming descriptor becomes a server AccessDescriptor model; the whole list is
        // saved in one call, and an empty list is passed on as empty.
        List<IAccessDescriptor> accessDescriptorsToSave = new ArrayList<>();
        for (DRAVANIXAccessDescriptor accessDescriptor : accessDescriptors) {
            accessDescriptorsToSave.add(getAssembler().map(accessDescriptor, AccessDescriptor.class));
        }

        encryptionManager.saveAccessDescriptorsForLoggedInUser(accessDescriptorsToSave);
    }


    /**
     * Besides the roles, the write checker must approve the descriptor uuid from the path before
     * anything is deleted.
     */
    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasAnyRole('ROLE_RECEIVER','ROLE_SENDER" +
                  "','config.group.datarooms') and " +
                  "checkParam('accessDescriptorByUuidWritePermissionChecker')")
    @DeleteMapping(value = ACCESS_API + "/{accessDescriptorUuid}", produces = MediaType.APPLICATION_JSON_VALUE)
    public void deleteAccessDescriptor(@PathVariable String accessDescriptorUuid) {

        encryptionManager.deleteAccessDescriptorByUuid(accessDescriptorUuid);
    }


    @PreAuthorize("hasRole('config.group.secupass') and " +
                  "hasRole('ROLE_UI_USER')")
    @DeleteMapping(ACCESS_API + "/obsolete")
    public void deleteObsoleteAccessDescriptorsForLoggedInUser() {

        encryptionManager.removeObsoleteAccessDescriptorsForLoggedInUser();
    }


    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @GetMapping(ACCESS_API)
    public DRAVANIXAccessDescriptorListWrapper findAccessDescriptors() {

        // The arguments 0 and -1 are passed through unchanged to the encryption manager.
        final List<IAccessDescriptor> accessDescriptors = encryptionManager.findOldAccessDescriptorsOfLoggedInUser(0, -1);

        // Copying into a new ArrayList gives the wrapper a List whatever collection type
        // mapCollection returns.
        final List<AccessDescriptorREST> accessDescriptorRESTS = new ArrayList<>(getAssembler().mapCollection(accessDescriptors, AccessDescriptorREST.class));

        DRAVANIXAccessDescriptorListWrapper result = new AccessDescriptorRESTListWrapper();

        result.setAccessDescriptors(accessDescriptorRESTS);

        return result;
    }


    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @GetMapping(ACCESS_API + "/{accessibleUuid}")
    public DRAVANIXAccessDescriptorWrapper findAccessDescriptorByAccessibleUuid(@PathVariable("accessibleUuid") String accessibleUuid) {

        final IAccessDescriptor accessDescriptor = keyManager.findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(accessibleUuid);

        // A missing descriptor ends the request with IllegalArgumentException naming the
        // accessible uuid, instead of mapping null.
        Assert.notNull(accessDescriptor, "Access Descriptor for accessible [" + accessibleUuid + "] not found!");

        final AccessDescriptorREST resultRest = getAssembler().map(accessDescriptor, AccessDescriptorREST.class);

        resultRest.setAccessibleUuid(accessibleUuid);

        AccessDescriptorRESTWrapper result = new AccessDescriptorRESTWrapper();

        result.setAccessDescriptor(resultRest);

        return result;
    }


    @PreAuthorize("hasRole('ROLE_UI_USER')")
    @GetMapping(ACCESS_API + "/pending")
    public DRAVANIXAccessDescriptorListWrapper findPendingAccessDescriptors() {

        final List<AccessDescriptorREST> accessDescriptorRestList;
        // The cheaper pending check runs first; when it is false the key manager is never queried
        // and the list is empty.
        if (encryptionManager.hasLoggedInUserPendingReleasableAccessDescriptors()) {
            final List<IAccessDescriptor> accessDescriptors = keyManager.findPendingAccessDescriptorsForLoggedInUser();

             accessDescriptorRestList = (List<AccessDescriptorREST>) getAssembler().mapCollection(accessDescriptors,
                    AccessDescriptorREST.class);
        } else {
            accessDescriptorRestList = Collections.emptyList();
        }

        // Both branches are copied into a new ArrayList, so the wrapper always gets a modifiable
        // list, including in place of the immutable empty list.
        final List<AccessDescriptorREST> resultList = new ArrayList<>(accessDescriptorRestList);

        DRAVANIXAccessDescriptorListWrapper result = new AccessDescriptorRESTListWrapper();

        result.setAccessDescriptors(resultList);

        // The count is stored as text, e.g. three pending descriptors give "3" and none gives "0".
        result.addMeta("count", resultList.size() + "");

        return result;
    }


    @PreAuthorize("hasRole('ROLE_UI_USER')")
    @GetMapping(value = PRIVATE_KEY_API)
    public DRAVANIXPrivateKeyWrapper findPrivateKeyOfLoggedInUser() {
        IUser u = securityManager.findLoggedInUser();

        // The private-key response is mapped straight from the logged-in user object.
        PrivateKeyREST privateKeyREST = getAssembler().map(u, PrivateKeyREST.class);

        PrivateKeyRESTWrapper privateKeyRESTWrapper = new PrivateKeyRESTWrapper();
        privateKeyRESTWrapper.setPrivateKey(privateKeyREST);

        return privateKeyRESTWrapper;
    }


    /**
     * Finds user's public key from Email.
     *
     * @param email user's email
     *
     * @return user's public key with the user's uuid.
     */
    @PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') OR " +
        "(checkParam('isValidRecipientForSecuFormFromSubmittingSessionPermissionChecker') OR " +
        "checkParam('isValidRecipientForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @GetMapping(value = PUBLIC_KEY_API + "/email/{email}", produces = MediaType.APPLICATION_JSON_VALUE)
    public DRAVANIXPublicKeyWrapper findPublicKeyByUserEmail(@PathVariable String email) {

        // The found user goes to the shared helper, which builds the response from it.
        final IUser intUser = userManager.findUserByEmail(email);
        return getDravanixPublicKeyWrapperForUser(intUser);
    }

    /**
     * Finds user's public key from username.
     *
     * @param username user's username
     *
     * @return user's (string encoded) public key.
     */
    @PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER')")
    @GetMapping(PUBLIC_KEY_API + "/username/{username}")
    public DRAVANIXPublicKeyWrapper findPublicKeyByUserUsername(@PathVariable String username) {

        final IUser intUser = userManager.findUserByUsername(username);
        return getDravanixPublicKeyWrapperForUser(intUser);
    }


    /**
     * Finds user's public key from uuid.
     *
     * @param uuid user's uuid.
     *
     * @return user's public key with the user's uuid.
     */
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @GetMapping(value = PUBLIC_KEY_API + "/uuid/{uuid}", produces = MediaType.APPLICATION_JSON_VALUE)
    public DRAVANIXPublicKeyWrapper findPublicKeyByUserUuid(@PathVariable String uuid) {

        final IUser intUser = userManager.findUserByUuid(uuid);
        return getDravanixPublicKeyWrapperForUser(intUser);
    }

    /**
     * Gets the public key of the logged in user.
     *
     * @return user's public key with the user's uuid.
     */
    @PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER', 'ROLE_UI_USER') OR " +
        "checkMethod('isSecuFormSubmittingSessionPermissionChecker')")
    @GetMapping(value = PUBLIC_KEY_API, produces = MediaType.APPLICATION_JSON_VALUE)
    public DRAVANIXPublicKeyWrapper findPublicKeyOfLoggedInUser() {
        // Same helper as the lookups, applied to the current user instead of a searched one.
        final IUser user = securityManager.findLoggedInUser();
        return getDravanixPublicKeyWrapperForUser(user);
    }

    private DRAVANIXPublicKeyWrapper getDravanixPublicKeyWrapperForUser(final IUser intUser) {
        // The user's uuid fills both of the first two constructor arguments, followed by the
        // public key and its hash.
        PublicKeyREST publicKeyREST = new PublicKeyREST(intUser.getUuid(), intUser.getUuid(), intUser.getPublicKey(), intUser.getPublicKeyHash());

        PublicKeyRESTWrapper publicKeyRESTWrapper = new PublicKeyRESTWrapper();
        publicKeyRESTWrapper.setPublicKey(publicKeyREST);

        return publicKeyRESTWrapper;
    }

    @ResponseBody
    @GetMapping(KEYPAIR_KEY_API)
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public KeyPairRESTWrapper getKeyPairForLoggedInUser() {
        final IUser loggedInUser = securityManager.findLoggedInUser();
        // The key pair is mapped from the logged-in user and returned in a new wrapper, with no
        // manager call beyond the user lookup.
        final KeyPairREST keyPairREST = getAssembler().map(loggedInUser, KeyPairREST.class);
        return new KeyPairRESTWrapper(keyPairREST);
    }

    /**
     * Removes secuPass for a specific user.
     *
     * @param userUuid the uuid of the user.
     *
     */
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(KEYPAIR_KEY_API + "/uuid/{userUuid}")
    @PreAuthorize("hasRole('config.group.secupass') and " +
        "hasRole('ROLE_USER_ADMIN') and " +
        "checkParam('accessSecuPassResetEnabledChecker') and " +
        "checkParam('accessUserPermissionChecker')")
    public void removeSecuPassForUser(@PathVariable String userUuid) {
        // Requires the secupass group, the user-admin role and approval from both checkers, then
        // resets the key pair of the user named in the path.
        securityManager.resetKeyPairOfUser(userUuid);
    }

    /**
     * Sets the encryption manager. Spring IOC
     *
     * @param encryptionManager encryption manager.
     */
    @Autowired
    public void setEncryptionManager(@Qualifier("encryptionManager") IEncryptionManager encryptionManager) {
        // The only setter here without a denyAll rule.
        this.encryptionManager = encryptionManager;
    }

    /**
     * Sets the key manager. Spring IOC.
     *
     * @param keyManager the key manager to set
     */
    @Autowired
    @PreAuthorize("denyAll")
    protected void setKeyManager(KeyManagerImpl keyManager) {
        // denyAll refuses every call that goes through Spring method security.
        this.keyManager = keyManager;
    }

    /**
     * Sets the security manager. Spring IOC.
     *
     * @param securityManager the security manager to set
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setSecurityManager(ISecurityManager securityManager) {
        // denyAll refuses every call that goes through Spring method security.
        this.securityManager = securityManager;
    }

    /**
     * Sets the user manager. Spring IOC.
     *
     * @param userManager the user manager to set
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setUserManager(IUserManager userManager) {
        // denyAll refuses every call that goes through Spring method security.
        this.userManager = userManager;
    }


}
