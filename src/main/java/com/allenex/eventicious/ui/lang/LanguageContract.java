package com.allenex.eventicious.ui.lang;

import java.util.List;

interface LanguageContract {

    interface LanguagePresenter {

        /**
         * Called when the dialog reaches the window; detach is called when it leaves.
         */
        void attach(LanguageView view);

        void detach();

    }

    interface LanguageView {

        /**
         * The languages the app is translated to, one row each.
         */
        void showLanguages(List<LanguageJson> languages);

    }

}
