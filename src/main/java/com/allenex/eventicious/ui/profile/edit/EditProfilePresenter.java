/*
 * Drives the edit-profile screen. bindView subscribes to the model's sections, its phone-country
 * events, this presenter's progress relay and the view's field clicks; model work runs on the io
 * scheduler and view updates on the main thread. Sections become adapter items and are also
 * stored, so completion can be recomputed after each field change. Saving, logout, back handling
 * and state save and restore are started by the view's calls, and navigation is handed to the
 * Navigator. Subscriptions share one CompositeDisposable that onStart clears; the view reference
 * stays set afterwards and is null-checked before use.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.JsonParser;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileEditor;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.edit.viewholders.FieldItemFactory;
import com.allenex.eventicious.ui.profile.notifications.NotificationSettingsData;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ooo.shpyu.R;

final class EditProfilePresenter implements EditProfileContract.Presenter {
    private final EditProfileContract.Model model;
    private final EditProfileContract.Navigator navigator;

    private final RegistrationContract.StartPresenter startPresenter;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorRelay replays its latest percentage to each new subscriber, so a view bound again
     * sees the last value immediately.
     */
    private final com.jakewharton.rxrelay2.Relay<Integer> progressRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();
    /**
     * The latest raw section list from the model, read by updateProgress; it is null until the
     * sections stream emits.
     */
    private AtomicReference<List<ProfileSection>> lastSections = new AtomicReference<>();

    private EditProfileContract.ProfileView view;

    EditProfilePresenter(
            EditProfileContract.Model model,
            EditProfileContract.Navigator navigator,
            RegistrationContract.StartPresenter startPresenter) {
        this.model = model;
        this.navigator = navigator;
        this.startPresenter = startPresenter;
    }

    @Override
    public void bindView(EditProfileContract.ProfileView view) {
        this.view = view;
        // Loading is shown only when the model's mode equals 1.
        this.view.setLoading(model.getMode() == 1);

        // doOnSuccess stores the raw sections before they are mapped to items, so updateProgress
        // in doOnNext already sees them. Any error goes to onError, which resets history to the
        // menu.
        disposables.add(model.observeProfileSections()
                .doOnSuccess(lastSections::set)
                .toObservable().compose(new SectionsTransformer(new FieldItemFactory()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> onSectionsChanged(list))
                .subscribe((Consumer<List>) view::showCountries, (Consumer<Throwable>) e -> onError(e))
        );

        disposables.add(model.observePhoneCountry()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onEvent(event))
        );

        // Delivers each completion percentage to the view on the main thread.
        disposables.add(progressRelay
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) view::scrollToField)
        );

        // Clicks are handled on the thread that emits them; each one runs the model's rules for
        // that field.
        disposables.add(view.observeFieldClicks()
                .subscribe((Consumer<ProfileField>) field -> onFieldChanged(field))
        );
    }

    private void onSectionsChanged(List list) {
        updateProgress();
    }

    private void onError(Throwable e) {
        navigator.showSavedMessage();
    }

    @Override
    public void onStart() {
        // Clears rather than disposes, so the same composite accepts new subscriptions on the next
        // bindView.
        disposables.clear();
    }

    @Override
    public void onStop() {
        // Called from the adapter's onReady; it opens the country picker screen.
        navigator.showProgress();
    }

    @Override
    public void onPause() {
        // Logout: the analytics event fires when subscribed, then authorization is refreshed and,
        // after that completes, the start presenter proceeds.
        disposables.add(model.refreshAuthorization()
                .doOnSubscribe((Consumer<Disposable>) disposable -> onRefreshStarted(disposable))
                .andThen(startPresenter.proceed())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        );
    }

    private void onRefreshStarted(Disposable disposable) {
        model.getAnalytics().trackLogout();
    }

    @Override
    public void onDestroy() {
        navigator.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed whenever the phone changed, even with no view to show the discard
        // dialog.
        if (model.isPhoneChanged()) {
            if (view != null) {
                view.showDiscardDialog();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onSaveState(Bundle bundle) {
        // Stores the editor's pending changes as a JSON string under "changes"; onRestoreState
        // expects exactly this key.
        bundle.putString("changes", model.getFormState().getChanges().toString());
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        model.setFormState(new ProfileEditor(new JsonParser().parse(bundle.getString("changes")).getAsJsonObject()));
    }

    @Override
    @SuppressLint("CheckResult")
    public void onResume() {
        // Not added to disposables, so onStart does not cancel a save already in progress.
        model.saveProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Consumer<Disposable>) subscription -> onSaveStarted(subscription))
                .subscribe(() -> onSaved(), e -> onSaveError(e));
    }

    private void onSaveStarted(Disposable subscription) {
        if (view != null) {
            view.showCloseButton();
        }
    }

    private void onSaved() {
        if (view != null) {
            view.hideSections();
            navigator.hideProgress();
        }
    }

    /**
     * Always logs. The error is then mapped to a dialog message: network failures show
     * error_network, InvalidFieldException shows its own messageRes, and anything else shows
     * error_api.
     */
    private void onSaveError(Throwable e) {
        Logger2.error("EditProfilePresenter", "Failed to update profile: %s", e);

        if (view == null) return;

        view.hideSections();

        if (e instanceof NetworkException) {
            view.showTitle(R.string.error_network);
        } else if (e instanceof InvalidFieldException) {
            view.showTitle(((InvalidFieldException) InvalidFieldException.class.cast(e)).messageRes);
        } else {
            view.showTitle(R.string.error_api);
        }
    }

    @Override
    public void onFieldClick(ProfileField field) {
        // The field key selects a button action; keys without one give null and are ignored.
        EditProfileModel.ButtonAction action = EditProfileModel.ButtonAction.fromName(field.getKey());
        if (action == null) {
            return;
        }

        switch (action) {
            case EDIT:
                // Loads the profile header and opens notification settings with its email and
                // phone; failures are only logged.
                disposables.add(model.observeProfileHeader()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> showNotifications(data),
                                e -> Logger2.error("EditProfilePresenter", "Failed to load profile header: %s", e)));
                break;
            case HIDE:
                navigator.finish();
                break;
            case LOGOUT:
                if (view != null) {
                    view.showKeyboard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs every rule the model returns for the field, for example a FlagUpdateAction, then
     * recomputes completion.
     */
    private void onFieldChanged(ProfileField field) {
        for (Action action : model.getFieldRules(field)) {
            action.run();
        }

        updateProgress();
    }

    private void updateProgress() {
        // A new ProfileCompleteness on each call starts with an empty incomplete set. pair.second
        // is the same list that was passed in, with its labels updated in place. For example, two
        // filled parts out of four push 50.
        Pair<Integer, List<ProfileSection>> pair = new ProfileCompleteness().computeSections(lastSections.get());
        progressRelay.accept(pair.first);

        if (pair.first != 0) {
            lastSections.set(pair.second);
        }
    }

    private void showNotifications(NotificationSettingsData data) {
        navigator.showError(data.getEmail(), data.getPhone());
    }

    /**
     * Flattens sections into list items: a category item followed by one item per field. For
     * example, sections with 3 and 2 fields give 7 items.
     */
    private static final class SectionsTransformer implements ObservableTransformer<List<ProfileSection>, List<com.brarotix.adapter.AdapterItem>> {
        private final FieldItemFactory itemFactory;

        private SectionsTransformer(FieldItemFactory itemFactory) {
            this.itemFactory = itemFactory;
        }

        @Override
        public ObservableSource<List<com.brarotix.adapter.AdapterItem>> apply(Observable<List<ProfileSection>> list) {
            return list.map(list1 -> toItems(list1));
        }

        private List<com.brarotix.adapter.AdapterItem> toItems(List<ProfileSection> sections) {
            List<com.brarotix.adapter.AdapterItem> items = new LinkedList<>();

            for (final ProfileSection section : sections) {
                items.add(itemFactory.createCategoryItem(section));

                for (final ProfileField field : section.getFields()) {
                    items.add(itemFactory.createFieldItem(field));
                }
            }

            return items;
        }
    }

    /**
     * Records the selected phone in the model before forwarding the event to the view.
     */
    private void onEvent(ProfileEditEvent event) {
        model.setSelectedPhone(event);

        if (view != null) {
            view.showSections(event);
        }
    }
}
