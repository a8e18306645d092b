/*
 * Router base that holds a Context. goBack asks the activity obtained through AppServices to
 * handle a back press, and opening items is left to subclasses.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;

/** Abstract router implementation. */
public abstract class BaseRouter implements Search.Router {

    protected final Context context;

    public BaseRouter(final Context context) {
        this.context = context;
    }

    @Override
    public void goBack() {
        AppServices.get(context).getActivity().onBackPressed();
    }
}
