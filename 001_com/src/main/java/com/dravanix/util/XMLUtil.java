package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class XMLUtil {

    /**
     * A dom4j reader that loads no external DTDs and resolves no external entities.
     *
     * @throws SAXException if the parser does not support these settings
     */
    public static SAXReader createSaxReader() throws SAXException {
        final SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }
}
