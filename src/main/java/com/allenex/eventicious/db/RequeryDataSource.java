/*
 * Implements the question-and-answer data access interface over a requery reactive entity store,
 * turning each query or write into an RxJava type. Most reads run once per subscription through
 * Single.fromCallable or a one-shot result, while the event question list reruns whenever the
 * change tracker reports a relevant table. Writes take Question or Answer objects, cast them to
 * their entity classes and pass them to the store's update, upsert, insert or delete calls.
 * Several removals are soft: they set a DELETED flag that the other queries filter on, while the
 * key-based deletes swallow errors so they complete either way.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.db.entities.QuestionLikeEntity;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.AnswerEntity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.requery.query.Result;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no state besides the two collaborators passed to the constructor.
 */
final class RequeryDataSource implements EventDao.QuestionDao {
    /**
     * Reactive requery store used for every select, count, update, upsert, insert and delete
     * below.
     */
    private final io.requery.reactivex.ReactiveEntityStore<Object> store;

    /**
     * Emits sets of entity classes whose tables changed; only findQuestionsInEvent listens to it.
     */
    private final TableChangeSource changeTracker;

    RequeryDataSource(final io.requery.reactivex.ReactiveEntityStore<Object> store, final TableChangeSource changeTracker) {
        this.store = store;
        this.changeTracker = changeTracker;
    }

    /**
     * Observable.just(0) supplies the first trigger, and switchMap drops the previous query stream
     * each time a new trigger arrives, so only the latest one feeds downstream. The trigger value
     * is passed along but the query ignores it.
     */
    @Override
    public Observable<List<Question>> findQuestionsInEvent(final long id, final long eventKey) {
        // Queries once up front and again whenever attendee or answer tables change
        return Observable.merge(Observable.just(0), changeTracker.observeTables().filter((Predicate<Set<Class>>) set -> affectsEvents(set)))
                .switchMap(o -> queryEventsInRange(id, eventKey, o));
    }

    /**
     * A set naming any other classes alone, or an empty set, returns false and causes no new
     * query.
     */
    private static boolean affectsEvents(final Set set) {
        return set.contains(Attendee.class) || set.contains(Answer.class);
    }

