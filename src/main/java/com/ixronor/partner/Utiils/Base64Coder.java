package com.ixronor.partner.Utiils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 支持Base64编码格式转换
 */
public class Base64Coder {
    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final char[] ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "0123456789+/")
            .toCharArray();

    // Returns the Base64 representation of the given byte array.
    public static String encode(byte[] a) {
        int aLen = a.length;
        int numFullGroups = aLen / 3;
        int numBytesInPartialGroup = aLen - 3 * numFullGroups;
        int resultLen = aLen * 3 / 2;
        StringBuffer result = new StringBuffer(resultLen);

        // Translate all full groups from byte array elements to Base64
        int inCursor = 0;
        int lineIndex = 0;
        for (int i = 0; i < numFullGroups; i++) {
            int byte0 = a[inCursor++] & 0xff;
            int byte1 = a[inCursor++] & 0xff;
            int byte2 = a[inCursor++] & 0xff;
            result.append(ALPHABET[byte0 >> 2]);
            result.append(ALPHABET[(byte0 << 4) & 0x3f | (byte1 >> 4)]);
            result.append(ALPHABET[(byte1 << 2) & 0x3f | (byte2 >> 6)]);
            result.append(ALPHABET[byte2 & 0x3f]);

            // A space follows every 15 groups
            if (lineIndex++ >= 14) {
                lineIndex = 0;
                result.append(" ");
            }
        }

        // Translate partial group if present
        if (numBytesInPartialGroup != 0) {
            int byte0 = a[inCursor++] & 0xff;
            result.append(ALPHABET[byte0 >> 2]);

            if (numBytesInPartialGroup == 1) {
                result.append(ALPHABET[(byte0 << 4) & 0x3f]);
                result.append("==");
            } else {
                int byte1 = a[inCursor++] & 0xff;
                result.append(ALPHABET[(byte0 << 4) & 0x3f | (byte1 >> 4)]);
                result.append(ALPHABET[(byte1 << 2) & 0x3f]);
                result.append("=");
            }
        }

        return result.toString();
    }

    private static int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c - 65;
        else if ((c >= 'a') && (c <= 'z'))
            return c - 97 + 'Z' - 'A' + 1;
        else if ((c >= '0') && (c <= '9'))
            return c - 48 + 'Z' - 'A' + 1 + 'z' - 'a' + 1;
        else
            switch (c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
    }

    /*
     * Returns a byte-array representation of a <code>String</code> of Base64 characters.
     * Whitespace and control characters between groups are skipped.
     *
     * @param s A <code>String</code> of base64 characters.
     *
     * @return A byte array. The decoded bytes.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int index = 0;
        int length = s.length();

        // traverse the base64 string in groups of four characters
        while (true) {
            // skip whitespace and control characters
            while (index < length && s.charAt(index) <= ' ') {
                index++;
            }
            if (index == length) {
                return;
            }
            int value = (decodeChar(s.charAt(index)) << 18) + (decodeChar(s.charAt(index + 1)) << 12)
                    + (decodeChar(s.charAt(index + 2)) << 6) + decodeChar(s.charAt(index + 3));
            out.write((value >> 16) & 0xff);
            if (s.charAt(index + 2) == '=') {
                return;
            }
            out.write((value >> 8) & 0xff);
            if (s.charAt(index + 3) == '=') {
                break;
            }
            out.write(value & 0xff);
            index += 4;
        }
    }
}
