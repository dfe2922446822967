/*
 * Registers a FileConfigTypeImageConverter with Spring MVC's formatter registry, so request data
 * binding can use it when converting values.
 */
package com.dravanix.webui.config;

import com.dravanix.config.type.converter.FileConfigTypeImageConverter;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

  @Override
  public void addFormatters(FormatterRegistry registry) {

    registry.addConverter(new FileConfigTypeImageConverter());
  }
}
