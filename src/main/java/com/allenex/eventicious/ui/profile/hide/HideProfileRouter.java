/*
 * Router whose single action, back navigation, asks AppServices for the current activity and calls
 * its onBackPressed.
 */
package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;

final class HideProfileRouter implements HideProfileContract.Router
{
    private final Context context;

    HideProfileRouter(Context context)
    {
        this.context = context;
    }

    @Override
    public void navigateBack()
    {
        AppServices.get(context).getActivity()
                .onBackPressed();
    }
}
