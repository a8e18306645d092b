/*
 * Supplies the session questions screen with data and actions, backed by database DAOs, the event
 * controller and a per-event key-value store. observeCurrentItems is the hub: for each event state
 * it merges session and event settings into QuestionSettings, resolves premoderation and attaches
 * the stored profile. The resulting QuestionInfo is the starting point for the list, send, delete
 * and like paths. A BehaviorRelay holds a boolean toggle that is persisted under an event key,
 * flipped by refresh() and combined with the event's own anonymous allowance when a question is
 * sent. Two more one-shot flags are kept in the same store and read and marked by the presenter's
 * hint logic.
 */
package com.allenex.eventicious.ui.session.questions;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.db.entities.AnswerEntity;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventAuthorization;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.services.event.QuestionsUpdater;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.model.schedule.questions.QuestionData;
import com.allenex.eventicious.ui.model.schedule.data.QuestionInfo;
import com.allenex.eventicious.ui.model.schedule.data.QuestionSettings;
import com.allenex.eventicious.utils.DeviceInfo;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.offset.OffsetItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

final class QuestionsModel implements QuestionsContract.QuestionsInteractor {

    /**
     * Receives the persisted toggle in the constructor, so getValue() in refresh and sendQuestion
     * has a value once construction finishes.
     */
    private final BehaviorRelay<Boolean> anonymousEnabledRelay = BehaviorRelay.create();
    private final EventDao.QuestionDao questionRepo;
    private final EventDao.NotificationDao eventRepo;
    private final EventDao.AttendeeDao attendeeRepo;
    private final EventDao.SessionDao sessionRepo;
    private final Scheduler scheduler;
    private final EventContracts.EventController settingsRepo;
    private final QuestionsUpdater questionDeleter;
    private final AuthComponent.CurrentUserStore userSession;
    private final StateStore settingsStore;
    /**
     * Used for the session lookups and loadMore; observeCurrentItems takes its event id for the
     * profile lookup from the event state instead.
     */
    private final long eventId;
    private final long userId;
    private final String userKey;

    QuestionsModel(Context context, long eventId, long userId) {
        App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // The device's Android ID is kept as userKey and passed into every QuestionInfo built
        // here.
        userKey = DeviceInfo.getAndroidId(context);
        this.eventId = eventId;
        this.userId = userId;
        questionRepo = appComponent.getDatabase().getQuestionDao();
        eventRepo = appComponent.getDatabase().getNotificationDao();
        attendeeRepo = appComponent.getDatabase().getAttendeeDao();
        sessionRepo = appComponent.getDatabase().getSessionDao();
        scheduler = appComponent.getDatabase().getScheduler();
        settingsRepo = appComponent.getEventsStorage().getController();
        questionDeleter = appComponent.getEventsStorage().getUpdater();
        userSession = appComponent.getAuth().getUserStore();
        settingsStore = appComponent.getServices();

        // Defaults to true when nothing is stored for this event, so the toggle starts on for an
        // event seen for the first time.
        anonymousEnabledRelay.accept(settingsStore.getEventBoolean(eventId, "anonymous_enabled", true));
    }

