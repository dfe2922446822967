package com.dravanix.model;

/**
 * The translated texts of a SecuForm in one language.
 */
public interface ISecuFormTranslation extends ICreationAware {

    String getLanguage();
}
