package com.dravanix.webui.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.webui.util.ResourceMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.Setter;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * The {@link ConfigPublisherInterceptor} will provide all the configuration values for JSP based
 * UIs.
 */
public class ConfigPublisherInterceptor implements HandlerInterceptor {

  /**
   * The attribute value for the user object.
   */
  private static final String LOGGED_IN_USER = "loggedInUser";

  /**
   * The attribute value for the system base URL.
   */
  private static final String BASE_URL = "baseUrl";

  /**
   * The attribute value for the configuration map of all publishable values.
   */
  private static final String CONFIG = "config";

  /**
   * The attribute value for the release flags.
   */
  private static final String RELEASEFLAGS = "releaseFlags";

  /**
   * The attribute value for the enterprise UI flag.
   */
  private static final String IS_ENTERPRISE_UI_ENABLED = "isEnterpriseUiEnabled";

  /**
   * The attribute value for the dravanix version.
   */
  private static final String DRAVANIX_VERSION = "dravanixVersion";

  /**
   * The attribute value for the dravanix build.
   */
  private static final String DRAVANIX_BUILD = "dravanixBuild";

  /**
   * The attribute value for the resource map of the theme resources.
   */
  private static final String THEME_URL = "themeUrl";

  /**
   * The attribute value for the username of an anonymous user.
   */
  private static final String USERNAME_ANONYMOUS = "anonymoususerName";

  @Setter private IConfigManager configManager;

  @Setter private ILicenseManager licenseManager;

  @Setter private ISecurityManager securityManager;

  @Setter private IUserManager userManager;

  @Setter private DTOAssembler dtoAssembler;

  @Setter private ReleaseFlags releaseFlags;

  /**
   * Mixed into the theme hash, so the hash is not derived from version and build alone.
   */
  @Setter private String versionHashSalt;

  private void injectThemeMap(final HttpServletRequest req) {
    String baseUrl = this.getCurrentThemeBaseUrl(req);
    req.setAttribute(THEME_URL, new ResourceMap(baseUrl, this.hashVersionAndBuild()));
  }

  /**
   * SHA-1 hex (40 characters) of version + build + salt. It changes whenever any of the three
   * changes. A null value concatenates as the text "null". The bytes use the platform default
   * charset.
   */
  private String hashVersionAndBuild() {
    return DigestUtils.sha1Hex(
        (this.configManager.findValueString("dravanix.version")
                + this.configManager.findValueString("dravanix.build") + this.versionHashSalt)
            .getBytes());
  }
  /**
   * A configured base URL wins; null or empty falls back to the request's base URL. Base "B"
   * yields "B/webui/static/".
   */
  private String getCurrentThemeBaseUrl(final HttpServletRequest request) {
    String s =
        this.configManager.findValueString("dravanix.base.url");
    if (StringUtils.isEmpty(s)) {
      s = RequestUtil.getBaseUrl(request);
    }
    return s + "/webui/static/";
  }

  @Override
  public void postHandle(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Object handler,
      final ModelAndView modelAndView) {
    // Model attributes are added only when the handler renders a view.
    if (modelAndView != null) {
      modelAndView.addObject("configManager", this.configManager);
      modelAndView.addObject(CONFIG, this.configManager.findAllJspRelevantValues());
      modelAndView.addObject(
          IS_ENTERPRISE_UI_ENABLED,
          this.licenseManager.hasModuleEnabled("config.group.enterprise.ui"));
      modelAndView.addObject(RELEASEFLAGS, this.releaseFlags.getReleaseFlags());
      modelAndView.addObject(LOGGED_IN_USER, this.retrieveLoggedInUserOrAnonymousUser());
      String baseUrl =
          this.configManager.findValueString(
              "dravanix.base.url");
      // Same fallback rule as getCurrentThemeBaseUrl, so the page and theme base URLs agree.
      if (StringUtils.isEmpty(baseUrl)) {
        baseUrl = RequestUtil.getBaseUrl(request);
      }
      modelAndView.addObject(BASE_URL, baseUrl);
      modelAndView.addObject(DRAVANIX_VERSION,
              this.configManager.findValue("dravanix.version"));
      modelAndView.addObject(DRAVANIX_BUILD,
              this.configManager.findValue("dravanix.build"));
      modelAndView.addObject(
          USERNAME_ANONYMOUS, "anonymoususer");
    }
    // Runs even without a ModelAndView, so the theme map is always set as a request attribute.
    this.injectThemeMap(request);
  }

  /**
   * With no logged-in user, the stored user named "anonymousUser" is used. Either way it is mapped
   * to a UserDTO before reaching the view.
   */
  private IUser retrieveLoggedInUserOrAnonymousUser() {
    IUser user = this.securityManager.findLoggedInUser();
    if (user == null) {
      user = this.userManager.findUserByUsername("anonymousUser");
    }
    return this.dtoAssembler.map(user, UserDTO.class);
  }
}
