/*
 * Describes the tag filter screen for a schedule and builds it. The id, title and allowAll flag
 * survive parceling, and createView wires a fresh model, router, presenter and view from the app
 * component each time it is called.
 */
package com.allenex.eventicious.ui.schedule.filters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.schedule.adapters.SchedulePreferences;

public class TagsSelectionScreen implements Parcelable, ViewCreator {

    private final long id;
    private final String title;
    private final boolean allowAll;

    public TagsSelectionScreen(final long id, final String title, final boolean allowAll) {
        this.id = id;
        this.title = title;
        this.allowAll = allowAll;
    }

    /**
     * Fields are read in the same order that writeToParcel writes them: long, string, then int.
     */
    private TagsSelectionScreen(final Parcel in) {
        id = in.readLong();
        title = in.readString();
        // The flag travels as an int, 1 for true and 0 for false.
        allowAll = in.readInt() == 1;
    }

    public static final Parcelable.Creator<TagsSelectionScreen> CREATOR = new Creator<TagsSelectionScreen>() {
        @Override
        public TagsSelectionScreen createFromParcel(Parcel in) {
            return new TagsSelectionScreen(in);
        }

        @Override
        public TagsSelectionScreen[] newArray(int size) {
            return new TagsSelectionScreen[size];
        }
    };

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // The schedule id goes to the model, the router and the preferences alike, so all three
        // act on the same schedule.
        final TagsModel model = new TagsModel(id, allowAll, appComponent.getDatabase().speakerDao(), appComponent.getDatabase().sessionDao(),
                context.getResources());

        final FlowRouter router = new FlowRouter(id, title, context);

        final TagsPresenter presenter = new TagsPresenter(
                model,
                router,
                new SchedulePreferences(id, appComponent.getServices())
        );

        final TagsSelectionView view = new TagsSelectionView(context);
        // The presenter is set before the view is returned, ahead of onViewAppeared calling
        // attachView.
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(allowAll ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
