/*
 * Serves the download disclaimer step. The GET handler preauthorizes the delivery and either shows
 * a disclaimer form or, when the message subject needs no disclaimer, redirects straight to the
 * download details page. The form bean carries the disclaimer text for the locale, falling back to
 * the default locale, together with the delivery UUID. On POST the submitted text is hashed and
 * compared with the current disclaimer. Only a matching, accepted disclaimer is recorded on the
 * delivery before the redirect to the details page; a mismatch or a refusal redirects to a message
 * page instead.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.IDelivery;
import com.dravanix.service.IDisclaimerService;
import com.dravanix.util.HashUtil;
import com.dravanix.util.StringUtil;
import com.dravanix.webui.form.DownloadDisclaimerAcceptBeanForm;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Controller to handle download Disclaimer
 *
 */
@Log4j2
@Controller
@RequestMapping("/webui/download/downloadDisclaimer.html")
public class DownloadDisclaimerController extends BaseDownloadController {

  /**
   * Name under which the form bean is exposed to the view and bound back on submit; the GET and
   * POST handlers must use the same name.
   */
  public static final String MODEL_ATTRIBUTE_NAME = "downloadDisclaimerAcceptBean";
  /**
   * Matches a whole value that contains "/webui/inbox.html" anywhere, ignoring case.
   */
  private static final Pattern INBOX_REFERRER_PATTERN =
      Pattern.compile(".*(?:/webui/inbox\\.html).*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  /**
   * The lookbehind starts the match right after the first "downloadRequestedFrom=" and captures
   * the rest of the line.
   */
  private static final Pattern DOWNLOAD_REQUESTED_FROM_PARAMETER_PATTERN =
      Pattern.compile("(?<=(?:downloadRequestedFrom=))(.*)",
          Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  @Autowired
  private IDisclaimerService disclaimerService;

  private boolean doCheckAndHandleDisclaimer(
        final HttpServletRequest request, final HttpServletResponse response,
        final IDelivery delivery, final DownloadDisclaimerAcceptBeanForm disclaimerAcceptBean) {

    // Short-circuits: when the subject needs no disclaimer the check passes without looking at the
    // form; otherwise handleDisclaimer decides and redirects on failure.
    return !getDownloadService().isDisclaimerHandlingRequired(delivery.getMessage().getSubject())
          || handleDisclaimer(request, response, disclaimerAcceptBean, delivery);

  }

  /**
   * to create the backing object for the DownloadDisclaimerController
   *
   * @param request HTTP request being processed
   * @return object of class DownloadDisclaimerAcceptBeanForm that can be used as backing object
   */
  protected DownloadDisclaimerAcceptBeanForm formBackingObject(final HttpServletRequest request) {
    // Retrieve prerequisite objects needed for downloading, reauthorization may have taken place.
    IDelivery delivery = loadDelivery(request);

    boolean disclaimerHandlingRequired = getDownloadService().isDisclaimerHandlingRequired(
          delivery.getMessage().getSubject());

    // When no disclaimer is required the bean stays empty, with neither text nor delivery UUID.
    DownloadDisclaimerAcceptBeanForm disclaimerAcceptBean = new DownloadDisclaimerAcceptBeanForm();
    if (disclaimerHandlingRequired) {
      Locale locale = RequestContextUtils.getLocale(request);
      String disclaimerText = disclaimerService.findDownloadDisclaimerByLocale(locale);
      // An empty text for the request locale falls back to the default-locale disclaimer;
      // handleDisclaimer repeats this fallback, so both compute the same text.
      if (disclaimerText.isEmpty()) {
        disclaimerText = disclaimerService.findDownloadDisclaimerByDefaultLocale();
      }
      disclaimerAcceptBean.setDisclaimerText(disclaimerText);
      disclaimerAcceptBean.setDeliveryUuid(delivery.getUuid());
    }
    return disclaimerAcceptBean;
  }

  private boolean handleDisclaimer(final HttpServletRequest request,
                                   final HttpServletResponse response,
                                   final DownloadDisclaimerAcceptBeanForm disclaimerAcceptBean,
                                   final IDelivery delivery) {

    String disclaimerText = disclaimerAcceptBean.getDisclaimerText();
    boolean disclaimerAccepted = disclaimerAcceptBean.isDisclaimerAccepted();

    // Both texts are stripped of line feeds before hashing, so differences in line feeds alone do
    // not count as a changed disclaimer.
    if (disclaimerText != null) {
      disclaimerText = StringUtil.removeLineFeed(disclaimerText);
    }

    // This hash of the submitted text is also the one stored with the acceptance.
    String currentHashMd5 = HashUtil.createMD5(disclaimerText);
    String currentRemoteAddress = request.getRemoteAddr();
    Date currentDateTime = new Date();
    Locale locale = RequestContextUtils.getLocale(request);
    String latestDisclaimerText = disclaimerService.findDownloadDisclaimerByLocale(locale);
    if (latestDisclaimerText.isEmpty()) {
      latestDisclaimerText = disclaimerService.findDownloadDisclaimerByDefaultLocale();
    }
    String latestDisclaimerMd5Hash =
        HashUtil.createMD5(StringUtil.removeLineFeed(latestDisclaimerText));
    // If the disclaimer changed after the form was shown, the user is sent to a message page that
    // points back to the delivery's download link, and nothing is recorded.
    if (!latestDisclaimerMd5Hash.equals(currentHashMd5)) {
      RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.DISCLAIMER_CHANGED,
            "/download/" + delivery.getUuid());
      return false;
    }
    // Checked after the hash comparison, so a changed text is reported even if the box was not
    // ticked.
    if (!disclaimerAccepted) {
      RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.DISCLAIMER_NOT_ACCEPTED,
            "/download/" + delivery.getUuid());
      return false;
    }
    // Reached only when the text matches and acceptance was given; records the time, the client
    // address and the text hash.
    getDeliveryService().attachDisclaimerInformationToDelivery(delivery.getUuid(),
          currentDateTime, currentRemoteAddress, currentHashMd5);
    // Reloads the delivery so that the log shows the disclaimer information as stored.
    IDelivery savedDelivery = getDeliveryNoCycleService().findDeliveryByUuid(delivery.getUuid());
    log.info("User accepted Disclaimer [{}]", savedDelivery.getDisclaimerInformation());
    return true;
  }

