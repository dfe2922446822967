/*
 * Reads a named attribute from a dom4j node as a boolean or a string, falling back to a given
 * default through ConvertUtil.
 */
package com.dravanix.webui.util;

import com.dravanix.util.ConvertUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dom4j.Element;
import org.dom4j.Node;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Dom4jUtil
{
    /**
     * The cast means the node must be an Element, or a ClassCastException is thrown before any
     * conversion.
     */
    public static boolean getAsBoolean(final Node elem, final String attributeName, final boolean defaultValue)
    {
        return ConvertUtil.convertToBoolean(((Element) elem).attributeValue(attributeName), defaultValue);
    }

    public static String getAsString(final Node elem, final String attributeName, final String defaultValue)
    {
        return ConvertUtil.convertToString(((Element) elem).attributeValue(attributeName), defaultValue);
    }
}
