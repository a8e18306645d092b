package com.allenex.eventicious.network;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The one FormPart kind: a text, a file or a finished multipart form, each with its content
 * type, turned into an OkHttp body when the request is sent.
 */
final class FormPartImpl extends FormPart {
    private final RequestBody body;

    FormPartImpl(final String contentType, final String content) {
        this.body = RequestBody.create(MediaType.parse(contentType), content);
    }

    FormPartImpl(final String contentType, final File file) {
        this.body = RequestBody.create(MediaType.parse(contentType), file);
    }

    FormPartImpl(final RequestBody body) {
        this.body = body;
    }

    RequestBody requestBody() {
        return body;
    }
}
