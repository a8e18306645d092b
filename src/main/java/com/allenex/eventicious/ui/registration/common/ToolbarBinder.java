/*
 * Connects a ToolbarStateSupplier to a ToolbarView: bind subscribes to one toolbar state and
 * applies it to the view on the main thread, and unbind cancels subscriptions still pending.
 */
package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarPresenter;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarStateModel;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarStateSupplier;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarView;

public final class ToolbarBinder implements ToolbarPresenter {

    private final ToolbarStateSupplier source;
    /**
     * unbind uses clear rather than dispose, so the container stays usable and a later bind works
     * again.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public ToolbarBinder(final ToolbarStateSupplier source) {
        this.source = source;
    }

    @Override
    public void bind(final ToolbarView v) {
        disposables.add(source.toolbarState()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(state -> applyState(v, state)));
    }

    private static void applyState(final ToolbarView v, final ToolbarStateModel state) {
        // Order matters: setToolbarMenu must run before setToolbarColor, or the colour lands on
        // the previous menu's items.
        v.setNavigationButton(state.navigationIcon());
        v.setToolbarMenu(state.menuId());
        v.setToolbarColor(state.toolbarColor());
        v.setToolbarVisible(state.showNavigationVisible());
        v.setToolbarNavigationVisible(state.showNavigation());
    }

    @Override
    public void unbind() {
        disposables.clear();
    }
}
