/*
 * Hide-profile layout that forwards its cancel and hide buttons to the presenter and shows
 * progress, enabled state and error dialogs on the hide button. It attaches itself to the
 * presenter when added to a window and detaches when removed. setPresenter must therefore be
 * called before the view is attached or clicked.
 */
package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.widget.ProgressButton;

import ooo.shpyu.R;

final class HideProfileView extends FrameLayout implements ScreenNameProvider, HideProfileContract.View
{
    private final ProgressButton button;
    private HideProfileContract.Presenter presenter;

    public HideProfileView(Context context)
    {
        this(context, null);
    }

    public HideProfileView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HideProfileView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The theme wrapper is applied before inflation, so the inflated layout picks up the
        // profile-edit styles even when the caller passes an unthemed context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_hide_profile, this);

        findViewById(R.id.hide_profile_cancel).setOnClickListener(view -> onCancelClicked(view));
        button = (ProgressButton) findViewById(R.id.hide_profile_hide);
        button.setOnClickListener(view -> onHideClicked(view));
    }

    private void onCancelClicked(View view)
    {
        presenter.onBackClicked();
    }

    private void onHideClicked(View view)
    {
        presenter.onLogoutClicked();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Throws NullPointerException if setPresenter has not been called yet.
        presenter.attachView(this);
    }


    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Detaching lets the presenter drop this view and dispose its pending logout.
        presenter.detachView();
    }

    public void setPresenter(HideProfileContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showError(int message)
    {
        // Each call builds and shows a new dialog, so repeated errors stack separate dialogs.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    @Override
    public void showProgress()
    {
        button.showProgress();
    }

    @Override
    public void hideProgress()
    {
        button.hideProgress();
    }

    @Override
    public void setHideButtonEnabled(boolean enabled)
    {
        button.setButtonEnabled(enabled);
    }

    @Override
    public String getScreenName()
    {
        return "Profile: Refuse to participate";
    }
}
