/*
 * Declares the session info screen's parts: a source emitting list updates, a presenter that feeds
 * them to a consumer, and the consumer that applies the items with an optional diff.
 */
package com.allenex.eventicious.ui.session.info;

import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.ListUpdate;

import io.reactivex.Observable;

import java.util.List;

interface InfoContract {

    interface Source {

        Observable<ListUpdate> load();
    }

    interface Consumer {

        void accept(List<DiffItem> items, Diff.Result res);
    }

    interface Presenter {

        void attach(Consumer consumer);

        void stop();
    }
}
