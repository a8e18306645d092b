/*
 * Custom view for the profile edit screen: it inflates a themed layout with a completion bar, a
 * list of fields and a toolbar, passes user actions to an EditProfileContract.Presenter, and
 * provides the display methods the presenter calls back. The presenter must be set through
 * setPresenter before the view is attached, because attaching binds the view and detaching calls
 * presenter.onStart and disposes the adapter. Adapter callbacks, the toolbar menu, the
 * confirmation dialogs and the back key all lead to presenter methods. Photo permission and
 * activity results go to a PhotoEditor created here. Instance state stores the presenter's bundle
 * and the adapter's selected index in a nested SavedState parcel.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.ProgressMenuView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.edit.viewholders.ProfileEditAdapter;
import com.allenex.eventicious.ui.profile.photo.PhotoEditor;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ooo.shpyu.R;

final class EditProfileLayout extends ConstraintLayout implements
        ScreenNameProvider, Transition.ViewLifecycle, Selectable, ActivityResults.ActivityCallbacks,
        ActivityResults.PermissionResultHandler, EditProfileContract.ProfileView, BackHandler {
    /**
     * The completion text and bar, both set only by scrollToField.
     */
    private final TextView progressText;
    private final ProgressBar progressBar;
    private final ProfileEditAdapter adapter;
    private final Toolbar toolbar;
    private final ProgressMenuView progressMenuView;
    /**
     * Shared with the adapter, and the receiver of permission and activity results forwarded by
     * this view.
     */
    private final PhotoEditor photoEditor;

    /**
     * Assigned after construction by setPresenter; every callback below dereferences it without a
     * null check, so it must be set before attach, clicks or state restore.
     */
    private EditProfileContract.Presenter presenter;
    /**
     * Holds subscriptions made while the view is visible; onViewDisappearing clears it rather than
     * disposing it, so it can be reused on the next appearance.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public EditProfileLayout(Context context) {
        // Wraps the caller's context in the edit-profile theme, so the inflation below and every
        // later getContext() call use that theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit));

        setId(R.id.edit_profile);
        setFitsSystemWindows(true);

        // Inflates into this layout itself, so the findViewById calls that follow resolve children
        // of v_edit_profile.
        inflate(getContext(), R.layout.v_edit_profile, this);

        progressText = findViewById(R.id.edit_profile_progress_text);
        progressBar = findViewById(R.id.edit_profile_progress);

        photoEditor = new PhotoEditor(getContext());

        final RecyclerView fieldsView = findViewById(R.id.edit_profile_fields);
        // Adapter subclass that routes its callbacks to the presenter: field clicks go to
        // onFieldClick, onReady goes to presenter.onStop, and onStop goes to presenter.onResume.
        // Each one reads the presenter field when it is called, so it works even though the
        // presenter is set after this constructor runs.
        adapter = new ProfileEditAdapter(fieldsView, photoEditor) {
            @Override
            protected void onFieldClicked(ProfileField field) {
                presenter.onFieldClick(field);
            }

            @Override
            protected void onReady() {
                presenter.onStop();
            }

            @Override
            public void onStop() {
                presenter.onResume();
            }
        };

        // FocusLayoutManager smooth-scrolls a focused profile input to the top of the list.
        fieldsView.setLayoutManager(new FocusLayoutManager(getContext()));
        fieldsView.setAdapter(adapter);

        toolbar = findViewById(R.id.edit_profile_toolbar);
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));
        // Set before inflateMenu below, so this inflater is in place when the menu is inflated.
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClicked(item));
        toolbar.inflateMenu(R.menu.m_edit_profile);

        // The apply item's action view, which showCloseButton and hideSections switch between
        // progress and enabled states.
        progressMenuView = (ProgressMenuView) toolbar.getMenu().findItem(R.id.menu_apply).getActionView();
        // A click on the list background hides the soft keyboard.
        fieldsView.setOnClickListener(KeyboardUtils::hideKeyboard);
    }

    void setPresenter(EditProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getScreenName() {
        return "Profile: Edit profile";
    }

    @Override
    public io.reactivex.Observable<ProfileField> observeFieldClicks() {
        return adapter.itemClicks();
    }

    @Override
    public void showCountries(List<com.brarotix.adapter.AdapterItem> sections) {
        adapter.setItems(sections, true);
    }

    /**
     * Receives each percentage from the presenter's progress relay on the main thread. For
     * example, 50 (two of four parts filled) sets the bar to 50 and formats 50 into
     * profile_completion_format, then the adapter is refreshed.
     */
    @Override
    public void scrollToField(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(String.format(getResources().getString(R.string.profile_completion_format), progress));
        adapter.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        // Binding subscribes the presenter to the model streams and to this view's field clicks.
        super.onAttachedToWindow();
        presenter.bindView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // presenter.onStart clears all presenter subscriptions, so no stream reaches this view
        // after detach; the adapter is then disposed.
        presenter.onStart();
        adapter.dispose();
    }

    @Override
    public void onViewAppeared() {
        // The returned subscription is kept only until onViewDisappearing clears it.
        disposables.add(RecyclerViewEvents.observe(this).subscribe());
    }

    @Override
    public void onViewDisappearing() {
        disposables.clear();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state so the presenter's bundle and the adapter selection are saved
        // together in one parcel.
        SavedState state = new SavedState(super.onSaveInstanceState());

        state.presenterState = new Bundle();
        presenter.onSaveState(state.presenterState);

        state.selectedIndex = adapter.getSelectedIndex();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // The cast assumes the parcelable came from onSaveInstanceState above. Restore reads the
        // same two values that save wrote, and super receives only the state it produced itself.
        SavedState state = (SavedState) parcelable;

        presenter.onRestoreState(state.presenterState);

        adapter.setSelectedIndex(state.selectedIndex);

        super.onRestoreInstanceState(state.getSuperState());
    }

    @Override
    public void showSections(ProfileEditEvent event) {
        adapter.postEvent(event);
    }

    /**
     * The presenter passes true when the model's mode is 1.
     */
    @Override
    public void setLoading(boolean visible) {
        toolbar.setNavigationVisible(visible);
    }

    /**
     * Called when a save subscribes; it blocks a second apply tap while progress is showing.
     */
    @Override
    public void showCloseButton() {
        progressMenuView.setEnabled(false);
        progressMenuView.showProgress();
    }

    /**
     * Reverses showCloseButton and is called after a save succeeds or fails.
     */
    @Override
    public void hideSections() {
        progressMenuView.setEnabled(true);
        progressMenuView.hideProgress();
    }

    /**
     * Shows the given string resource in a dialog with a single OK button that dismisses it.
     */
    @Override
    public void showTitle(int messageRes) {
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    /**
     * Logout confirmation; the positive button leads to presenter.onPause, which refreshes
     * authorization and continues the start flow.
     */
    @Override
    public void showKeyboard() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.profile_alert_logout)
                .setCancelable(true)
                .setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener())
                .setPositiveButton(R.string.profile_logout, (dialog, which) -> onLogoutConfirmed(dialog, which))
                .show();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        presenter.onPause();
    }

    /**
     * Shown by the presenter when leaving with a changed phone; Yes leads to presenter.onDestroy,
     * which closes the screen through the router.
     */
    @Override
    public void showDiscardDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.profile_alert_discard)
                .setCancelable(true)
                .setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener())
                .setPositiveButton(R.string.common_yes, (dialog, which) -> onDiscardConfirmed(dialog, which))
                .show();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        presenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoEditor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        photoEditor.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the presenter consumed back, so the caller does not navigate.
     */
    @Override
    public boolean handleBack() {
        return presenter.onBackPressed();
    }

    /**
     * Apply starts a save through presenter.onResume; any other item returns false and is left
     * unhandled.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_apply:
                presenter.onResume();
                return true;
            default:
                return false;
        }
    }

    /**
     * Parcel layout is the superclass state, then the presenter bundle, then the selected index.
     */
    private static final class SavedState extends BaseSavedState {
        /**
         * Used by the platform to rebuild SavedState from a parcel when state is restored.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        Bundle presenterState;

        int selectedIndex;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel parcel) {
            super(parcel);
            // Reads must follow the order of writeToParcel: superclass state first, then the
            // bundle, then the selected index.
            presenterState = parcel.readBundle(getClass().getClassLoader());
            selectedIndex = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(presenterState);
            dest.writeInt(selectedIndex);
        }
    }
}
