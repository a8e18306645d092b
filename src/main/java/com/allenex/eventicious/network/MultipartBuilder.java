package com.allenex.eventicious.network;

import okhttp3.MultipartBody;

/**
 * Builds a multipart/form-data body from named parts; build() gives it as one FormPart to set as
 * a request's body.
 */
public final class MultipartBuilder {
    private final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

    /**
     * Adds a part with a form field name and a file name, e.g. ("image", "image.png", part).
     */
    public MultipartBuilder addFormDataPart(final String name, final String fileName, final FormPart part) {
        builder.addFormDataPart(name, fileName, ((FormPartImpl) part).requestBody());
        return this;
    }

    public MultipartBuilder addPart(final String name, final String fileName, final FormPart part) {
        return addFormDataPart(name, fileName, part);
    }

    public FormPart build() {
        return new FormPartImpl(builder.build());
    }
}
