/*
 * Builds one attendee list row from a layout inflated into a themed ConstraintLayout: an
 * AttendeeInfoView for the texts, an avatar, an authorization indicator and a favorite checkbox.
 * The constructors are private, so rows come from create or createWithFavorite, and the caller
 * binds data through the setters. The favorite listener is kept in a field so that setFavorite can
 * detach it while checking the box from code and then reattach it.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.allenex.eventicious.ui.common.helpers.InsetsHelper;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class AttendeeItemView extends ConstraintLayout {

    private final AttendeeInfoView infoView;
    private final ImageView avatarView;
    private final View authIndicator;
    private final CheckBox favoriteCheckBox;

    private CompoundButton.OnCheckedChangeListener favoriteListener;

    private AttendeeItemView(Context context) {
        this(context, null);
    }

    private AttendeeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.contentItemStyle);
    }

    private AttendeeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped in the theme resolved from contentItemTheme before super runs, so
        // the inflated children pick up that theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.contentItemTheme)), attrs, defStyleAttr);
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_background);
        inflate(getContext(), R.layout.i_contact, this);

        infoView = findViewById(R.id.attendee_info_view);
        avatarView = findViewById(R.id.attendee_avatar);
        favoriteCheckBox = findViewById(R.id.attendee_favorite);
        authIndicator = findViewById(R.id.attendee_auth_indicator);
        InsetsHelper.expandTouchArea(this, favoriteCheckBox, R.dimen.space_12);
    }

    /**
     * First and last name become the primary and bold secondary texts, position the third line and
     * company the footer, which AttendeeInfoView shows only when both names fit on one row.
     */
    public void setInfo(String firstName, String lastName, String position, String company) {
        infoView.setTexts(firstName, lastName, position, company);
    }

    /**
     * Detaching the listener around setChecked keeps a programmatic update, such as binding a row,
     * from being reported as if the user had tapped the box.
     */
    public void setFavorite(boolean favorite) {
        favoriteCheckBox.setOnCheckedChangeListener(null);
        favoriteCheckBox.setChecked(favorite);
        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);
    }

    public void setPhoto(String photoUrl) {
        // Any pending load for this view is cancelled first, so an earlier URL cannot finish later
        // and overwrite the new photo or the default avatar.
        Picasso.get().cancelRequest(avatarView);
        if (!TextUtils.isEmpty(photoUrl)) {
            Picasso.get()
                .load(photoUrl)
                .placeholder(R.drawable.avatar_default_56)
                .error(R.drawable.avatar_default_56)
                .centerCrop()
                .fit()
                .into((android.widget.ImageView) avatarView);
        } else {
            avatarView.setImageResource(R.drawable.avatar_default_56);
        }
    }

    public void setAuthorized(boolean authorized) {
        authIndicator.setVisibility(authorized ? View.VISIBLE : View.GONE);
    }

    public void setOnFavoriteChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        favoriteListener = listener;
        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);
    }

    /**
     * Only position 1 gets the background rounded at the top; every other value, including 0, gets
     * the plain item background.
     */
    public void setPosition(int position) {
        switch (position) {
            case 1: setBackgroundResource(R.drawable.item_background_rounded_top_6); break;
            default: setBackgroundResource(R.drawable.item_background); break;
        }
    }

    public static AttendeeItemView create(Context context) {
        return createWithFavorite(context, true);
    }

    /**
     * With showFavorite false the checkbox is set GONE, taking it out of layout; a listener can
     * still be attached, but the box cannot be seen.
     */
    public static AttendeeItemView createWithFavorite(Context context, boolean showFavorite) {
        AttendeeItemView view = new AttendeeItemView(context);
        if (!showFavorite) {
            view.favoriteCheckBox.setVisibility(View.GONE);
        }
        return view;
    }
}
