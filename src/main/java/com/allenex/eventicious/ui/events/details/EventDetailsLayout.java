/*
 * Renders one event in a layout themed with the event style, fills it from an EventInfo handed
 * over by an Event.Presenter, and passes user actions back to that presenter. The presenter must
 * be set with setListener before the view is attached, because attach and detach call it without a
 * null check. showEvent applies colors, the background, the header, the date and the location. It
 * then hands the raw description to the presenter; showDescription is the method that sets and
 * reveals the text. showButtons rebuilds the action buttons, and showProgress/hideProgress switch
 * every one of them at once, while two app bar offset listeners keep the toolbar title in line
 * with the header and the scrim.
 */
package com.allenex.eventicious.ui.events.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.services.images.ImageLoader;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.behaviour.ToolbarTitleTranslationListener;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.common.widget.compat.ToolbarIconTinter;
import com.allenex.eventicious.utils.DateUtils2;
import com.squareup.picasso.Picasso;

import java.util.List;

import ooo.shpyu.R;

/**
 * Shows an event screen.
 * <p>
 * It contains an appbar, an event header, an event date, a location, a description and action buttons.
 */
final class EventDetailsLayout extends CoordinatorLayout implements Selectable, Event.View {
    private final Toolbar toolbar;
    private final EventHeaderView header;
    private final TextView locationValue;
    private final View locationContainer;
    private final View dateContainer;
    private final TextView dateValue;
    private final TextView description;
    private final ImageView background;
    private final ThemeResolver themeProvider;
    /**
     * The title lives inside the toolbar; the translation listener below moves it, and the scrim
     * listener resets its translation to 0.
     */
    private final TextView toolbarTitle;
    private final LinearLayout buttonsLayout;
    private final DateUtils2.DateRangeFormats dateRangeFormatter;
    private final View buttonsPanel;
    private final CollapsingToolbarLayout collapsing;

    /**
     * The presenter, null until setListener. Only handleBack checks it for null; every other use
     * assumes it is set.
     */
    private Event.Presenter listener;

    public EventDetailsLayout(Context context) {
        this(context, null);
    }

    public EventDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wrapping the context applies the event theme to getContext(), and so to the inflated
        // children and to the ThemeResolver built below.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Event), attrs, defStyleAttr);
        // Inflates into this layout itself, so the findViewById calls below find the screen's
        // views as direct descendants.
        inflate(getContext(), R.layout.v_event, this);

        themeProvider = new ThemeResolver(getContext());

