/*
 * Shows a session description rendered from HTML, with links that respond to taps. setDescription
 * sends the text to the app's HTML parser on an IO thread and applies the result on the main
 * thread. The CompositeDisposable holds the current parse and is cleared on each new call and on
 * detach. onAttachedToWindow starts a new parse for the stored text when detach has emptied the
 * set, so a reattached view gets its text back.
 */
package com.allenex.eventicious.ui.session.description;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import ooo.shpyu.R;

/**
 * View for session description.
 */
final class DescriptionView extends FrameLayout {

    /**
     * Holds the parse started by setDescription; its size is checked on attach to tell whether a
     * parse has already been started since the last clear.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final TextView descriptionView;

    /**
     * The last text passed to setDescription. It is kept so it can be reparsed after reattachment
     * and compared against to decide on animation.
     */
    private String descriptionText;

    public DescriptionView(@NonNull Context context) {
        this(context, null);
    }

    public DescriptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescriptionView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyle) {
        // Wraps the context in the theme resolved from sessionDetailsDescriptionTheme, so the
        // inflated layout takes its styles from that theme.
        super(new ContextThemeWrapper(
                context, ThemeUtils.resolveResourceId(context, R.attr.sessionDetailsDescriptionTheme)
        ), attrs, defStyle);

        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        inflate(getContext(), R.layout.v_session_description, this);

        descriptionView = findViewById(R.id.session_details_description);
        // LinkMovementMethod makes link spans in the parsed text respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets the session description.
     *
     * @param description New description text.
     */
    public void setDescription(String description) {
        // Computed before descriptionText is overwritten. For example, a first bind with "A"
        // animates because the stored text is null, while a rebind with "A" on a visible view does
        // not.
        final boolean animate = !Objects.equals(description, descriptionText) ||
                descriptionView.getVisibility() != VISIBLE;
        descriptionText = description;

        // Clearing first disposes an earlier parse, so a slow old result cannot overwrite newer
        // text.
        subscriptions.clear();
        // Parse errors go to an empty consumer, so a failed parse leaves the previous text shown.
        subscriptions.add(App.getApp(getContext())
                .getAppComponent()
                .getHtmlParser()
                .parse(description, new HtmlStyles(descriptionView))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parsedDescription -> applyText(animate, parsedDescription),
                        Functions.emptyConsumer()));
    }

    private void applyText(boolean animate, CharSequence text) {
        showText(text, animate);
    }

    private void showText(CharSequence description, boolean animate) {
        // Results that arrive while the view is detached are dropped; the text is applied again
        // only through a new parse.
        if (isAttachedToWindow()) {
            descriptionView.setText(description);

            if (animate) {
                ViewAnimations.show(descriptionView, ViewAnimations.DEFAULT);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach clears the set, so a size of zero here means no parse has been started for the
        // stored text since then.
        if (descriptionText != null && subscriptions.size() == 0) {
            setDescription(descriptionText);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.clear();
    }
}
