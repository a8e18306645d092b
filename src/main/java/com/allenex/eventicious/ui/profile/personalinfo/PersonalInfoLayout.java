/*
 * Shows the personal info screen: a title, an HTML description rendered off the main thread, and a
 * toolbar and continue button whose visibility the presenter sets. Window attach and detach drive
 * the presenter's attach and detach, while transition appear and disappear drive loading of the
 * description. So the presenter must be set before the view is attached. Rendering work is held in
 * its own disposables, which are cleared on detach and before each new render.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoPresenter;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import ooo.shpyu.R;

final class PersonalInfoLayout extends FrameLayout implements ScreenNameProvider, ViewLifecycle, PersonalInfoView {

    private final Toolbar toolbar;
    private final View contentView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final Button continueButton;

    private PersonalInfoPresenter presenter;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public PersonalInfoLayout(final Context context) {
        this(context, null);
    }

    public PersonalInfoLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalInfoLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // The context is wrapped in the event theme before inflation, so the inflated views use
        // its styles.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Event), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_personal_info, this);

        toolbar = findViewById(R.id.personal_info_toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));

        contentView = findViewById(R.id.personal_info_content);
        titleView = findViewById(R.id.personal_info_title);
        descriptionView = findViewById(R.id.personal_info_description);
        // LinkMovementMethod makes links in the rendered description clickable.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        continueButton = findViewById(R.id.personal_info_continue);
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    private void onBackClicked(final View view) {
        presenter.onBackClicked();
    }

    private void onContinueClicked(final View view) {
        presenter.onContinueClicked();
    }

    void setPresenter(final PersonalInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
        // Also stops a description render that is still running, so it cannot touch the view
        // afterward.
        disposables.clear();
    }

    @Override
    public void onViewAppeared() {
        presenter.loadDetails();

    }

    @Override
    public void onViewDisappearing() {
        presenter.cancelLoading();

    }

    @Override
    public void setToolbarVisible(final boolean visible) {
        toolbar.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setContinueVisible(final boolean visible) {
        continueButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showTitle(final String title) {
        titleView.setText(title);
    }

    @Override
    public void showDescription(final String details) {
        // Clearing first cancels a previous render, so an older, slower result cannot overwrite a
        // newer one.
        disposables.clear();

        // Rendered on io with styles taken from the description view, then applied on the main
        // thread.
        disposables.add(App.getApp(getContext()).getAppComponent().getFiles()
                .render(details, new HtmlStyles(descriptionView))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> applyDescription((CharSequence) sequence)));
    }

    private void applyDescription(final CharSequence details) {
        // Compares plain text, so the same description delivered twice sets nothing and does not
        // animate; differences only in spans are ignored.
        if (!Objects.equals(descriptionView.getText().toString(), details.toString())) {
            descriptionView.setText(details);

            // Animates the content container's change with the default duration.
            ViewAnimations.animateChange(contentView, ViewAnimations.DEFAULT_DURATION);
        }
    }

    @Override
    public String getScreenName() {
        return "Onboard: Important info";
    }
}
