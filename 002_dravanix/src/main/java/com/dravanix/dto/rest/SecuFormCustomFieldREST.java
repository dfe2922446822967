package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuFormCustomfield;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A custom field of a SecuForm. It carries the values of every field type; which of them matter
 * depends on the type key (TEXT, EMAIL, NUMBER, CHECKBOX, CHECKBOX_MULTIPLE, RADIOBUTTON,
 * DROPDOWN, DATE, DATE_RANGE, LINK, FILE, SIGNATURE, TEXT_TEMPLATE, RECIPIENTS).
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SecuFormCustomFieldREST extends ObjectREST implements DRAVANIXSecuFormCustomfield {

	private static final long serialVersionUID = -6215839201784357164L;

	private String type;

	private String name;

	private String hint;

	/**
	 * Position of the field in the whole form; the numerations of a form run without gaps.
	 */
	private int numeration;

	/**
	 * Order of the field on its process page.
	 */
	private int processPagePosition;

	private boolean required;

	private String defaultValue;

	/**
	 * End of the default range of a DATE_RANGE field.
	 */
	private String defaultValueDateEnd;

	private String regex;

	private int textAreaSize;

	private boolean useUserAttributeAsDefaultValue;

	private String userAttributeForDefaultValue;

	private boolean sendNotification;

	private int maxFileSize;

	private String allowedFileTypes;

	private boolean linkAsButton;

	private String linkAsButtonIcon;

	private Set<SecuFormSelectValueREST> selectValues = new HashSet<>();

}