    /**
     * Re-queries questions whenever the current QuestionInfo changes, and switchMap drops the
     * previous query so results for an old event or session stop arriving. distinctUntilChanged
     * then suppresses a list equal to the last one, which depends on the item classes' equals.
     */
    @Override
    public Observable<List<AdapterItem>> observeQuestions() {
        return observeCurrentItems()
                .switchMap(questionInfo -> questionRepo
                        .findQuestionsInEvent(
                                questionInfo.getEventId(),
                                questionInfo.getSessionId())
                        .map(items -> {
                            // A capacity of size plus one leaves room for the leading offset item.
                            final List<AdapterItem> result = new ArrayList<>(items.size() + 1);

                            // Add offset
                            if (!items.isEmpty()) {
                                // The offset is added only when there are questions, so an empty
                                // result stays an empty list and the presenter can detect it by
                                // size zero.
                                result.add(new OffsetItem(R.dimen.space_16));
                            }

                            for (Question2 question : items) {
                                // Each row's fields are passed into a new QuestionData, and the
                                // list items built below hold that object.
                                final Question2 item = new QuestionData(
                                        question.getId(),
                                        question.getEventId(),
                                        question.getSessionId(),
                                        question.isRead(),
                                        question.getServerId(),
                                        question.isAccepted(),
                                        question.getText(),
                                        question.isAnonymous(),
                                        question.getAuthorDeviceId(),
                                        question.getDeviceId(),
                                        question.getAttendeeId(),
                                        question.isSynced(),
                                        question.getTimestamp());

                                // blockingGet runs on the thread delivering the query result, so
                                // each question costs up to three blocking lookups (count, answer,
                                // attendee) and time grows with the number of questions.
                                final int count = questionRepo.countAnswers(
                                            questionInfo.getEventId(),
                                            questionInfo.getSessionId(),
                                            item.getId(),
                                            item.getAuthorDeviceId())
                                        .blockingGet();

                                // Finds this viewer's answer on the question, matched by device id
                                // and by the profile id, or null when there is no profile. The
                                // presenter's onLike later uses this answer to choose between like
                                // and unlike.
                                final Answer answer = questionRepo.findAnswer(
                                        questionInfo.getEventId(),
                                        questionInfo.getSessionId(),
                                        item.getId(),
                                        item.getAuthorDeviceId(),
                                        questionInfo.getDeviceId(),
                                        questionInfo.getProfile() != null ? questionInfo.getProfile().getId() : null)
                                        .blockingGet();


                                // When a question has no attendee id, no lookup is made and the
                                // question is treated as anonymous below.
                                final Attendee attendee = item.getAttendeeId() == null ? null :
                                        attendeeRepo.findAttendeeByUser(
                                                eventId, item.getAttendeeId())
                                                .blockingGet();

                                final String avatarUrl = attendee == null ? null :
                                        attendee.getAvatarUrl();

                                final String attendeeName = AttendeeNames.fullName(attendee);

                                // A question counts as anonymous if it was sent that way or if its
                                // attendee cannot be resolved, for example an attendee id with no
                                // matching row.
                                final boolean isAnonymous = item.isAnonymous()
                                        || attendee == null;

                                // Ownership rule: with an attendee id, it must equal the current
                                // profile id; without one, the question's device id must equal
                                // this device's. Example: attendee 7 with profile 7 is mine; no
                                // attendee and the same device id is mine; attendee 7 with no
                                // profile is not.
                                final boolean isMine = (item.getAttendeeId() != null
                                        && questionInfo.getProfile() != null
                                        && Objects.equals(item.getAttendeeId(), questionInfo.getProfile().getId()))
                                        || (item.getAttendeeId() == null
                                        && Objects.equals(item.getDeviceId(), questionInfo.getDeviceId()));

                                if (isMine) {
                                    // Own questions always pass true in the position where
                                    // incoming items receive the moderator check.
                                    result.add(new QuestionItem.OutgoingQuestionItem(
                                            item,
                                            avatarUrl,
                                            attendeeName,
                                            answer,
                                            count,
                                            true,
                                            isAnonymous));
                                } else {
                                    // True when any moderator id in the settings is among the
                                    // profile's contact ids. It is false without a profile,
                                    // without contact ids, or with an empty moderator list.
                                    boolean isModerator = questionInfo.getProfile() != null
                                            && questionInfo.getProfile().getContactIds() != null
                                            && kotlin.collections.CollectionsKt.any(questionInfo.getSettings().getModerators(), m -> questionInfo.getProfile().getContactIds().contains(m));

                                    result.add(new QuestionItem.IncomingQuestionItem(
                                            item,
                                            avatarUrl,
                                            attendeeName,
                                            answer,
                                            count,
                                            isModerator,
                                            isAnonymous
                                    ));
                                }
                            }

                            return result;
                        }))
                .distinctUntilChanged();
    }

    /**
     * Emits the current toggle at once, because BehaviorRelay replays its latest value, and then
     * each change made by refresh.
     */
    @Override
    public Observable<Boolean> observeSendEnabled() {
        return anonymousEnabledRelay;
    }

