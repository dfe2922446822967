package com.dravanix.model;

/**
 * A page of a SecuForm.
 */
public interface ISecuFormProcessPage extends ICreationAware, INameAware {
}