        toolbar = (Toolbar) findViewById(R.id.event_toolbar);
        header = (EventHeaderView) findViewById(R.id.event_header);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.event_toolbar_title);
        dateContainer = findViewById(R.id.event_date);
        dateValue = (TextView) findViewById(R.id.event_date_value);
        locationContainer = findViewById(R.id.event_location);
        locationValue = (TextView) findViewById(R.id.event_location_value);
        description = (TextView) findViewById(R.id.event_description);
        background = (ImageView) findViewById(R.id.event_background);
        buttonsLayout = (LinearLayout) findViewById(R.id.event_buttons);
        buttonsPanel = findViewById(R.id.event_buttons_panel);

        AppBarLayout layout = (AppBarLayout) findViewById(R.id.event_appbar_layout);
        // Moves the toolbar title as the app bar offset changes, using the header's title view as
        // its reference.
        layout.addOnOffsetChangedListener(new ToolbarTitleTranslationListener(toolbar, toolbarTitle, header.getTitleView()));
        collapsing = (CollapsingToolbarLayout) findViewById(R.id.event_collapsing_layout);
        // The scrim comes on as soon as the page moves, however high the header.
        collapsing.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                collapsing.setScrimVisibleHeightTrigger(collapsing.getHeight()));
        // While the content scrim covers the header, the bar's title stands in its own place.
        layout.addOnOffsetChangedListener((bar, verticalOffset) -> {
            // verticalOffset is 0 or negative. With a height of 600, the trigger is 600: at offset
            // 0, 600 < 600 is false; at offset -1, 599 < 600, so the title is reset to 0.
            if (collapsing.getHeight() + verticalOffset < collapsing.getScrimVisibleHeightTrigger()) {
                toolbarTitle.setTranslationY(0);
            }
        });

        // Lets links inside the styled description text respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // Three range patterns (same day, same month, other month) plus GMT day, month and year
        // formats. formatRange picks among them in showEvent.
        dateRangeFormatter = new DateUtils2.DateRangeFormats(
                getContext().getString(R.string.rangeformat_same_day),
                getContext().getString(R.string.rangeformat_same_month),
                getContext().getString(R.string.rangeformat_other_month),
                DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_day)),
                DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_month)),
                DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_year)));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Throws if setListener has not been called before the view reaches the window.
        listener.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener.detachView();
    }

    public void setListener(Event.Presenter listener) {
        this.listener = listener;
    }

    @Override
    public void showEvent(EventInfo event) {
        updateColors(event);

        // Drops any pending image load aimed at the background, so a previous event's image cannot
        // arrive after this one is shown.
        Picasso.get().cancelRequest(background);

        // An image takes precedence over a color. If the event has neither, the view keeps
        // whatever image and background color it already had.
        if (!TextUtils.isEmpty(event.getBackgroundImage())) {
            ImageLoader.load(getContext(), event.getBackgroundImage()).noPlaceholder().into(background);
            // Clears any color left by an earlier event, so it does not show behind the image.
            background.setBackgroundColor(Color.TRANSPARENT);
        } else if (event.getColor() != null) {
            // Removes a previous image so the solid color is visible.
            background.setImageDrawable(null);
            background.setBackgroundColor(event.getColor().getValue());
        }

        header.setEvent(event);

        toolbarTitle.setText(event.getTitle());

        // An empty result hides the whole date row instead of showing an empty value.
        CharSequence date = DateUtils2.formatRange(dateRangeFormatter, event.getStartDate(), event.getEndDate());
        if (!TextUtils.isEmpty(date)) {
            dateValue.setText(date);
            dateContainer.setVisibility(View.VISIBLE);
        } else {
            dateContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(event.getLocation())) {
            locationValue.setText(event.getLocation());
            locationContainer.setVisibility(View.VISIBLE);
        } else {
            locationContainer.setVisibility(View.GONE);
        }

        // The description is not set here. HtmlStyles is bound to the description view so that the
        // styling can match it.
        listener.loadRichDescription(event.getDescription(), new HtmlStyles(description));
    }

    @Override
    public void showDescription(CharSequence descr) {
        description.setText(descr);

        // Reveals the description with the default animation once its text has been set.
        ViewAnimations.show(description, ViewAnimations.DEFAULT);
    }

    private void updateColors(EventInfo info) {
        // One text color per event keeps the toolbar title, the header title and the navigation
        // icon matched.
        int titleColor = themeProvider.getTextColor(info);
        ColorStateList colorStateList = ColorStateList.valueOf(titleColor);

        toolbarTitle.setTextColor(colorStateList);
        header.getTitleView().setTextColor(colorStateList);
        ToolbarIconTinter.setNavigationIconTint(toolbar, colorStateList);
        // What scrolls under the collapsed bar is covered in the event's color.
        if (info.getColor() != null) {
            collapsing.setContentScrimColor(info.getColor().getValue());
        }
    }

    @Override
    public void showError(int errorMessage) {
        new AlertDialog.Builder(getContext())
                .setMessage(errorMessage)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    @Override
    public void showButtons(List<Event.ButtonState> buttons) {
        // Clears the old buttons so that repeated calls replace the set instead of appending to
        // it.
        buttonsLayout.removeAllViews();

        // An empty list hides the panel; the loop then adds nothing.
        buttonsPanel.setVisibility(buttons.isEmpty() ? View.GONE : View.VISIBLE);

        int size = buttons.size();
        for (int i = 0; i < size; i++) {
            final Event.ButtonState button = buttons.get(i);

            ProgressButton uiButton = new ProgressButton(getContext());

            uiButton.setBackgroundResource(button.background);
            uiButton.setHasProgress(button.withProgress);
            uiButton.setLabelResIds(button.titleId, button.progressTitleId);
            uiButton.setOnClickListener(view -> onButtonClicked(button, view));

            // Every button but the last gets a bottom gap. With three buttons, indexes 0 and 1 get
            // the margin and index 2 does not; a single button gets none.
            if ((size > 1) && (i < size - 1)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.space_6);
                uiButton.setLayoutParams(params);
            }

            buttonsLayout.addView(uiButton);
        }

        // The description's bottom padding follows the panel's height each time the panel is laid
        // out.
        buttonsPanel.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                updateDescriptionPadding(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onButtonClicked(Event.ButtonState button, View view) {
        listener.onButtonClicked(button);
    }

    // Keeps the end of the description clear of the buttons panel.
    private void updateDescriptionPadding(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // bottom - top is the panel height; for example, a panel from 1000 to 1180 gives 180 px of
        // padding.
        description.setPaddingRelative(description.getPaddingStart(), description.getPaddingTop(), description.getPaddingEnd(), bottom - top);
    }

    @Override
    public void showProgress() {
        final int count = buttonsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            // The cast holds because showButtons adds only ProgressButton children.
            ProgressButton.class.cast(buttonsLayout.getChildAt(i)).showProgress();
        }
    }

    @Override
    public void hideProgress() {
        final int count = buttonsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProgressButton.class.cast(buttonsLayout.getChildAt(i)).hideProgress();
        }
    }

    @Override
    public void showRegistrationScreen() {
        // Yes calls the presenter's onStart and No calls its onStop; the OK-style dismissal used
        // by showError is not involved.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.event_subscribe_title)
                .setMessage(R.string.event_subscribe_body)
                .setPositiveButton(R.string.event_subscribe_yes, this::onSubscribeConfirmed)
                .setNegativeButton(R.string.event_subscribe_no, this::onSubscribeDeclined)
                .show();
    }

    private void onSubscribeConfirmed(DialogInterface dialog, int item) {
        listener.onStart();
    }

    private void onSubscribeDeclined(DialogInterface dialog, int item) {
        listener.onStop();
    }

    @Override
    public boolean handleBack() {
        // Returns false when no presenter is set, so the back press is left unhandled here.
        return (listener != null) && listener.onBackPressed();
    }
}
