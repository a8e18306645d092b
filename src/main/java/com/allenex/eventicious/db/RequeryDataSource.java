package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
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
import io.requery.query.ae;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class RequeryDataSource implements DataSource.Questions {
    private final io.requery.c.b_2<Object> store;

    private final TableChangeSource changeTracker;

    RequeryDataSource(final io.requery.c.b_2<Object> store, final TableChangeSource changeTracker) {
        this.store = store;
        this.changeTracker = changeTracker;
    }

    @Override
    public Observable<List<Question>> findQuestionsInEvent(final long id, final long eventKey) {
        // Queries once up front and again whenever attendee or answer tables change
        return Observable.b(Observable.b(0), changeTracker.changes().a((Predicate<Set<Class>>) set -> affectsEvents(set)))
                .k(o -> queryEventsInRange(id, eventKey, o));
    }

    /**
     * A change set that holds only Question does not trigger a re-query. Only Attendee or Answer
     * changes do.
     */
    private static boolean affectsEvents(final Set set) {
        return set.contains(Attendee.class) || set.contains(Answer.class);
    }

    /**
     * The trigger value o is ignored. Every emission runs the same query for visible, non-deleted
     * questions in the given event and session, sorted by POSITION and then DATE.
     */
    private ObservableSource queryEventsInRange(final long id, final long eventKey, final Object o) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.EVENT_ID.b(id)).a(QuestionEntity.SESSION_ID.b(eventKey))
                .a(QuestionEntity.DELETED.b(false))
                .a(QuestionEntity.VISIBLE.b(true))
                .a(QuestionEntity.POSITION.P(), QuestionEntity.DATE.Q())
                .get()
                .h()
                .h(ae::a)
                .h(CollectionEqualityKt::uncheckedCastList);
    }

    /**
     * The id is matched against EVENT_ID, not the question's own ID. The result is the first
     * matching row under the DATE ordering, or empty if none match.
     */
    @Override
    public Maybe<Question> findQuestionById(final long id, final long eventKey) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.EVENT_ID.b(id)).a(QuestionEntity.SESSION_ID.b(eventKey))
                .a(QuestionEntity.DELETED.b(false))
                .a(QuestionEntity.VISIBLE.b(true))
                .a(QuestionEntity.DATE.Q())
                .a(1)
                .get()
                .f()
                .e(Functions.a());
    }

    /**
     * No rows are removed here. Matching visible, non-deleted questions only get READ set to true.
     */
    @Override
    public io.reactivex.Completable deleteAnswersFor(final long id, final long eventKey) {
        return store.a(QuestionEntity.class)
                .a(QuestionEntity.READ, true)
                .a_(QuestionEntity.EVENT_ID.b(id)).a(QuestionEntity.SESSION_ID.b(eventKey))
                .a(QuestionEntity.DELETED.b(false))
                .a(QuestionEntity.VISIBLE.b(true))
                .get()
                .a()
                .c();
    }

    @Override
    public Maybe<Question> findQuestion(final String questionKey) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.KEY.b(questionKey))
                .get()
                .f()
                .e(Functions.a());
    }

    @Override
    public Single<List<Question>> watchQuestions(final long id) {
        // The query runs inside the lambda, not when this method is called.
        return Single.b(() -> queryEvents(id))
                .e((Function<List, List<Question>>) l -> Transactions.castList(l));
    }

    private List queryEvents(final long id) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.EVENT_ID.b(id))
                .a(QuestionEntity.KEY.N())
                .a(QuestionEntity.DELETED.b(false))
                .get().a();
    }

    @Override
    public Single<List<Question>> watchQuestionsByEvent(final long id) {
        return Single.b(() -> queryArchivedEvents(id))
                .e((Function<List, List<Question>>) l -> Transactions.castList(l));
    }

    /**
     * Only soft-deleted rows (DELETED true) are returned here.
     */
    private List queryArchivedEvents(final long id) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.EVENT_ID.b(id))
                .a(QuestionEntity.DELETED.b(true))
                .get().a();
    }

    @Override
    public io.reactivex.Completable updateQuestionDate(final Question data, final String content,
                                                       final Date date) {
        // The cast requires data to be a QuestionEntity. Any other Question implementation fails
        // the stream.
        return Single.a(data).a(QuestionEntity.class)
                .c(question -> setQuestionFields(content, date, question))
                .a((Function<QuestionEntity, SingleSource<QuestionEntity>>) store::b)
                .c()
                .b(
                        store.a(AnswerEntity.class, new io.requery.meta.l[0])
                                .a_(AnswerEntity.QUESTION_ID.b(data.getId()))
                                .a(AnswerEntity.VALUE.N())
                                .get()
                                .g()
                                .p()
                                .c((Function<List<AnswerEntity>, ObservableSource<AnswerEntity>>) Observable::a)
                                .d(ans -> saveQuestionText(content, ans))
                                .c()
                );
    }

    private static void setQuestionFields(final String content, final Date date, final QuestionEntity question) {
        question.setText(content);
        question.setDate(date);
        question.setEdited(true);

        question.setDirty(true);
    }

    private CompletableSource saveQuestionText(final String content, final AnswerEntity ans) {
        ans.setQuestionText(content);

        return store.b(ans).c();
    }

    @Override
    public Completable updateQuestionText(final Question data, final String note) {
        // Deletes the entity first. If note is non-null, it then also deletes rows whose KEY
        // equals note. A null note stops after the first delete.
        return deleteQuestion(data)
                .a(Single.a(true))
                .d(v -> saveNoteIfSet(note, v));
    }

    private CompletableSource saveNoteIfSet(final String note, final Boolean v) {
        return note != null ? deleteQuestion(note) : Completable.a();
    }

    @Override
    public io.reactivex.Completable deleteQuestion(final Question data) {
        // Removes the row outright, unlike deleteQuestions, which only flags it as DELETED.
        return Single.a(data).a(QuestionEntity.class)
                .d((Function<QuestionEntity, CompletableSource>) store::d);
    }

    @Override
    public Single<Question> watchQuestion(final Question data) {
        return Single.a(data).a(QuestionEntity.class)
                .a((Function<QuestionEntity, SingleSource<? extends Question>>) store::c);
    }

    @Override
    public io.reactivex.Completable deleteQuestion(final String key) {
        final io.reactivex.Completable result = store.b(QuestionEntity.class)
                .a_(QuestionEntity.KEY.b(key))
                .get()
                .a()
                .c()
                .c();
        return result;
    }

    @Override
    public io.reactivex.Completable deleteQuestions(final long eventKey) {
        // This is a soft delete matched on ID, not EVENT_ID, even though the parameter is named
        // eventKey.
        final io.reactivex.Completable result = store.a(QuestionEntity.class)
                .a(QuestionEntity.DELETED, true)
                .a_(QuestionEntity.ID.b(eventKey))
                .get()
                .a()
                .c();
        return result;
    }

    @Override
    public Observable<Integer> countAnswersFor(final long id, final long eventKey) {
        return store.a(QuestionEntity.class, new io.requery.meta.l[0])
                .a_(QuestionEntity.EVENT_ID.b(id)).a(QuestionEntity.SESSION_ID.b(eventKey))
                .a(QuestionEntity.READ.b(false))
                .a(QuestionEntity.DELETED.b(false))
                .a(QuestionEntity.VISIBLE.b(true))
                .get()
                .h()
                .h(d -> countResults(d));
    }

    /**
     * The whole result is loaded just to take its size. An empty result gives 0.
     */
    private static Integer countResults(final io.requery.c.d d) {
        return d.a().size();
    }

    @Override
    public Maybe<Answer> findAnswerByKey(final String key) {
        return store.a(AnswerEntity.class, new io.requery.meta.l[0])
                .a_(AnswerEntity.KEY.b(key))
                .get()
                .f()
                .e(Functions.a());
    }

    @Override
    public Single<List<Answer>> watchAnswersByEvent(final long id) {
        return Single.b(() -> queryAnswers(id))
                .e((Function<List, List<Answer>>) l -> Transactions.castList(l));
    }

    private List queryAnswers(final long id) {
        return store.a(AnswerEntity.class, new io.requery.meta.l[0])
                .a_(AnswerEntity.EVENT_ID.b(id))
                .a(AnswerEntity.KEY.N())
                .a(AnswerEntity.VALUE.O())
                .a(AnswerEntity.DELETED.b(false))
                .get().a();
    }

    @Override
    public Single<List<Answer>> listAnswers(final long id) {
        return Single.b(() -> queryArchivedAnswers(id))
                .e((Function<List, List<Answer>>) l -> Transactions.castList(l));
    }

    private List queryArchivedAnswers(final long id) {
        return store.a(AnswerEntity.class, new io.requery.meta.l[0])
                .a_(AnswerEntity.EVENT_ID.b(id))
                .a(AnswerEntity.DELETED.b(true))
                .get().a();
    }

    @Override
    public io.reactivex.Completable updateAnswer(final Answer data, final String text) {
        // The cast requires data to be an AnswerEntity. Only the text field changes before the
        // save.
        return Single.a(data).a(AnswerEntity.class)
                .c(ans -> setText(text, ans))
                .a((Function<AnswerEntity, SingleSource<AnswerEntity>>) store::b)
                .c();
    }

    private static void setText(final String text, final AnswerEntity ans) {
        ans.setText(text);
    }

    @Override
    public io.reactivex.Completable updateAnswerText(final Answer data, final String note) {
        // Same order as updateQuestionText: the answer is deleted first, then a non-null note
        // deletes answers whose KEY equals it.
        return deleteAnswer(data)
                .a(Single.a(true))
                .d(v -> saveContactNoteIfSet(note, v));
    }

    private CompletableSource saveContactNoteIfSet(final String note, final Boolean v) {
        return note != null ? deleteQuestionByKey(note) : Completable.a();
    }

    @Override
    public Single<Answer> watchAnswer(final Answer data) {
        return Single.a(data)
                .a(AnswerEntity.class)
                .a((Function<AnswerEntity, SingleSource<? extends Answer>>) store::c);
    }

    @Override
    public io.reactivex.Completable deleteAnswer(final Answer data) {
        return Single.a(data).a(AnswerEntity.class)
                .d((Function<AnswerEntity, CompletableSource>) store::d);
    }

    @Override
    public io.reactivex.Completable deleteQuestionByKey(final String key) {
        // Works on AnswerEntity despite the method name, and removes rows rather than flagging
        // them.
        final io.reactivex.Completable result = store.b(AnswerEntity.class)
                .a_(AnswerEntity.KEY.b(key))
                .get()
                .a()
                .c()
                .c();
        return result;
    }

    @Override
    public Single<Integer> countAnswers(final long id, final long eventKey, final long authorId,
                                        final String link) {
        // The filter is kept identical to queryMatchingContacts, so this count and findAnswer look
        // at the same candidate rows.
        return store.c(AnswerEntity.class)
                .a_(AnswerEntity.EVENT_ID.b(id))
                .a(AnswerEntity.SESSION_ID.b(eventKey))
                .a(AnswerEntity.DELETED.b(false))
                .a(AnswerEntity.QUESTION_ID.b(authorId).b(AnswerEntity.VALUE.O().a(AnswerEntity.VALUE.b(link))))
                .get()
                .a();
    }

    @Override
    public Maybe<Answer> findAnswer(final long id, final long eventKey, final long authorId,
                                    final String link, final String name,
                                    final Long remoteId) {
        return Single.b(() -> queryMatchingContacts(id, eventKey, authorId, link))
                .b(contacts -> pickMatchingContact(remoteId, name, contacts));
    }

    private List queryMatchingContacts(final long id, final long eventKey, final long authorId,
                                       final String link) {
        return store.a(AnswerEntity.class, new io.requery.meta.l[0])
                .a_(AnswerEntity.EVENT_ID.b(id))
                .a(AnswerEntity.SESSION_ID.b(eventKey))
                .a(AnswerEntity.DELETED.b(false))
                .a(AnswerEntity.QUESTION_ID.b(authorId).b(AnswerEntity.VALUE.O().a(AnswerEntity.VALUE.b(link))))
                .get()
                .a();
    }

    // Matches by remote id, or by name for entries that have no remote id yet
    private static MaybeSource pickMatchingContact(final Long remoteId, final String name,
                                                   final List contacts) {
        // Candidates are checked in query order, and the first match wins.
        for (Answer contact : (List<Answer>) contacts) {
            // An entry that has a remote id can match only by remote id, never by name. A null
            // remoteId argument never matches it.
            final boolean byRemoteId = contact.getRemoteId() != null &&
                    Objects.equals(contact.getRemoteId(), remoteId);
            // Objects.equals lets a null name match an entry whose name is also null.
            final boolean byName = contact.getRemoteId() == null &&
                    Objects.equals(contact.getName(), name);

            if (byRemoteId || byName) {
                return Maybe.a(contact);
            }
        }

        // No candidate matched, or the list was empty.
        return Maybe.a();
    }

    @Override
    public io.reactivex.Completable clearAnswers(final long id) {
        // Soft delete: the answer with this ID is flagged as DELETED, and afterwards it shows up
        // only in listAnswers.
        final io.reactivex.Completable result = store.a(AnswerEntity.class)
                .a(AnswerEntity.DELETED, true)
                .a_(AnswerEntity.ID.b(id))
                .get()
                .a()
                .c();
        return result;
    }
}
