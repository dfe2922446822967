/*
 * Gives REST upload subclasses the container-injected File resource named restUploadHome,
 * alongside the inherited REST service helpers.
 */
package com.dravanix.server.manager.transfer;

import jakarta.annotation.Resource;

import java.io.File;

public abstract class AbstractRestUploadManager extends AbstractRestService {

    @Resource(name = "restUploadHome")
    protected File restUploadHome;

}
