package com.dravanix.model;

/**
 * A disclaimer a user has to accept.
 */
public interface IDisclaimer {

    String getDisclaimerHash();

    String getLanguage();
}
