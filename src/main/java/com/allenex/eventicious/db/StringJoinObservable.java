package com.allenex.eventicious.db;

import io.requery.query.Tuple;

/**
 * Joins the first column of every row into one string, emitted once the rows are done. For
 * example the rows "a", "b" and "d" give "abd".
 */
final class StringJoinObservable extends io.reactivex.Observable<String> {
    private final io.reactivex.Observable<Tuple> rows;

    StringJoinObservable(final io.reactivex.Observable<Tuple> rows) {
        this.rows = rows;
    }

    @Override
    protected void subscribeActual(final io.reactivex.Observer<? super String> observer) {
        rows.reduceWith(StringBuilder::new, StringJoinObservable::append)
                .map(StringBuilder::toString)
                .toObservable()
                .subscribe(observer);
    }

    private static StringBuilder append(final StringBuilder text, final Tuple row) {
        final Object value = row.get(0);
        if (value != null) {
            text.append(value);
        }
        return text;
    }
}
