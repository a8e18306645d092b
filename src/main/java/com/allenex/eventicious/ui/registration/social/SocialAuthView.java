/*
 * Layout holding the Facebook and VK sign-in buttons. It starts hidden and waits for the presenter
 * to show the panel and each button once the allowed registration types arrive. The presenter is
 * set through setPresenter before the view is attached. Clicks and activity results are forwarded
 * to it, and window attach and detach become onAttach and onDetach calls. In the layout editor
 * preview the presenter is never called and both buttons are shown.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.allenex.eventicious.ui.registration.social.SocialAuthContract.Presenter;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract.View2;

import ooo.shpyu.R;

public final class SocialAuthView extends ConstraintLayout
        implements View2 {

    private final View facebookButton;
    private final View vkontakteButton;

    private Presenter presenter;

    public SocialAuthView(@NonNull final Context context) {
        this(context, null);
    }

    public SocialAuthView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialAuthView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The panel stays hidden until the presenter calls setViewVisible(true).
        setVisibility(View.GONE);
        inflate(getContext(), R.layout.v_auth_social, this);

        // requireViewById throws if the inflated layout lacks the id, so a missing button fails
        // here rather than on first use.
        facebookButton = ViewCompat.requireViewById(this, R.id.auth_social_facebook);
        facebookButton.setOnClickListener(this::onFacebookClick);
        vkontakteButton = ViewCompat.requireViewById(this, R.id.auth_social_vkontakte);
        vkontakteButton.setOnClickListener(this::onVkontakteClick);

        // Preview only: both buttons are shown, while the panel itself stays GONE from the line
        // above.
        if (isInEditMode()) {
            setFacebookButtonVisible(true);
            setVkontakteButtonVisible(true);
        }
    }

    private void onFacebookClick(final View view) {
        presenter.onFacebookClick();
    }

    private void onVkontakteClick(final View view) {
        presenter.onVkontakteClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in edit mode, where no presenter is set; outside it, a missing presenter throws
        // here.
        if (!isInEditMode()) {
            presenter.onAttach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            presenter.onDetach();
        }
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setViewVisible(final boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setFacebookButtonVisible(final boolean visible) {
        facebookButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVkontakteButtonVisible(final boolean visible) {
        vkontakteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Both buttons are also set directly, because disabling a parent view does not disable its
        // children.
        super.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        vkontakteButton.setEnabled(enabled);
    }
}
