/*
 * Turns exceptions thrown while handling a web request into either a serialized error body or a
 * redirect to a message page. Spring calls doResolveException, which passes to resolve. resolve
 * maps multipart size failures to an application exception, tags the error with a fresh UUID and
 * logs it. handleException then sends REST calls to handleRESTException and all others to
 * handleWebUiException. The REST path writes the error through the first configured message
 * converter that accepts one of the request's Accept types, and the UUID appears both in the log
 * and in what the client receives.
 */
package com.dravanix.server.spring.web.handler;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.ExceptionUtil;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

@Log4j2
@AllArgsConstructor
public class CustomHandlerExceptionResolver extends AbstractHandlerExceptionResolver {

    /**
     * Upper bound on the exception message shown on the message page; abbreviate keeps the result
     * within this count including its trailing ellipsis.
     */
    private final static int MAXIMUM_ERROR_OUTPUT_LENGTH = 100;

    private final static FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yy-MM-dd HH:mm:ss");

    /**
     * Converters are tried in array order; when null, nothing can be written and the REST path
     * ends in a not-acceptable exception.
     */
    private final HttpMessageConverter<?>[] messageConverters;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleResponseBody(Object returnValue, ServletWebRequest webRequest) throws ServletException, IOException {

        if(webRequest.getResponse() == null) {
            throw new IllegalArgumentException("Web request must have non-null response!");
        }

        ServletServerHttpRequest inputMessage = new ServletServerHttpRequest(webRequest.getRequest());
        List<MediaType> acceptedMediaTypes = inputMessage.getHeaders().getAccept();

        // A request without an Accept header is treated as accepting any type.
        if (acceptedMediaTypes.isEmpty()) {
            acceptedMediaTypes = Collections.singletonList(MediaType.ALL);
        }

        MediaType.sortBySpecificity(acceptedMediaTypes);

        try(ServletServerHttpResponse outputMessage = new ServletServerHttpResponse(webRequest.getResponse())) {
            Class<?> returnValueClass = returnValue.getClass();
            List<MediaType> producibleMediaTypes = new LinkedList<>();
            if (messageConverters != null) {
                // Converter order outranks Accept order: the first converter able to write the
                // value uses its most specific matching type, and the method returns at once.
                for(HttpMessageConverter<?> messageConverter : messageConverters) {
                    producibleMediaTypes.addAll(messageConverter.getSupportedMediaTypes());
                    for(MediaType acceptedMediaType : acceptedMediaTypes) {
                        if(((HttpMessageConverter)messageConverter).canWrite(returnValueClass, acceptedMediaType)) {
                            ((HttpMessageConverter)messageConverter).write(returnValue, acceptedMediaType, outputMessage);
                            return;
                        }
                    }
                }
            }
            // Carries every type the converters support; reached only when none could write the
            // value for any accepted type.
            throw new HttpMediaTypeNotAcceptableException(producibleMediaTypes);
        }
    }


    private ModelAndView resolve(HttpServletRequest request, HttpServletResponse response, Exception e) {

        if(e instanceof org.springframework.web.multipart.MaxUploadSizeExceededException) {
            org.springframework.web.multipart.MaxUploadSizeExceededException ex = (org.springframework.web.multipart.MaxUploadSizeExceededException)e;
            Throwable rootCause = ex.getCause();
            // Stays -1 when the cause is neither of the two commons-fileupload limit exceptions,
            // so the replacement exception records an unknown size.
            long actualSize = -1;
            if(rootCause instanceof org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException) {
                org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException rootCauseEx = (org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException)rootCause;
                actualSize = rootCauseEx.getActualSize();
            } else if(rootCause instanceof org.apache.commons.fileupload.FileUploadBase.FileSizeLimitExceededException) {
                org.apache.commons.fileupload.FileUploadBase.FileSizeLimitExceededException rootCauseEx = (org.apache.commons.fileupload.FileUploadBase.FileSizeLimitExceededException)rootCause;
                actualSize = rootCauseEx.getActualSize();
            } else {
                log.warn("Can not determine root exception for {} [From type {}]", org.springframework.web.multipart.MaxUploadSizeExceededException.class.getName(), ClassUtils.getName(rootCause));
            }
            e = new com.dravanix.exception.transfer.MaxUploadSizeExceededException(ex.getMessage(), ex.getMaxUploadSize(), actualSize);
        }

        try {
            // A fresh id per failure ties this log entry to the error shown to the client.
            String errorUUID = UUID.randomUUID().toString();

            log.error("Error occurred during web request: {}. {}", errorUUID, RequestUtil.requestToLogString(request, false), e);
            handleException(request, response, e, errorUUID);
        } catch (Exception ex) {
            // Any failure while reporting, including a converter that cannot write, is rethrown
            // unchecked with the original as cause.
            throw new IllegalStateException("Error creating stacktrace", ex);
        }

        // An empty ModelAndView tells Spring the exception is handled and no view must be
        // rendered, since the response was already written or redirected.
        return new ModelAndView();
    }

    public void handleException(HttpServletRequest request, HttpServletResponse response, Exception e, String errorUUID) throws ServletException, IOException {
        ExceptionUtil.replaceStacktrace(e, errorUUID);
        if (RestUtil.isRestCall(request)) {
            handleRESTException(request, response, e, errorUUID);
        } else {
            handleWebUiException(request, response, e, errorUUID);
        }
    }

    private void handleRESTException(HttpServletRequest request, HttpServletResponse response, Exception e, String errorUUID) throws ServletException, IOException {
        // Status is set before the body is written; every REST error is reported as 400.
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        ErrorREST errorRest = new ErrorREST(errorUUID, request.getRequestURI(), e);
        ServletWebRequest servletWebRequest = new ServletWebRequest(request, response);

        handleResponseBody(new ErrorRESTWrapper(errorRest), servletWebRequest);
        log.debug("Setting error code '{}' for REST API call '{}'", HttpServletResponse.SC_BAD_REQUEST, request.getRequestURI());
    }

    private void handleWebUiException(HttpServletRequest request, HttpServletResponse response, Exception e, String errorUUID) {
        String now = DATE_FORMAT.format(new Date());
        // Example: a 150-character message becomes "<uuid>: " plus its first 97 characters and
        // "..."; a null message leaves just the id and colon.
        String errorMessage = errorUUID + ": ";
        if(e.getMessage() != null) {
            errorMessage += StringUtils.abbreviate(e.getMessage(), MAXIMUM_ERROR_OUTPUT_LENGTH);
        }

        // A committed response can no longer be redirected, so the error is only logged.
        if(response.isCommitted()) {
            log.info(errorMessage);
        } else {
            log.debug("Redirecting request for non REST API call to error message.");
            // Passes the timestamp and the id-tagged message as the message page's arguments.
            RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.EXCEPTION_OCCURRED, "/secumails/inbox", List.of(now, errorMessage));
        }
    }

    @Override
    protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response, Object o, Exception ex) {
        return resolve(request, response, ex);
    }

}
