package com.dravanix.config.type.converter;

import com.dravanix.config.type.FileConfigType;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.extern.log4j.Log4j2;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;

/**
 * Does not support cmyk-color encoded jpegs, please use some other tool to convert from cmyk to rgb first
 */
@Log4j2
public class FileConfigTypeImageConverter implements Converter<String, Image> {

    /**
     * Decodes the stored config string into an image, or returns null when no image can be
     * produced.
     */
    @Override
    public Image convert(@NonNull String source) {
        // Only the raw bytes of the FileConfigType result are used.
        byte[] content = new FileConfigType().convertFromString(source, null).getContent();

        try {
            // returns null without exceptions if no registered reader can decode the content
            return ImageIO.read(new ByteArrayInputStream(content));
        } catch (IOException e) {
            // From java.imageio doc:
            // It is strongly recommended that applications check that the returned image is non-null.
            // The user should ensure that the application will exit gracefully in the case where an
            // accurate error message cannot be provided (even if the reason for the problem is known).
            log.error("Could not convert base64 encoded string '{}' to image. Please note that CMYK-encoded jpegs are not supported!", source, e);
            // Callers get null both here and for content no reader understands, so every result
            // needs a null check.
            return null;
        }
    }

}
