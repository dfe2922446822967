package com.dravanix.webui;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.HandlerMapping;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.webui.controller.CustomUrlFilenameViewController;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.controller.MessageController.Message;
import com.dravanix.webui.controller.MessageController.MessageView;

/**
 * The page frame around the pages that need no login: the message page shows the message it is handed, the
 * access-denied page renders, and a page without a controller of its own reaches the default controller.
 */
class FramePagesTest extends AbstractApplicationTest {

    @Autowired
    @Qualifier("customSimpleUrlHandlerMapping")
    private HandlerMapping fallbackMapping;

    private ResponseEntity<String> page(String path) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void messagePageShowsTheMessageItIsHanded() {
        String message = MessageController.encode(MessageView.from(Message.EXCEPTION_OCCURRED, "/login", "GET", Map.of(),
                List.of("10:15", "disk full")));

        ResponseEntity<String> response = page("/webui/message.html?m=" + message);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("<h2>Error</h2>", "An error occurred at 10:15: disk full",
                "action=\"/login\" method=\"get\"")
                // the frame includes the precompiled script page
                .contains("DRAVANIX.loadModalPage");
        assertThat(page("/webui/message.html").getBody()).contains("Page not found", "action=\"/secumails/inbox\"");
    }

    @Test
    void accessDeniedPageRenders() {
        ResponseEntity<String> response = page("/webui/accessDenied.html");

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("<title>Access denied - DRAVANIX</title>",
                "You are not allowed to open this page.");
    }

    @Test
    void pageWithoutControllerReachesTheDefaultController() throws Exception {
        assertThat(fallbackMapping.getHandler(new MockHttpServletRequest("GET", "/webui/client.html")).getHandler())
                .isInstanceOf(CustomUrlFilenameViewController.class);
    }
}
