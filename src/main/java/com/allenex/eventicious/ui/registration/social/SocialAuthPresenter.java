/*
 * Drives the social sign-in buttons. On attach it registers both authenticators and subscribes to
 * the allowed registration types, updating button visibility on the main thread. On detach it
 * drops the view, cancels that subscription and unregisters both authenticators. A click disables
 * the buttons, logs the start through the source and starts that provider's login. Activity
 * results go to both authenticators, and only a cancelled result re-enables the buttons here.
 */
package com.allenex.eventicious.ui.registration.social;

import android.app.Activity;
import android.content.Intent;

import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract.Presenter;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract.ProfileSource;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract.View2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.EnumSet;

public final class SocialAuthPresenter implements Presenter {

    private final ProfileSource source;
    private final SocialAuthenticator facebookAuth;
    private final SocialAuthenticator vkAuth;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private View2 view;

    public SocialAuthPresenter(final ProfileSource source,
                               final SocialAuthenticator facebookAuth, final SocialAuthenticator vkAuth) {
        this.source = source;
        this.facebookAuth = facebookAuth;
        this.vkAuth = vkAuth;
    }

    @Override
    public void onAttach(final View2 view) {
        this.view = view;
        facebookAuth.register();
        vkAuth.register();

        subscriptions.add(source.observeRegistrationTypes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(types -> SocialAuthPresenter.updateButtons(view, types)));
    }

    /**
     * For example, the set {FACEBOOK} shows the Facebook button, hides the VK one and shows the
     * panel. An empty set, or one holding neither provider, hides the whole panel.
     */
    private static void updateButtons(final View2 view, final EnumSet<ProfileComponent.RegistrationType> types) {
        view.setFacebookButtonVisible(types.contains(ProfileComponent.RegistrationType.FACEBOOK));
        view.setVkontakteButtonVisible(types.contains(ProfileComponent.RegistrationType.VK));
        view.setViewVisible(!Collections.disjoint(types,
                EnumSet.of(ProfileComponent.RegistrationType.FACEBOOK, ProfileComponent.RegistrationType.VK)));
    }

    @Override
    public void onDetach() {
        view = null;
        subscriptions.clear();
        facebookAuth.unregister();
        vkAuth.unregister();
    }

    @Override
    public void onFacebookClick() {
        // Without an attached view the click still logs and starts the login; only the disabling
        // is skipped.
        if (view != null) {
            view.setEnabled(false);
        }

        source.startFacebookAuth();
        facebookAuth.login();
    }

    @Override
    public void onVkontakteClick() {
        if (view != null) {
            view.setEnabled(false);
        }

        source.startVkontakteAuth();
        vkAuth.login();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both authenticators receive every result, and each hands it to its own SDK.
        facebookAuth.onActivityResult(requestCode, resultCode, data);
        vkAuth.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the buttons disabled. The view check covers results that
        // arrive after onDetach.
        if (resultCode == Activity.RESULT_CANCELED && view != null) {
            view.setEnabled(true);
        }
    }
}
