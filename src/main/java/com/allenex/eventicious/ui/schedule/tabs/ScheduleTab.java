/*
 * A Flow screen key that opens the schedule as a pager without swiping. Its tabs come from
 * TabPresenter, which reads attendee data from the event controller. The key holds the schedule id
 * and the user's own email. It is Parcelable so it can be saved and restored, and its equals and
 * hashCode cover both fields, so keys with the same id and email are treated as the same screen.
 */
package com.allenex.eventicious.ui.schedule.tabs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.pager.AttendeeTabsSource;
import com.allenex.eventicious.ui.pager.FlowTabsRouter;
import com.allenex.eventicious.ui.pager.PagerView;

import java.util.Objects;

@Screen
public final class ScheduleTab implements Parcelable, ViewCreator
{
    private final long scheduleId;

    private final String ownEmail;

    public ScheduleTab(final long scheduleId, final String ownEmail)
    {
        this.scheduleId = scheduleId;
        this.ownEmail = ownEmail;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the string first, then the
     * long.
     */
    private ScheduleTab(Parcel in)
    {
        this.ownEmail = in.readString();
        this.scheduleId = in.readLong();
    }

    @Override
    public View createView(final Context context)
    {
        // The event controller comes from the app component's events storage and feeds the
        // attendee tab source.
        final EventContracts.EventController controller = App.getApp(context)
                                                             .getAppComponent()
                                                             .getEventsStorage()
                                                             .getController();

        final AttendeeTabsSource attendees = new AttendeeTabsSource(controller, ownEmail);
        final FlowTabsRouter router = new FlowTabsRouter(context);
        final TabPresenter presenter = new TabPresenter(context, attendees, router, scheduleId);

        final PagerView pagerView = new PagerView(context);
        // Swiping between pages is off, so pages change only through the tabs.
        pagerView.setSwipeEnabled(false);
        pagerView.setPresenter(presenter);

        return pagerView;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final ScheduleTab that = (ScheduleTab) o;
        // Both fields take part; Objects.equals on scheduleId boxes the two longs and compares
        // their values.
        return Objects.equals(ownEmail, that.ownEmail) &&
            Objects.equals(scheduleId, that.scheduleId);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields equals compares, keeping the two consistent.
        return Objects.hash(ownEmail, scheduleId);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(ownEmail);
        dest.writeLong(scheduleId);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ScheduleTab> CREATOR = new Creator<ScheduleTab>()
    {
        public ScheduleTab createFromParcel(Parcel in)
        {
            return new ScheduleTab(in);
        }

        public ScheduleTab[] newArray(int size)
        {
            return new ScheduleTab[size];
        }
    };
}