    /**
     * Selects accepted, non-deleted questions whose EVENT_ID is id and SESSION_ID is eventKey,
     * ordered by position ascending and, within a position, newest timestamp first. The Result
     * becomes a list and is unchecked-cast to the Question list type.
     */
    private ObservableSource queryEventsInRange(final long id, final long eventKey, final Object o) {
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.EVENT_ID.eq(id)).and(QuestionEntity.SESSION_ID.eq(eventKey))
                .and(QuestionEntity.DELETED.eq(false))
                .and(QuestionEntity.ACCEPTED.eq(true))
                .orderBy(QuestionEntity.POSITION.asc(), QuestionEntity.TIMESTAMP.desc())
                .get()
                .observableResult()
                .map(result -> ((Result) result).toList())
                .map(CollectionEqualityKt::uncheckedCastList);
    }

    @Override
    public Maybe<Question> findQuestionById(final long id, final long eventKey) {
        // Uses the same filter as the event list but orders only by newest timestamp and takes one
        // row, so it yields the latest accepted question in that event and session or completes
        // empty.
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.EVENT_ID.eq(id)).and(QuestionEntity.SESSION_ID.eq(eventKey))
                .and(QuestionEntity.DELETED.eq(false))
                .and(QuestionEntity.ACCEPTED.eq(true))
                .orderBy(QuestionEntity.TIMESTAMP.desc())
                .limit(1)
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Completable deleteAnswersFor(final long id, final long eventKey) {
        // Deletes no rows: it sets READ on every accepted, non-deleted question in the event and
        // session, which removes them from the unread count in countAnswersFor; the affected-row
        // count from single() is discarded.
        return store.update(QuestionEntity.class)
                .set(QuestionEntity.READ, true)
                .where(QuestionEntity.EVENT_ID.eq(id)).and(QuestionEntity.SESSION_ID.eq(eventKey))
                .and(QuestionEntity.DELETED.eq(false))
                .and(QuestionEntity.ACCEPTED.eq(true))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public Maybe<Question> findQuestion(final String questionKey) {
        // Matches on server id with no DELETED or ACCEPTED filter, so soft-deleted questions are
        // found too.
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.SERVER_ID.eq(questionKey))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Single<List<Question>> watchQuestions(final long id) {
        // fromCallable runs the query on each subscription and emits one list; unlike
        // findQuestionsInEvent, it does not rerun on table changes.
        return Single.fromCallable(() -> queryEvents(id))
                .map((Function<List, List<Question>>) l -> Transactions.castList(l));
    }

    /**
     * Non-deleted questions in the event that have no server id, across all sessions.
     */
    private List queryEvents(final long id) {
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.EVENT_ID.eq(id))
                .and(QuestionEntity.SERVER_ID.isNull())
                .and(QuestionEntity.DELETED.eq(false))
                .get().toList();
    }

    @Override
    public Single<List<Question>> watchQuestionsByEvent(final long id) {
        return Single.fromCallable(() -> queryArchivedEvents(id))
                .map((Function<List, List<Question>>) l -> Transactions.castList(l));
    }

    /**
     * Only soft-deleted questions of the event, across all sessions.
     */
    private List queryArchivedEvents(final long id) {
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.EVENT_ID.eq(id))
                .and(QuestionEntity.DELETED.eq(true))
                .get().toList();
    }

    /**
     * Runs in two phases. First the question is updated; only after that completes, every answer
     * whose QUESTION_ID is this question's id and whose author device id is null gets its question
     * text set to content. onErrorComplete covers only the second phase, so a failed question
     * update still errors, while a failed answer update completes silently and may leave some
     * answers unchanged.
     */
    @Override
    public io.reactivex.Completable updateQuestionDate(final Question data, final String content,
                                                       final Date date) {
        // If data is not a QuestionEntity, the cast signals ClassCastException through onError.
        // The fields are set in doOnSuccess before store.update, so the written row carries the
        // new values.
        return Single.just(data).cast(QuestionEntity.class)
                .doOnSuccess(question -> setQuestionFields(content, date, question))
                .flatMap((Function<QuestionEntity, SingleSource<QuestionEntity>>) store::update)
                .ignoreElement()
                .andThen(
                        store.select(AnswerEntity.class, new io.requery.meta.QueryAttribute[0])
                                .where(AnswerEntity.QUESTION_ID.eq(data.getId()))
                                .and(AnswerEntity.AUTHOR_DEVICE_ID.isNull())
                                .get()
                                .observable()
                                .toList()
                                .flatMapObservable((Function<List<AnswerEntity>, ObservableSource<AnswerEntity>>) Observable::fromIterable)
                                .flatMapCompletable(ans -> saveQuestionText(content, ans))
                                .onErrorComplete()
                );
    }

    /**
     * Changes the caller's own object, so the new server id, timestamp and flags stay on it even
     * if the store update later fails. The content string becomes the server id.
     */
    private static void setQuestionFields(final String content, final Date date, final QuestionEntity question) {
        question.setServerId(content);
        question.setTimestamp(date);
        question.setEdited(true);

        question.setDirty(true);
    }

    /**
     * The text is set on the entity before the update is built, so the store writes the new value.
     */
    private CompletableSource saveQuestionText(final String content, final AnswerEntity ans) {
        ans.setQuestionText(content);

        return store.update(ans).ignoreElement();
    }

    /**
     * Deletes the question entity first, then, if note is non-null, deletes every question whose
     * server id equals note; a null note ends after the first delete. Single.just(true) only
     * bridges the Completable into flatMapCompletable, and its value is unused.
     */
    @Override
    public Completable updateQuestionText(final Question data, final String note) {
        return deleteQuestion(data)
                .andThen(Single.just(true))
                .flatMapCompletable(v -> saveNoteIfSet(note, v));
    }

    private CompletableSource saveNoteIfSet(final String note, final Boolean v) {
        return note != null ? deleteQuestion(note) : Completable.complete();
    }

    @Override
    public io.reactivex.Completable deleteQuestion(final Question data) {
        // A non-QuestionEntity argument errors with ClassCastException instead of reaching the
        // store.
        return Single.just(data).cast(QuestionEntity.class)
                .flatMapCompletable((Function<QuestionEntity, CompletableSource>) store::delete);
    }

    @Override
    public Single<Question> watchQuestion(final Question data) {
        return Single.just(data).cast(QuestionEntity.class)
                .flatMap((Function<QuestionEntity, SingleSource<? extends Question>>) store::upsert);
    }

    @Override
    public io.reactivex.Completable deleteQuestion(final String key) {
        // Removes rows by server id outright rather than flagging them. The affected-row count is
        // dropped and any error becomes completion, so a missing key and a failed delete both
        // complete normally.
        final io.reactivex.Completable result = store.delete(QuestionEntity.class)
                .where(QuestionEntity.SERVER_ID.eq(key))
                .get()
                .single()
                .ignoreElement()
                .onErrorComplete();
        return result;
    }

    @Override
    public io.reactivex.Completable deleteQuestions(final long eventKey) {
        // Soft delete: flags the question whose primary ID equals eventKey as DELETED. This hides
        // it from the accepted-question queries and puts it in watchQuestionsByEvent's results.
        // Errors are not swallowed here.
        final io.reactivex.Completable result = store.update(QuestionEntity.class)
                .set(QuestionEntity.DELETED, true)
                .where(QuestionEntity.ID.eq(eventKey))
                .get()
                .single()
                .ignoreElement();
        return result;
    }

    @Override
    public Observable<Integer> countAnswersFor(final long id, final long eventKey) {
        // Counts unread, accepted, non-deleted questions in the event and session. Each Result
        // emitted by observableResult is turned into a list and its size is taken, so three
        // matching rows emit 3.
        return store.select(QuestionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(QuestionEntity.EVENT_ID.eq(id)).and(QuestionEntity.SESSION_ID.eq(eventKey))
                .and(QuestionEntity.READ.eq(false))
                .and(QuestionEntity.DELETED.eq(false))
                .and(QuestionEntity.ACCEPTED.eq(true))
                .get()
                .observableResult()
                .map(d -> countResults(d));
    }

    /**
     * Loads the full list only to count it; the entities themselves are discarded.
     */
    private static Integer countResults(final io.requery.reactivex.ReactiveResult d) {
        return d.toList().size();
    }

    @Override
    public Maybe<Answer> findAnswerByKey(final String key) {
        // Matches on KEY alone with no DELETED filter.
        return store.select(AnswerEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(AnswerEntity.KEY.eq(key))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Single<List<Answer>> watchAnswersByEvent(final long id) {
        return Single.fromCallable(() -> queryAnswers(id))
                .map((Function<List, List<Answer>>) l -> Transactions.castList(l));
    }

    /**
     * Non-deleted answers in the event that have no KEY but do have an author device id.
     */
    private List queryAnswers(final long id) {
        return store.select(AnswerEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(AnswerEntity.EVENT_ID.eq(id))
                .and(AnswerEntity.KEY.isNull())
                .and(AnswerEntity.AUTHOR_DEVICE_ID.notNull())
                .and(AnswerEntity.DELETED.eq(false))
                .get().toList();
    }

    @Override
    public Single<List<Answer>> listAnswers(final long id) {
        return Single.fromCallable(() -> queryArchivedAnswers(id))
                .map((Function<List, List<Answer>>) l -> Transactions.castList(l));
    }

    /**
     * Soft-deleted answers of the event, across all sessions.
     */
    private List queryArchivedAnswers(final long id) {
        return store.select(AnswerEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(AnswerEntity.EVENT_ID.eq(id))
                .and(AnswerEntity.DELETED.eq(true))
                .get().toList();
    }

    @Override
    public io.reactivex.Completable updateAnswer(final Answer data, final String text) {
        // The text is stored in KEY. Afterwards the answer no longer passes the KEY-is-null filter
        // in queryAnswers and can be found by findAnswerByKey.
        return Single.just(data).cast(AnswerEntity.class)
                .doOnSuccess(ans -> setText(text, ans))
                .flatMap((Function<AnswerEntity, SingleSource<AnswerEntity>>) store::update)
                .ignoreElement();
    }

    private static void setText(final String text, final AnswerEntity ans) {
        ans.setKey(text);
    }

    @Override
    public io.reactivex.Completable updateAnswerText(final Answer data, final String note) {
        // Mirrors updateQuestionText for answers: deletes data, then, for a non-null note, deletes
        // every answer whose KEY equals note, with errors from that second delete swallowed.
        return deleteAnswer(data)
                .andThen(Single.just(true))
                .flatMapCompletable(v -> saveContactNoteIfSet(note, v));
    }

    private CompletableSource saveContactNoteIfSet(final String note, final Boolean v) {
        return note != null ? deleteQuestionByKey(note) : Completable.complete();
    }

    @Override
    public Single<Answer> watchAnswer(final Answer data) {
        return Single.just(data)
                .cast(AnswerEntity.class)
                .flatMap((Function<AnswerEntity, SingleSource<? extends Answer>>) store::upsert);
    }

    @Override
    public io.reactivex.Completable deleteAnswer(final Answer data) {
        return Single.just(data).cast(AnswerEntity.class)
                .flatMapCompletable((Function<AnswerEntity, CompletableSource>) store::delete);
    }

    @Override
    public io.reactivex.Completable deleteQuestionByKey(final String key) {
        // Hard-deletes answer rows whose KEY equals key; a missing row and an error both complete
        // normally.
        final io.reactivex.Completable result = store.delete(AnswerEntity.class)
                .where(AnswerEntity.KEY.eq(key))
                .get()
                .single()
                .ignoreElement()
                .onErrorComplete();
        return result;
    }

    @Override
    public Single<Integer> countAnswers(final long id, final long eventKey, final long authorId,
                                        final String link) {
        // Counts non-deleted answers in the event and session that either have QUESTION_ID equal
        // to authorId or carry link as their author device id. Because of the notNull check, rows
        // without a device id can match only through the QUESTION_ID branch.
        return store.count(AnswerEntity.class)
                .where(AnswerEntity.EVENT_ID.eq(id))
                .and(AnswerEntity.SESSION_ID.eq(eventKey))
                .and(AnswerEntity.DELETED.eq(false))
                .and(AnswerEntity.QUESTION_ID.eq(authorId).or(AnswerEntity.AUTHOR_DEVICE_ID.notNull().and(AnswerEntity.AUTHOR_DEVICE_ID.eq(link))))
                .get()
                .single();
    }

    @Override
    public Maybe<Answer> findAnswer(final long id, final long eventKey, final long authorId,
                                    final String link, final String name,
                                    final Long remoteId) {
        // Filters in SQL with the same conditions as countAnswers, then picks one row in memory.
        // The query runs on each subscription, and an empty list yields an empty Maybe.
        return Single.fromCallable(() -> queryMatchingContacts(id, eventKey, authorId, link))
                .flatMapMaybe(contacts -> pickMatchingContact(remoteId, name, contacts));
    }

    private List queryMatchingContacts(final long id, final long eventKey, final long authorId,
                                       final String link) {
        return store.select(AnswerEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(AnswerEntity.EVENT_ID.eq(id))
                .and(AnswerEntity.SESSION_ID.eq(eventKey))
                .and(AnswerEntity.DELETED.eq(false))
                .and(AnswerEntity.QUESTION_ID.eq(authorId).or(AnswerEntity.AUTHOR_DEVICE_ID.notNull().and(AnswerEntity.AUTHOR_DEVICE_ID.eq(link))))
                .get()
                .toList();
    }

    // Matches by remote id, or by name for entries that have no remote id yet
    private static MaybeSource pickMatchingContact(final Long remoteId, final String name,
                                                   final List contacts) {
        // The first matching entry in list order wins. Example: with remoteId 7 and name "n1", an
        // entry with remote id 7 matches by id, and an entry with no remote id and name "n1"
        // matches by name. An entry with remote id 9 and name "n1" does not match, because entries
        // that have a remote id are never compared by name.
        for (Answer contact : (List<Answer>) contacts) {
            final boolean byRemoteId = contact.getRemoteId() != null &&
                    Objects.equals(contact.getRemoteId(), remoteId);
            final boolean byName = contact.getRemoteId() == null &&
                    Objects.equals(contact.getName(), name);

            if (byRemoteId || byName) {
                return Maybe.just(contact);
            }
        }

        return Maybe.empty();
    }

    @Override
    public io.reactivex.Completable clearAnswers(final long id) {
        // Soft delete of the answer whose primary ID is id. It then shows up in listAnswers and
        // drops out of the count and match queries.
        final io.reactivex.Completable result = store.update(AnswerEntity.class)
                .set(AnswerEntity.DELETED, true)
                .where(AnswerEntity.ID.eq(id))
                .get()
                .single()
                .ignoreElement();
        return result;
    }

    /**
     * A like given on this device: pending for upload until the sync stores its server key.
     */
    @Override
    public Single<Answer> saveLike(final QuestionLikeEntity like) {
        // The like must also be an AnswerEntity at runtime. The cast runs at call time, before any
        // Single exists, so a mismatch throws ClassCastException directly to the caller.
        // identity() only adapts the emitted type to Answer.
        return store.insert((AnswerEntity) like).map(Functions.identity());
    }
}
