package com.allenex.eventicious.ui.common.rx;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;

/**
 * Focus changes of input views.
 */
public final class TextChanges {

    private TextChanges() {
    }

    /**
     * Emits true when the view gains focus and false when it loses it. The view's focus listener
     * is taken over while subscribed and cleared on dispose.
     */
    public static Observable<Boolean> changes(final View view) {
        return Observable.create(emitter -> {
            view.setOnFocusChangeListener((v, hasFocus) -> emitter.onNext(hasFocus));
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    view.setOnFocusChangeListener(null);
                }
            });
        });
    }
}
