/*
 * Empty marker type shared by the quote and button blocks of a main body.
 */
package com.dravanix.notification.domain.template.model;

public interface MainBodyElement {


}