    /**
     * True only while the event settings allow anonymous questions and the event has a
     * ProfileHandler component. It is recomputed for each event state, and repeated values are
     * dropped.
     */
    @Override
    public Observable<Boolean> observeAnonymousEnabled() {
        return settingsRepo.observeState()
                .switchMap(this::observeAnonymousSetting)
                .distinctUntilChanged();
    }

    /**
     * Flips the toggle, pushes it to observeSendEnabled subscribers, then persists it so a new
     * model for the same event starts from the flipped value. Example: stored true, so it emits
     * false and writes false.
     */
    @Override
    public void refresh() {
        final boolean nextValue = !anonymousEnabledRelay.getValue();

        anonymousEnabledRelay.accept(nextValue);

        settingsStore.putEventBoolean(eventId, "anonymous_enabled", nextValue);
    }

    /**
     * Takes the first event state's settings and returns the theme color, or the fallback when the
     * theme is null. An empty settings stream also yields the fallback through
     * first(defaultColor).
     */
    @Override
    public Single<Integer> observeLikesCount() {
        // Fallback color when the event settings define none
        final int defaultColor = -9479941;

        return settingsRepo.observe()
                .flatMapObservable(EventContracts.EventState::getSettings)
                .map(es -> es.getTheme() != null ? es.getTheme().getColor() : defaultColor)
                .first(defaultColor);
    }

    /**
     * Applies the authorization check to the current event state and user store; the presenter's
     * onLike shows an error instead of liking when this is true.
     */
    @Override
    public Single<Boolean> observeAnonymous() {
        return settingsRepo.observe()
                .to(EventAuthorization.Checks.observeAuthorization(userSession));
    }

    /**
     * Combines the first values of the anonymous allowance, the toggle and the authorization
     * check: true when the check is true and anonymous sending is not fully on. Example: allowance
     * and toggle both true give false whatever the check says; allowance false with the check true
     * gives true. The presenter sends only on false.
     */
    @Override
    public Single<Boolean> observeRefreshing() {
        return Single.zip(
                observeAnonymousEnabled().first(false),
                observeSendEnabled().first(false),
                settingsRepo.observe()
                        .to(EventAuthorization.Checks.observeAuthorization(userSession)),
                (b1, b2, b3) -> !(b1 && b2) && b3
        );
    }

    /**
     * True only while neither tooltip key has been marked as shown. The values are read lazily,
     * each time the Single is subscribed.
     */
    @Override
    public Single<Boolean> observeLoading() {
        return Single.fromCallable(() -> !settingsStore.getEventBoolean(eventId, "anonymous_tooltip_enabled_shown", false)
                && !settingsStore.getEventBoolean(eventId, "anonymous_tooltip_disabled_shown", false));
    }

    /**
     * Marks the enabled tooltip key, so observeLoading returns false from then on for this event.
     */
    @Override
    public void clear() {
        settingsStore.putEventBoolean(eventId, "anonymous_tooltip_enabled_shown", true);
    }

    /**
     * Stays true until reset() marks the disabled tooltip key.
     */
    @Override
    public Single<Boolean> observeSending() {
        return Single.fromCallable(() -> !settingsStore.getEventBoolean(eventId, "anonymous_tooltip_disabled_shown", false));
    }

    /**
     * Marking the disabled key also makes observeLoading false, so both hints stop once this runs.
     */
    @Override
    public void reset() {
        settingsStore.putEventBoolean(eventId, "anonymous_tooltip_disabled_shown", true);
    }

