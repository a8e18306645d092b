/*
 * The search screen's view. It inflates the list, sign-up area, progress bar and toolbar under the
 * registration theme, and forwards button and menu clicks to the presenter. Attaching to a window
 * calls presenter.attachView and detaching calls detachView, so the presenter's work follows the
 * view's window attachment. The list adapter starts with only the header delegate, and the row
 * delegate is added once the presenter passes in its item binder. Errors and the pending status
 * appear as dialogs.
 */
package com.allenex.eventicious.ui.registration.search;

import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.util.ViewAnimations2;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

final class SearchView2 extends ConstraintLayout implements
        ScreenNameProvider, Selectable, SearchScreenContract.SearchScreenView {

    private final AuthToolbarView toolbar;
    /**
     * Delegates render rows by item type: the header delegate is added at construction and the row
     * delegate in setItemBinder.
     */
    private final DelegateAdapter<RecyclerView.ViewHolder, AdapterItem> adapter;
    private final View signUpContainer;
    private final Button signUpButton;
    private final ProgressBar progress;

    /**
     * Blocks touches on the list while sign-up is disabled.
     */
    private final SearchScrollListener scrollListener;
    private SearchScreenContract.SearchPresenterContract presenter;

    public SearchView2(Context context) {
        this(context, null);
    }

    public SearchView2(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.contentStyle);
    }

    public SearchView2(Context context, AttributeSet attrs, int defStyleAttr) {
        // The registration theme wraps whatever context is passed in, so inflated views resolve
        // their attributes from it.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_reg_search, this);

        signUpContainer = findViewById(R.id.reg_search_sign_up);

        progress = findViewById(R.id.reg_search_progress);

        signUpButton = findViewById(R.id.reg_search_button_signup);
        signUpButton.setOnClickListener(this::onSignUpClicked);

        toolbar = findViewById(R.id.reg_search_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        final RecyclerView itemsList = findViewById(R.id.reg_search_list);

        scrollListener = new SearchScrollListener();
        // Added as an item touch listener so it can take touches before the rows see them.
        itemsList.addOnItemTouchListener(scrollListener);

        final List<AdapterItem> items = new ArrayList<>();

        // The adapter starts with an empty list until setItems delivers the rows.
        adapter = new DelegateAdapter<>(new ItemList<>(itemsList, items));
        itemsList.setAdapter(adapter);
        // The header delegate is attached up front because every list the presenter builds starts
        // with a HeaderItem.
        new SearchHeaderAdapter().attachTo(adapter);
    }

    private void onSignUpClicked(View v) {
        // The sign-up button counts as a skip: the presenter tracks it and then opens sign-up.
        this.presenter.skip();
    }

    void setPresenter(SearchScreenContract.SearchPresenterContract presenter) {
        this.presenter = presenter;
    }

    RegistrationContract.ToolbarContract.ToolbarView getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires setPresenter first. The presenter starts its subscriptions here, and detachView
        // below cancels them.
        this.presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.presenter.detachView();
    }

    @Override
    public void setItemBinder(SearchContract.ItemBinder binder) {
        // The row delegate is attached here, once the binder exists, because SearchItemAdapter
        // needs it both to bind rows and to handle clicks.
        new SearchItemAdapter(binder).attachTo(adapter);
    }

    @Override
    public void setItems(List<AdapterItem> items) {
        // Shows the presenter's list, header included.
        adapter.setItems(items, true);
    }

    @Override
    public void setSignUpVisible(boolean visible) {
        signUpContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(final int message) {
        // The OK button only dismisses, so the screen stays as it is.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener()).show();
    }

    @Override
    public void showPendingStatus() {
        // Unlike the error dialogs, closing this one makes the presenter go back.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_confirm_status_pending)
                .setPositiveButton(R.string.common_ok, this::onPendingDialogClosed)
                .show();
    }

    private void onPendingDialogClosed(final DialogInterface dialog, final int which) {
        presenter.goBack();
    }

    @Override
    public void setSignUpEnabled(boolean enabled) {
        // Disabling also sets the touch block, so while a pin request runs neither the button nor
        // the list reacts.
        scrollListener.scrollBlocked = !enabled;
        signUpButton.setEnabled(enabled);
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // Any running progress animation is cancelled first, so quick show and hide calls do not
        // leave the bar mid-animation; concat runs the cancel and then the show or hide.
        final List<Completable> actions = new ArrayList<>(3);
        actions.add(Completable.fromAction(this::cancelProgressAnimation));

        if (loading) {
            actions.add(ViewAnimations2.show(progress));
        } else {
            actions.add(ViewAnimations2.hide(progress));
        }

        // Subscribed and observed on the main thread because every action touches views.
        Completable.concat(actions).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void cancelProgressAnimation() {
        progress.animate().cancel();
    }

    @Override
    public boolean onSelected() {
        return presenter.isSignInClosed();
    }

    private boolean onMenuItemClicked(MenuItem menuItem) {
        // The skip menu item goes back, unlike the sign-up button, which opens sign-up.
        if (menuItem.getItemId() == R.id.menu_skip) {
            this.presenter.goBack();
        }

        // The click is reported as not handled in every case.
        return false;
    }

    @Override
    public String getScreenName() {
        // Name this screen reports as a ScreenNameProvider.
        return "Auth: Users found";
    }

    /**
     * Intercepts all touches on the list while scrolling is blocked.
     */
    private static class SearchScrollListener extends RecyclerView.SimpleOnItemTouchListener {
        /**
         * Set only through setSignUpEnabled.
         */
        boolean scrollBlocked;

        @Override
        public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
            // SimpleOnItemTouchListener's onTouchEvent does nothing, so an intercepted gesture
            // neither scrolls the list nor reaches a row.
            return scrollBlocked;
        }
    }

}
