/*
 * Stateless singleton that packs a language choice and two tick counters, one periodic and one
 * triggered, into an EventModel.UpdateRequest. As an RxJava Function3 it can serve directly as the
 * combiner for three streams.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.services.locale.LanguageInfo;

import io.reactivex.functions.Function3;

public final class UpdateRequestFactory implements Function3<LanguageInfo, Long, Long, EventModel.UpdateRequest> {

    public static final UpdateRequestFactory INSTANCE = new UpdateRequestFactory();

    private UpdateRequestFactory() {

    }

    @Override
    public EventModel.UpdateRequest apply(LanguageInfo languageInfo, Long periodicTick, Long triggeredTick) {
        return new EventModel.UpdateRequest(languageInfo, periodicTick, triggeredTick);
    }
}
