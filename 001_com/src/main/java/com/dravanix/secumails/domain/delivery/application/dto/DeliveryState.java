/*
 * Delivery states, each tied to an integer code. The inbox mapper converts stored codes into these
 * constants through fromCode.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

import lombok.Getter;

@Getter
public enum DeliveryState {
    NEW(0),
    NOTIFY_SENT(10),
    MESSAGE_SUCCESSFULLY_DECRYPTED(15),
    DELIVERED(20),
    UNENCRYPTABLE_FOR_SENDER(45),
    CLOSED(50),
    DELETED(60);

    private final int code;

    DeliveryState(int code) {
        this.code = code;
    }

    /**
     * The codes have gaps (0, 10, 15, 20…), so a value such as 5 matches nothing and throws
     * IllegalArgumentException.
     */
    public static DeliveryState fromCode(int code) {
        for(DeliveryState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unknown code for DeliveryState: " + code);
    }
}
