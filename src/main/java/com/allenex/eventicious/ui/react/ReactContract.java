/*
 * Declares the parts of a React screen: a source that produces a component spec, the view that
 * shows it, the presenter between them, and a no-argument callback used on close.
 */
package com.allenex.eventicious.ui.react;

import android.os.Bundle;

import com.allenex.eventicious.api.model.event.ReactNativeComponent;

import io.reactivex.Single;

interface ReactContract {

    interface ComponentSource {

        class ComponentSpec {

            /**
             * For ZIP the path is the unpacked bundle file and for LINK it is the main module
             * path; title is the module name started in the root view.
             */
            final ReactNativeComponent.Type type;

            final String path;

            final String title;

            final Bundle params;

            ComponentSpec(ReactNativeComponent.Type type, String path, String title, Bundle params) {
                this.type = type;
                this.path = path;
                this.title = title;
                this.params = params;
            }
        }

        boolean isLoadable();

        Single<ComponentSpec> loadBundle();
    }

    interface ReactView {

        void loadComponent(ComponentSource.ComponentSpec component);

        void requestOverlayPermission();

        void showLoading();

        void hideLoading();

        void showPlaceholder();

        void hidePlaceholder();
    }

    interface ReactPresenter {

        void attachView(ReactView view);

        void detachView();

        void onResume();

        void onAppear();

        void onClose();
    }

    interface Runnable {
        void run();
    }
}
