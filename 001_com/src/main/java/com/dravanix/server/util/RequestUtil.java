package com.dravanix.server.util;

import com.dravanix.util.HeaderUtil;
import com.dravanix.util.PathUtil;
import com.dravanix.util.Stages;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.web.csrf.CsrfToken;

/**
 * This util offers methods to extract information from the {@link HttpServletRequest}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RequestUtil {

    /**
     * Session attribute holding a map from resource path to the last query string of that path.
     * getOrUpdateCachedQueryString uses it.
     */
    public static final String SESSION_ATTR_QUERY_STRING_CACHE = "DRAVANIX_QUERY_STRING_CACHE";

    /**
     * Compared case-insensitively in isPOSTRequest.
     */
    private static final String POST = "post";
    public static final String LANG_REQUEST_PARAM = "lang";

    public static String getBaseUrl(HttpServletRequest request) {
        StringBuilder url = new StringBuilder();
        String scheme = request.getScheme();
        int port = request.getServerPort();
        url.append(scheme); // http, https
        url.append("://");
        url.append(request.getServerName());
        if ((scheme.equals("http") && (port != 80)) || (scheme.equals("https") && (port != 443))) {
            url.append(':');
            url.append(port);
        }
        url.append(request.getContextPath());
        return url.toString();
    }

    /**
     * This method returns the resource path without query string.
     *
     * @param request The request
     * @return The resource path of the request without optional query string.
     */
    public static String getResourcePath(HttpServletRequest request) {
        // Context path and URI are normalized the same way, so the context path length matches the
        // prefix it cuts off the URI.
        String contextPath = normalizePathSlashes(request.getContextPath());
        final String path =
            normalizePathSlashes(normalizePathSlashes(request.getRequestURI()).substring(contextPath.length()));
        return path;
    }

    public static String getResourcePath(HttpServletRequest request, boolean withQS,
        boolean removeLanguageParameter) {
        String url = RequestUtil.getResourcePath(request);
        if (withQS) {
            // return the optional query string
            String queryString = RequestUtil.getQueryString(request, removeLanguageParameter);
            if (StringUtils.isNotEmpty(queryString)) {
                url += "?" + queryString;
            }
        }
        return url;
    }

    public static String getUrlFilename(HttpServletRequest req) {
        String pathInfo = req.getRequestURL().toString();
        int pos = pathInfo.lastIndexOf('/');
        if (pos == -1) {
            return pathInfo;
        }
        if (pos == pathInfo.length() - 1) {
            return null;
        }
        return pathInfo.substring(pos + 1);
    }

    /**
     * Normalizes the slashes of the given path via {@link PathUtil#checkSlashes}.
     */
    private static String normalizePathSlashes(String path) {
        return PathUtil.checkSlashes(path, true);
    }

    public static boolean hasParameter(HttpServletRequest request, String parameterName) {
        return request.getParameter(parameterName) != null;
    }

    /**
     * Returns the query string of the request, optionally without the parameter lang.
     *
     * @param request The request, may be null.
     * @return The query string, empty String if there are no QS
     */
    public static String getQueryString(HttpServletRequest request, boolean removeLanguageParameter) {
        if (request == null) {
            return "";
        }
        String queryS = request.getQueryString();
        if (StringUtils.isEmpty(queryS)) {
            return "";
        }
        if (!removeLanguageParameter) {
            return queryS;
        }

        // Removes the parameter "lang" with its whole value and a preceding '&' or '?', if any.
        // Example: "a=1&lang=de&b=2" becomes "a=1&b=2", and "lang=de&b=2" becomes
        // "&b=2", which the next step trims.
        queryS = queryS.replaceAll("(^|[&\\?])lang=[^&]*", "").trim();

        if (queryS.startsWith("&")) {
            queryS = queryS.substring(1);
        }

        return queryS;
    }

    /**
     * Appends each parameter as key=value followed by '&', using the value's toString, so a
     * non-empty map yields a URL ending in '&'. Parameter order follows the map's iteration order.
     */
    private static String getUrl(HttpServletRequest request, String path, Map<String, Object> parameters) {
        final String baseUrl = PathUtil.removeEndingSlash(getBaseUrl(request));
        path = PathUtil.addStartingSlash(path);
        StringBuilder url = new StringBuilder(baseUrl + path);
        if (parameters != null && !parameters.isEmpty()) {
            url.append("?");
            parameters
                .entrySet()
                .forEach(entry -> url.append(entry.getKey()).append("=").append(entry.getValue()).append("&"));
        }
        return url.toString();
    }

    public static String getUrl(HttpServletRequest request, String path) {
        return getUrl(request, path, null);
    }

    /**
     * Cuts from ";jsessionid" up to the query string and keeps the query. Example:
     * "/a;jsessionid=X?b=1" gives "/a?b=1".
     */
    public static String removeJsessionIdFromRequestUri(String uri) {
        int index = uri.indexOf(";jsessionid");
        if (index != -1) {
            String u = uri.substring(0, index);
            int qi = uri.indexOf('?');
            if (qi == -1) {
                return u;
            }
            return u + uri.substring(qi);
        }
        return uri;
    }

    public static String removeRequestParams(String uri) {
        int qi = uri.indexOf('?');
        if (qi != -1) {
            uri = uri.substring(0, qi);
        }
        return uri;
    }

    /**
     * Given the request, tries to determine the requested query string. Especially tricky when a language
     * switch must be performed, meaning the request has a "lang" parameter that must be used for the
     * language, but all other parameters must be added. But since the language is set by a parameter, the
     * correct parameter order can not be obtained that way. For GET requests the query string is stored per
     * resource path in a session cache; other requests use the query string of the request directly.
     *
     * @param request The request, must not be null
     * @param withLanguageParameter Determines if the query string will include a "lang=..." parameter or
     *            not.
     * @return The query string, or empty if this request has none
     */
    public static String getOrUpdateCachedQueryString(HttpServletRequest request,
        boolean withLanguageParameter) {
        // Creates the session if none exists yet, because the cache lives in it.
        Map<String, String> queryStringMap = getQueryStringCache(request);

        String resourcePath = RequestUtil.getResourcePath(request);
        String method = request.getMethod();

        /*
         * Handles POST requests.
         */
        if (!"GET".equals(method)) {
            // Any method other than exactly "GET" (case-sensitive) bypasses the cache. The lang
            // parameter is stripped unless withLanguageParameter is set.
            String str = RequestUtil.getQueryString(request, !withLanguageParameter);
            return str == null ? "" : str;
        }

        /*
         * Handles GET requests.
         */

        // This is any GET request without a "lang" parameter; its query string is cached as is.
        if (!RequestUtil.hasParameter(request, RequestUtil.LANG_REQUEST_PARAM)) {
            // Stores the raw query string, which may be null, so a later lang-only request for
            // this path finds nothing to restore.
            String query = request.getQueryString();
            queryStringMap.put(resourcePath, query);
            return query == null ? "" : query;
        }

        // This is a GET request with a "lang" parameter and optionally other parameters. Let's update
        // the cache in case there are other paratemers.
        if (request.getParameterMap().size() > 1) {
            // More than one parameter means lang plus others. Those others, without lang, replace
            // the cached value for this path.
            String query = RequestUtil.getQueryString(request, true);
            queryStringMap.put(resourcePath, query);
        }
        // Example: after GET /page?a=1 the cache holds "a=1". A following GET /page?lang=en then
        // returns "a=1&lang=en", or "a=1" without the language parameter.
        String qs = queryStringMap.get(resourcePath);

        // Handling of plain "lang" parameter
        if (StringUtils.isEmpty(qs)) {
            if (withLanguageParameter) {
                // Only lang is present and nothing is cached for the path, so the request's own
                // query string, such as "lang=en", is returned.
                return request.getQueryString();
            } else {
                return "";
            }

        }

        // Handling of "lang" parameter and more parameters
        if (withLanguageParameter) {
            // The language value always goes last, whatever its position in the request.
            qs = qs + "&lang=" + request.getParameter(RequestUtil.LANG_REQUEST_PARAM);
        }
        return qs;

    }

    /**
     * Splits on '&' and then '='. A segment with no '=' or more than one '=' gets a null value,
     * and an empty segment gives an empty key. Duplicate key/value pairs collapse through
     * RequestParameter equality, and parameter order is lost.
     */
    public static Set<RequestParameter> convertQueryStringToSet(String queryString) {
        Set<RequestUtil.RequestParameter> params = new HashSet<>();
        if (StringUtils.isEmpty(queryString)) {
            return params;
        }

        if (queryString.startsWith("?")) {
            queryString = queryString.substring(1);
        }

        String[] paramStrings = queryString.split("&");
        for (String paramString : paramStrings) {
            String[] pair = paramString.split("=");
            String key = pair[0];
            String value = null;
            if (pair.length == 2) {
                value = pair[1];
            }
            params.add(new RequestParameter(key, value));
        }
        return params;
    }

    private static Map<String, String> getQueryStringCache(HttpServletRequest request) {
        @SuppressWarnings("unchecked")
        Map<String, String> cache =
            (Map<String, String>) request.getSession().getAttribute(SESSION_ATTR_QUERY_STRING_CACHE);
        // Created lazily. The LinkedHashMap keeps the paths in insertion order.
        if (cache == null) {
            cache = Collections.synchronizedMap(new LinkedHashMap<>());
            request.getSession().setAttribute(SESSION_ATTR_QUERY_STRING_CACHE, cache);
        }
        return cache;
    }

    /**
     * Only the abbreviated session id and the cookie names, not their values, go into this string.
     * getSession(false) never creates a session here. The url part always contains '?', even when
     * there is no query string.
     */
    public static String requestToLogString(HttpServletRequest req, boolean newLine) {
        var separator = newLine ? System.lineSeparator() : "";

        String result = "{" + separator;
        result += "url=" + RequestUtil.getResourcePath(req) + "?" + RequestUtil.getQueryString(req, false)
            + ", " + separator;
        result += "sessionId="
            + (req.getSession(false) != null
                ? SessionUtil.abbreviateSessionId(req.getSession(false).getId())
                : "no session")
            + ", " + separator;
        result += "user-agent=" + HeaderUtil.sanitizeUserAgent(req.getHeader("User-Agent")) + ", "
            + separator;
        result += "authType=" + req.getAuthType() + ", " + separator;
        result += "characterEncoding=" + req.getCharacterEncoding() + ", " + separator;
        result += "contentLength=" + req.getContentLength() + ", " + separator;
        result += "contentType=" + req.getContentType() + ", " + separator;
        result += "contextPath=" + req.getContextPath() + ", " + separator;
        result += "localAddr=" + req.getLocalAddr() + ", " + separator;
        result += "localName=" + req.getLocalName() + ", " + separator;
        result += "localPort=" + req.getLocalPort() + ", " + separator;
        result += "method=" + req.getMethod() + ", " + separator;
        result += "pathInfo=" + req.getPathInfo() + ", " + separator;
        result += "pathTranslated=" + req.getPathTranslated() + ", " + separator;
        result += "protocol=" + req.getProtocol() + ", " + separator;
        result += "remoteAddr=" + req.getRemoteAddr() + ", " + separator;
        result += "remoteHost=" + req.getRemoteHost() + ", " + separator;
        result += "remotePort=" + req.getRemotePort() + ", " + separator;
        result += "remoteUser=" + req.getRemoteUser() + ", " + separator;
        result += "requestURI=" + req.getRequestURI() + ", " + separator;
        result += "scheme=" + req.getScheme() + ", " + separator;
        result += "serverName=" + req.getServerName() + ", " + separator;
        result += "serverPort=" + req.getServerPort() + ", " + separator;
        result += "servletPath=" + req.getServletPath() + ", " + separator;
        result += "locale=" + req.getLocale() + ", " + separator;
        result += "userPrincipal=" + req.getUserPrincipal() + ", " + separator;
        if (req.getCookies() != null) {
            String cookies = Arrays.stream(req.getCookies()).map(Cookie::getName)
                .collect(Collectors.joining(","));
            result += "cookies=" + cookies;
        }
        return result + "}";
    }

    /**
     * Writes every header name with its first value as [name=value], each followed by ", ".
     * Values of cookie and authorization headers are masked.
     */
    public static String headersToLogString(HttpServletRequest req) {
        StringBuilder headers = new StringBuilder();
        headers.append('{');
        Enumeration<String> enumeration = req.getHeaderNames();
        while (enumeration.hasMoreElements()) {
            String headerName = enumeration.nextElement();
            headers.append("[");
            headers.append(headerName);
            headers.append("=");
            boolean masked = "cookie".equalsIgnoreCase(headerName)
                || "authorization".equalsIgnoreCase(headerName)
                || "proxy-authorization".equalsIgnoreCase(headerName);
            headers.append(masked ? "***" : req.getHeader(headerName));
            headers.append("], ");
        }
        headers.append('}');
        return headers.toString();
    }

    public static Set<RequestParameter> extractGETParametersFromRequest(HttpServletRequest request) {
        return RequestUtil.convertQueryStringToSet(request.getQueryString());
    }

    public static boolean isPOSTRequest(final HttpServletRequest request) {
        return POST.equalsIgnoreCase(request.getMethod());
    }

    public static String getCsrfToken(HttpServletRequest request) {
        // getSession(false) does not create a session. Returns null when there is no session or no
        // token under "anticsrfparam".
        HttpSession session = request.getSession(false);
        CsrfToken tokenValue =
            session != null ? (CsrfToken) session.getAttribute("anticsrfparam") : null;
        return tokenValue != null ? tokenValue.getToken() : null;
    }

    /**
     * Expects an existing session. The expected answer is removed before any check, so a stored
     * answer can be validated only once, even when the given answer is blank. In the "testing"
     * stage the fixed answer "AAAAAA" is always accepted.
     */
    public static boolean validateKaptcha(final HttpServletRequest request, final String answer) {
        final HttpSession session = request.getSession(false);
        final String expectedAnswer = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
        session.removeAttribute("KAPTCHA_SESSION_KEY");

        if (StringUtils.isBlank(answer)) {
            return false;
        }
        if (Stages.isStage("testing") && answer.equals("AAAAAA")) {
            return true;
        }

        return StringUtils.equals(expectedAnswer, answer);
    }

    @Data
    public static class RequestParameter implements Serializable {
        private static final long serialVersionUID = 1698564971371957468L;
        private String key;
        private String value;

        public RequestParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

}
