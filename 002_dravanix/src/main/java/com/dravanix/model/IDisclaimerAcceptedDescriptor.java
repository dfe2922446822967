package com.dravanix.model;

/**
 * Records that a user accepted a disclaimer.
 */
public interface IDisclaimerAcceptedDescriptor extends IEntity {

    // --Types------------------------------------------------------------------

    /**
     * The kinds of disclaimers; the value is stored with the acceptance.
     */
    enum DisclaimerType {
        LOGIN_DISCLAIMER(0),
        DOWNLOAD_DISCLAIMER(1);

        private final int value;

        DisclaimerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
