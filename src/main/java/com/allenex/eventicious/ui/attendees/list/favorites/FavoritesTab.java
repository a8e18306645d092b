/*
 * Builds the tab of favorite attendees or speakers. createView assembles a data source, navigator,
 * adapter and empty placeholder, but with FavoritesDataSource and FavoritesPresenter. It returns
 * them inside a ListContainer with its own id, animation and layout.
 */
package com.allenex.eventicious.ui.attendees.list.favorites;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeTab;
import com.allenex.eventicious.ui.attendees.list.common.AttendeesAdapter;
import com.allenex.eventicious.ui.attendees.list.common.ContactNavigator;
import com.allenex.eventicious.ui.attendees.list.common.FavoritesPresenter;
import com.allenex.eventicious.ui.attendees.list.common.ListContainer;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;

import ooo.shpyu.R;

public final class FavoritesTab extends AttendeeTab {

    private final ContactKey.Source source;

    public FavoritesTab(String name, ContactKey.Source source) {
        super(name);
        this.source = source;
    }

    @Override
    public View createView(Context context) {
        // A fresh data source and presenter come with every view, so views built by one tab share
        // no state.
        final FavoritesDataSource dataSource = new FavoritesDataSource(source, App.getApp(context).getAppComponent());

        final ContactNavigator navigator = new ContactNavigator(context, source);

        final AttendeesAdapter adapter = new AttendeesAdapter(dataSource);

        // Same icon as the all-attendees tab, with favorites-specific title and description
        // strings.
        final PlaceholderView.Builder emptyPlaceholder = new PlaceholderView.Builder()
                                                             .setIconRes(R.drawable.contacts_placeholder)
                                                             .setTitleRes(R.string.attendees_favorites_placeholder_title)
                                                             .setDescriptionRes(R.string.attendees_favorites_placeholder_description);

        final FavoritesPresenter listPresenter = new FavoritesPresenter(dataSource, navigator, adapter, emptyPlaceholder);

        final ListContainer listContainer = new ListContainer(context);
        // Its own id, the second-tab animation and the favorites content layout keep this
        // container distinct from the all-attendees one.
        listContainer.setId(R.id.id_tab_favorite_attendees);
        listContainer.setAnimator(ViewAnimations::animateSecondTab);
        listContainer.setContentView(R.layout.v_contacts_favorite);
        listContainer.setPresenter(listPresenter);

        return listContainer;
    }

    @Override
    public Tab.TitleSource getTitleSource(Context context) {
        // The title is a fixed string resource; unlike the all-attendees tab, it neither follows
        // the events controller nor depends on the source.
        return new ConstantTitleSource(context.getString(R.string.attendees_favorites));
    }
}
