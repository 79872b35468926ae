package com.ixronor.partner.Utiils;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the JSON text that travels with each request (and some answers) as Base64 of its UTF-8 bytes.
 */
public class RequestEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64Coder.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64Coder.decode(text), StandardCharsets.UTF_8);
    }
}
