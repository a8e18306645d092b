/*
 * Shows the contact info page: either a RecyclerView of details, session and description rows, or
 * a placeholder when the contact has nothing to show. The view holds no contact data of its own.
 * It attaches its presenter when it appears and detaches it when it disappears, and the presenter
 * calls back showInfo, showItems and showActions. Row clicks go through delegate subclasses to the
 * presenter. Action menus appear as a bottom-sheet dialog, with at most one open at a time.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactPresenter;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactView;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.Diff;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

public final class ContactInfoView2 extends FrameLayout implements ContactView,
        ExpandStateListener, ViewLifecycle {

    private final RecyclerView contentList;
    private final NestedScrollView placeholderView;
    /**
     * The delegate adapter chooses the row delegate by item class; the three delegates are
     * registered in setupAdapter.
     */
    private final DelegateAdapter<RecyclerView.ViewHolder, DiffItem> adapter;

    /**
     * Set by the tab after construction; it must be set before the view appears, since
     * onViewAppeared uses it directly.
     */
    private ContactPresenter presenter;
    /**
     * The bottom sheet currently shown, or null when none is open.
     */
    private Dialog dialog;

    public ContactInfoView2(final Context context) {
        this(context, null);
    }

    public ContactInfoView2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactInfoView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.v_contact_info, this);

        contentList = findViewById(R.id.contact_details);
        // Starts with an empty list, so the first showItems replaces the items outright instead of
        // dispatching a diff.
        adapter = new DelegateAdapter<>(new ItemList<>(contentList, new ArrayList<>()));
        contentList.setAdapter(adapter);
        setupAdapter(adapter);

        placeholderView = findViewById(R.id.contact_placeholder);
    }

    @Override
    public void onViewAppeared() {
        presenter.attachView(this);
        // Attaching starts the presenter's data load.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detachView();
        // Dismissing here keeps a menu from outliving the detached presenter.
        dismissDialog();
    }

    public void setPresenter(final ContactPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showInfo(final ContactInfo contact) {
        // Exactly one of the placeholder and the list is visible after each call.
        if (isEmptyContact(contact)) {
            placeholderView.setVisibility(VISIBLE);
            contentList.setVisibility(GONE);
        } else {
            contentList.setVisibility(VISIBLE);
            placeholderView.setVisibility(GONE);
        }
    }

    @Override
    public void showItems(final List<DiffItem> items, final Diff.Result diff) {
        // A diff is applied only to a list that already shows content
        if (adapter.getItems().isEmpty() || diff == null) {
            adapter.setItems(items, true);
        } else {
            adapter.setItems(items, false);
            diff.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void showActions(final BottomSheetDialog.Builder builder) {
        // Any open menu is closed first, so a new tap replaces it rather than stacking a second
        // sheet.
        dismissDialog();
        builder.setOnDismissListener(di -> onDialogCancel(di));
        dialog = builder.show(getContext());
    }

    private void onDialogCancel(final DialogInterface di) {
        // A late dismissal from a replaced dialog must not clear the reference to the newer one.
        if (di == dialog) {
            dismissDialog();
        }
    }

    @Override
    public void onStateChanged(final AppBarLayout layout, final boolean expanded) {
        // Re-enables the app bar behavior whether the bar was expanded or collapsed.
        AppBarLayoutBehavior.setEnabled(layout, true);
    }

    private void setupAdapter(final DelegateAdapter adapter) {
        // The handlers read the presenter field at click time, so creating them in the constructor
        // before setPresenter still routes clicks correctly.
        new ContactDetailsAdapter() {
            @Override
            public void onPhoneClicked() {
                presenter.onPhoneClicked();
            }

            @Override
            public void onMailClicked() {
                presenter.onEmailClicked();
            }

            @Override
            public void onVkClicked() {
                presenter.onVkClicked();
            }

            @Override
            public void onFacebookClicked() {
                presenter.onFacebookClicked();
            }

            @Override
            public void onTwitterClicked() {
                presenter.onTwitterClicked();
            }

            @Override
            public void onLinkedinClicked() {
                presenter.onLinkedinClicked();
            }
        }.attachTo(adapter);

        new SessionsAdapter() {
            @Override
            public void onItemClick(final SessionsAdapter.SessionItem item) {
                presenter.openSession(item.getSession());
            }
        }.attachTo(adapter);

        new DescriptionAdapter().attachTo(adapter);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static boolean isEmptyContact(final ContactInfo contact) {
        // A contact counts as empty only when every text field is empty and there are no sessions;
        // skills or interests alone keep the list visible.
        return TextUtils.isEmpty(contact.getDescription())
                && TextUtils.isEmpty(contact.getPhone())
                && TextUtils.isEmpty(contact.getEmail())
                && TextUtils.isEmpty(contact.getVk())
                && TextUtils.isEmpty(contact.getFacebook())
                && TextUtils.isEmpty(contact.getTwitter())
                && TextUtils.isEmpty(contact.getLinkedin())
                && TextUtils.isEmpty(contact.getSkills())
                && TextUtils.isEmpty(contact.getInterests())
                && contact.getSessions().isEmpty();
    }
}
