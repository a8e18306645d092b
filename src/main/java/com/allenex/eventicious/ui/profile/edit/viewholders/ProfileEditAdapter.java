/*
 * Base adapter for profile editing that routes each item to the delegate registered for its class.
 * It also exposes streams of events, refresh requests and field changes. The constructor registers
 * six delegates and attaches each one to this adapter. The text, photo and phone delegates share
 * itemRelay, so a change in any of them reaches itemClicks(), while button taps go to the subclass
 * through onFieldClicked. Disposable items are disposed before every setItems and in dispose(),
 * which also disposes any disposable delegates. Selection is kept as a list index, with -1 meaning
 * none.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.support.v7.widget.RecyclerView;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.profile.edit.ProfileEditEvent;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.photo.PhotoEditor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class ProfileEditAdapter extends DelegateAdapter<RecyclerView.ViewHolder, AdapterItem> {
    /**
     * BehaviorRelay replays the latest event to each new subscriber of events(); the two
     * PublishRelays pass on only values emitted after subscription.
     */
    private final Relay<ProfileEditEvent> eventRelay = BehaviorRelay.create();
    private final Relay<Object> refreshRelay = PublishRelay.create();
    private final Relay<ProfileField> itemRelay = PublishRelay.create();
    private final List<AdapterDelegate> delegates = new ArrayList<>();

    /**
     * Stays 0 until a setter runs, so before then isSelected reports the item at index 0 as
     * selected.
     */
    private int selectedIndex;

    protected ProfileEditAdapter(RecyclerView rv, PhotoEditor photoEditor) {
        super(new ItemList<>(rv, new ArrayList<>()));

        delegates.add(new CategoryAdapter());
        delegates.add(new TextFieldAdapter(itemRelay,
                App.getApp(rv.getContext()).getAppComponent().getFiles()));
        delegates.add(new PhotoItemDelegate(itemRelay, photoEditor));
        delegates.add(new SwitchItemDelegate());
        delegates.add(new PhoneFieldAdapter(itemRelay));
        delegates.add(new ButtonFieldAdapter() {
            @Override
            public void onItemClick(ButtonFieldAdapter.ButtonFieldItem item) {
                ProfileEditAdapter.this.onFieldClicked(item.field);
            }
        });

        for (AdapterDelegate delegate : delegates) {
            delegate.attachTo(this);
        }
    }

    public void postEvent(ProfileEditEvent event) {
        eventRelay.accept(event);
    }

    public void refresh() {
        // Each call emits a fresh Object; subscribers only react to the fact that a value arrived.
        refreshRelay.accept(new Object());
    }

    Observable<ProfileEditEvent> events() {
        return eventRelay;
    }

    Observable<Object> refreshes() {
        return refreshRelay;
    }

    public Observable<ProfileField> itemClicks() {
        return itemRelay;
    }

    @Override
    public void setItems(List<AdapterItem> collection, boolean notifyItemChanged) {
        // The current items are disposed before being replaced, so subscriptions they gathered
        // while bound don't outlive the old list.
        disposeItems();
        super.setItems(collection, notifyItemChanged);
    }

    public void dispose() {
        disposeItems();

        for (AdapterDelegate delegate : delegates) {
            if (delegate instanceof Disposable) {
                Disposable.class.cast(delegate).dispose();
            }
        }
    }

    private void disposeItems() {
        for (AdapterItem item : getItems()) {
            if (item instanceof Disposable) {
                Disposable.class.cast(item).dispose();
            }
        }
    }

    public void setSelectedItem(AdapterItem item) {
        if (item != null) {
            // indexOf matches by equals and returns -1 for an item not in the list, so an unknown
            // item clears the selection just as null does.
            selectedIndex = getItems().indexOf(item);
        } else {
            selectedIndex = -1;
        }
    }

    public boolean isSelected(AdapterItem item) {
        // Uses the first index that equals the item, so of two equal items only the first can ever
        // report selected.
        return selectedIndex != -1 && selectedIndex == getItems().indexOf(item);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    boolean isLastFieldItem(AdapterItem item) {
        List<AdapterItem> data = getItems();

        // Scans backwards from the end and stops at the last FieldItem; trailing non-field items
        // are skipped. Returns true only when that item is the same instance, and false for an
        // empty list or one with no FieldItem.
        ListIterator<AdapterItem> iterator = data.listIterator(data.size());

        while (iterator.hasPrevious()) {
            AdapterItem prev = iterator.previous();

            if (prev instanceof FieldItem) {
                return item == prev;
            }
        }

        return false;
    }

    protected abstract void onFieldClicked(ProfileField field);

    protected abstract void onReady();

    public abstract void onStop();
}
