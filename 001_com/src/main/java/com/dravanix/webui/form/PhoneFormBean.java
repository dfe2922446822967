/*
 * Wraps one string-to-string map, supplied through the all-arguments constructor or the setter.
 */
package com.dravanix.webui.form;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PhoneFormBean implements Serializable {

    private Map<String, String> userMap;


}
