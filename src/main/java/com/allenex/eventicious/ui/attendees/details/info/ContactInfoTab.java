/*
 * Defines the info tab of a contact's details screen. One createView builds the tab header: a
 * BadgeTabView driven by a BadgeTabPresenter with the constant title and badge sources, bound to
 * the TabLayout tab and shown with a profile icon. The other createView builds the page content by
 * wiring a ContactInfoLoader, ContactInfoActions and ContactInfoPresenter into a ContactInfoView2.
 * Nothing loads until that view appears and attaches its presenter.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.Actions;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactDataSource;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.utils.DeviceInfo;

import ooo.shpyu.R;

public final class ContactInfoTab extends ContactTab {

    /**
     * contactId, userId and source are kept only to build a fresh loader each time the page view
     * is created.
     */
    private final long contactId;
    private final long userId;
    private final ContactKey.Source source;

    public ContactInfoTab(final long contactId, final long userId, ContactKey.Source source) {
        this.contactId = contactId;
        this.userId = userId;
        this.source = source;
    }

    @Override
    public ContactTab.Type getType() {
        return Type.INFO;
    }

    @Override
    public View createView(final Context context, final TabLayout.Tab tab) {
        final Tab.TabItemPresenter presenter = new BadgeTabPresenter(getTitleSource(context), getBadgeSource(context));
        presenter.bindTab(tab);

        final BadgeTabView view = new BadgeTabView(context);
        view.setPresenter(presenter);

        tab.setCustomView(view).setIcon(R.drawable.icon_profile_24);

        return view;
    }

    @Override
    public View createView(final Context context) {
        // The device's Android ID is read through the application component's context and passed
        // to the loader together with the contact's ids and source.
        final App.AppComponent component = App.getApp(context).getAppComponent();
        final String uuid = DeviceInfo.getAndroidId(component.getContext());
        final ContactDataSource interactor = new ContactInfoLoader(component, contactId, userId, uuid, source);
        // Actions get the page's own context rather than the application one, so Flow lookup and
        // intents start from that context.
        final Actions actions = new ContactInfoActions(context);
        final ContactPresenter presenter = new ContactInfoPresenter(interactor, actions);

        final ContactInfoView2 view = new ContactInfoView2(context);
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context) {
        return new ConstantTitleSource(context.getString(R.string.common_info));
    }
}
