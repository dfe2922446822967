/*
 * Shows a confirmation or error page whose content travels in the request parameter "m" as an
 * encrypted, URL-encoded JSON form of a MessageView. Other code builds that value with the static
 * encode method, and the handler reverses it with decode. Any missing or unreadable value falls
 * back to a page-not-found default. Encoding and decoding share one AES key held in a static
 * field, so a value can only be read with that same key. A request whose referer is the message
 * page itself is redirected to the login page instead.
 */
package com.dravanix.webui.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.util.CryptoUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.util.UriUtils;

@Log4j2
@Controller
@RequestMapping(value = "webui/message.html")
public class MessageController extends AbstractController {

    public static final String MESSAGE_PARAM_NAME = "m";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Created once when the class loads and held only in memory, with nothing here storing it.
     * Values encoded under a different key fail to decrypt, and decode then yields the default
     * message.
     */
    private static final SecretKey SECRET_KEY = CryptoUtil.getInstance().generateRandomAESKey(256);

    @RequestMapping
    public ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if(comingFromMessagePage(request)){
            // avoid recursive calling of message controller by redirecting to login page (fallback)
            RedirectUtil.redirectToPage(request, response, "/login");
            // Returning null tells Spring the response was already handled by the redirect, so no
            // view is rendered.
            return null;
        }

        // decode returns null on failure, and Optional.map turns a null result into an empty
        // Optional, so a missing parameter and an unreadable one both end in DEFAULT_MESSAGE.
        MessageView messageView = Optional.ofNullable(request.getParameter(MESSAGE_PARAM_NAME))
                .map(this::decode)
                .orElse(MessageView.DEFAULT_MESSAGE);

