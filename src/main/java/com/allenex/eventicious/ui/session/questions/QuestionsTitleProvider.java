/*
 * Emits the questions tab title: every event-controller state is switched to its settings stream,
 * and each settings value becomes either a custom questions title or the default string resource.
 */
package com.allenex.eventicious.ui.session.questions;

import android.content.Context;
import android.text.TextUtils;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import ooo.shpyu.R;

final class QuestionsTitleProvider implements Tab.TitleSource {

    private final Context context;

    private final EventContracts.EventController settingsService;

    QuestionsTitleProvider(final Context context,
                           final EventContracts.EventController settingsService) {
        this.context = context;
        this.settingsService = settingsService;
    }

    @Override
    public Observable<CharSequence> observe() {
        // switchMap drops the settings stream of the previous state, so only the newest state's
        // settings drive the title.
        return settingsService.observeState()
                .switchMap(EventContracts.EventState::getSettings)
                .map(this::resolveTitle);
    }

    private CharSequence resolveTitle(final EventSettings settings) {
        String title = context.getString(R.string.session_tab_questions);

        final EventSettings.Settings settingsServiceSettings = settings.getSettings();

        // A null settings block, a null questions block or an empty title all fall back to the
        // resource text.
        if (settingsServiceSettings != null && settingsServiceSettings.getQuestions() != null &&
                !TextUtils.isEmpty(settingsServiceSettings.getQuestions().getTitle())) {
            title = settingsServiceSettings.getQuestions().getTitle();
        }

        return title;
    }
}
