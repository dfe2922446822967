/*
 * Limits a URL-based view resolver to view names that were explicitly registered, so unknown names
 * fall through to other resolvers; a name counts as registered if it matches either as given or
 * after being reduced to a bare file stem.
 */
package com.dravanix.server.spring.web;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.web.servlet.view.UrlBasedViewResolver;

@Log4j2
@NoArgsConstructor
public class PatchworkXmlBasedViewResolver extends UrlBasedViewResolver {

    @Override
    protected boolean canHandle(String viewName, Locale locale) {
        // With no registered view names, every view is rejected.
        boolean resourceExists = getViewNames() != null && Arrays.stream(getViewNames()).anyMatch(Predicate.isEqual(transformViewName(viewName)).or(Predicate.isEqual(viewName)));
        if(!resourceExists) {
            log.info("View with name '{}' was not registered as view and therefore cannot be handled.", viewName);
        }
        return resourceExists;
    }

    /**
     * Example: "redirect:/mail/inbox.html?x=1" loses the prefix, then everything up to the last
     * slash, then everything from ".html", leaving "inbox".
     */
    private String transformViewName(String view) {
        if(view.startsWith("redirect:")) {
            view = view.replaceFirst("redirect:", "");
        }
        if(view.startsWith("forward:")) {
            view = view.replaceFirst("forward:", "");
        }

        int idx = view.lastIndexOf("/");
        if(idx != -1) {
            view = view.substring(idx + 1);
        }

        int html = view.indexOf(".html");
        if(html != -1) {
            view = view.substring(0, html);
        } else {
            int parms = view.indexOf("?");
            if(parms != -1) {
                view = view.substring(0, parms);
            }
        }
        return view;
    }

}