  /**
   * handles the initial call to this controller
   *
   * @param request  HTTP request being processed.
   * @param response HTTP response being set.
   */
  @GetMapping
  public ModelAndView handleRequestInternal(final HttpServletRequest request,
                                            final HttpServletResponse response) {
    String deliveryUuid = preauthorizeDelivery(request, response);
    ModelAndView modelAndView = null;

    // When preauthorization yields no UUID, no view is built and null is returned.
    if (StringUtils.isNotEmpty(deliveryUuid)) {
      IDelivery delivery = loadDelivery(request);
      if (getDownloadService().isDisclaimerHandlingRequired(
            delivery.getMessage().getSubject())) {
        // formBackingObject loads the delivery again and fills the bean with the disclaimer text.
        modelAndView = new DRAVANIXModelAndView(this, MODEL_ATTRIBUTE_NAME,
            formBackingObject(request));
      } else {
        RedirectUtil.redirectToPage(request, response,
              "/webui/download/downloadDetails.html?deliveryUuid=" + delivery.getUuid()
                    + "&originatedFromInbox=" + isDownloadRequestOriginatedFromInbox(request));
      }

    }

    return modelAndView;
  }

  private boolean isDownloadRequestOriginatedFromInbox(HttpServletRequest request) {
    boolean originatedFromInbox = false;

    // The "deliveryUuid" parameter itself is searched for the marker, e.g.
    // "abc?downloadRequestedFrom=/webui/inbox.html" captures "/webui/inbox.html", which matches
    // the inbox pattern and gives true.
    String httpReferer = request.getParameter("deliveryUuid");
    Matcher matchingReferer = DOWNLOAD_REQUESTED_FROM_PARAMETER_PATTERN.matcher(httpReferer);
    if (matchingReferer.find()) {
      String httpRefererValue = matchingReferer.group();
      originatedFromInbox = INBOX_REFERRER_PATTERN.matcher(httpRefererValue).matches();
    }

    return originatedFromInbox;
  }

  /**
   * handles the form data after submit and performs some security checks
   *
   * @param disclaimerAcceptBean DownloadDisclaimerAcceptBeanForm form object to save data
   * @param request              HttpServletRequest with request data
   * @param response             HttpServletResponse with response data
   * @param sessionStatus        SessionStatus instance
   * @return ModelAndView object with data for result page
   */
  @PostMapping
  public ModelAndView onSubmit(@ModelAttribute(
        MODEL_ATTRIBUTE_NAME) final DownloadDisclaimerAcceptBeanForm disclaimerAcceptBean,
                               final HttpServletRequest request,
                               final HttpServletResponse response,
                               final SessionStatus sessionStatus) {

    String deliveryUuid = preauthorizeDelivery(request, response);
    if (StringUtils.isNotEmpty(deliveryUuid)) {
      IDelivery delivery = loadDelivery(request);

      // On failure handleDisclaimer has already redirected to a message page, so falling through
      // to return null still ends the request.
      if (doCheckAndHandleDisclaimer(request, response, delivery, disclaimerAcceptBean)) {
        // Disclaimer handling is done, if never called again we need to cleanup our session
        sessionStatus.setComplete();
        // The target uses the UUID returned by preauthorization and carries the same inbox flag as
        // the GET redirect.
        RedirectUtil.redirectToPage(request, response,
              "/webui/download/downloadDetails.html?deliveryUuid=" + deliveryUuid
                    + "&originatedFromInbox=" + isDownloadRequestOriginatedFromInbox(request));
        return null;
      }
    }

    // Also reached when preauthorization yields no UUID; a null ModelAndView means no view is
    // rendered here.
    return null;
  }
}
