/*
 * A button-like horizontal layout with a label and an indeterminate progress bar. Progress shows
 * only after a delay and, once shown, stays for at least that same delay. showProgress schedules
 * showRunnable, while hideProgress cancels a pending show and then either hides at once or
 * schedules hideRunnable for the remaining time. Both runnables share the inProgress,
 * progressStartTime and scheduling flags. Label and progress texts, tint and whether progress is
 * enabled come from styled attributes and setters.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.common.widget.compat.TintLinearLayout;
import com.brarotix.progresstint.ProgressBarTintKt;

import ooo.shpyu.R;

public final class ProgressButton extends TintLinearLayout {
    /**
     * Milliseconds to wait before progress appears, and also the minimum time it then stays on
     * screen.
     */
    private static final int SHOW_PROGRESS_DELAY = 500;

    private final Runnable showRunnable;
    private final Runnable hideRunnable;

    private final android.widget.TextView labelView;
    private final ProgressBar progressView;

    private CharSequence labelText;
    private CharSequence progressText;

    private boolean progressEnabled;
    private boolean inProgress;

    /**
     * Time at which the bar became visible. hideRunnable resets it to -1, and so does showProgress
     * when the bar is hidden.
     */
    private long progressStartTime = -1L;
    private boolean hideScheduled = false;
    private boolean showScheduled = false;
    /**
     * Set by hideProgress and cleared by showProgress. A showRunnable that runs after a hide
     * request leaves the bar hidden.
     */
    private boolean dismissed = false;

    public ProgressButton(final Context context) {
        this(context, null);
    }

    public ProgressButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.progressButtonStyle);
    }

    public ProgressButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        showRunnable = new Runnable() {
            @Override
            public void run() {
                showScheduled = false;

                if (dismissed) {
                    return;
                }

                inProgress = true;
                progressStartTime = System.currentTimeMillis();
                // Animates the bar appearing and the text changing inside this layout.
                TransitionManager.beginDelayedTransition(ProgressButton.this);
                progressView.setVisibility(VISIBLE);
                labelView.setText(progressText);
            }
        };

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                inProgress = false;
                hideScheduled = false;
                progressStartTime = -1L;
                TransitionManager.beginDelayedTransition(ProgressButton.this);
                progressView.setVisibility(GONE);
                labelView.setText(labelText);
            }
        };

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        inflate(getContext(), R.layout.v_progress_button, this);

        labelView = (android.widget.TextView) findViewById(R.id.button_label);
        progressView = (ProgressBar) findViewById(R.id.button_progress);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, AttrStyles.Styleable.ProgressButton, defStyleAttr, 0
        );

        // Read before the texts so that setLabelTexts already knows progressEnabled when it picks
        // which text to show.
        setHasProgress(a.getBoolean(2, true));

        final CharSequence labelText = a.getText(1);
        final int textColor = a.getInt(0, -1);
        final CharSequence progressText = a.getText(3);

        // Without a progress text, the label is used for both states.
        if (TextUtils.isEmpty(progressText)) {
            setText(labelText);
        } else {
            setLabelTexts(labelText, progressText);
        }

        final ColorStateList tintColor = a.getColorStateList(4);

        if (tintColor != null) {
            setTint(tintColor);
        }

        // An explicit text color is applied after the tint, so it overrides the tint on the label.
        // The final line then syncs the bar's tint to the label colors, so the explicit color wins
        // there as well.
        if (textColor != -1) {
            labelView.setTextColor(textColor);
        }

        a.recycle();

        ProgressBarTintKt.setIndeterminateTintList(progressView, labelView.getTextColors());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pending show and hide runnables are dropped on both attach and detach, while visibility
        // and inProgress are left as they were.
        cancelPending();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelPending();
    }

    private void cancelPending() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        hideScheduled = false;
        showScheduled = false;
    }

    public void showProgress() {
        if (!progressEnabled) {
            return;
        }

        // inProgress is true from the request, but while the bar is hidden progressStartTime
        // stays -1 until the bar actually appears.
        inProgress = true;
        if (progressView.getVisibility() != VISIBLE) {
            progressStartTime = -1L;
        }
        dismissed = false;

        removeCallbacks(hideRunnable);
        hideScheduled = false;

        // Repeated calls while a show is pending do not restart the delay, so the bar still
        // appears 500 ms after the first request.
        if (!showScheduled) {
            postDelayed(showRunnable, SHOW_PROGRESS_DELAY);
            showScheduled = true;
        }
    }

    public void hideProgress() {
        if (!progressEnabled) {
            return;
        }

        dismissed = true;

        removeCallbacks(showRunnable);
        showScheduled = false;

        final long diff = System.currentTimeMillis() - progressStartTime;

        // Worked case: the bar is shown at 1000 ms and a hide is requested at 1200 ms, giving a
        // diff of 200, so hideRunnable is posted for 300 ms. A bar that never appeared is hidden
        // at once.
        if (diff >= SHOW_PROGRESS_DELAY || progressStartTime == -1L) {
            inProgress = false;
            TransitionManager.beginDelayedTransition(ProgressButton.this);
            progressView.setVisibility(GONE);
            labelView.setText(labelText);
        } else if (!hideScheduled) {
            // keep a shown progress visible for at least the delay before hiding it
            postDelayed(hideRunnable, SHOW_PROGRESS_DELAY - diff);
            hideScheduled = true;
        }
    }

    public void setHasProgress(final boolean enabled) {
        this.progressEnabled = enabled;
    }

    public void setText(@StringRes final int labelRes) {
        setLabelResIds(labelRes, labelRes);
    }

    public void setText(final CharSequence text) {
        setLabelTexts(text, text);
    }

    public void setLabelResIds(@StringRes final int labelRes, @StringRes final int progressRes) {
        setLabelTexts(getContext().getText(labelRes), getContext().getText(progressRes));
    }

    public void setLabelTexts(final CharSequence labelText, final CharSequence progressText) {
        this.labelText = labelText;
        this.progressText = progressText;
        // Shows the progress text only while progress is both enabled and requested, so new texts
        // take effect without changing the current state.
        labelView.setText(progressEnabled & inProgress ? progressText : labelText);
    }

    public void setTint(@ColorInt final int tint) {
        labelView.setTextColor(tint);
        // The bar's tint follows the label's resulting color list rather than the plain int.
        ProgressBarTintKt.setIndeterminateTintList(progressView, labelView.getTextColors());
    }

    public void setTint(final ColorStateList tint) {
        labelView.setTextColor(tint);
        ProgressBarTintKt.setIndeterminateTintList(progressView, tint);
    }

    public void setButtonEnabled(final boolean enabled) {
        setEnabledRecursive(this, enabled);
    }

    /**
     * Sets the enabled state on the root and on every descendant depth-first, so the label and the
     * bar match the button.
     */
    private void setEnabledRecursive(final View root, final boolean enabled) {
        root.setEnabled(enabled);

        if (root instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) root;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setEnabledRecursive(viewGroup.getChildAt(i), enabled);
            }
        }
    }
}
