package com.brarotix.adapter;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A RecyclerView adapter that hands each item to the first of its delegates that shows items of
 * that kind. The items live in an {@link Items} list that tells the adapter about its changes.
 *
 * @param <VH> the view holder type of all rows.
 * @param <T>  the item type.
 */
public class DelegateAdapter<VH extends RecyclerView.ViewHolder, T extends AdapterItem> extends RecyclerView.Adapter<VH> {

    /**
     * The items of an adapter. Setting items tells the adapter to redraw every row; update works
     * out what changed and tells the adapter only that.
     */
    public interface Items<T> {

        List<T> getItems();

        void setItems(List<? extends T> items);

        void update(List<? extends T> items);

        /**
         * Called by the adapter that shows these items.
         */
        void attach(DelegateAdapter<?, ?> adapter);
    }

    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private Items<T> items;

    public DelegateAdapter() {
        this(new ItemList<>());
    }

    public DelegateAdapter(@NonNull final Items<T> items) {
        setItems(items);
    }

    /**
     * Delegates are asked in the order they were added.
     */
    public void addDelegate(@NonNull final AdapterDelegate<?, ?> delegate) {
        delegates.add(delegate);
        delegate.bindAdapter(this);
    }

    /**
     * Shows the given items from now on.
     */
    public void setItems(@NonNull final Items<T> items) {
        this.items = items;
        items.attach(this);
        notifyDataSetChanged();
    }

    public void setItems(@NonNull final List<? extends T> list) {
        items.setItems(list);
    }

    /**
     * With notify false only the items are replaced; the caller then tells the adapter what
     * changed (for example by dispatching a diff to it).
     */
    public void setItems(@NonNull final List<T> list, final boolean notify) {
        if (notify) {
            items.setItems(list);
        } else {
            final List<T> current = items.getItems();
            current.clear();
            current.addAll(list);
        }
    }

    public List<T> getItems() {
        return items.getItems();
    }

    public T getItem(final int position) {
        return items.getItems().get(position);
    }

    @Override
    public int getItemCount() {
        return items.getItems().size();
    }

    @Override
    public int getItemViewType(final int position) {
        return indexOfDelegate(getItem(position));
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final AdapterDelegate delegate = delegates.get(viewType);
        final VH holder = (VH) delegate.onCreateViewHolder(parent);
        if (delegate instanceof OnItemClickListener) {
            final OnItemClickListener<T> listener = (OnItemClickListener<T>) delegate;
            holder.itemView.setOnClickListener(v -> {
                final int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getItem(position), position);
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final VH holder, final int position) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(holder, getItem(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final VH holder, final int position, @NonNull final List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            delegates.get(holder.getItemViewType()).onBindViewHolderWithPayloads(holder, getItem(position), payloads);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull final VH holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() >= 0 && holder.getItemViewType() < delegates.size()) {
            delegates.get(holder.getItemViewType()).onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull final VH holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() >= 0 && holder.getItemViewType() < delegates.size()) {
            delegates.get(holder.getItemViewType()).onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull final VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() >= 0 && holder.getItemViewType() < delegates.size()) {
            delegates.get(holder.getItemViewType()).onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Compares items for list updates: items that know how to compare themselves ({@link DiffItem})
     * decide; otherwise the delegate that shows both decides, and items of different delegates
     * are never the same.
     */
    public DiffUtil.Callback diffCallback(final List<? extends T> oldItems, final List<? extends T> newItems) {
        return new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean areItemsTheSame(final int oldPosition, final int newPosition) {
                final T oldItem = oldItems.get(oldPosition);
                final T newItem = newItems.get(newPosition);
                if (oldItem instanceof DiffItem && newItem instanceof DiffItem) {
                    return oldItem.getClass() == newItem.getClass() && ((DiffItem) oldItem).areItemsSame((DiffItem) newItem);
                }
                final int delegate = indexOfDelegate(oldItem);
                return delegate == indexOfDelegate(newItem) && delegates.get(delegate).areItemsTheSame(oldItem, newItem);
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean areContentsTheSame(final int oldPosition, final int newPosition) {
                final T oldItem = oldItems.get(oldPosition);
                final T newItem = newItems.get(newPosition);
                if (oldItem instanceof DiffItem && newItem instanceof DiffItem) {
                    return ((DiffItem) oldItem).areContentsSame((DiffItem) newItem);
                }
                return delegates.get(indexOfDelegate(oldItem)).areContentsTheSame(oldItem, newItem);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object getChangePayload(final int oldPosition, final int newPosition) {
                final T oldItem = oldItems.get(oldPosition);
                final T newItem = newItems.get(newPosition);
                if (oldItem instanceof DiffItem && newItem instanceof DiffItem) {
                    return ((DiffItem) oldItem).getChangePayload((DiffItem) newItem);
                }
                return delegates.get(indexOfDelegate(oldItem)).getChangePayload(oldItem, newItem);
            }
        };
    }

    private int indexOfDelegate(final T item) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForItem(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate shows " + Objects.requireNonNull(item).getClass().getName());
    }
}
