package com.dravanix.webui.controller;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Top level base class for all WebUI related controllers.
 *
 */
@Component
public abstract class BaseWebuiController extends AbstractController {

}
