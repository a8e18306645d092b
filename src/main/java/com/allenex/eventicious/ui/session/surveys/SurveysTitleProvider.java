/*
 * Produces the surveys tab title as a stream. Each state from the event controller is flattened
 * into its settings stream, and each settings value becomes a title. A non-empty custom surveys
 * title from the event settings is used first; otherwise the built-in surveys string is used.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.text.TextUtils;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import ooo.shpyu.R;

final class SurveysTitleProvider implements Tab.TitleSource {
    private final Context context;
    private final EventContracts.EventController settingsSource;

    SurveysTitleProvider(Context context, EventContracts.EventController settingsSource) {
        this.context = context;
        this.settingsSource = settingsSource;
    }

    @Override
    public Observable<CharSequence> observe() {
        return settingsSource.observeState()
                .flatMap(EventContracts.EventState::getSettings)
                .map(this::resolveTitle);
    }

    private CharSequence resolveTitle(EventSettings eventSettings) {
        EventSettings.Settings settings = eventSettings.getSettings();

        if (settings != null && settings.getSurveys() != null) {
            EventSettings.Settings.Surveys tab = settings.getSurveys();

            if (!TextUtils.isEmpty(tab.getTitle())) {
                return tab.getTitle();
            }
        }

        return context.getString(R.string.session_tab_surveys);
    }
}
