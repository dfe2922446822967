/*
 * Sends the browser to the shared message page with an encoded MessageView. The view holds the
 * message, the absolute target URL, the HTTP method to use there and, optionally, the original
 * request's parameters. The public overloads differ only in message variables and in whether
 * parameters are carried; all of them feed the private redirectToMessagePage, which ends in
 * redirectToPage. Targets under the login page or inbox are forced to GET and never receive
 * parameters.
 */
package com.dravanix.webui.util;

import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.PathUtil;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.controller.MessageController.Message;
import com.dravanix.webui.controller.MessageController.MessageView;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.http.HttpMethod;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public final class RedirectUtil {

  /**
   * POST parameters with these names are never copied into the message view, so password values do
   * not travel in the redirect URL.
   */
  private static final String[] DISCARD_POST_PARAMS = new String[] {
      "password",
      "retypedPassword",
      "currentPassword",
      "newPassword",
      "newPasswordRetyped"
  };

  public static void redirectToMessagePageWithoutRequestParameters(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Message message,
      final String redirectUrl) {
    // Passes false, so the message view gets an empty parameter map.
    redirectToMessagePage(request, response, message, redirectUrl, List.of(), false);
  }

  public static void redirectToMessagePage(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Message message,
      final String redirectUrl,
      final List<String> messageVars) {
    redirectToMessagePage(request, response, message, redirectUrl, messageVars, true);
  }

  public static void redirectToMessagePage(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Message message,
      final String redirectUrl) {
    redirectToMessagePage(request, response, message, redirectUrl, List.of(), true);
  }

  private static void redirectToMessagePage(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Message message,
      final String redirectUrl,
      final List<String> messageVars,
      final boolean sendRequestParameters) {
    try {
      // Stays empty when parameters are not wanted or the target is the login page or inbox.
      final Map<String, String> requestParameters = new HashMap<>();
      // since we will discard the request in this controller we must encode parameters to send them to the message controller
      // note that we cannot send these parameters with a redirect
      if (sendRequestParameters && !isRedirectToNewUi(redirectUrl)) {
        // For POST only the first value of each parameter is kept, as getParameter returns a
        // single value.
        if (request.getMethod().equalsIgnoreCase("post")) {
          final Enumeration<String> parameterNames = request.getParameterNames();
          while (parameterNames.hasMoreElements()) {
            final String parameter = parameterNames.nextElement();
            if (!ArrayUtils.contains(DISCARD_POST_PARAMS, parameter)) {
              requestParameters.put(parameter, request.getParameter(parameter));
            }
          }
        } else {
          // For other methods the entries RequestUtil extracts as GET parameters are copied.
          RequestUtil.extractGETParametersFromRequest(request).forEach(entry -> requestParameters.put(entry.getKey(), entry.getValue()));
        }
      }
      // E.g. a POST request to an ordinary target yields "post", while a login or inbox target
      // yields "GET".
      final String method = getMethod(request, redirectUrl);
      final MessageView messageView = MessageView.from(
          message,
          PathUtil.mergePathParts(
              new String[] {RequestUtil.getBaseUrl(request), redirectUrl},
              false
          ),
          method,
          requestParameters,
          messageVars);
      // The encoded view travels as the single query parameter m, e.g. base URL +
      // /webui/message.html?m=<encoded view>.
      redirectToPage(
          request,
          response,
          "/webui/message.html",
          Optional.of("%s=%s".formatted("m", MessageController.encode(messageView)))
      );
    } catch (final Throwable e) {
      throw e;
    }
  }

  private static String getMethod(final HttpServletRequest request, final String redirectUrl) {
    // redirect page to login page or to inbox -> we cannot support post for these links
    if (isRedirectToNewUi(redirectUrl)) {
      return HttpMethod.GET.name();
    } else {
      return request.getMethod().toLowerCase(Locale.ENGLISH);
    }
  }

  /**
   * Both checks match their fragment anywhere in the URL string, not only as a whole path.
   */
  private static boolean isRedirectToNewUi(final String redirectUrl) {
    return isRedirectToLoginPage(redirectUrl) || isRedirectToInbox(redirectUrl);
  }

  private static boolean isRedirectToLoginPage(final String redirectUrl) {
    return redirectUrl.contains("/login");
  }

  private static boolean isRedirectToInbox(final String redirectUrl) {
    return redirectUrl.contains("/secumails/inbox");
  }

  /**
   * Resolves link against the request's base URL and appends "?" plus the parameter string when
   * present; an IOException from sendRedirect is rethrown as IllegalArgumentException naming the
   * URL.
   */
  public static void redirectToPage(final HttpServletRequest request, final HttpServletResponse response, final String link, final Optional<String> encodedParameters) {
    final String url = PathUtil.mergePathParts(new String[] {RequestUtil.getBaseUrl(request), link}, false);
    try {
      final String redirectUrl = encodedParameters.map(s -> url + "?" + s).orElse(url);
      response.sendRedirect(redirectUrl);
      log.debug("Redirecting to '{}'", redirectUrl);
    } catch (final IOException e) {
      throw new IllegalArgumentException("Could not send redirect to page ['" + url + "']!", e);
    }
  }

  public static void redirectToPage(final HttpServletRequest request, final HttpServletResponse response, final String link) {
    redirectToPage(request, response, link, Optional.empty());
  }
}
