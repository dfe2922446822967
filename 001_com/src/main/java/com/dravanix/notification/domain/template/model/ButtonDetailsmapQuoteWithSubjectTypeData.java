/*
 * Layout data that joins a button, a details map and a quote with subject under one fixed layout
 * type. from is the only way in, and Lombok null checks reject a missing part.
 * getStereoTypeMainBodyData hands the parts on in button, map, quote order.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ButtonDetailsmapQuoteWithSubjectTypeData implements TemplateLayoutTypeData {
	@NonNull
	TemplateButtonData buttonData;
	@NonNull
	DetailsMap detailsMap;
	@NonNull
	QuoteWithSubject quote;
	/**
	 * Initialized final, so the generated constructor skips it and no caller can change the layout
	 * type.
	 */
	@NonNull
	TemplateLayoutType layoutType = TemplateLayoutType.BUTTON_DETAILSMAP_QUOTEWITHSUBJECT;

	public static ButtonDetailsmapQuoteWithSubjectTypeData from(TemplateButtonData buttonData, DetailsMap detailsMap,
			QuoteWithSubject quote) {
		return new ButtonDetailsmapQuoteWithSubjectTypeData(buttonData, detailsMap, quote);
	}

	@Override
	public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
		return TemplateLayoutTypeMainBodyData.from(buttonData, detailsMap, quote);
	}
}
