package com.dravanix.domain.commons.model;

/**
 * Names the argument that a validation error refers to.
 */
public interface ArgumentNameCode {

    String getNameCode();
}
