/*
 * Wraps an iterator so each element is converted by a Transformer as it is read, while hasNext and
 * remove go straight to the source. Nothing is buffered: each next() pulls one source element and
 * converts it. The requery and JDBC extras it exposes work only when the source implements the
 * matching interface; otherwise they throw UnsupportedOperationException.
 */
package com.allenex.eventicious.db;

import java.sql.SQLException;
import java.sql.Wrapper;
import java.util.Iterator;

class TransformingIterator<I, O> implements io.requery.util.CloseableIterator<O>, io.requery.util.IndexAccessible<O>, Wrapper, Iterator<O> {

    private Iterator<? extends I> source;
    private Transformer<? super I, ? extends O> transformer;

    TransformingIterator() {
    }

    TransformingIterator(final Iterator<? extends I> source,
            final Transformer<? super I, ? extends O> transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public O next() {
        // Conversion goes through transformItem so a subclass can override it; get() below calls
        // transformer directly and bypasses such an override.
        return transformItem(source.next());
    }

    @Override
    public void remove() {
        // Removes the source element whose converted value next() last returned.
        source.remove();
    }

    protected O transformItem(final I item) {
        return transformer.transform(item);
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        if (source instanceof Wrapper) {
            return ((Wrapper) source).unwrap(iface);
        }

        throw new UnsupportedOperationException("Iterator is not a Wrapper");
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        if (source instanceof Wrapper) {
            return ((Wrapper) source).isWrapperFor(iface);
        }

        throw new UnsupportedOperationException("Iterator is not a Wrapper");
    }

    @Override
    public void close() {
        // A source that is not closeable makes close throw rather than do nothing.
        if (source instanceof io.requery.util.CloseableIterator) {
            ((io.requery.util.CloseableIterator) source).close();
        } else {
            throw new UnsupportedOperationException("Iterator is not a CloseableIterator");
        }
    }

    @Override
    public O get(final int index) {
        if (source instanceof io.requery.util.IndexAccessible) {
            io.requery.util.IndexAccessible<? extends I> indexAccessible = (io.requery.util.IndexAccessible<? extends I>) this.source;

            // Reads the source element at index and converts it with the same transformer.
            return transformer.transform(indexAccessible.get(index));
        }

        throw new UnsupportedOperationException("Iterator is not a IndexAccessible");
    }

    @Override
    public int position() {
        if (source instanceof io.requery.util.IndexAccessible) {
            return ((io.requery.util.IndexAccessible<? extends I>) this.source).position();
        }

        throw new UnsupportedOperationException("Iterator is not a IndexAccessible");
    }
}
