/*
 * Turns a request path into a view name by taking the text after the last slash and before the
 * last dot, so "/a/b/page.html" yields "page".
 */
package com.dravanix.webui.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.UrlFilenameViewController;

@Controller
@RequestMapping("customUrlFilenameView")
public class CustomUrlFilenameViewController extends UrlFilenameViewController {

  @Override
  protected String extractViewNameFromUrlPath(final String uri) {
    int start = uri.lastIndexOf("/") + 1;
    int end = uri.lastIndexOf(".");
    // Without a dot the name runs to the path's end, so "/a/page" yields "page".
    if (end < 0) {
      end = uri.length();
    }
    return uri.substring(start, end);
  }
}
