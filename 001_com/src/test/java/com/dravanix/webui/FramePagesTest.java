/*
 * Checks the shared page frame in two ways. Over HTTP it asks for HTML through the page helper or
 * a logged-in session and searches the rendered markup. It also queries the fallback handler
 * mapping directly with mock requests. The anonymous tests need no setup; the console test
 * finishes the setup wizard and logs in first, then compares the rendered menu links with the
 * entries NavigationLoader reads.
 */
package com.dravanix.webui;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.security.jsp.AccessDeniedController;
import com.dravanix.webui.controller.CustomUrlFilenameViewController;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.controller.MessageController.Message;
import com.dravanix.webui.controller.MessageController.MessageView;
import com.dravanix.webui.navigation.NavigationEntry;
import com.dravanix.webui.navigation.NavigationLoader;

/**
 * The page frame around the pages that need no login: the message page shows the message it is handed, the
 * access-denied page renders, and a page without a controller of its own reaches the default controller. Around the
 * console pages of a logged-in administrator it loads the scripts that the pages call before the pages' own scripts
 * and shows a menu of real pages with their labels.
 */
class FramePagesTest extends AbstractApplicationTest {

    /**
     * Selected by the bean name customSimpleUrlHandlerMapping; one test casts it to
     * SimpleUrlHandlerMapping to read its registered URLs.
     */
    @Autowired
    @Qualifier("customSimpleUrlHandlerMapping")
    private HandlerMapping fallbackMapping;

    @Autowired
    private NavigationLoader navigationLoader;

    private ResponseEntity<String> page(String path) {
        HttpHeaders headers = new HttpHeaders();
        // Asks for HTML as a browser does, because the assertions search the markup.
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void messagePageShowsTheMessageItIsHanded() {
        // The message is encoded through MessageController and passed as m; the two list values
        // fill the error text, giving "An error occurred at 10:15: disk full".
        String message = MessageController.encode(MessageView.from(Message.EXCEPTION_OCCURRED, "/login", "GET", Map.of(),
                List.of("10:15", "disk full")));

        ResponseEntity<String> response = page("/webui/message.html?m=" + message);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("<h2>Error</h2>", "An error occurred at 10:15: disk full",
                "action=\"/login\" method=\"get\"")
                // the frame includes the precompiled script page
                .contains("DRAVANIX.loadModalPage");
        // Without m the page falls back to "Page not found" with a form to the inbox.
        assertThat(page("/webui/message.html").getBody()).contains("Page not found", "action=\"/secumails/inbox\"");
    }

    @Test
    void messagePageWithAMessageItCannotReadShowsTheDefaultMessage() {
        // A value that cannot be decoded gives the same default page with 200, not an error.
        ResponseEntity<String> response = page("/webui/message.html?m=written-by-an-earlier-start");

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("Page not found", "action=\"/secumails/inbox\"");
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
        // Asks the mapping with a mock request, without HTTP, which handler would serve a page
        // that has no controller of its own.
        assertThat(fallbackMapping.getHandler(new MockHttpServletRequest("GET", "/webui/client.html")).getHandler())
                .isInstanceOf(CustomUrlFilenameViewController.class);
    }

    @Test
    void pageFoundByItsFilenameReachesItsControllerAndLeavesTheSharedMappingAsItWas() throws Exception {
        // The random directory keeps the path from matching any registered URL, so only the
        // filename can lead to the controller.
        String path = "/webui/" + UUID.randomUUID() + "/accessDenied.html";

        assertThat(fallbackMapping.getHandler(new MockHttpServletRequest("GET", path)).getHandler())
                .isInstanceOf(AccessDeniedController.class);
        // The lookup must not register the random path, so lookups by filename leave the shared
        // map as it was.
        assertThat(((SimpleUrlHandlerMapping) fallbackMapping).getHandlerMap()).doesNotContainKey(path);
    }

    @Test
    void consolePageLoadsItsScriptsFirstAndShowsAMenuOfLabelledPages() {
        finishSetupWizard();
        Session admin = loggedIn(createLoginUser("frame-admin", "GROUP_GUEST", "GROUP_ROOT"));

        String report = admin.get("/webui/reports/deliveryMonthlyReport.html", String.class).getBody();
        // Only the head, up to "<body", is searched, so these libraries load before any script in
        // the body.
        assertThat(report.substring(0, report.indexOf("<body"))).contains("/jquery.min.js",
                "/moment-with-locales.min.js", "/bootstrap.min.js", "/bootstrap-datetimepicker.min.js");
        // the report's date pickers read their dates through DRAVANIX.ReportingUtil of the script page at the end
        assertThat(report).contains("$('#datetimepicker1').datetimepicker(", "DRAVANIX.ReportingUtil = {");

        Map<String, NavigationEntry> entries = navigationLoader.getNavigationConfiguration().getNavigationEntries();
        // The menu is cut from the navigation element to the first closing nav tag.
        String menu = report.substring(report.indexOf("<nav id=\"navigation\""), report.indexOf("</nav>"));
        // Each match yields the href and the label text of one link.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>([^<]+)").matcher(menu);
        List<String> labels = new ArrayList<>();
        while (link.find()) {
            String href = link.group(1);
            // No link may end with the URI of an entry marked hidden.
            assertThat(entries.values()).as(href).noneMatch(entry -> entry.isHidden() && href.endsWith(entry.getUri()));
            labels.add(link.group(2).trim());
        }
        // The labels must appear in this order, none may be a raw entry key, so every label is
        // resolved, and Setup is not listed after the wizard has finished.
        assertThat(labels).containsSubsequence("Administration", "Users", "Configuration", "Reports",
                "Monthly delivery report", "Account", "My settings").doesNotContainAnyElementsOf(entries.keySet())
                .doesNotContain("Setup");

        String form = admin.get("/webui/admin/configForm.html?editGroup=config.group.saml", String.class).getBody();
        // The breadcrumb shows the trail's labels, never the bare page name configForm.
        assertThat(form.substring(form.indexOf("<ol class=\"breadcrumb\">"), form.indexOf("</ol>")))
                .contains("Administration", "Configuration", "Edit settings").doesNotContain(">configForm<");
    }
}
