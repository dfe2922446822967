package com.dravanix.notification.domain.template.model;

/**
 * Reference to a web-accessible resource including mailto scheme.
 */
public interface UrlReference {}
