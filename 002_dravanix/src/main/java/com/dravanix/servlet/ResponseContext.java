/*
 * Marks an HTTP response as an UploadContext, so commons-fileupload can parse its body.
 */
package com.dravanix.servlet;

import org.apache.commons.fileupload.UploadContext;

public interface ResponseContext extends UploadContext {

}
