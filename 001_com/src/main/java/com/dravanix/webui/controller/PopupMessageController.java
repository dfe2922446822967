/*
 * Serves the same encrypted message handling as MessageController under the popupMessage.html
 * path, with nothing changed.
 */
package com.dravanix.webui.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "webui/popupMessage.html")
public class PopupMessageController extends MessageController {
}
