/*
 * Holds the REST path fragments and a few HTTP header values as string constants. The first group
 * holds bare segments such as "/secuform", while the later group holds full paths built on API_V2
 * by plain string concatenation, so every such value is fixed when the class is loaded.
 */
package com.dravanix.server.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestApiUtil {

    public static final String BASE_URI = "/api";
    public static final String V2 = "/2";
    /**
     * Joins BASE_URI and V2 into "/api/2", the prefix of every *_API constant below.
     */
    public static final String API_V2 = BASE_URI + V2;
    public static final String API_USER = "/user";

    public static final String REVERSE_STORAGE_CLEANUP = "/reversestoragecleanup";
    public static final String SECUFORM = "/secuform";
    public static final String SECUROOMS = "/securooms";
    public static final String SECUMAILS = "/secumails";
    public static final String ADMINISTRATION = "/administration";
    /**
     * Spells out the SECUMAILS segment instead of reusing it, giving "/secumails/inbox".
     */
    public static final String INBOX = "/secumails" + "/inbox";
    public static final String DATAROOM = "/dataroom";

    public static final String SENDDELIVERY_API = "/delivery/send";

    public static final String CUSTOMFIELD = "/customfield";
    public static final String PROCESSPAGE = "/processpage";
    public static final String RECIPIENT = "/recipient";
    public static final String STATICFILE = "/staticfile";
    public static final String TRANSLATION = "/translation";

    /**
     * Chained paths: this is "/secuform/autocomplete", and the sender variant below is
     * "/secuform/autocomplete/sender".
     */
    public static final String SECUFORMS_AUTOCOMPLETE = SECUFORM + "/autocomplete";
    public static final String SECUFORMS_AUTOCOMPLETE_SENDER = SECUFORMS_AUTOCOMPLETE + "/sender";
    public static final String BASE_SERVICE_URI = "/services";
    public static final String AUTHENTICATION_TICKET = "/ticket";


    public static final String ACCEPT_HEADER = "Accept";
    public static final String JSON = "application/json";
    public static final String MAIL_API = API_V2 + "/mail";
    public static final String FOLDER_API = API_V2 + "/folder";
    public static final String PRIVATE_KEY_API = API_V2 + "/key/private";
    public static final String PUBLIC_KEY_API = API_V2 + "/key/public";
    /**
     * Unlike the private and public key paths, this one ends with a slash: "/api/2/key/access/".
     */
    public static final String ACCESS_KEY_API = API_V2 + "/key/access/";
    public static final String USER_LIST_API = API_V2 + "/member";
    public static final String USER_API = API_V2 + "/user";
    public static final String USER_INVITE_API = USER_API + "/invite";
    public static final String CONFIG_API = API_V2 + "/config";
    public static final String AUTH_API = API_V2 + "/auth";

}
