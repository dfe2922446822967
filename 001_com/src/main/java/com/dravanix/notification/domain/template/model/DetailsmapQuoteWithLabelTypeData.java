/*
 * Layout data of a details map and a labelled quote under a fixed layout type. from is the only
 * way in, and Lombok rejects a null part. getStereoTypeMainBodyData passes map then quote to
 * TemplateLayoutTypeMainBodyData.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DetailsmapQuoteWithLabelTypeData implements TemplateLayoutTypeData {
	@NonNull
	DetailsMap detailsMap;
	@NonNull
	QuoteWithLabel quote;
	@NonNull
	TemplateLayoutType layoutType = TemplateLayoutType.DETAILSMAP_QUOTEWITHLABEL;

	public static DetailsmapQuoteWithLabelTypeData from(DetailsMap detailsMap, QuoteWithLabel quote) {
		return new DetailsmapQuoteWithLabelTypeData(detailsMap, quote);
	}

	@Override
	public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
		return TemplateLayoutTypeMainBodyData.from(detailsMap, quote);
	}
}
