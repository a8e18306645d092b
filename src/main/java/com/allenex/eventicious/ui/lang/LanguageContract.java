package com.allenex.eventicious.ui.lang;

interface LanguageContract {

    interface LanguagePresenter {

        /**
         * Called when the dialog reaches the window; detach is called when it leaves.
         */
        void attach(LanguageView view);

        void detach();

    }

    interface LanguageView {

    }

}
