/*
 * Contracts for the registration start flow and its toolbar: a start presenter picks a
 * StepNavigator path, and a ToolbarStateModel passes from supplier through presenter into view.
 */
package com.allenex.eventicious.ui.registration.common;

import io.reactivex.Single;

public interface RegistrationContract {

    interface StartPresenter {

        io.reactivex.Completable proceed();

        interface StepNavigator {

            io.reactivex.Completable proceed();

            io.reactivex.Completable proceedTo(long eventId);
        }
    }

    interface ToolbarContract {

        interface ToolbarPresenter {

            void unbind();

            /**
             * AuthToolbarView calls bind when it attaches to a window and unbind when it detaches.
             */
            void bind(ToolbarView v);
        }

        interface ToolbarView {

            void setNavigationButton(int iconId);

            void setPresenter(ToolbarPresenter presenter);

            void setToolbarColor(int toolbarColor);

            void setToolbarMenu(int menuId);

            void setToolbarNavigationVisible(boolean navigationVisible);

            void setToolbarVisible(boolean visible);
        }

        interface ToolbarStateSupplier {

            Single<ToolbarStateModel> toolbarState();
        }

        interface ToolbarStateModel {

            boolean showNavigationVisible();

            boolean showNavigation();

            /**
             * For navigationIcon and menuId, -1 means none, as AuthToolbarView reads them.
             */
            int navigationIcon();

            int menuId();

            int toolbarColor();
        }
    }
}
