/*
 * Emits a tab title from the event state. Each state emission goes through a component selector
 * that matches the component tagged with the given email, and each selected component maps to its
 * own title or, when that title is null or empty, to the fallback title. Each change to the
 * matching component can therefore yield a new title.
 */
package com.allenex.eventicious.ui.pager;

import android.text.TextUtils;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

import java.util.Objects;

public class FallbackTitleSource implements Tab.TitleSource {
    private final EventContracts.EventController tabSource;
    private final String email;
    private final CharSequence fallbackTitle;

    public FallbackTitleSource(
            final CharSequence fallbackTitle,
            final EventContracts.EventController tabSource,
            final String email
    ) {
        this.fallbackTitle = fallbackTitle;
        this.tabSource = tabSource;
        this.email = email;
    }

    @Override
    public Observable<CharSequence> observe() {
        return tabSource.observeState()
                .compose(EventComponents.ComponentSelector.create(this::isOwnAttendee))
                .map(this::titleOf);
    }

    /**
     * Objects.equals means a null email matches a component whose tag is null.
     */
    private boolean isOwnAttendee(final BaseComponentHandler component) {
        return Objects.equals(component.getTag(), email);
    }

    private CharSequence titleOf(final BaseComponentHandler component) {
        if (!TextUtils.isEmpty(component.getTitle())) {
            return component.getTitle();
        } else {
            return fallbackTitle;
        }
    }
}
