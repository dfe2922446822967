package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import java.util.List;

public record InboxDeliveryToDisplay(InboxMetadata metadata, Message message, List<Attachment> attachments) {}
