/*
 * Marker type for footer section data; it declares no methods.
 */
package com.dravanix.notification.domain.template.model;

public interface FooterSectionData {
}
