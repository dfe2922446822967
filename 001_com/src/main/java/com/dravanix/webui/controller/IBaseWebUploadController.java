package com.dravanix.webui.controller;

/**
 * Marker interface for controllers involved in web uploads.
 */
public interface IBaseWebUploadController {

}
