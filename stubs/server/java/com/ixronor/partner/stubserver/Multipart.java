/*
 * Splits a multipart/form-data body at its boundary and passes each part's name, filename and
 * bytes to the handler. A part's other headers, such as its Content-Type, are dropped, and CRLF
 * line ends are assumed.
 */
package com.ixronor.partner.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Splits a multipart/form-data body into its parts. */
class Multipart {

    interface PartHandler {
        void part(String name, String fileName, byte[] content) throws IOException;
    }

    static void parse(byte[] body, String contentType, PartHandler handler) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart >= body.length) {
                return;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            handler.part(attribute(headers, "name"), attribute(headers, "filename"), content);
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
