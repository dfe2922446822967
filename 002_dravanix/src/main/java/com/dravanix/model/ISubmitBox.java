package com.dravanix.model;

/**
 * An upload box through which others can send files to its owner.
 */
public interface ISubmitBox extends IEntity {

    String getName();

    void setName(String name);

    String getRecipientUuid();

    String getRandomUrlPart();

    /**
     * Creates a new random part of the submit box url.
     */
    void generateRandomUrlPart();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
