package com.dravanix.service;

/**
 * Marker interface extended by services.
 */
public interface IService {
}
