/*
 * Builds the tab that shows all attendees or all speakers. createView wires a fresh
 * AllAttendeesDataSource into an adapter and a ListPresenter, together with a navigator and an
 * empty-state placeholder. It then hands the presenter to a ListContainer, which is returned as
 * the tab's view. The same ContactKey.Source drives both the data source and the navigator.
 */
package com.allenex.eventicious.ui.attendees.list.all;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeTab;
import com.allenex.eventicious.ui.attendees.list.common.AttendeesAdapter;
import com.allenex.eventicious.ui.attendees.list.common.ContactNavigator;
import com.allenex.eventicious.ui.attendees.list.common.ListContainer;
import com.allenex.eventicious.ui.attendees.list.common.ListPresenter;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.pager.FallbackTitleSource;
import com.allenex.eventicious.ui.pager.Tab;

import ooo.shpyu.R;

public final class AllAttendeesTab extends AttendeeTab {

    private final ContactKey.Source source;

    public AllAttendeesTab(String name, ContactKey.Source source) {
        super(name);
        this.source = source;
    }

    @Override
    public View createView(Context context) {
        // Each call builds a new object graph, so two views created from one tab share no
        // presenter or adapter state.
        final AllAttendeesDataSource dataSource = new AllAttendeesDataSource(source, App.getApp(context).getAppComponent());

        final ContactNavigator navigator = new ContactNavigator(context, source);

        final AttendeesAdapter adapter = new AttendeesAdapter(dataSource);

        // Placeholder builder handed to the presenter for the empty state; the favorites tab uses
        // the same icon with its own title and description.
        final PlaceholderView.Builder emptyPlaceholder = new PlaceholderView.Builder()
                                                             .setIconRes(R.drawable.contacts_placeholder)
                                                             .setTitleRes(R.string.attendees_placeholder_title)
                                                             .setDescriptionRes(R.string.attendees_placeholder_description);

        final ListPresenter listPresenter = new ListPresenter(dataSource, navigator, adapter, emptyPlaceholder);

        final ListContainer listContainer = new ListContainer(context);
        // The id, the first-tab animation and the content layout set this container apart from the
        // one the favorites tab builds.
        listContainer.setId(R.id.id_tab_attendees);
        listContainer.setAnimator(ViewAnimations::animateFirstTab);
        listContainer.setContentView(R.layout.v_contacts);
        listContainer.setPresenter(listPresenter);

        return listContainer;
    }

    @Override
    public Tab.TitleSource getTitleSource(Context context) {
        // The title source gets the events controller as well as the translated fallback text and
        // getTitle(), unlike the favorites tab, whose title is a constant.
        EventContracts.EventController events = App.getApp(context).getAppComponent().getEventsStorage().getController();
        return new FallbackTitleSource(context.getString(R.string.attendees), events, getTitle());
    }
}
