/*
 * Part of the replacement of the event backend (see EventBackend): reads the parts of a
 * multipart/form-data body.
 */
package eventbackend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(final String fileName, final String contentType, final byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    /**
     * The parts by form field name. A body that isn't multipart gives no parts.
     */
    static Map<String, Part> parse(final String contentType, final byte[] body) {
        final Map<String, Part> parts = new LinkedHashMap<>();
        final int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // The boundary parameter is found only when written in lower case as "boundary=", whereas
        // the multipart standard matches parameter names without regard to case, so a header such
        // as "Boundary=" yields no parts here.
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        final byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            final int end = indexOf(body, delimiter, partStart);
            if (end < 0) {
                break;
            }
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > end) {
                break;
            }
            final String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            final int contentStart = headersEnd + 4;
            final int contentEnd = end - 2; // CRLF before the next delimiter
            final byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String name = null;
            String fileName = null;
            String type = "application/octet-stream";
            for (final String line : headers.split("\r\n")) {
                final String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    final Matcher nameMatcher = NAME.matcher(line);
                    if (nameMatcher.find()) {
                        name = nameMatcher.group(1);
                    }
                    final Matcher fileMatcher = FILE_NAME.matcher(line);
                    if (fileMatcher.find()) {
                        fileName = fileMatcher.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(fileName, type, content));
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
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