    /**
     * Sends anonymously only when the event allowance and the toggle are both true, and otherwise
     * not, including when no state arrives. It then takes the first QuestionInfo, builds the
     * entity, saves it on the database scheduler and requests a sync for its event. The timestamp
     * is one millisecond after the question found for this event and session, or the current time
     * when none is found. Example: found at 1000 ms gives 1001 ms.
     */
    @Override
    public Single<Question2> sendQuestion(String text) {
        return settingsRepo.observe()
                .flatMapObservable(this::observeAnonymousSetting)
                .map(b -> b && anonymousEnabledRelay.getValue())
                .first(false)
                .flatMap(anonymousSelected -> observeCurrentItems()
                        .firstElement()
                        .flatMapSingle(questionInfo -> questionRepo
                                .findQuestionById(
                                        questionInfo.getEventId(),
                                        questionInfo.getSessionId())
                                .map(q -> new Date(q.getTimestamp().getTime() + 1))
                                .toSingle(new Date())
                                .map(timestamp -> {
                                    final QuestionEntity question = new QuestionEntity();

                                    question.setEventId(questionInfo.getEventId());
                                    question.setSessionId(questionInfo.getSessionId());
                                    question.setDeviceId(questionInfo.getDeviceId());
                                    // The question is accepted at once only when premoderation is
                                    // off; the presenter shows a premoderation message for
                                    // questions that are not accepted.
                                    question.setAccepted(!questionInfo.getSettings().isHasPremoderation());
                                    question.setRead(false);
                                    question.setAnonymous(anonymousSelected);
                                    question.setText(text);
                                    question.setTimestamp(timestamp);
                                    question.setSynced(true);

                                    // Without a profile the attendee id stays unset, so
                                    // observeQuestions falls back to matching the device id to
                                    // decide ownership.
                                    if (questionInfo.getProfile() != null) {
                                        question.setAttendeeId(questionInfo.getProfile().getId());
                                    }

                                    return question;
                                })
                                .flatMap(question -> questionRepo
                                        .saveMessage(question)
                                        .subscribeOn(scheduler))
                                .doOnSuccess(question -> questionDeleter.requestSync(question.getEventId()))
                                .map(Functions.identity())));
    }

    /**
     * Deletes by local id and uses the first QuestionInfo only for the sync's event id.
     * onErrorComplete swallows any error, including a failed delete, so callers see completion
     * either way. If the info stream completes without an item, nothing is deleted.
     */
    @Override
    public Completable deleteQuestion(long id) {
        return observeCurrentItems()
                .firstElement()
                .flatMapCompletable(i -> questionRepo.deleteQuestions(id)
                        .subscribeOn(scheduler)
                        .doOnComplete(() -> questionDeleter.requestSync(i.getEventId())))
                .onErrorComplete();
    }

    /**
     * Builds an answer row from this device's id, the question's id and author device id, plus the
     * profile id when present, and saves it with saveLike. Errors are swallowed, so the
     * Completable always completes.
     */
    @Override
    public Completable likeQuestion(Question2 question) {
        return observeCurrentItems()
                .firstElement()
                .map(info -> {
                    final AnswerEntity result = new AnswerEntity();

                    result.setEventId(info.getEventId());
                    result.setSessionId(info.getSessionId());
                    result.setDeviceId(info.getDeviceId());
                    result.setQuestionId(question.getId());
                    result.setAuthorDeviceId(question.getAuthorDeviceId());

                    if (info.getProfile() != null) {
                        result.setUserId(info.getProfile().getId());
                    }

                    return result;
                })
                .flatMapSingle(questionRepo::saveLike)
                .ignoreElement()
                .onErrorComplete();
    }

    /**
     * Clears by the answer's id; errors pass through here, and the presenter's like queue adds
     * onErrorComplete around this call.
     */
    @Override
    public Completable unlikeQuestion(Answer answer) {
        return questionRepo.clearAnswers(answer.getId());
    }

    /**
     * Deletes answers for the first event state's id and the constructor's userId, on the database
     * scheduler. The presenter calls this from stop(), and from updateItems while unread questions
     * are shown.
     */
    @Override
    public Completable loadMore() {
        return settingsRepo.observe()
                .map(EventContracts.EventState::getId)
                .flatMapCompletable(id -> questionRepo.deleteAnswersFor(id, userId)
                        .subscribeOn(scheduler));
    }

