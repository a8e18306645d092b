/*
 * Keeps one CountryCode alive while a profile-edit or confirmation screen is in the Flow history,
 * binding it as a service so child screens can look it up, and drops it when those screens are
 * torn down. The same field is written into and read back from a Bundle through the StateSaver
 * methods, so a chosen code survives saved state and is bound again afterwards.
 */
package com.allenex.eventicious.ui.country;

import android.os.Bundle;

import com.allenex.eventicious.ui.common.transition.StateSaver;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;

import flow.Services;
import flow.ServicesFactory;

public final class CountryCodeService extends ServicesFactory implements StateSaver
{
    private static final String TAG = "country-code-service";
    /**
     * CountryKey passes this exact string to Flow.getService, so changing TAG or the suffix breaks
     * that lookup.
     */
    private static final String COUNTRY_CODE_KEY = TAG + ":country-code";

    private CountryCode countryCode;

    @Override
    public void bindServices(Services.Binder context)
    {
        final Object key = context.getKey();
        if (key instanceof EditProfileKey || key instanceof ConfirmationScreen)
        {
            // An existing instance, such as one restored from the Bundle, is kept instead of
            // replaced, so a code chosen earlier stays bound.
            if (countryCode == null)
            {
                countryCode = new CountryCode();
            }
            context.bind(COUNTRY_CODE_KEY, countryCode);
        }
    }

    @Override
    public void tearDownServices(Services traversal)
    {
        final Object key = traversal.getKey();
        if (key instanceof EditProfileKey || key instanceof ConfirmationScreen)
        {
            countryCode = null;
        }
    }

    @Override
    public void saveState(final Bundle bundle)
    {
        bundle.putParcelable(COUNTRY_CODE_KEY, countryCode);
    }

    @Override
    public void restoreState(final Bundle bundle)
    {
        // Bundle.getParcelable yields null when nothing was saved under the key; bindServices then
        // creates a fresh instance.
        countryCode = bundle.getParcelable(COUNTRY_CODE_KEY);
    }
}
