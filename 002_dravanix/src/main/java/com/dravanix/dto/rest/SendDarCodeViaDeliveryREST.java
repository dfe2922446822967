/*
 * Extends the base send request with a delivery UUID and an address; equality and hashCode include
 * the superclass's result.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXDeliveryAndAddress;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor covers only deliveryUuid and address.
 */
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SendDarCodeViaDeliveryREST extends BaseSendDarCodeREST implements DRAVANIXDeliveryAndAddress {

    private String deliveryUuid;

    private String address;
}
