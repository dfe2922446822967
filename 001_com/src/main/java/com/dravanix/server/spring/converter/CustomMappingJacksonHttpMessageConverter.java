/*
 * Turns any exception handed to the JSON converter into a wrapper that carries the exception and
 * its class name, so clients receive the concrete exception type alongside its serialized fields;
 * all other objects go to the standard Jackson converter unchanged.
 */
package com.dravanix.server.spring.converter;

import java.io.IOException;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Log4j2
public class CustomMappingJacksonHttpMessageConverter extends MappingJackson2HttpMessageConverter {

    @Override
    protected void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException {
        if(object instanceof Exception) {
            Exception e = (Exception)object;
            log.debug("Mapping exception to {}", TypedExceptionWrapper.class.getSimpleName());
            super.writeInternal(new TypedExceptionWrapper(e), outputMessage);
        } else {
            super.writeInternal(object, outputMessage);
        }
    }

    @Getter
    private static class TypedExceptionWrapper {

        private final Exception exception;
        private final String type;

        public TypedExceptionWrapper(Exception exception) {
            this.exception = exception;
            // Fully qualified name, e.g. java.lang.IllegalStateException; Lombok getters expose
            // both fields to Jackson as properties.
            this.type = exception.getClass().getName();
        }
    }
}