        log.debug("Message controller called showing message: '{}'", messageView);
        return new DRAVANIXModelAndView(this, "message", messageView);
    }

    @SneakyThrows
    public static String encode(MessageView messageView) {
        // JSON is encrypted first and the cipher text is URL-encoded last, the exact reverse of
        // the steps in decode. @SneakyThrows lets the checked Jackson exception propagate without
        // a throws clause.
        String json = OBJECT_MAPPER.writeValueAsString(messageView);
        String encryptedJson = CryptoUtil.getInstance().encryptMessage(json, SECRET_KEY, StandardCharsets.UTF_8.name());
        return UriUtils.encode(encryptedJson, StandardCharsets.UTF_8);
    }

    private MessageView decode(String val) {
        try {
            String decodedValue = UriUtils.decode(val, StandardCharsets.UTF_8);
            String decryptedJson = CryptoUtil.getInstance().decryptMessage(decodedValue, SECRET_KEY, StandardCharsets.UTF_8);

            return OBJECT_MAPPER.readValue(decryptedJson, MessageView.class);
        } catch (Exception e) {
            log.debug("Message parameter could not be read, showing default message", e);
            return null;
        }
    }

    private boolean comingFromMessagePage(HttpServletRequest request){
        // Plain substring match on the Referer header, so any referer containing this path counts,
        // with or without a query string; a request without the header is never redirected.
        String header = request.getHeader("referer");
        return header != null && header.contains("/webui/message.html");
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MessageView {

        /**
         * Fallback for a missing or unreadable parameter: PAGE_NOT_FOUND with a GET link to the
         * inbox, no parameters and no message variables.
         */
        public final static MessageView DEFAULT_MESSAGE = from(
                Message.PAGE_NOT_FOUND,
                "/secumails/inbox",
                HttpMethod.GET.name(),
                Map.of(),
                List.of()
        );

        /**
         * Holds the ordinal of MessageType, not its name: SUCCESS 0, NOTICE 1, WARNING 2, ERROR 3,
         * so any ERROR message gives 3. Reordering that enum changes the meaning of numbers in
         * links that were already issued.
         */
        int type;
        String title;
        String text;
        String okLink;
        String method;
        Map<String, String> parameters;
        List<String> messageVars;

        /**
         * Flattens the enum entry into its type ordinal and its two key strings, then adds the
         * caller's confirmation link, that link's HTTP method, the parameters and the message
         * variables.
         */
        public static MessageView from(Message message, String confirmationLink, String confirmationLinkMethod, Map<String, String> parameters, List<String> messageVars) {
            return new MessageView(message.getType().ordinal(), message.getTitle(), message.getMessage(), confirmationLink, confirmationLinkMethod, parameters, messageVars);
        }

    }

    /**
     * Private, so code outside this class sees message types only as the ordinals stored in
     * MessageView.type.
     */
    private enum MessageType {
        SUCCESS,
        NOTICE,
        WARNING,
        ERROR
    }

    @Getter
    @AllArgsConstructor
    public enum Message {
        USER_ACTIVATION_SUCCESSFUL(MessageType.SUCCESS, "message.title.activation.successful", "message.text.activation.successful"),
        USER_ACTIVATION_INVALID_KEY(MessageType.ERROR, "message.title.activation.key.invalid", "message.text.activation.key.invalid"),
        SHARE_NOT_FOUND(MessageType.ERROR, "share.notFound.title", "share.notFound.message"),
        CHANGE_PASSWORD_PROMPT_SEND(MessageType.SUCCESS, "change.password.prompt.send.title", "change.password.prompt.send.message"),
        SHARE_DISABLED(MessageType.WARNING, "message.share.disabled.title", "message.share.disabled.text"),
        LOGOUT_SUCCESSFUL(MessageType.SUCCESS, "logout.success.title", "logout.success.message"),
        SECUPASS_ALREADY_SET(MessageType.ERROR, "set.secupass.already.setted.title", "set.secupass.already.setted.message"),
        ACCESS_DENIED(MessageType.ERROR, "accessDenied", "accessDenied.description"),
        NO_SESSION_FOUND(MessageType.ERROR, "noSessionFound", "noSessionFound.description"),
        RESET_PASSWORD_LINK_INVALID(MessageType.ERROR, "reset.password.link.invalid.title", "reset.password.link.invalid.message"),
        FORCE_NEW_PASSWORD_NOT_NECESSARY(MessageType.NOTICE, "force.new.password.not.necessary.title", "force.new.password.not.necessary.message"),
        RESET_PASSWORD_LINK_SENT(MessageType.SUCCESS, "reset.password.link.sent.title", "reset.password.link.sent.message"),
        RESET_PASSWORD_ON_UNREGISTERED_USER(MessageType.ERROR, "reset.password.unregistered.user.title", "reset.password.unregistered.user.message"),
        SIGNUP_REGISTRATION_COMPLETE(MessageType.SUCCESS, "message.title.signUp.complete.registration", "message.text.signUp.complete.registration"),
        CONFIRM_NEW_EMAIL_INVALID(MessageType.ERROR, "confirm.new.email.invalid.title", "confirm.new.email.invalid.message"),
        CONFIRM_NEW_EMAIL(MessageType.NOTICE, "confirm.new.email.successful.title", "confirm.new.email.successful.message"),
        PROCESS_LINK_EXPIRED(MessageType.ERROR, "process.link.expired.title", "process.link.expired.message"),
        FORCE_NEW_PASSWORD_SUCCESSFUL(MessageType.SUCCESS, "force.new.password.successful.title", "force.new.password.successful.message"),
        PROCESS_SIGNUP_NO_LOGGED_IN_USER(MessageType.ERROR, "process.sign.up.no.user.logged.in.title", "process.sign.up.no.user.logged.in.message"),
        SIGNUP_DISABLED(MessageType.ERROR, "message.title.signUp.disabled", "message.text.signUp.disabled"),
        DOWNLOAD_CONDITION_FAILED(MessageType.ERROR, "download.condition.failed.title", "download.condition.failed.body"),
        EXCEPTION_OCCURRED(MessageType.ERROR, "message.title.exception", "message.text.exception"),
        ANONYMOUS_SIGNUP_SUCCESSFUL(MessageType.SUCCESS, "message.title.signUp.anonymous.successful", "message.text.signUp.anonymous.successful"),
        SIGNUP_SUCCESSFUL(MessageType.SUCCESS, "message.title.signUp.successful", "message.text.signUp.successful"),
        DISCLAIMER_CHANGED(MessageType.ERROR, "disclaimer.changed.title", "disclaimer.changed.message"),
        DISCLAIMER_NOT_ACCEPTED(MessageType.WARNING, "disclaimer.notAccepted.title", "disclaimer.notAccepted.message"),
        DELIVERY_NOT_FOUND(MessageType.ERROR, "delivery.notFound.title", "delivery.notFound.body"),
        RESET_PASSWORD_SUCCESSFUL(MessageType.SUCCESS, "reset.password.successful.title", "reset.password.successful.message"),
        // 404
        PAGE_NOT_FOUND(MessageType.ERROR, "message.title.404", "message.title.404"),
        /**
         * The lone semicolon ends the constant list, so new entries can be added above it without
         * editing the previous line.
         */
        ;

        private final MessageType type;
        private final String title;
        private final String message;
    }

}
