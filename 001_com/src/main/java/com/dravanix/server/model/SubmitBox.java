/*
 * Persisted, second-level-cached box tied to its owner's uuid, whose unique name is reduced to
 * alphanumerics and which carries an eight-character random URL part. The public constructor
 * validates its inputs, normalizes the name and then draws the URL part. Equality and hashing both
 * compare the same six text fields and leave enabled and the quota out.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISubmitBox;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.RandomStringGenerator;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * SubmitBox entity.
 * 
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class SubmitBox extends BaseEntity implements ISubmitBox, Serializable {
	private static final long serialVersionUID = -3544577346544273898L;
	/**
	 * One shared generator drawing from the 36 characters a–z and 0–9 through SecureRandom; eight
	 * draws give 36^8, about 2.8 trillion, possible URL parts.
	 */
	private static final RandomStringGenerator RANDOM_GENERATOR = new RandomStringGenerator.Builder()
			.withinRange(new char[][] {{'a', 'z'}, {'0', '9'}}).usingRandom(new SecureRandom()::nextInt).get();

	@Getter @Setter private String title;
	@Getter @Setter private String description;
	@Getter @Setter private String welcomeMessage;
	@Getter @Setter @Column(length = 36) private String recipientUuid; // uuid of the user owning the box
	@Getter @Setter @Column(length = 8) private String randomUrlPart;
	@Getter @Setter @Column(unique = true, nullable = false) private String name;
	/**
	 * Starts true for every instance, including those built by the package-private no-arg
	 * constructor.
	 */
	@Getter @Setter private boolean enabled = true;
	@Getter @Setter private Long submitBoxQuota;

	public SubmitBox(final User owner, final String submitBoxName) {
		Assert.notNull(owner, "Owner of submit box may not be null!");
		Assert.notNullOrEmpty(submitBoxName, "The name of the submit box may not be null or empty!");
		this.recipientUuid = owner.getUuid();
		this.name = StringUtil.convertToAlphaNumeric(submitBoxName);
		this.generateRandomUrlPart();
	}

	@Override
	public boolean equals(final Object obj) {
		return super.doEquals(this, obj, (BaseEntity.EqualTester<SubmitBox>) (obj1, obj2) -> {
			if (!Objects.equals(obj1.name, obj2.name)) {
				return false;
			} else if (!Objects.equals(obj1.title, obj2.title)) {
				return false;
			} else if (!Objects.equals(obj1.randomUrlPart, obj2.randomUrlPart)) {
				return false;
			} else if (!Objects.equals(obj1.description, obj2.description)) {
				return false;
			} else if (!Objects.equals(obj1.welcomeMessage, obj2.welcomeMessage)) {
				return false;
			} else if (!Objects.equals(obj1.recipientUuid, obj2.recipientUuid)) {
				return false;
			}
			return true;
		});
	}

	@Override
	public String getName() {
		// Falls back to the inherited uuid when the name is null or empty.
		if (StringUtils.isEmpty(this.name)) {
			return getUuid();
		}
		return this.name;
	}

	@Override
	public void generateRandomUrlPart() {
		// Replaces any previous part; eight characters matches the column length declared on
		// randomUrlPart.
		this.setRandomUrlPart(RANDOM_GENERATOR.generate(8));
	}

	/** {@inheritDoc} */
	@Override
	public Class<? extends IEntity> getType() {
		return SubmitBox.class;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal boxes hash alike; changing any of them
		// changes the hash, which matters for boxes already held in hash-based collections.
		return super.doHashCode(name, title, description, welcomeMessage, recipientUuid, randomUrlPart);
	}

}
