package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.ITemplate;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A template in one language, also the form backing object of the template editor.
 */
@Getter
@Setter
@NoArgsConstructor
public class TemplateDTO extends BaseEntityDTO implements ITemplate {

	private static final long serialVersionUID = 1858410279603613180L;

	private String templateName;

	private String language;

	/**
	 * 0 notification, 1 disclaimer, 2 hint.
	 */
	private int templateType;

	private String content;

	@Override
	public void setTemplateContent(String templateContent) {
		this.content = templateContent;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return TemplateDTO.class;
	}
}
