/*
 * Lets page script ask for an event's attendee list to be refreshed. The request is posted to the
 * Handler of the constructing thread, where it starts an update in the current locale, and release
 * drops any posts still queued.
 */
package com.allenex.eventicious.ui.web.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.locale.LocaleService;

import io.reactivex.internal.functions.Functions;

public final class JsContentManager implements JsBridge {
    private final Handler handler;

    private final EventContracts.CurrentEventStore attendeeService;
    private final LocaleService eventRepository;

    public JsContentManager(final Context context) {
        this.handler = new Handler(android.os.Looper.myLooper());

        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        this.attendeeService = appComponent.getEventsStorage().getCurrentEventStore();
        this.eventRepository = appComponent.getConfigurationManager();
    }

    @Override
    public String getName() {
        return "JsContentManager";
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    @JavascriptInterface
    public void updateAttendees(final int eventId) {
        // The locale is read when the post runs, not when script calls. Completion and errors are
        // both ignored, so the script gets no outcome and a failure is not rethrown.
        handler.post(() -> attendeeService.updateAttendees(eventId, eventRepository.getLocale().getCode())
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }
}
