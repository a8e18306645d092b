/*
 * Renders one attachment row: a title, an optional extension label, an action icon and a progress
 * bar. The presenter hands it an observable of view states. render draws each emitted state in
 * full, so the row shows the latest state of the item it is bound to.
 */
package com.allenex.eventicious.ui.session.attachments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

final class AttachmentItemViewImpl extends ConstraintLayout
    implements AttachmentContract.AttachmentItemView {

    private final TextView titleView;
    private final TextView extensionView;
    private final ImageButton downloadButton;
    private final ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AttachmentItemViewImpl(final Context context) {
        this(context, null);
    }

    public AttachmentItemViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentItemViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // The layout is inflated under a theme wrapper so its views get the session-details
        // styling. The selectable background attribute is resolved from the caller's context.
        super(new ContextThemeWrapper(context,
                R.style.Eventicious_Theme_Session_Details_Info),
            attrs, defStyleAttr);
        setBackgroundResource(ThemeUtils.getResourceId(context, R.attr.selectableItemBackground));

        // -1 is MATCH_PARENT, so the row spans the list's width and wraps its own height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.i_session_attachment, this);
        titleView = findViewById(R.id.session_attachment_title);
        extensionView = findViewById(R.id.session_attachment_extension);
        downloadButton = findViewById(R.id.session_attachment_download_button);
        progressBar = findViewById(R.id.session_attachment_download_progress);
    }

    @Override
    public void setTitle(final CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setExtension(final CharSequence value) {
        // A null or empty extension hides the label entirely instead of leaving a blank gap.
        if (!TextUtils.isEmpty(value)) {
            extensionView.setVisibility(VISIBLE);
            extensionView.setText(value);
        } else {
            extensionView.setVisibility(GONE);
        }
    }

    @Override
    public void setStates(final Observable<ViewState> states) {
        // Clearing first drops the subscription to the previously bound item's states, so a
        // recycled row stops drawing another item's progress.
        disposables.clear();
        disposables.add(states.subscribe(this::render));
    }

    private void render(final ViewState state) {
        // INVISIBLE rather than GONE keeps the button's space, so the row's layout does not shift
        // as states change.
        if (state.icon == -1) {
            downloadButton.setVisibility(View.INVISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(state.icon);
            ImageViewCompat.setImageTintList(downloadButton, ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), state.iconColor)));
        }

        if (!state.progressVisible) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The fraction is scaled to the bar's range: with a maximum of 100, a progress of 0.42
            // draws as 42.
            progressBar.setProgress((int) (state.progress * progressBar.getMax()));
        }

        // The mode is applied whether or not the bar is shown, and only when it differs, so a
        // later determinate state switches the bar back from spinning.
        if (progressBar.isIndeterminate() != state.indeterminate) {
            progressBar.setIndeterminate(state.indeterminate);
        }
    }
}
