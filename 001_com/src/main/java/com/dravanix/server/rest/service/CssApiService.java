/*
 * Serves a CSS file of root custom properties whose colour values come from four layout
 * properties. Each value is inserted verbatim, and the theme and hover colours are each written
 * under two variable names.
 */
package com.dravanix.server.rest.service;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Getter
@Setter
public class CssApiService {

  @Value("${dravanix.layout.css.color.theme}")
  private String cssColorTheme;

  @Value("${dravanix.layout.css.color.themeHover}")
  private String cssColorThemeHover;

  @Value("${dravanix.layout.css.color.tableRow}")
  private String cssColorTableRow;

  @Value("${dravanix.layout.css.color.tableRowHover}")
  private String cssColorTableRowHover;

  @GetMapping(value = "/webui/static/variables.css", produces = "text/css")
  public ResponseEntity<String> getCss() {
    // For theme "#123456", both "--color-theme" and "--theme-color" get "#123456". The radius is
    // fixed and not configurable.
    StringBuilder builder = new StringBuilder();
    builder.append(":root {\n")
        .append("    --color-theme: ").append(cssColorTheme).append(";\n")
        .append("    --color-theme-hover: ").append(cssColorThemeHover).append(";\n")
        .append("    --radius: 0.5rem;\n")
        .append("    --theme-color: ").append(cssColorTheme).append(";\n")
        .append("    --theme-hover-color: ").append(cssColorThemeHover).append(";\n")
        .append("    --table-row-color: ").append(cssColorTableRow).append(";\n")
        .append("    --table-row-hover-color: ").append(cssColorTableRowHover).append(";\n")
        .append("}");
    // The response is always 200 with the built text, whatever the property values contain.
    return ResponseEntity.ok()
        .body(builder.toString());
  }
}
