package com.dravanix.server.model;

import com.dravanix.exception.TemplateTypeNotFoundException;
import com.dravanix.model.IEntity;
import com.dravanix.model.ITemplate;
import com.dravanix.util.Assert;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Nationalized;

/**
 * Template entity.
 * 
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@ToString(onlyExplicitlyIncluded = true)
public class Template extends BaseEntity implements ITemplate, IEntity {
	private static final long serialVersionUID = 2694372350597056182L;

	/** ID/name of the template */
	@ToString.Include @Getter @Setter @Column(nullable = false) private String templateName;
	/** Language of template (2 character code) */
	@ToString.Include @Getter @Column(name = "lang", length = 2) private String language;
	/** Content of the template */
	@ToString.Include @Getter @Nationalized @Column(length = 16777215) private String content;
	/** Type of template (0=notification; 1=disclaimer; 2=hint) */
	@ToString.Include @Column private int type;

	/**
	 * Creates a new template.
	 * 
	 * @param templateName  name/ID of the template
	 * @param templateLanguage language of template
	 * @param templateType type of template (from interface)
	 * @param templateContent template content
	 */
	public Template(final String templateName, final String templateLanguage, final int templateType, final String templateContent) {
		Assert.notNullOrEmpty(templateName, "Template name must be given!");
		Assert.notNullOrEmpty(templateLanguage, "Template language must be given!");
		this.templateName = templateName;
		// Goes through the setter so the two-character cut applies; "en_US" is stored as "en".
		this.setLanguage(templateLanguage);
		this.type = templateType;
		// Content is not checked and may be null.
		this.content = templateContent;
	}
	
	/**
	 * Gets the template type by it's name.
	 * 
	 * @param templateTypeName Name of the template type
	 * @return Integer representing the template type
	 * @throws TemplateTypeNotFoundException if the template type is NOT found, this exception is thrown
	 */
	public static int getTypeByName(final String templateTypeName) throws TemplateTypeNotFoundException {
		// Matching is case-sensitive; "Hint" throws. A null name throws NullPointerException from
		// the switch, not TemplateTypeNotFoundException.
		return switch (templateTypeName) {
			// These codes must match the type field's documented 0/1/2 mapping.
			case "notification" -> 0;
			case "disclaimer" -> 1;
			case "hint" -> 2;
			default -> throw new TemplateTypeNotFoundException("No type for template type with name " + templateTypeName + " available!");
		};
	}
	
	/**
	 * Sets the language of the template.
	 * Only the first two characters will be used.
	 * 
	 * @param language language string (e.g. en_US)
	 */
	public void setLanguage(final String language) {
		// Gives null for null and keeps shorter input whole, e.g. "e" stays "e". This fits the
		// length-2 "lang" column.
		this.language = StringUtils.left(language, 2);
	}
	
	public String getTemplateContent() {
		return content;
	}
	
	@Override
	public void setTemplateContent(final String templateContent) {
		this.content = templateContent;
	}
	
	@Override
	public Class<? extends IEntity> getType() {
		return Template.class;
	}

	@Override
	public int getTemplateType() {
		return this.type;
	}

}
