package com.allenex.eventicious.services.image;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Runs downloads whose responses the HTTP cache keeps.
 */
public interface StorableExecutor {

    Call newCall(Request request);
}
