package com.allenex.eventicious.network;

import java.io.File;

/**
 * Content of a multipart request.
 */
public abstract class FormPart {

    /**
     * Creates a plain text part for a multipart request.
     *
     * @param content a content to add to a request.
     */
    public static FormPart textPart(final String name, final String content) {
        // Both factories build the same implementation; the String or File constructor overload
        // decides the part's kind.
        return new FormPartImpl(name, content);
    }

    /**
     * Creates a file part for a multipart request.
     *
     * @param file a file to add to a request.
     */
    public static FormPart filePart(final String name, final File file) {
        // Only the File reference is kept here; its contents are not read.
        return new FormPartImpl(name, file);
    }
}
