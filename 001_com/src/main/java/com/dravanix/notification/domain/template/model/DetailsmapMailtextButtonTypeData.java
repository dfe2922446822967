/*
 * Layout data of a details map, then mail text, then a button, under a fixed layout type. from
 * builds it with Lombok null checks on each part. getStereoTypeMainBodyData passes the parts on in
 * that same order.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DetailsmapMailtextButtonTypeData implements TemplateLayoutTypeData {
	@NonNull
	DetailsMap detailsMap;
	@NonNull
	TextField mailText;
	@NonNull
	TemplateButtonData buttonData;
	/**
	 * Initialized final, so it is not a constructor argument and stays this constant.
	 */
	@NonNull
	TemplateLayoutType layoutType = TemplateLayoutType.DETAILSMAP_MAILTEXT_BUTTON;

	public static DetailsmapMailtextButtonTypeData from(DetailsMap detailsMap, TextField mailText,
			TemplateButtonData buttonData) {
		return new DetailsmapMailtextButtonTypeData(detailsMap, mailText, buttonData);
	}

	@Override
	public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
		return TemplateLayoutTypeMainBodyData.from(detailsMap, mailText, buttonData);
	}
}
