/*
 * Adapts an HttpClient classic response to the upload-context contract, so the response body can
 * be parsed like an uploaded request. All header lookups go through one helper that turns a
 * missing header into an empty string. The length and type methods build on that helper and fall
 * back to the entity when the header is missing or unusable. Closing closes the wrapped response.
 */
package com.dravanix.servlet;

import java.io.IOException;
import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;

@Log4j2
@AllArgsConstructor
public class ServletResponseContext implements ResponseContext, AutoCloseable {

  private final ClassicHttpResponse response;

  @Override
  public void close() throws IOException {
    if (response != null) {
      response.close();
    }
  }

  @Override
  public String getCharacterEncoding() {
    // A missing Content-Type reaches parseLenient as an empty string; a null parse result or a
    // type without charset yields null.
    ContentType contentType = ContentType.parseLenient(getContentType());
    return contentType == null || contentType.getCharset() == null
        ? null : contentType.getCharset().name();
  }

  @Override
  public long contentLength() {
    String str = getHeaderFieldValueFromMethod(HttpHeaders.CONTENT_LENGTH);
    try {
      // A missing header gives "" and NumberFormatException, which falls back to the entity
      // length, possibly -1 when unknown; without an entity the exception is rethrown.
      return Long.parseLong(str);
    } catch (NumberFormatException e) {
      HttpEntity entity = this.response.getEntity();
      if (entity != null) {
        return entity.getContentLength();
      } else {
        throw e;
      }
    }
  }

  @Deprecated
  @Override
  public int getContentLength() {
    String str = getHeaderFieldValueFromMethod(HttpHeaders.CONTENT_LENGTH);
    int len = 0;
    if (StringUtils.isNotEmpty(str)) {
      len = Integer.parseInt(str);
    } else {
      // A long entity length is narrowed to int here, so lengths above Integer.MAX_VALUE do not
      // survive the cast; the long contentLength is the intended replacement.
      len = (int) this.response.getEntity().getContentLength();
    }
    return len;
  }

  @Override
  public String getContentType() {
    return getHeaderFieldValueFromMethod(HttpHeaders.CONTENT_TYPE);
  }

  private String getHeaderFieldValueFromMethod(String fieldName) {
    Header res = this.response.getFirstHeader(fieldName);

    // Returning "" instead of null lets callers test with isNotEmpty or let parsing fail in one
    // place.
    if (res == null)
      return "";
    else
      return res.getValue();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return response.getEntity().getContent();
  }
}
