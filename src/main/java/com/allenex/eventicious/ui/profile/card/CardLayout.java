/*
 * Renders the profile card: a photo, a name, an optional company and position, and a QR code
 * image. A toolbar offers back navigation and an edit menu item, and a separate view links to the
 * terms. The layout only forwards clicks to the presenter, and it attaches or detaches the
 * presenter when screen transitions report that it appeared or is disappearing. So setPresenter
 * must be called before either of those happens or the first click arrives. A one-shot layout pass
 * sizes the content to the scroll view and, when needed, shrinks the code to fit above a
 * guideline.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardPresenter;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardView;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

final class CardLayout extends ConstraintLayout implements ScreenNameProvider, ViewLifecycle, CardView {
    /**
     * Set once by the screen factory right after construction; every click handler and lifecycle
     * callback dereferences it.
     */
    private CardPresenter presenter;

    private final ImageView qrCodeView;
    private final ImageView photoView;
    private final TextView nameView;
    private final TextView companyView;
    private final TextView positionView;
    private final View scrollView;

    public CardLayout(final Context context) {
        this(context, null);
    }

    public CardLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.v_profile_card, this);

        setFitsSystemWindows(true);

        final Toolbar toolbar = findViewById(R.id.profile_card_toolbar);

        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));

        // Menu clicks go to onMenuItemSelected, which handles only the edit item.
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        // The inflater is set before inflateMenu so the menu is built with it.
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));
        toolbar.inflateMenu(R.menu.m_profile_card);

        toolbar.setNavigationOnClickListener(this::onBackClicked);

        photoView = findViewById(R.id.profile_card_photo);
        nameView = findViewById(R.id.profile_card_name);
        companyView = findViewById(R.id.profile_card_company);
        positionView = findViewById(R.id.profile_card_position);
        scrollView = findViewById(R.id.profile_card_scroll_view);
        qrCodeView = findViewById(R.id.profile_card_code);

        final View policyView = findViewById(R.id.profile_card_policy);
        policyView.setOnClickListener(this::onTermsClicked);

        // Stretch the content to the scroll view height once, then keep the code square by width
        // if it runs past the bottom guideline.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // Removed on its first call so the stretching runs once, after the scroll view has
                // a real height; leaving it in place would reapply the stretch on every layout.
                CardLayout.this.removeOnLayoutChangeListener(this);

                final View contentView = findViewById(R.id.profile_card_content);

                final android.view.ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // Gives the content the scroll view's full height, e.g. 1200 px, so the
                // constraints inside it spread over the visible area instead of wrapping.
                params.height = scrollView.getHeight();
                contentView.setLayoutParams(params);

                contentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                                               final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                        // Also one-shot: it runs on the layout triggered by the new height, when
                        // the code view's bounds reflect it.
                        contentView.removeOnLayoutChangeListener(this);

                        final View guideView = findViewById(R.id.profile_card_guideline_bottom);

                        // Compares the code view's bottom edge with the guideline's top edge, e.g.
                        // bottom 900 against top 850 triggers the change; otherwise the
                        // constraints stay as laid out.
                        if (qrCodeView.getBottom() > guideView.getTop()) {
                            final ViewGroup.LayoutParams codeViewParams = qrCodeView.getLayoutParams();
                            // Only ConstraintLayout params carry a dimension ratio, and the W
                            // prefix makes ConstraintLayout derive the width from the height at
                            // 1:1; other params leave the code view unchanged.
                            if (codeViewParams instanceof LayoutParams) {
                                ((LayoutParams) codeViewParams).dimensionRatio = "W,1:1";
                                // Setting the params again requests a new layout that applies the
                                // ratio.
                                qrCodeView.setLayoutParams(codeViewParams);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles the toolbar's navigation icon click.
     */
    private void onBackClicked(final View view) {
        presenter.onBackClicked();
    }

    private void onTermsClicked(final View view) {
        presenter.onTermsClicked();
    }

    public void setPresenter(final CardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProfile(final ProfileEntity profile) {
        final Picasso picasso = Picasso.get();
        // Cancelling first stops an earlier, still-running load from replacing the new photo.
        picasso.cancelRequest(photoView);

        // A null or empty URL shows the bundled avatar directly; with a URL, the avatar is shown
        // while loading and again on failure.
        if (!TextUtils.isEmpty(profile.getImageUrl())) {
            // The cast to the platform ImageView matches what Picasso's into accepts.
            picasso.load(profile.getImageUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .centerCrop()
                    .fit()
                    .into((android.widget.ImageView) photoView);
        } else {
            photoView.setImageResource(R.drawable.avatar);
        }

        nameView.setText(AttendeeNames.joinName(profile.getFirstName(), profile.getLastName()));
        companyView.setText(profile.getCompany());
        // Company and position are hidden rather than left blank when they are empty.
        companyView.setVisibility(TextUtils.isEmpty(profile.getCompany()) ? GONE : VISIBLE);
        positionView.setText(profile.getPosition());
        positionView.setVisibility(TextUtils.isEmpty(profile.getPosition()) ? GONE : VISIBLE);
    }

    @Override
    public void showQrCode(final Bitmap qrCode) {
        qrCodeView.setImageBitmap(qrCode);

        // Cancelling first stops a running fade, so the new one starts from the current alpha and
        // reaches full opacity in 200 ms.
        qrCodeView.animate()
                .cancel();

        qrCodeView.animate()
                .alpha(1f)
                .setDuration(200);
    }

    @Override
    public void showError(final int error) {
        // Only the OK button reaches the presenter, which exits the screen; closing the dialog any
        // other way leaves the screen open.
        new AlertDialog.Builder(getContext())
                .setMessage(error)
                .setPositiveButton(R.string.common_ok, this::onErrorDismissed)
                .show();
    }

    private void onErrorDismissed(final DialogInterface dialogInterface, final int i) {
        presenter.onCloseClicked();
    }

    private boolean onMenuItemSelected(final MenuItem item) {
        // Returning false leaves every item other than edit unhandled by this listener.
        if (item.getItemId() != R.id.edit) {
            return false;
        }

        presenter.onEditClicked();

        return true;
    }

    @Override
    public void onViewAppeared() {
        // Presenter subscriptions live from this call until onViewDisappearing, not for the whole
        // time the view is attached to the window.
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detachView();
    }

    @Override
    public String getScreenName() {
        // Fixed name reported through ScreenNameProvider.
        return "Profile: QR-code";
    }
}
