/*
 * Drives the attendee RecyclerView list and its fast-scroll section index. Rows come from the data
 * source's attendee iterator through IteratorAdapter. Each new iterator is unwrapped to its
 * Cursor, and a separate user-keys string is loaded and sorted into the alphabet for an
 * AlphabetIndexer over the lastName column. The indexer is rebuilt whenever either input changes
 * and exists only once both have arrived. Favorite toggles, row clicks and whether the iterator
 * has rows are passed to listeners set by the presenter.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.common.adapter.IteratorAdapter;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import android.widget.AlphabetIndexer;
import com.brarotix.adapter.holder.TypedViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.sql.Wrapper;
import java.util.Arrays;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public final class AttendeesAdapter extends IteratorAdapter<EventDao.AttendeeDao.AttendeeRow,
        TypedViewHolder<AttendeeItemView>> implements SectionIndexer {

    /**
     * Holds only the user-keys subscription made in load(); close() clears it.
     */
    private final CompositeDisposable disposables4 = new CompositeDisposable();

    private final AttendeeListContract.DataSource dataSource;
    private ClickListener<AttendeeRow> clickListener;
    private LoadListener loadListener;
    private ItemCheckListener<AttendeeRow> checkListener;

    private Cursor cursor;
    private AlphabetIndexer indexer;
    /**
     * Characters of the user-keys string in ascending order, used as the indexer's alphabet.
     */
    private String sortedQuery;

    public AttendeesAdapter(AttendeeListContract.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected Observable<Iterator<AttendeeRow>> createSource() {
        return dataSource.loadAttendees();
    }

    @Override
    public TypedViewHolder<AttendeeItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypedViewHolder<>(AttendeeItemView.create(parent.getContext()));
    }

    @Override
    public void bindItem(AttendeeRow item, TypedViewHolder<AttendeeItemView> holder, int pos) {
        final AttendeeItemView itemView = holder.getView();

        itemView.setInfo(item.getFirstName(), item.getLastName(), item.getEmail(), item.getCompany());

        itemView.setFavorite(item.isVip());

        itemView.setPhoto(item.getTitle());

        itemView.setAuthorized(item.isCheckedIn());
        // The listener is replaced on every bind, so a recycled view reports the item it currently
        // shows.
        itemView.setOnFavoriteChangedListener((itemChanged, checked) -> onFavoriteChanged(item, itemChanged, checked));

        // the first row gets its own position mode
        if (pos == 0) {
            itemView.setPosition(1);
        } else {
            itemView.setPosition(0);
        }

        itemView.setOnClickListener(v -> onItemClick(item, v));
    }

    private void onFavoriteChanged(AttendeeRow item, @SuppressWarnings("unused") CompoundButton button,
                                   boolean checked) {
        if (checkListener != null) {
            checkListener.onItemCheck(item, checked);
        }
    }

    private void onItemClick(AttendeeRow item, View view) {
        if (clickListener != null) {
            clickListener.onClick(item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        load();
    }

    @Override
    protected void load() {
        super.load();

        // Runs on the io scheduler and delivers on the main thread, so setQuery and rebuildIndexer
        // run there; a failure goes to onError and is logged.
        disposables4.add(dataSource
                .loadUserKeys()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AttendeesAdapter.this::setQuery, this::onError));
    }

    void setClickListener(ClickListener<AttendeeRow> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the LoadListener that swapIterator notifies; row favorite toggles are routed through
     * setItemCheckListener instead.
     */
    void setCheckListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    void setItemCheckListener(ItemCheckListener<AttendeeRow> checkListener) {
        this.checkListener = checkListener;
    }

    private void setQuery(String query) {
        // AlphabetIndexer expects its alphabet in sorted order, so the characters are sorted
        // first; for example "CAB" becomes "ABC".
        final char[] chars = query.toCharArray();
        Arrays.sort(chars);

        sortedQuery = new String(chars);

        rebuildIndexer();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void swapIterator(Iterator<AttendeeRow> iterator) {
        super.swapIterator(iterator);

        // the iterator wraps a cursor, which backs the section index
        try {
            // An iterator that is not a java.sql.Wrapper fails the cast with ClassCastException,
            // and an unwrap SQLException is rethrown as a RuntimeException; in either case
            // loadListener is not notified.
            cursor = (Cursor) Wrapper.class.cast(iterator).unwrap(Cursor.class);

            rebuildIndexer();
        } catch (SQLException exception) {
            throw new RuntimeException("Can't unwrap the `Cursor`", exception);
        }

        if (loadListener != null) {
            // hasNext() is true when the new iterator still has a row to give, and the presenter
            // uses this to choose between its loading and empty states.
            loadListener.onHasMore(iterator.hasNext());
        }
    }

    @Override
    public Object[] getSections() {
        // Until both the cursor and the user keys are present there is no indexer, so no sections
        // are reported.
        return indexer != null ? indexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // With no cursor or an empty one, every position maps to section 0.
        if (cursor == null || cursor.getCount() == 0) {
            return 0;
        }

        try {
            return indexer != null ? indexer.getSectionForPosition(position) : 0;
        } catch (CursorIndexOutOfBoundsException exception) {
            // position is past the cursor, use the row before it
            return indexer.getSectionForPosition(position - 1);
        }
    }

    private void rebuildIndexer() {
        if (cursor != null && sortedQuery != null) {
            // A new indexer replaces the old one only once both inputs are known; until then the
            // previous indexer, if any, stays in use.
            indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastName"), sortedQuery);
        }
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        Logger2.logException("Adapter", e);
    }

    @Override
    public void close() {
        super.close();

        disposables4.clear();
    }

    interface ClickListener<T> {
        void onClick(T item);
    }

    interface LoadListener {
        void onHasMore(boolean hasData);
    }
}
