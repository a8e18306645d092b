/*
 * A cold Observable of a TextView's text as Strings. Each subscription makes a Watcher that is
 * both the TextWatcher and the subscriber's Disposable. It emits the current text at once and then
 * again after each edit.
 */
package com.allenex.eventicious.ui.common.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * The text of a text view on subscription and after every change. Each subscriber gets its own
 * watcher, removed when it disposes.
 */
public final class TextViewChangeObservable extends Observable<String> {

    private final TextView view;

    public TextViewChangeObservable(final TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(final Observer<? super String> observer) {
        final Watcher watcher = new Watcher(view, observer);
        // onSubscribe comes before the listener is added and the first value is sent, so the
        // observer holds its Disposable before any text arrives.
        observer.onSubscribe(watcher);
        view.addTextChangedListener(watcher);
        // The current text is sent immediately, so a subscriber has a value without waiting for an
        // edit.
        observer.onNext(view.getText().toString());
    }

    private static final class Watcher extends MainThreadDisposable implements TextWatcher {

        private final TextView view;
        private final Observer<? super String> observer;

        Watcher(final TextView view, final Observer<? super String> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // MainThreadDisposable may run onDispose later on the main thread; until then the
            // watcher is still attached, and this check drops edits made after disposal.
            if (!isDisposed()) {
                observer.onNext(s.toString());
            }
        }

        @Override
        protected void onDispose() {
            // Removes only this subscriber's watcher; the watchers of other subscribers stay
            // attached.
            view.removeTextChangedListener(this);
        }
    }
}
