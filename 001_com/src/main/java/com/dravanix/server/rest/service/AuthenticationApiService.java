/*
 * Serves anonymous-only authentication endpoints under /api/2/auth. Four endpoints pass their
 * request data straight to a manager: fetch the logged-in user, render a captcha as PNG, submit a
 * captcha answer, and request a new account verification code. Verification of a submitted code
 * goes to the verification manager. An AuthenticationException from that call is turned into a 401
 * with a JSON "Authorization-Errors" header naming the error kind. Any other exception propagates
 * unchanged.
 */
package com.dravanix.server.rest.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.dto.rest.AccountVerificationREST;
import com.dravanix.dto.rest.SolveCaptchaREST;
import com.dravanix.dto.rest.wrapper.AccountVerificationRESTWrapper;
import com.dravanix.dto.rest.wrapper.SolveCaptchaRESTWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXUserWrapper;
import com.dravanix.server.authentication.exception.post.LoginAccountVerificationCodeErrorException;
import com.dravanix.server.authentication.exception.post.LoginAccountVerificationUserDisabledException;
import com.dravanix.server.authentication.exception.post.PostAuthenticationCheckException;
import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.server.manager.verification.ILoginAccountVerificationManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.util.HeaderUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("authenticationApiService")
@RequestMapping("/api/2/auth")
@Log4j2
@AllArgsConstructor
public class AuthenticationApiService extends ApiService {

  private final ICaptchaManager captchaManager;
  private final ILoginAccountVerificationManager loginAccountVerificationManager;
  private final UserApiService userApiService;

  /**
   * Only logs and returns the logged-in user as reported by the user API service.
   */
  @PostMapping
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  public DRAVANIXUserWrapper authenticate() {
    log.debug("Authentication API service called successfully.");
    return userApiService.findLoggedInUser();
  }

  @GetMapping(value = "/captcha", produces = MediaType.IMAGE_PNG_VALUE)
  @ResponseBody
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  public Resource createAndSendCaptcha(@RequestParam("username") String identifier)
      throws IOException {
    // The manager draws the image for the given identifier. It is then PNG-encoded into memory and
    // returned as a byte resource.
    BufferedImage image = captchaManager.createCaptcha(identifier);
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
      ImageIO.write(image, "png", byteArrayOutputStream);
      byte[] imageBytes = byteArrayOutputStream.toByteArray();
      return new ByteArrayResource(imageBytes);
    }
  }

  @PostMapping("/captcha")
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  public void solveCaptcha(@RequestBody SolveCaptchaRESTWrapper solveCaptchaRESTWrapper) {
    SolveCaptchaREST command = solveCaptchaRESTWrapper.getCommand();
    // Forwards the identifier and answer. Any failure surfaces as an exception from the manager,
    // since nothing is returned.
    captchaManager.solveCaptcha(command.getUserIdentifier(), command.getCaptchaText());
  }

  @PostMapping("/verification/newcode")
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  public void requestNewAccountVerificationCode(
      @RequestBody AccountVerificationRESTWrapper accountVerificationRESTWrapper) {
    AccountVerificationREST command = accountVerificationRESTWrapper.getCommand();
    // A new code is generated and sent for the identifier in the request body.
    loginAccountVerificationManager.generateVerificationCodeAndSendNotification(command.getUserIdentifier());
  }

  @PostMapping("/verification")
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  public void solveAccountVerification(
      @RequestBody AccountVerificationRESTWrapper accountVerificationRESTWrapper,
      HttpServletRequest request, HttpServletResponse response) throws JsonProcessingException {
    AccountVerificationREST command = accountVerificationRESTWrapper.getCommand();
    // The request is passed along so the manager can act on the session or context. Only
    // AuthenticationException is caught here.
    try {
      loginAccountVerificationManager.solveCodeForUser(
          request, command.getUserIdentifier(), command.getCode());
    } catch (AuthenticationException e) {
      responseVerificationFailed(response, e);
    }
  }

  protected void responseVerificationFailed(
      HttpServletResponse response, AuthenticationException exception)
      throws JsonProcessingException {
    // The status is set before the header, and the body stays empty.
    response.setStatus(HttpStatus.UNAUTHORIZED.value());
    // The header value is the JSON serialization of one error entry, built with a new ObjectMapper
    // on each failure.
    response.addHeader(
        "Authorization-Errors",
        new ObjectMapper()
            .writeValueAsString(
                getErrorCodeForException(exception)));
  }

  /**
   * A wrong code maps to WRONG_ACCOUNT_VERIFICATION_CODE and a disabled user maps to
   * USER_DISABLED. Any other AuthenticationException produces an entry with a null error, so
   * clients still get the header.
   */
  private PostAuthenticationCheckException.AuthenticationErrorsEntry getErrorCodeForException(
      AuthenticationException exception) {
    if (exception instanceof LoginAccountVerificationCodeErrorException) {
      return new PostAuthenticationCheckException.AuthenticationErrorsEntry(
          HeaderUtil.AuthorizationError.WRONG_ACCOUNT_VERIFICATION_CODE);
    }
    return new PostAuthenticationCheckException.AuthenticationErrorsEntry(
        (exception instanceof LoginAccountVerificationUserDisabledException)
            ? HeaderUtil.AuthorizationError.USER_DISABLED
            : null);
  }
}
