/*
 * Title source that emits the fixed title once and then completes.
 */
package com.allenex.eventicious.ui.pager;

import io.reactivex.Observable;

public class ConstantTitleSource implements Tab.TitleSource {
    private final CharSequence title;

    public ConstantTitleSource(final CharSequence title) {
        this.title = title;
    }

    @Override
    public Observable<CharSequence> observe() {
        return Observable.just(title);
    }
}
