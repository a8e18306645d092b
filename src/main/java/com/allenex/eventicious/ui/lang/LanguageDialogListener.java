/*
 * Callbacks through which a LanguageDialog reports the confirmed language or a back press.
 */
package com.allenex.eventicious.ui.lang;

import com.allenex.eventicious.services.locale.LanguageInfo;

interface LanguageDialogListener {

    void onLanguageSelected(LanguageDialog dialog, LanguageInfo info);

    void onBackPressed(LanguageDialog dialog);

}
