package com.allenex.eventicious.ui.lang;

import android.app.Activity;
import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.locale.LanguageInfo;
import com.allenex.eventicious.services.locale.LocaleService;

/**
 * Language selection screen helper class.
 */
public final class LanguageSelector implements LanguageDialogListener {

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
     * Shows the languages over the activity.
     */
    public void show(final Activity activity) {
        dialog = new LanguageDialog(activity, new LanguagePresenter(context));
        dialog.setListener(this);
        dialog.show();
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

    /**
     * Saves the confirmed language as the app's choice, then lets the listener bring the screens
     * back in it.
     */
    @Override
    public void onLanguageSelected(final LanguageDialog dialog, final LanguageInfo info) {
        repository.saveLocale(info);
        dismiss();
        listener.onLanguageChanged();
    }

    @Override
    public void onBackPressed(final LanguageDialog dialog) {
        listener.onBackPressed();
    }

    public interface SelectorListener {

        /**
         * A language was chosen and saved.
         */
        void onLanguageChanged();

        /**
         * Back was pressed while the selector shows; the selector stays.
         */
        void onBackPressed();
    }

}
