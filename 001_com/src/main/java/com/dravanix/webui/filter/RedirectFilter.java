/*
 * Redirects requests whose path matches a configured wildcard pattern and passes all others down
 * the chain. setRedirectMap fills the pattern-to-target table; doFilter tries each pattern against
 * the resource path and, on a match, handleRedirect fills the target from the captured variables,
 * merges the query strings and redirects under the request's base URL.
 */
package com.dravanix.webui.filter;

import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.PathUtil;
import com.dravanix.util.PlaceholderUtil;
import com.dravanix.util.WildcardMatcherUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class RedirectFilter extends DravanixServletFilter {
    private static final String PREFIX = "{";
    private static final String SUFFIX = "}";
    private final Map<String, String> redirectMap = new HashMap<>();

    public RedirectFilter(String name) {
        super(name);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        String resourcePath = RequestUtil.getResourcePath(request);
        // An empty resource path is treated as "/", so a root pattern also matches a request to
        // the bare context.
        if ("".equals(resourcePath)) {
            resourcePath = "/";
        }

        // The table is a HashMap with unspecified order, so when several patterns match, which one
        // is used is not fixed.
        for (String key : redirectMap.keySet()) {
            Map<String, String> vars = WildcardMatcherUtil.match(key,resourcePath);
            if (vars != null) {
                handleRedirect(request, (HttpServletResponse)res, redirectMap.get(key), vars);
                return;
            }
        }
        chain.doFilter(req,res);
    }

    protected void handleRedirect(HttpServletRequest request, HttpServletResponse response, String value, Map<String, String> vars) throws IOException {
        String path = PlaceholderUtil.replace(PREFIX, SUFFIX, value, vars);
        String queryStr = request.getQueryString();

        String suffix;
        if (queryStr == null) {
            suffix = "";
        } else {
            suffix = "?" + queryStr;
            // Example: target "/app?tab=x" with request query "a=1" gives path "/app" and suffix
            // "?a=1&tab=x"; without a request query the target keeps its own query inside path.
            if (path.contains("?")) {
                String[] split = path.split("\\?");
                if (split.length != 2) {
                    throw new IllegalArgumentException("Redirect path ["+path+"] contains more than one [?] characters!");
                }
                suffix = suffix + "&" + split[1];
                path = split[0];
            }
        }

        String fullPath = PathUtil.mergePathParts(new String[]{RequestUtil.getBaseUrl(request), path}, false) + suffix;

        logRedirect(RequestUtil.getResourcePath(request), fullPath);

        response.sendRedirect(fullPath);
    }

    /**
     * Each entry's key holds one or more space-separated patterns and its value is the target;
     * every pattern maps to that target, and a repeated pattern keeps the last target put.
     */
    public void setRedirectMap(Map<String, String> map) {
        redirectMap.clear();
        for (Map.Entry<String,String> e : map.entrySet()) {
            String to = e.getKey();
            String from = e.getValue();
            from = PathUtil.checkStartingSlash(from, false);
            String[] split = to.split(" ");
            for (String toPath : split) {
                toPath = PathUtil.checkStartingSlash(toPath, true);
                redirectMap.put(toPath, from);
            }
        }
    }
}
