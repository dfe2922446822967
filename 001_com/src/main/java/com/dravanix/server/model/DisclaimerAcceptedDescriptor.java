/*
 * A cached JPA entity recording one acceptance of a disclaimer: the disclaimer and license hashes,
 * an int type, a two-character language, the remote address and the time of acceptance. The
 * constructor stamps dateAccepted with the current time and sends the language through setLanguage
 * so the two-character cut applies. Every field can be changed afterwards through its setter.
 * equals and hashCode use the same six fields through BaseEntity helpers, so a field added to one
 * must be added to the other.
 */
package com.dravanix.server.model;

import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IEntity;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Cacheable
@NoArgsConstructor
@Getter
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE)
public class DisclaimerAcceptedDescriptor extends BaseEntity implements IDisclaimerAcceptedDescriptor, Serializable {

	private static final long serialVersionUID = -5771444756430755120L;

	private String disclaimerHash;
	private String licenseHash;
	private Date dateAccepted;

	@Column(length = 2)
	private String language;
	private String remoteAddress;

	private int acceptedDisclaimerType;

	public DisclaimerAcceptedDescriptor(String disclaimerHash, String licenseHash, int acceptedDisclaimerType,
			String language, String remoteAddress) {

		// Set the date accepted to this date
		this.dateAccepted = new Date();

		this.disclaimerHash = disclaimerHash;
		this.licenseHash = licenseHash;
		this.acceptedDisclaimerType = acceptedDisclaimerType;
		this.remoteAddress = remoteAddress;
		// Uses setLanguage rather than a plain assignment, so "de_DE" is stored as "de".
		this.setLanguage(language);

	}

	@Override
	public boolean equals(Object obj) {
		// The tester passed to doEquals compares the six fields in turn with Objects.equals and
		// returns false at the first difference.
		return super.doEquals(this, obj, (BaseEntity.EqualTester<DisclaimerAcceptedDescriptor>) (self, other) -> {

			if (!Objects.equals(self.dateAccepted,other.dateAccepted)) {
				return false;
			}

			if (!Objects.equals(self.disclaimerHash,other.disclaimerHash)) {
				return false;
			}

			if (!Objects.equals(self.licenseHash,other.licenseHash)) {
				return false;
			}

			// Both ints are boxed here, so equal values compare as equal.
			if (!Objects.equals(self.acceptedDisclaimerType,other.acceptedDisclaimerType)) {
				return false;
			}

			if (!Objects.equals(self.language,other.language)) {
				return false;
			}

			if (!Objects.equals(self.remoteAddress,other.remoteAddress)) {
				return false;
			}

			return true;
		});
	}

	public void setAcceptedDisclaimerType(int acceptedDisclaimerType) {
		this.acceptedDisclaimerType = acceptedDisclaimerType;

	}

	public void setDateAccepted(Date dateAccepted) {
		// Replaces the time the constructor stamped.
		this.dateAccepted = dateAccepted;

	}

	public void setDisclaimerHash(String hash) {
		this.disclaimerHash = hash;

	}

	public void setLanguage(String language) {
		this.language = StringUtils.left(language, 2);

	}

	public void setLicenseHash(String licenseHash) {
		this.licenseHash = licenseHash;

	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;

	}

	@Override
	public Class<? extends IEntity> getType() {
		return DisclaimerAcceptedDescriptor.class;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal objects get equal hashes. Calling a setter
		// after the object is placed in a hashed collection changes its hash.
		return super.doHashCode(dateAccepted, disclaimerHash, licenseHash, acceptedDisclaimerType, language, remoteAddress);
	}

}
