/*
 * Shapes error responses for REST calls and leaves other requests to Spring's default handling.
 * Bean validation failures on REST requests become a 400 response whose ErrorREST body wraps a
 * ValidationException with one entry per field or global error. Access denied on REST calls
 * becomes an empty 401 or 403, depending on the logged-in user and the exception type. Non-REST
 * access denials are rethrown for other handlers.
 */
package com.dravanix.server.rest.handler;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.exception.ValidationException;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.SecurityUtil;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.NonNull;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@Component
@ControllerAdvice
@Log4j2
public class CustomResponseEntityExceptionHandler extends ResponseEntityExceptionHandler {

  /**
   * Lombok generates an autowired setter, so the manager is injected after construction through
   * the qualified bean.
   */
  @Setter(onMethod_ = @Autowired, onParam_ = @Qualifier("securityManager"))
  private ISecurityManager securityManager;

  /**
   * Assumes a servlet request; the cast fails on any other WebRequest implementation.
   */
  protected boolean isRequestingRestApi(WebRequest request) {
    return RestUtil.isRequestingRestApi(
        ((ServletWebRequest) request).getRequest());
  }

  @Override
  protected ResponseEntity<Object> handleMethodArgumentNotValid(
      @NonNull MethodArgumentNotValidException ex,
      @NonNull HttpHeaders headers,
      @NonNull HttpStatusCode status,
      @NonNull WebRequest request) {
    BindingResult bindingResult = ex.getBindingResult();
    // Falls back to the default handling when the request is not for the REST API or when the
    // binding result holds no errors to report.
    if (!this.isRequestingRestApi(request) || !bindingResult.hasErrors()) {
      return super.handleMethodArgumentNotValid(ex, headers, status, request);
    }
    return this.createErrorResponseEntity(request, bindingResult);
  }

  private ResponseEntity<Object> createErrorResponseEntity(
      WebRequest request, BindingResult bindingResult) {
    ValidationException validationException = this.createValidationException(bindingResult);
    String requestUri = this.retrieveRequestUri(request);
    // No error code is passed; the body carries only the request URI and the collected validation
    // errors.
    ErrorREST rest = new ErrorREST(null, requestUri, validationException);
    return new ResponseEntity<>(rest, HttpStatus.BAD_REQUEST);
  }

  protected String retrieveRequestUri(WebRequest request) {
    ServletWebRequest servletWebRequest = (ServletWebRequest) request;
    HttpServletRequest nativeRequest = servletWebRequest.getRequest();
    return nativeRequest.getRequestURI();
  }

  @ExceptionHandler(AccessDeniedException.class)
  public final ResponseEntity<Object> handleAccessDeniedException(
      HttpServletRequest request, AccessDeniedException exception) {
    // Only REST calls are answered here. Any other request gets the exception rethrown so other
    // security handling can deal with it.
    if (RestUtil.isRestCall(request)) {
      IUser user = securityManager.findLoggedInUser();
      // Looks up the current user per request. A null user yields UNAUTHORIZED rather than
      // failing.
      HttpStatus status = determineResponseHttpStatus(user, exception);
      String requestHeaders = RequestUtil.headersToLogString(request);
      log.debug(
          "Access denied for REST request {}, returning status code '{}'.",
          requestHeaders,
          status,
          exception);
      return new ResponseEntity<>(status);
    } else {
      throw exception;
    }
  }

  /**
   * A missing or anonymous user, or a missing or invalid CSRF token, gives 401; a known user
   * lacking permission gives 403. For example, a logged-in user with a bad CSRF token still gets
   * 401.
   */
  public static HttpStatus determineResponseHttpStatus(IUser user, AccessDeniedException exception) {
    HttpStatus status;
    if (user == null
        || SecurityUtil.isAnonymousUser(user)
        || exception instanceof InvalidCsrfTokenException
        || exception instanceof MissingCsrfTokenException) {
      status = HttpStatus.UNAUTHORIZED;
    } else {
      status = HttpStatus.FORBIDDEN;
    }
    return status;
  }

  /**
   * Field errors are added first under their field name, then global errors under the object name.
   * For example, a failed class-level check on object "user" is reported under key "user" with its
   * code.
   */
  private ValidationException createValidationException(BindingResult bindingResult) {
    ValidationException validationException =
        new ValidationException("Failed validation on rest call for fields");
    for (FieldError fieldError : bindingResult.getFieldErrors()) {
      validationException.addFieldError(fieldError.getField(), fieldError.getCode());
    }
    for (ObjectError objectError : bindingResult.getGlobalErrors()) {
      validationException.addFieldError(objectError.getObjectName(), objectError.getCode());
    }
    return validationException;
  }
}
