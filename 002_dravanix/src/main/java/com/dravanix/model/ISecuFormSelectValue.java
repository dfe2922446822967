package com.dravanix.model;

import java.util.Set;

/**
 * A value to choose from in a selection field of a SecuForm.
 */
public interface ISecuFormSelectValue extends IEntity {

    String getValue();

    Set<ISecuFormRecipient> getSecuFormRecipients();
}
