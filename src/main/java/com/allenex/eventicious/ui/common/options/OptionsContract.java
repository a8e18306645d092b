/*
 * Defines the three roles of the options control: a presenter driven by view lifecycle and clicks,
 * a source that emits item lists, and a view that appears or disappears, lists items, closes its
 * popup and shows errors.
 */
package com.allenex.eventicious.ui.common.options;

import io.reactivex.Observable;

import java.util.List;

public interface OptionsContract {
    interface Presenter {
        void attach(View view);

        void detach();

        void loadItems();

        void selectItem(OptionsItem item);
    }

    interface ItemsSource {
        Observable<List<OptionsItem>> getItems();
    }

    interface View {
        void show();

        void hide();


        void showItems(List<OptionsItem> items);

        void dismissPopup();

        void showError(int message);
    }
}
