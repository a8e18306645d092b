/*
 * Opens a survey by setting the Flow history to a web screen that shows the link, titled with the
 * survey name, in the content environment.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;

import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Flow;

final class SurveyWebRouter implements SurveyContract.SurveyRouter {
    private final Context context;

    SurveyWebRouter(Context context) {
        this.context = context;
    }

    @Override
    public void open(String name, String url) {
        // createLink takes the url first and the name second, the reverse of this method's
        // parameters.
        Flow.get(context).set(new WebScreen(WebResources.createLink(url, name), WebEnvironment.CONTENT));
    }
}
