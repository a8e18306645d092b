/*
 * Mediates between the menu view, the model and the router. On attach it loads items on the io
 * scheduler, delivers them on the main thread, and checks the current selection against each new
 * list. A BehaviorRelay of a selection flag drives toolbar visibility. A click is routed by item
 * kind: profile and networking components first check sign-in, schedule components with both floor
 * plan and map go through a first-visit check, and other components open directly, while the exit
 * and attendee-info items go straight to the router. All subscriptions share one
 * CompositeDisposable, so detaching also cancels checks still in flight.
 */
package com.allenex.eventicious.ui.menu;

import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.NetworkingHandler;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.services.event.ScheduleItemProvider;
import com.allenex.eventicious.ui.menu.items.ServiceMenuItem;
import com.allenex.eventicious.ui.menu.items.StaticMenuItem;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import com.brarotix.adapter.AdapterItem;

final class MenuPresenter implements MenuContract.Presenter {

    private final MenuContract.Model model;
    private final MenuContract.Router router;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorRelay replays its last value, so a re-attached view immediately gets the current
     * toolbar state.
     */
    private final Relay<Boolean> selectionRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private MenuContract.View view;

    /**
     * Only the view is cleared on detach, so the selection survives across attaches.
     */
    private DiffItem selected;
    /**
     * Set once the exit item is chosen and never reset here, so every later selection is ignored.
     */
    private boolean selectionLocked = false;

    MenuPresenter(final MenuContract.Model model, final MenuContract.Router router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void showEmpty() {
        // Re-runs the click handling for the current selection, or does nothing if none is
        // selected.
        if (selected != null) {
            handleItem((AdapterItem) selected);
        }
    }

    @Override
    public void attachView(final MenuContract.View view) {
        this.view = view;

        // attachView can be called again while already attached, from both window attach and
        // onViewAppeared. Clearing first keeps subscriptions from doubling.
        disposables.clear();

        // show items
        disposables.add(model
                .loadItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(items -> {
                    // The selection is checked before showItems runs, so the relay already
                    // reflects whether the selected item still exists.
                    updateSelection(items);
                })
                .subscribe(
                        view::showItems,
                        Functions.emptyConsumer()
                ));

        // show toolbar
        disposables.add(selectionRelay.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setToolbarVisible));
    }

    /**
     * Each emission builds new item objects, so a selected ServiceMenuItem is matched by its
     * service tag and any other item by equals. For example, if the selected component is gone
     * from the new list, the selection is cleared and false hides the toolbar.
     */
    private void updateSelection(final List items) {
        if (selected != null) {
            for (final AdapterItem item : (List<AdapterItem>) items) {
                if (selected instanceof ServiceMenuItem && item instanceof ServiceMenuItem
                        && ((ServiceMenuItem) selected).service.getTag().equals(
                        ((ServiceMenuItem) item).service.getTag())) {
                    selectionRelay.accept(true);
                    return;
                }
                if (Objects.equals(selected, item)) {
                    selectionRelay.accept(true);
                    return;
                }
            }
        }

        selected = null;
        selectionRelay.accept(false);
    }

    @Override
    public void onViewDetached() {
        view = null;

        disposables.clear();
    }

    @Override
    public void onMenuClosed() {
        model.getSettings().logMenuOpened();
    }

    @Override
    public void onItemSelected(final DiffItem item) {
        if (selectionLocked) {
            return;
        }

        if (item instanceof ServiceMenuItem) {
            model.getSettings().logMenuItemSelected(((ServiceMenuItem) item).service.getTitle());
        }

        // The selection is recorded and the toolbar shown before handling, because handling may
        // navigate away.
        selected = item;
        selectionRelay.accept(true);

        if (view != null) {
            view.setSelectedItem(selected);
        }

        handleItem((AdapterItem) selected);
        // The lock is applied only after the exit has been routed.
        if (StaticMenuItem.isExitItem((AdapterItem) selected)) {
            selectionLocked = true;
        }
    }

    private void handleItem(final AdapterItem item) {
        if (item instanceof ServiceMenuItem) {
            final BaseComponentHandler component = ((ServiceMenuItem) item).service;

            // The sign-in check takes priority. A profile or networking component never reaches
            // the schedule check.
            if (isAuthorizationNeeded(component)) {
                checkRegistration(component);
            } else if (isDeferredComponent(component)) {
                checkAuthorization(component);
            } else {
                router.openComponentScreen(component);
            }
        } else if (StaticMenuItem.isExitItem(item)) {
            router.onStop();
        } else if (StaticMenuItem.isAttendeeInfoItem(item)) {
            router.onStart();
        }
    }

    private void checkRegistration(final BaseComponentHandler component) {
        final int resultCode = getAuthRequestCode(component);
        // getAuthRequestCode yields 1 for profile and 7 for networking. It is reached only for
        // those two types, so its exception is not hit from here.
        disposables.add(model.observeAuthorized()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(authorized -> onRegistrationResult(component, resultCode, authorized)));
    }

    private void onRegistrationResult(
            final BaseComponentHandler component, final int resultCode, final Boolean authorized) {

        // When signed in, the component opens directly. Otherwise a registration presenter is
        // built for the result code and its proceed Completable is subscribed.
        if (authorized) {
            router.openComponentScreen(component);
        } else {
            disposables.add(model.getRegistration(resultCode)
                    .flatMapCompletable(RegistrationContract.StartPresenter::proceed)
                    .subscribe());
        }
    }

    private void checkAuthorization(final BaseComponentHandler component) {
        disposables.add(model.observeScheduleNotOpened()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(isFirstVisit -> onAuthorizationResult(component, isFirstVisit)));
    }

    private void onAuthorizationResult(
            final BaseComponentHandler component, final Boolean isFirstVisit) {

        // On a first visit the tag selection screen opens instead of the component. The flag is
        // set in either case, so later visits open the component directly.
        if (isFirstVisit) {
            router.onItemSelected(component.getComponentId(), component.getTag());
        } else {
            router.openComponentScreen(component);
        }

        model.setScheduleOpened(component.getComponentId());
    }

    private static boolean isAuthorizationNeeded(final BaseComponentHandler component) {
        return component instanceof ProfileHandler || component instanceof NetworkingHandler;
    }

    private static boolean isDeferredComponent(final BaseComponentHandler component) {
        // All three must hold. A schedule without both floor plan and map opens like any other
        // component.
        return component instanceof ScheduleItemProvider
                && ((ScheduleItemProvider) component).isFloorPlanEnabled()
                && ((ScheduleItemProvider) component).isMapEnabled();
    }

    private static int getAuthRequestCode(final BaseComponentHandler component) {
        int resultCode;

        if (component instanceof ProfileHandler) {
            resultCode = 1;
        } else if (component instanceof NetworkingHandler) {
            resultCode = 7;
        } else {
            throw new IllegalArgumentException(
                    "Authorization is not needed for component " + component.getTitle());
        }
        return resultCode;
    }
}
