package com.dravanix.server.model;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.ICreationAware;
import com.dravanix.model.IEntity;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.io.Serializable;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.envers.Audited;

/**
 * This class describes an encrypted access from one user to one file.
 * 
 */
@Audited
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
@Entity
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class AccessDescriptor extends BaseEntity implements IAccessDescriptor, ICreationAware, Serializable {

    private static final long serialVersionUID = -1898908865792943605L;

    /**
     * Creates a copy of the given descriptor for another accessible.
     * 
     * @param accessDescriptorToClone the descriptor to be cloned
     * @param newAccessibleUuid the new uuid of the accessible
     */
    public AccessDescriptor(IAccessDescriptor accessDescriptorToClone, String newAccessibleUuid) {
		// The copy keeps user, access key and key hash and points them at another accessible.
		// createdBy is not copied, and createdDate is the copy's own construction time.
		this(accessDescriptorToClone.getUserUuid(), accessDescriptorToClone.getAccessKey(),
				accessDescriptorToClone.getPublicKeyHash(), newAccessibleUuid);
	}

    public AccessDescriptor(String userUuid, String accessKey, String publicKeyHash, String accessibleUuid) {
        this(userUuid, publicKeyHash, accessibleUuid);
        this.accessKey = accessKey;
    }

    /**
     * Leaves accessKey null. createReleasable relies on this.
     */
    private AccessDescriptor(String userUuid, String publicKeyHash, String accessibleUuid) {
        this.userUuid = userUuid;
        this.publicKeyHash = publicKeyHash;
        this.accessibleUuid = accessibleUuid;
    }

    public AccessDescriptor(IAccessDescriptor accessDescriptorToClone) {
        this(accessDescriptorToClone.getUserUuid(), accessDescriptorToClone.getAccessKey(),
        		accessDescriptorToClone.getPublicKeyHash(), accessDescriptorToClone.getAccessibleUuid()
                );
    }

    /**
     * Holds at most 512 characters in the database column.
     */
    @Getter
    @Setter
    @Column(length = 512)
    private String accessKey;

    @Getter
    @Column(length = 36)
    private String accessibleUuid;

    /**
     * No constructor sets createdBy, so new instances start with it null.
     */
    @Getter
    @Column(length = 36)
    private String createdBy;

    /**
     * Final and set when the object is built, so every copy gets a new timestamp. It is left out
     * of equals and hashCode.
     */
    @Getter
    private final Long createdDate = System.currentTimeMillis();

    @Getter
    @Column(length = 137)
    private String publicKeyHash;

    @Getter
    @Column(length = 36)
    private String userUuid;

    @Override
    public boolean equals(Object obj) {
        // BaseEntity compares ids when either side has one. Only two unsaved descriptors reach the
        // field comparison below.
        return super.doEquals(this, obj, new EqualTester<AccessDescriptor>() {

            @Override
            public boolean isEqual(AccessDescriptor first, AccessDescriptor second) {
                if (!Objects.equals(first.userUuid, second.userUuid)) {
                    return false;
                }
                if (!Objects.equals(first.accessKey, second.accessKey)) {
                    return false;
                }
                if (!Objects.equals(first.publicKeyHash, second.publicKeyHash)) {
                    return false;
                }
                if (!Objects.equals(first.accessibleUuid, second.accessibleUuid)) {
                    return false;
                }
                if (!Objects.equals(first.createdBy, second.createdBy)) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public Class<? extends IEntity> getType() {
        return AccessDescriptor.class;
    }

    @Override
    public int hashCode() {
        // Hashes the fields the tester compares, except the settable accessKey, in the same order.
        // createdDate is excluded from both.
        return super.doHashCode(userUuid, publicKeyHash, accessibleUuid, createdBy);
    }

    /**
     * Creates a descriptor without an access key.
     * 
     * @param userUuid the userUuid
     * @param publicKeyHash the hash of the public key
     * @param accessibleUuid the file
     */
    public static AccessDescriptor createReleasable(String userUuid, String publicKeyHash, String accessibleUuid) {
        // A releasable descriptor has no access key yet. Use setAccessKey to add one later.
        return new AccessDescriptor(userUuid, publicKeyHash, accessibleUuid);
    }

}
