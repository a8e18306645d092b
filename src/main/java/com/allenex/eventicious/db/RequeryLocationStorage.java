package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.CategoryRecord;
import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.e_2;
import io.reactivex.internal.functions.Functions;
import io.requery.query.ae;
import io.requery.query.am;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Every read and delete here except findFirstById matches the event id column.
 */
final class RequeryLocationStorage
        implements EventDao.NotificationDao {

    private final io.requery.c.b_2<Object> session;
    private final TableChangeSource changes;

    RequeryLocationStorage(
            final io.requery.c.b_2<Object> session,
            final TableChangeSource changes) {

        this.session = session;
        this.changes = changes;
    }

    @Override
    public io.reactivex.l<List<ProfileEntity>> findAll() {
        return session.a(CategoryRecord.class)
                .get()
                .h()
                .h(ae::a)
                .h(Transactions::castList);
    }

    @Override
    public io.reactivex.l<Long> countById(final long id) {

        // Emit once right away, then again on every change to the table
        return changes
                .observeTables()
                .f(Collections.singleton(ProfileEntity.class))
                .a(RequeryLocationStorage::containsCategory)
                .l(k -> queryCount(id, k));
    }

    /**
     * Only change sets that include ProfileEntity trigger a new query. The singleton passed in
     * countById passes this test.
     */
    private static boolean containsCategory(final Set<Class> classes) {
        return classes.contains(ProfileEntity.class);
    }

    private io.reactivex.w queryCount(final long id,
                                      final Set<Class> classes) {

        return session.a(CategoryRecord.ID)
                .a(CategoryRecord.class)
                .a_(CategoryRecord.EVENT_ID.b(id))
                .a(1)
                .get()
                .f()
                .e(RequeryLocationStorage::toCount)
                .c(-1L);
    }

    /**
     * A row with a null id yields -1 rather than null.
     */
    private static Long toCount(final am row) {
        final Long value = row.a(CategoryRecord.ID);
        return (value != null) ? value : -1;
    }

    @Override
    public io.reactivex.l<ProfileEntity> findNotification(final long id) {

        return queryCategoryById(id)
                .h()
                .c(io.requery.c.d::g);
    }

    @Override
    public io.reactivex.i<ProfileEntity> watchById(final long id) {
        return queryCategoryById(id).f().e(Functions.a());
    }

    /**
     * This is the one lookup here that matches the row id instead of the event id.
     */
    @Override
    public io.reactivex.i<ProfileEntity> findFirstById(final long id) {
        return session.a(CategoryRecord.class)
                .a_(CategoryRecord.ID.b(id))
                .get()
                .f()
                .a(ProfileEntity.class);
    }

    /**
     * The argument must be a CategoryRecord. Any other ProfileEntity throws ClassCastException.
     */
    @Override
    public io.reactivex.a_2 saveNotification(final ProfileEntity notification) {
        return session.c((CategoryRecord)notification).c();
    }

    /**
     * Only the name is changed on the loaded record, and only the NAME column is passed to the
     * write.
     */
    @Override
    public io.reactivex.a_2 setStatus(final long token,
                                      final String name) {
        return queryCategoryById(token)
                .f()
                .d(category -> applyName(name, category));
    }

    private e_2 applyName(final String name,
                          final CategoryRecord current)
    {
        current.setName(name);
        return session.a(current, CategoryRecord.NAME).c();
    }

    /**
     * Removes every record of the event, not a single one.
     */
    @Override
    public io.reactivex.a_2 deleteNotification(final long id) {
        return session.b(CategoryRecord.class)
                .a_(CategoryRecord.EVENT_ID.b(id))
                .get()
                .a()
                .c();
    }

    @Override
    public io.reactivex.s<List<ProfileEntity>> watchAll() {
        return io.reactivex.s.b(this::queryAllCategories)
                .e(CollectionEqualityKt::uncheckedCastList);
    }

    private List queryAllCategories() {
        return session.a(CategoryRecord.class).get().a();
    }

    /**
     * Matches the event id column, so id here is an event id.
     */
    private io.requery.c.d<CategoryRecord> queryCategoryById(
            final long id) {

        return session.a(CategoryRecord.class)
                .a_(CategoryRecord.EVENT_ID.b(id))
                .a(1)
                .get();
    }
}
