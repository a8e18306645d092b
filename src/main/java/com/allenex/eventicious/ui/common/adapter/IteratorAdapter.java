/*
 * RecyclerView adapter whose rows come from an iterator that is loaded asynchronously. load
 * subscribes to the subclass's createSource on an IO thread and passes each emitted iterator to
 * swapIterator on the main thread, which closes the previous iterator and refreshes the list.
 * getItem needs the iterator to be IndexAccessible, and getItemCount unwraps it to an Android
 * Cursor. close, which also runs when the adapter is detached, cancels loading and releases the
 * iterator.
 */
package com.allenex.eventicious.ui.common.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.requery.util.CloseableIterator;
import io.requery.util.IndexAccessible;

import java.io.Closeable;
import java.sql.SQLException;
import java.sql.Wrapper;
import java.util.Iterator;

public abstract class IteratorAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Closeable {

    private Iterator<T> iterator;
    private CompositeDisposable disposables = new CompositeDisposable();

    protected void load() {
        // Clearing first cancels any earlier load, so a slower earlier source cannot overwrite the
        // result of a newer one.
        disposables.clear();
        disposables.add(
            createSource()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Iterator<T>>) this::swapIterator, (Consumer<Throwable>) this::onError)
        );
    }

    protected void swapIterator(Iterator<T> i) {
        // Each new iterator closes the one before it, so a replaced iterator's resources are not
        // left open.
        if (iterator instanceof CloseableIterator) {
            CloseableIterator.class.cast(iterator).close();
        }
        iterator = i;
        // A full data-set change redraws every row, with no per-item animations.
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindItem(getItem(position), holder, position);
    }

    private T getItem(int position) {
        if (iterator instanceof IndexAccessible) {
            return (T) ((IndexAccessible) iterator).get(position);
        } else {
            throw new RuntimeException("Adapter requires IndexAccessible iterator");
        }
    }

    @Override
    public void close() {
        disposables.clear();
        if (iterator instanceof CloseableIterator) {
            (CloseableIterator.class.cast(iterator)).close();
            // Only a closeable iterator is nulled; any other iterator stays set and still counts
            // as loaded.
            iterator = null;
        }
    }

    // The item count comes from the cursor behind the iterator.
    @Override
    public int getItemCount() {
        if (iterator == null) {
            return 0;
        }
        try {
            // The iterator must implement java.sql.Wrapper over a Cursor, and the cursor's row
            // count becomes the item count. A SQLException is rethrown unchecked.
            return Wrapper.class.cast(iterator).unwrap(Cursor.class).getCount();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        close();
    }

    /**
     * Load errors are ignored unless a subclass overrides this method.
     */
    protected void onError(Throwable error) {
    }

    protected abstract Observable<Iterator<T>> createSource();

    protected abstract void bindItem(T item, VH holder, int position);
}
