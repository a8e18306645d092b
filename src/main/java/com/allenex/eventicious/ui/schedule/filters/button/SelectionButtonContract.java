/*
 * Declares the four roles of the tag filter button: a data source of tag lists and a visibility
 * flag, a presenter that a view attaches to and detaches from, the view it drives, and a navigator
 * the presenter calls on click.
 */
package com.allenex.eventicious.ui.schedule.filters.button;

import io.reactivex.Observable;

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;

import java.util.List;

public interface SelectionButtonContract {
    interface SelectionNavigator {
        void openScreen();
    }

    interface SelectionPresenter {
        void attach(SelectionView view);
        void detach();

        void onClick();
    }

    interface SelectionView {
        void show();
        void hide();

        void showLabels();
        void hideLabels();

        void setLabelOne(String tag);
        void setLabelMany(int count);
    }

    interface SelectionDataSource {
        Observable<List<TagItemSelection>> observeTags();

        Observable<Boolean> observeSelected();
    }
}
