/*
 * Dozer event listener that post-processes Delivery to DeliveryDTO mappings. Right after Dozer
 * writes the DTO's message field, it replaces the message body with text that MessageUtil builds
 * from the source delivery and the configured base URL. Only onPostWritingDestinationValue acts,
 * and the other three callbacks do nothing. Lombok's @Setter adds setters, for example for
 * dravanixBaseUrl.
 */
package com.dravanix.server.dto.dozer;

import com.dravanix.dto.DeliveryDTO;
import com.dravanix.dto.MessageDTO;
import com.dravanix.model.IDelivery;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.util.MessageUtil;
import com.github.dozermapper.core.events.Event;
import com.github.dozermapper.core.events.EventListener;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This listener is used to replace message template vars ($_...) in the message body of a mapped delivery.
 *
 */
@Setter
@Component
public class MessageVarReplaceDozerEventListener implements EventListener {

    /**
     * This field should be used as key to access/modify the delivery message.
     */
    final static String DELIVERY_MESSAGE_FIELD_NAME = "message";


    /********************** Properties **********************/
    @Value(value = "${dravanix.base.url}")
    private String dravanixBaseUrl;



    /********************** Overrides / Implements **********************/


    @Override
    public void onMappingFinished(Event event) {
        // nothing
    }

    @Override
    public void onMappingStarted(Event event) {
        // nothing
    }

    @Override
    public void onPostWritingDestinationValue(Event event) {
        boolean destClassIsDeliveryDTO = event.getDestinationObject() instanceof DeliveryDTO;
        boolean srcClassIsDelivery = event.getSourceObject() instanceof Delivery;

        // This callback fires after every destination field write, so all three checks are needed
        // to act only once per mapped Delivery, just after its message has been set.
        if (destClassIsDeliveryDTO && srcClassIsDelivery
                && StringUtils.equals(event.getFieldMap().getDestFieldName(), DELIVERY_MESSAGE_FIELD_NAME)) {
            DeliveryDTO deliveryDTO = (DeliveryDTO) event.getDestinationObject();
            IDelivery deliverySrc = (IDelivery) event.getSourceObject();
            // The cast assumes the DTO's message is a MessageDTO.
            MessageDTO msg = (MessageDTO) deliveryDTO.getMessage();

            // The body is rebuilt only while it still contains a "$_" marker. A null message is
            // skipped, and so is a null body, because StringUtils.contains returns false for null.
            if (msg != null && StringUtils.contains(msg.getBody(), "$_")) {
                // The new body is computed from the source delivery, not from the current text of
                // msg.
                msg.setBody(replaceMessageVariables(deliverySrc));
            }

        }
    }

    @Override
    public void onPreWritingDestinationValue(Event event) {
        // nothing
    }


    /********************** Methods **********************/


    protected String replaceMessageVariables(IDelivery delivery) {
        // dravanixBaseUrl comes from the dravanix.base.url property.
        return MessageUtil.replaceMessageVars(delivery, dravanixBaseUrl);
    }
}
