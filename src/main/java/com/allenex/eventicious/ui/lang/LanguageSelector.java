package com.allenex.eventicious.ui.lang;

import android.app.Activity;
import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.locale.LocaleService;

/**
 * Language selection screen helper class.
 */
public final class LanguageSelector {

    private final Context context;
    private final LocaleService repository;
    private final SelectorListener listener;

    private LanguageDialog dialog;

    public LanguageSelector(
            final SelectorListener listener,
            final Context context
    ) {

        this.listener = listener;
        this.context = context;

        repository = App.getApp(context).getAppComponent().getLocaleService();
    }

    /**
     * Checks if a selector is showing.
     *
     * @return true if a selector is showing
     */
    public boolean isShowing(final Activity activity) {

        // True from creation until dismiss(); only the stored dialog reference is checked.
        return dialog != null;
    }

    /**
     * Dismisses the selector.
     */
    public void dismiss() {

        // Clearing the listener and the reference lets the dialog be collected and makes isShowing
        // return false.
        if (dialog != null) {
            dialog.dismiss();
            dialog.setListener(null);
            dialog = null;
        }
    }

    public interface SelectorListener {
    }

}
