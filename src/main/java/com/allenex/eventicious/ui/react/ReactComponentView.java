/*
 * Hosts a React Native root view for one component and ties its React instance to the screen's and
 * the activity's lifecycles. The first appearance attaches the presenter, which loads a
 * ComponentSpec and hands it to loadComponent; that builds the ReactInstanceManager once and
 * starts the app. Later appearances and disappearances resume and pause the instance and notify
 * the module package. Activity start and stop are forwarded only while the view is shown.
 * Detaching destroys the instance, so the next appearance loads again.
 */
package com.allenex.eventicious.ui.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.allenex.eventicious.App;
import com.allenex.eventicious.lifecycle.ActivityLifecycleAdapter;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.navigation.ActivityResults.ActivityCallbacks;
import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.allenex.eventicious.ui.react.ReactContract.ComponentSource.ComponentSpec;
import com.allenex.eventicious.ui.react.ReactContract.ReactPresenter;
import com.allenex.eventicious.ui.react.ReactContract.ReactView;

import ooo.shpyu.R;

final class ReactComponentView extends FrameLayout implements DefaultHardwareBackBtnHandler, ScreenNameProvider, ViewLifecycle, BackHandler, ActivityCallbacks, ReactView {

    // Request code of the system screen that grants the overlay permission
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1111;

    private final ReactRootView reactRootView;

    private final LoadingView loadingView;

    private ReactPresenter presenter;

    private ReactInstanceManager reactInstance;

    private String screenName;

    private ReactModulePackage reactPackage;

    /**
     * Registered in onViewAppeared and removed in onViewDisappearing, so a hidden view does not
     * resume or pause the instance when the activity starts or stops.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            if (null != reactInstance) {
                reactInstance.onHostResume(activity, ReactComponentView.this);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            if (null != reactInstance) {
                reactInstance.onHostPause(activity);
            }
        }
    };

    public ReactComponentView(Context context) {
        this(context, null);
    }

    public ReactComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReactComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_react, this);
        setFitsSystemWindows(true);

        reactRootView = findViewById(R.id.react_view);
        loadingView = findViewById(R.id.react_loading_view);

        // Tapping the loading view, which shows the error state after a failed load, asks the
        // presenter to retry; setPresenter must run before any click or appearance.
        loadingView.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View view) {
        presenter.onAppear();
    }

    void setPresenter(ReactPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared() {
        App.getApp(getContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // No instance means nothing was loaded yet or it was destroyed on detach, so the presenter
        // loads again.
        if (null == reactInstance) {
            presenter.attachView(this);
        } else {
            reactInstance.onHostResume(getHostActivity(), this);
            if (null != reactPackage) {
                reactPackage.onViewAppeared();
            }
        }
    }

    @Override
    public void onViewDisappearing() {
        App.getApp(getContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        // Detaching the presenter also cancels any load still running.
        presenter.detachView();
        if (null != reactInstance) {
            reactInstance.onHostPause(getHostActivity());
            if (null != reactPackage) {
                reactPackage.onViewDisappearing();
            }
        }
    }

    @Override
    public void onViewDetached() {
        if (null != reactInstance) {
            reactInstance.onHostDestroy(getHostActivity());
            reactInstance.destroy();
            // Cleared so that handleBack and onActivityResult stop forwarding and a later
            // appearance builds a new instance.
            reactInstance = null;
            if (null != reactPackage) {
                reactPackage.onViewDetached();
            }
        }
    }

    public void setScreenName(String value) {
        screenName = value;
    }

    @Override
    public void loadComponent(ComponentSpec component) {
        // Only the first spec builds an instance; specs from later loads, such as one started by
        // onResume, are ignored.
        if (null == reactInstance) {
            final ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication((Application) getContext().getApplicationContext())
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .setUseDeveloperSupport(false)
                    .addPackage(new com.facebook.react.shell.MainReactPackage())
                    .addPackage(reactPackage = new ReactModulePackage(getContext()))
                    .addPackage(new ImagePickerPackage())
                    .addPackage(new SvgPackage());

            // A ZIP spec carries the absolute path of an unpacked index.bundle file; a LINK spec's
            // path is used as the main module path.
            switch (component.type) {
                case ZIP:
                    builder.setJSBundleFile(component.path);
                    break;
                case LINK:
                    builder.setJSMainModulePath(component.path);
                    break;
            }

            reactInstance = builder.build();
            // The spec's title is the module name started in the root view, and params are its
            // initial properties.
            reactRootView.startReactApplication(reactInstance, component.title, component.params);

            if (reactInstance != null) {
                // Built in BEFORE_RESUME, the instance is resumed here with this view as the
                // default back handler.
                reactInstance.onHostResume(getHostActivity(), this);
            }
        }
    }

    @Override
    public void requestOverlayPermission() {
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
        // The settings screen's result comes back through onActivityResult with this request code.
        getHostActivity().startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.hideError();
    }

    @Override
    public void showPlaceholder() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void hidePlaceholder() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    @Override
    public boolean handleBack() {
        if (null != reactInstance) {
            // React passes the press to JavaScript; if nothing there handles it,
            // invokeDefaultOnBackPressed runs and the presenter closes the screen.
            reactInstance.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        presenter.onClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != reactInstance) {
            reactInstance.onActivityResult(getHostActivity(), requestCode, resultCode, data);
        } else if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            presenter.onResume();
        }
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    private Activity getHostActivity() {
        // The host is the activity tracker's current activity, not the view's context.
        final AppServices.Services services = com.allenex.eventicious.ui.AppServices.get(getContext());
        return services.getActivityTracker().getCurrentActivity();
    }
}
