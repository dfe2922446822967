/*
 * Layout data that joins a button, a details map and a quote with label and subject under one
 * fixed layout type. The only way in is from, whose private constructor runs Lombok null checks on
 * all three parts. getStereoTypeMainBodyData passes them on in button, map, quote order.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ButtonDetailsmapQuoteWithLabelAndSubjectTypeData implements TemplateLayoutTypeData {
	@NonNull
	TemplateButtonData buttonData;
	@NonNull
	DetailsMap detailsMap;
	@NonNull
	QuoteWithLabelAndSubject quote;
	/**
	 * Being final and initialized, this field is left out of the constructor, so every instance
	 * carries this constant.
	 */
	@NonNull
	TemplateLayoutType layoutType = TemplateLayoutType.BUTTON_DETAILSMAP_QUOTEWITHLABELANDSUBJECT;

	public static ButtonDetailsmapQuoteWithLabelAndSubjectTypeData from(TemplateButtonData buttonData,
			DetailsMap detailsMap, QuoteWithLabelAndSubject quote) {
		return new ButtonDetailsmapQuoteWithLabelAndSubjectTypeData(buttonData, detailsMap, quote);
	}

	@Override
	public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
		return TemplateLayoutTypeMainBodyData.from(buttonData, detailsMap, quote);
	}
}
