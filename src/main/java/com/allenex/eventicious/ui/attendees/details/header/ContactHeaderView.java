/*
 * Custom header view that shows an attendee's photo, name, company, position and an authorization
 * mark, and manages the tab row under them. setData binds an AttendeeHeaderData, and a photo tap
 * with a full-size image goes to the presenter set through setPresenter. setViewShifter links the
 * tabs to a ViewShifter's adapter and runs appearance animations once it is ready. updateTabs
 * grows or trims the TabLayout to match a tab list and picks which tab is selected.
 */
package com.allenex.eventicious.ui.attendees.details.header;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.behaviour.CollapsibleHeaderHost;
import com.allenex.eventicious.ui.common.util.RoundedTransform;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.ViewShifter;
import com.allenex.eventicious.ui.common.widget.listeners.TabSelectedAdapter;
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData;
import com.allenex.eventicious.ui.pager.Tab;
import com.squareup.picasso.Picasso;

import java.util.List;

import ooo.shpyu.R;

public class ContactHeaderView extends ConstraintLayout implements CollapsibleHeaderHost {

    private final View authIndicator;
    private final ImageView photo;
    private final TextView name;
    private final TextView company;
    private final TextView position;
    private final TabLayout tabLayout;

    private ContactHeaderContract.Presenter presenter;

    public ContactHeaderView(Context context) {
        this(context, null);
    }

    public ContactHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The caller's context is wrapped with the theme found through the
        // contactDetailsHeaderTheme attribute, so the inflated children take that header theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.contactDetailsHeaderTheme)), attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflating with getContext() instead of the constructor argument makes the layout use the
        // themed wrapper.
        inflate(getContext(), R.layout.v_contact_header, this);

        photo = (ImageView) findViewById(R.id.contact_header_photo);
        name = (TextView) findViewById(R.id.contact_header_name);
        company = (TextView) findViewById(R.id.contact_header_company);
        position = (TextView) findViewById(R.id.contact_header_position);
        authIndicator = findViewById(R.id.contact_header_auth_indicator);

        tabLayout = (TabLayout) findViewById(R.id.contact_header_tab_layout);
    }

    @Override
    public int getTabLayoutHeight() {
        return tabLayout.getHeight();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setData(final AttendeeHeaderData attendeeHeader) {
        final String attendeeName = AttendeeNames.joinName(attendeeHeader.getFirstName(), attendeeHeader.getLastName());

        setImage(attendeeHeader.getImage());
        setName(attendeeName);

        company.setText(attendeeHeader.getCompany());
        // Company and position use GONE when empty, so their space collapses.
        company.setVisibility(TextUtils.isEmpty(attendeeHeader.getCompany()) ? GONE : VISIBLE);

        position.setText(attendeeHeader.getPosition());
        position.setVisibility(TextUtils.isEmpty(attendeeHeader.getPosition()) ? GONE : VISIBLE);

        // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
        // with authorization.
        authIndicator.setVisibility(attendeeHeader.isAuthorized() ? VISIBLE : INVISIBLE);

        // The tap listener is attached only when a full-size image exists, and setPresenter must
        // have been called before the photo is tapped.
        if (!TextUtils.isEmpty(attendeeHeader.getOriginalImage())) {
            photo.setOnClickListener(v -> onContactClick(attendeeName, attendeeHeader, v));
        }
    }

    private void onContactClick(String attendeeName, AttendeeHeaderData attendeeHeader, View v) {
        presenter.onContactAction(attendeeName, attendeeHeader.getOriginalImage());
    }

    public void setPresenter(ContactHeaderContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setName(final String name) {
        this.name.setText(name);
    }

    public void setImage(final String imageUrl) {
        // Any pending load for this ImageView is cancelled first, so an older request cannot
        // finish after a rebind and overwrite the new image.
        com.squareup.picasso.Picasso.get().cancelRequest(photo);

        if (!TextUtils.isEmpty(imageUrl)) {
            com.squareup.picasso.Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .centerCrop()
                    .fit()
                    .noFade()
                    .into(photo, new RoundedTransform(photo));
        } else {
            // With no URL the default avatar is set directly and animated in.
            photo.setImageResource(R.drawable.avatar);
            ViewAnimations.animateAppearance(photo);
        }
    }

    /**
     * Selecting a tab selects the page at the same position in the shifter's adapter, once the
     * adapter exists; setTabSelectionListener clears all tab listeners, this one included, so
     * calling it afterwards cuts the link.
     */
    public void setViewShifter(final ViewShifter viewShifter) {
        viewShifter.addOnViewReadyListener(this::animateVisibleViews);
        tabLayout.addOnTabSelectedListener(new TabSelectedAdapter() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (viewShifter.getAdapter() != null) {
                    viewShifter.getAdapter().select(tab.getPosition());
                }
            }
        });
    }

    /**
     * Runs when the view shifter reports it is ready; a tab row with a single tab is not animated,
     * and hidden company or position fields stay hidden.
     */
    private void animateVisibleViews() {
        if (tabLayout.getTabCount() > 1) {
            ViewAnimations.animateAppearance(tabLayout);
        }

        if (company.getVisibility() == VISIBLE) {
            ViewAnimations.animateAppearance(company);
        }

        if (position.getVisibility() == VISIBLE) {
            ViewAnimations.animateAppearance(position);
        }
    }

    /**
     * Read before any tab is removed or added, this is -1 when nothing is selected.
     */
    public void updateTabs(List<? extends Tab> tabs, int selected, boolean saveSelection) {
        final int toSelect = tabLayout.getSelectedTabPosition();

        // Trims surplus tabs from the end: with 4 tabs and a 2-item list, the last tab is removed
        // twice.
        if (tabLayout.getTabCount() > tabs.size()) {
            final int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount - tabs.size(); i++) {
                tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
            }
        }

        // Appends empty tabs for the shortfall: with 1 tab and a 3-item list, two new tabs are
        // added.
        if (tabLayout.getTabCount() < tabs.size()) {
            final int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabs.size() - tabCount; i++) {
                final TabLayout.Tab newTab = tabLayout.newTab();
                tabLayout.addTab(newTab);
            }
        }

        // Keeps the current selection when one exists and saveSelection is false; otherwise uses
        // selected. For example, with tab 1 selected and selected = 0, the result is 1 when
        // saveSelection is false and 0 when it is true.
        final int toSelectIndex = toSelect >= 0 && !saveSelection ? toSelect : selected;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(i);

            if (tabLayoutTab != null) {
                // Only tabs without a custom view get one from the matching Tab, so reused tabs
                // keep their earlier views; createView must set a custom view, or the next line
                // fails.
                if (tabLayoutTab.getCustomView() == null) {
                    tabs.get(i).createView(getContext(), tabLayoutTab);
                }

                ((ViewGroup) tabLayoutTab.getCustomView().getParent()).setClipChildren(false);

                if (i == toSelectIndex) {
                    tabLayoutTab.select();
                }
            }
        }
    }

    public void hideTabs() {
        tabLayout.setVisibility(GONE);
    }

    public void setTabSelectionListener(TabSelectedAdapter tabSelectedListener) {
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }
}
