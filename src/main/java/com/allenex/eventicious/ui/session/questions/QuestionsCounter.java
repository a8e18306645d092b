/*
 * Turns a stored count into tab badge text: each event-controller state yields an id, which
 * together with the fixed event id selects a count query in the question DAO, and the latest count
 * becomes a short label.
 */
package com.allenex.eventicious.ui.session.questions;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;

final class QuestionsCounter implements Tab.BadgeSource {

    private final EventContracts.EventController questionsService;

    private final EventDao.QuestionDao questionsDao;

    private final long eventId;

    QuestionsCounter(final EventContracts.EventController questionsService,
                     final EventDao.QuestionDao questionsDao,
                     final long eventId) {
        this.questionsService = questionsService;
        this.questionsDao = questionsDao;
        this.eventId = eventId;
    }

    @Override
    public Observable<CharSequence> observe() {
        // switchMap drops the previous count stream whenever a new state arrives, so the badge
        // follows only the id from the latest state.
        return questionsService.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::questionCount)
                .map(QuestionsCounter::formatCount);
    }

    private ObservableSource<Integer> questionCount(final Long userId) {
        return questionsDao.countAnswersFor(userId, eventId);
    }

    /**
     * Counts above zero become plain digits capped at 99, e.g. 150 gives "99" and 7 gives "7";
     * zero or less yields an empty string.
     */
    private static CharSequence formatCount(final Integer count) {
        return count > 0 ? String.format(Locale.US, "%d", Math.min(count, 99)) : "";
    }
}
