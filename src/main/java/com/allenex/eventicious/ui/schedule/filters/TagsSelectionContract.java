/*
 * Defines the four roles of the tag filter screen. The view forwards clicks to the presenter, the
 * presenter reads the model's streams and calls back the view's show, hide and confirm methods,
 * and the router opens the schedule.
 */
package com.allenex.eventicious.ui.schedule.filters;

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.brarotix.adapter.AdapterItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface TagsSelectionContract {

    interface Router {

        void openSchedule();

    }

    interface Model {

        /**
         * Starts the model's internal subscriptions; dispose stops them.
         */
        void load();

        void toggleTag(TagItemSelection item);

        void dispose();

        Observable<List<AdapterItem>> getTags();

        Observable<Integer> getSelectedCount();

        Single<Boolean> isSelectAllVisible();

        Completable selectAll();

        Completable saveSelection();

    }

    /**
     * Render methods, which the presenter calls on the main thread.
     */
    interface View2 {

        void showItems(List<AdapterItem> items);

        void hideItems();

        void showEmptyView();

        void hideEmptyView();

        void showSelectAll();

        void showNotNow();

        void resetConfirm();

        void setConfirmCount(int tagCount);

    }

    interface Presenter {

        void attachView(View2 view);

        void detachView();

        void onTagToggled(TagItemSelection tag);

        void onApplyClicked();

        void onSkipClicked();

        void onBackClicked();

    }

}
