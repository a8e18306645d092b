/*
 * Exposes a ProfileInputView's text as an observable. Each subscriber gets its own watcher that
 * emits the full text after every change, and disposing removes that watcher on the main thread.
 * No initial value is sent; only changes made after subscribing arrive.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.text.Editable;
import android.text.TextWatcher;

import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.profile.views.ProfileInputView;

import io.reactivex.Observer;

final class TextChangeObservable extends io.reactivex.Observable<String> {
    private final ProfileInputView view;

    TextChangeObservable(final ProfileInputView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(final Observer<? super String> observer) {
        final TextWatcher watcher = new ValueWatcher(observer);

        // onSubscribe is called before the watcher is attached, so the observer can dispose before
        // any text arrives.
        observer.onSubscribe(new WatcherDisposable(view, watcher));

        view.addTextWatcher(watcher);
    }

    private static final class ValueWatcher extends SimpleTextWatcher {
        private final Observer<? super String> observer;

        private ValueWatcher(final Observer<? super String> observer) {
            this.observer = observer;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            observer.onNext(s.toString());
        }
    }

    private static final class WatcherDisposable extends io.reactivex.android.MainThreadDisposable {
        private final ProfileInputView view;
        private final TextWatcher watcher;

        private WatcherDisposable(final ProfileInputView view, final TextWatcher watcher) {
            this.view = view;
            this.watcher = watcher;
        }

        @Override
        protected void onDispose() {
            view.removeTextWatcher(watcher);
        }
    }
}
