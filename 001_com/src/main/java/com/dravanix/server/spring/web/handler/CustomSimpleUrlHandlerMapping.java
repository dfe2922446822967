package com.dravanix.server.spring.web.handler;

import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.Controller;

/**
 * This handler mapping works by first applying
 * default handler mappings ({@link SimpleUrlHandlerMapping}) and
 * then falling back to standard filename controller mapping.
 * E.g. /download/icon/image.png becomes imageController and /download/view becomes
 * viewController.
 */
@Log4j2
public class CustomSimpleUrlHandlerMapping extends SimpleUrlHandlerMapping {

    private static final String CONTROLLER_SUFFIX = "Controller";

    @Setter
    private Controller defaultController;

    @Setter
    @Value("${dravanix.controller.default.enabled}")
    private boolean defaultControllerEnabled;

    /**
     * Derives a bean name from the URL filename: "image.png" gives "imageController". Only the
     * part before the first dot is used, with its first character lowercased. An empty filename
     * goes straight to the default controller.
     */
    private Object loadControllerByFilename(String urlPath, HttpServletRequest request) throws Exception {

        String filename = RequestUtil.getUrlFilename(request);

        if(StringUtils.isEmpty(filename)) {
            return loadDefaultController();
        }
        String controllerName = StringUtil.firstCharToLowerCase(filename.split("\\.")[0]) + CONTROLLER_SUFFIX;

        ApplicationContext ctx = getApplicationContext();
        if(ctx != null)  {
            if(ctx.containsBean(controllerName)) {
                log.debug("Controller mapping successful: Loading controller {}", controllerName);
                // Built as the superclass builds a direct match, but not registered: its handler map
                // is shared by all requests and is not safe for writes while they read it.
                return buildPathExposingHandler(ctx.getBean(controllerName), urlPath, urlPath, null);
            } else {
                // Null means no matching bean; the caller then falls back to the default
                // controller.
                return null;
            }
        } else {
            throw new ApplicationContextException("Application context is null, can not find beans for mapping!");
        }
    }

    /**
     * Throws rather than returning null, so an unmapped path with the default controller unset or
     * disabled ends in an exception instead of passing to another handler mapping.
     */
    private Object loadDefaultController() {
        if(defaultController != null && defaultControllerEnabled) {
            return defaultController;
        }
        throw new IllegalStateException("Could not load default controller since it is deactivated!");
    }

    /**
     * Lookup order: explicit mappings first, then the bean derived from the filename, then the
     * default controller.
     */
    @Override
    protected Object lookupHandler(String urlPath, HttpServletRequest request) throws Exception {
        // Default mapping lookup without controller fallback
        Object handler = super.lookupHandler(urlPath, request);

        if(handler != null) {
            log.debug("Controller mapping successful: [{}] -> [object: {}].", urlPath, handler.getClass().getSimpleName());
            return handler;
        } else {
            log.debug("No Url handler mapping definition found for URI [{}]. Trying to resolve handler automatically by URI path [{}]...", urlPath, urlPath);

            Object controller = loadControllerByFilename(urlPath, request);

            if(controller == null) {
                controller = loadDefaultController();
            }

            return controller;
        }
    }


}
