/*
 * Builds the meetings tab for one contact, both its content view and its header.
 * createView(Context) wires the repository, navigator, registration state presenter and
 * MeetingsPresenter from the app component. It hands the presenter to a new MeetingsLayout, which
 * attaches it only when it appears. createView(Context, TabLayout.Tab) builds a badge header whose
 * title is the constant tab string.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.MeetingService;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;

import ooo.shpyu.R;

public final class MeetingsTab extends ContactTab {

  /**
   * Passed to the repository, which uses it to load meetings and to open the contact's screen.
   */
  private final long contactId;

  public MeetingsTab(final long contactId) {
    this.contactId = contactId;
  }

  @Override
  public Type getType() {
    return Type.NETWORKING;
  }

  @Override
  public View createView(final Context context) {
    final App.AppComponent components = App.getApp(context).getAppComponent();
    final EventContracts.EventController eventController = components.getEventsStorage().getEventController();
    final MeetingService api = components.getApiClient().getMeetings();
    final AuthComponent.CurrentUserStore currentUserStore = components.getAuth().getCurrentUserStore();
    // Serves as the presenter's stateTracker; its proceed call runs when the user confirms the
    // log-in alert.
    final RegistrationStatePresenter stateTracker = new RegistrationStatePresenter(eventController,
                                                                   components.getDatabase().getNotificationDao(),
                                                                   components.getDatabase().getSessionIdDao(),
                                                                   new SingleStepNavigator(context, 7));
    // Every createView call builds a new object graph, so each content view gets its own presenter
    // and subscriptions.
    final MeetingsRepository repository = new MeetingsRepository(context, eventController, api, currentUserStore, contactId);
    final NavigatorImpl navigator = new NavigatorImpl(context);
    final MeetingsPresenter presenter = new MeetingsPresenter(repository, navigator, stateTracker);

    final MeetingsLayout view = new MeetingsLayout(context);
    view.setPresenter(presenter);
    return view;
  }

  @Override
  public View createView(final Context context, final TabLayout.Tab tab) {
    final Tab.TabItemPresenter presenter = new BadgeTabPresenter(getTitleSource(context),
                                                                 getBadgeSource(context));
    // Binds the presenter to the TabLayout tab before the custom view and icon are set on that
    // tab.
    presenter.bindTab(tab);

    final BadgeTabView view = new BadgeTabView(context);
    view.setPresenter(presenter);
    tab.setCustomView(view)
       .setIcon(R.drawable.icon_meeting_24);
    return view;
  }

  @Override
  public Tab.TitleSource getTitleSource(final Context context) {
    return new ConstantTitleSource(context.getString(R.string.attendee_tab_meeting));
  }

}
