package com.allenex.eventicious.ui.common.util;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * View helpers shared by the screens and the theme, and the scroll events of the lists on a
 * screen.
 */
public final class RecyclerViewEvents {

    private RecyclerViewEvents() {
    }

    /**
     * Tints the view's background with one colour for every state.
     */
    public static void applyBackgroundTint(final View view, @ColorInt final int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * The scroll states of every RecyclerView in the view's hierarchy (the view itself included)
     * while subscribed. When the user starts dragging a list, the soft keyboard is hidden.
     */
    public static Observable<Integer> observe(final View view) {
        return Observable.create(emitter -> {
            final List<RecyclerView> lists = new ArrayList<>();
            collectLists(view, lists);
            final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        KeyboardUtils.hideKeyboard(recyclerView);
                    }
                    emitter.onNext(newState);
                }
            };
            for (final RecyclerView list : lists) {
                list.addOnScrollListener(listener);
            }
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    for (final RecyclerView list : lists) {
                        list.removeOnScrollListener(listener);
                    }
                }
            });
        });
    }

    public static Observable<Integer> events(final View view) {
        return observe(view);
    }

    public static Observable<Integer> of(final View view) {
        return observe(view);
    }

    public static Observable<Integer> bind(final View view) {
        return observe(view);
    }

    /**
     * Adds the listener after the view's current focus listener, which keeps being called.
     */
    public static void addOnFocusChangeListener(final View view, final View.OnFocusChangeListener listener) {
        final View.OnFocusChangeListener previous = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (previous != null) {
                previous.onFocusChange(v, hasFocus);
            }
            listener.onFocusChange(v, hasFocus);
        });
    }

    public static void setVisibility(final View view, final int visibility) {
        view.setVisibility(visibility);
    }

    private static void collectLists(final View view, final List<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }
}