    /**
     * Builds one QuestionInfo stream per event state. First, combineLatest of the session and the
     * event settings gives the base settings. Next, the session fetched by key can switch
     * premoderation on. Finally, the stored profile is attached, or null when none is found.
     * switchMap discards the work for the previous state.
     */
    private Observable<QuestionInfo> observeCurrentItems() {
        return settingsRepo.observeState()
                .switchMap(state -> {
                    // This local shadows the field: the session lookups use the field
                    // this.eventId, while the profile lookup and QuestionInfo use the state's id.
                    final long eventId = state.getId();

                    // If findSessionByKey yields nothing, toSingle keeps the combined settings.
                    // The step can only turn premoderation on, never off: event off with the
                    // session's PREMODERATION flag set gives on.
                    return Observable
                            .combineLatest(
                                    sessionRepo.findSession(this.eventId, this.userId),
                                    state.getSettings(),
                                    QuestionsModel::toQuestionSettings
                            )
                            .flatMapSingle(settings -> sessionRepo
                                    .findSessionByKey(this.eventId, this.userId)
                                    .map(QuestionsModel::isPremoderated)
                                    .map(premoderated -> QuestionsModel.isPremoderationRequired(settings, premoderated))
                                    .map(premoderated -> QuestionsModel.withPremoderation(settings, premoderated))
                                    .toSingle(settings))
                            .flatMapSingle(questionSettings -> eventRepo
                                    .watchById(eventId)
                                    .map(profile -> new QuestionInfo(
                                            state.getId(),
                                            userId,
                                            userKey,
                                            questionSettings,
                                            profile))
                                    .switchIfEmpty(Single.just(new QuestionInfo(
                                            state.getId(),
                                            userId,
                                            userKey,
                                            questionSettings,
                                            null
                                    ))));
                });
    }

    /**
     * False when the session has no advanced settings; otherwise true only if they contain
     * PREMODERATION.
     */
    private static Boolean isPremoderated(Session session) {
        return session.getAdvancedSettings() != null
                && session.getAdvancedSettings().contains(Session.AdvancedSetting.PREMODERATION);
    }

    /**
     * Either flag being true is enough: session true with event false gives true.
     */
    private static Boolean isPremoderationRequired(QuestionSettings settings, Boolean premoderated) {
        return premoderated || settings.isHasPremoderation();
    }

    /**
     * Keeps the moderator list and replaces only the premoderation flag.
     */
    private static QuestionSettings withPremoderation(QuestionSettings settings, Boolean premoderated) {
        return new QuestionSettings(premoderated, settings.getModerators());
    }

    /**
     * Without a questions section in the event settings, the result is no premoderation and no
     * moderators, whatever the session says. Otherwise moderators come from the event.
     * Premoderation comes from the session's advanced settings when the set exists, where an empty
     * set gives false, and from the event when it does not.
     */
    private static QuestionSettings toQuestionSettings(Session session, EventSettings settings) {
        final EnumSet<Session.AdvancedSetting> sessionSettings = session.getAdvancedSettings();
        final EventSettings.Settings s = settings.getSettings();

        if (s == null || s.getQuestions() == null) {
            return new QuestionSettings(false, Collections.emptyList());
        } else {
            final EventSettings.Settings.Questions questions = s.getQuestions();

            if (sessionSettings != null) {
                return new QuestionSettings(sessionSettings.contains(Session.AdvancedSetting.PREMODERATION), questions.getModerators());
            } else {
                return new QuestionSettings(questions.isPremoderated(), questions.getModerators());
            }
        }
    }

    /**
     * combineLatest waits until both streams have emitted once, then re-evaluates on every change
     * to the settings or the components.
     */
    private Observable<Boolean> observeAnonymousSetting(EventContracts.EventState state) {
        return Observable
                .combineLatest(
                        state
                                .getSettings()
                                .map(QuestionsModel::isAnonymousSettingEnabled),
                        state.getComponents().map(QuestionsModel::hasNotificationItems),
                        QuestionsModel::bothTrue);
    }

    /**
     * False when the settings or their questions section are absent; otherwise the event's
     * anonymous allowance.
     */
    private static Boolean isAnonymousSettingEnabled(EventSettings settings){
        return settings.getSettings() != null
                        && settings.getSettings().getQuestions() != null
                        ? settings.getSettings().getQuestions().isAnonymousAllowed()
                        : false;
    }

    /**
     * Returns true at the first ProfileHandler found; an empty component list gives false.
     */
    private static Boolean hasNotificationItems(List<BaseComponentHandler> components){
        boolean hasProfile = false;
        for (BaseComponentHandler component : components) {
            if (component instanceof ProfileHandler){
                hasProfile = true;
                break;
            }
        }
        return hasProfile;
    }

    private static Boolean bothTrue(Boolean b1, Boolean b2) {
        return b2 && b1;
    }
}
