/*
 * Session detail header: a vertical layout, themed with the session header style, that shows a
 * title, a row of tags, an optional image and a tab strip. bindSession fills the title, tags and
 * image, and setTabs brings the tab strip in line with a list of Tab models, reusing tabs that
 * already exist. The image is loaded with Picasso only once the image view has a width, so a
 * layout-change listener re-runs setImage with the stored URL. The imageLoaded flag and a URL
 * comparison keep repeated layout passes from reloading the same picture.
 */
package com.allenex.eventicious.ui.session.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.behaviour.CollapsibleHeaderHost;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.TagsView;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.ViewShifter;
import com.allenex.eventicious.ui.common.widget.listeners.TabSelectedAdapter;
import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagVisibility;
import com.allenex.eventicious.ui.pager.Tab;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

public final class SessionHeaderView extends LinearLayout implements CollapsibleHeaderHost {
    private final TextView titleView;
    private final TagsView tagsView;
    private final ImageView imageView;
    private final TabLayout tabLayout;
    /**
     * Set only by the Picasso callbacks: true after a successful load, and reset on error so the
     * next layout pass tries the same URL again.
     */
    private boolean imageLoaded = false;

    /**
     * Last URL passed to setImage, kept so layout changes can retry the load; while it is still
     * null a layout pass just hides the image view.
     */
    private String imageUrl;

    public SessionHeaderView(final Context context) {
        this(context, null);
    }

    public SessionHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context applies the header theme to this view and, through getContext(), to
        // every child inflated below.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Details_Header_Session), attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.v_session_header, this);
        titleView = (TextView) findViewById(R.id.session_header_title);
        tagsView = (TagsView) findViewById(R.id.session_header_tags);
        imageView = (ImageView) findViewById(R.id.session_header_image);
        tabLayout = (TabLayout) findViewById(R.id.session_header_tab_layout);

        // Only tags whose visibility is NEVER are filtered out; every other visibility value is
        // shown.
        tagsView.setVisibilityProvider(item -> isTagVisible(item));

        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onLayoutChanged(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Runs on every layout pass; setImage decides on its own whether a new load is needed.
        setImage(imageUrl);
    }

    @Override
    public int getTabLayoutHeight() {
        return tabLayout.getHeight();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setViewShifter(final ViewShifter viewShifter) {
        // Once the shifter reports its view is ready, the tab strip is animated, but only when it
        // holds more than one tab.
        viewShifter.addOnViewReadyListener(() -> updateTabScrolling());
    }

    private void updateTabScrolling() {
        if (tabLayout.getTabCount() > 1) {
            ViewAnimations.animate(tabLayout);
        }
    }

    private static boolean isTagVisible(final TagItemInfo tagItemInfo) {
        return tagItemInfo.getVisibility() != TagVisibility.NEVER;
    }

    public void setTagClickListener(final TagsView.TagClickListener tagClickListener) {
        tagsView.setTagClickListener(tagClickListener);
    }

    public void bindSession(final SessionHeaderItem session) {
        setImage(session.getImage());
        titleView.setText(session.getTitle());
        tagsView.setTags(session.getTags());
    }

    public void setTitle(final String title) {
        titleView.setText(title);
    }

    public void setTabs(final List<? extends Tab> tabs, final int defaultTabIndex, final boolean hasPersistedSelectedTab) {
        // Read before any tabs are added or removed, so the position the user already chose can be
        // kept.
        final int selectedTabPosition = tabLayout.getSelectedTabPosition();

        if (tabLayout.getTabCount() > tabs.size()) {
            // Remove surplus tabs
            final int tabCount = tabLayout.getTabCount();
            // The number to remove is fixed from the starting size, so 5 tabs and 3 models remove
            // the last 2.
            for (int i = 0; i < tabCount - tabs.size(); ++i) {
                tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
            }
        }

        if (tabLayout.getTabCount() < tabs.size()) {
            final int tabCount = tabLayout.getTabCount();
            // For example, 1 tab and 3 models add 2 empty tabs, which get their views in the loop
            // below.
            for (int i = 0; i < tabs.size() - tabCount; ++i) {
                tabLayout.addTab(tabLayout.newTab());
            }
        }

        // A persisted selection, or no current selection (-1), falls back to defaultTabIndex;
        // otherwise the current position is kept. With 4 models, tab 2 selected and nothing
        // persisted, tab 2 stays selected. An index past the last tab selects nothing here.
        int selectedTabIndex = hasPersistedSelectedTab || selectedTabPosition < 0 ? defaultTabIndex : selectedTabPosition;
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            final TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            // Only tabs without a custom view get one, so a reused tab keeps the view it already
            // had. The next line expects createView to have set a custom view.
            if (tabAt.getCustomView() == null) {
                tabs.get(i).createView(getContext(), tabAt);
            }
            ((ViewGroup) tabAt.getCustomView().getParent()).setClipChildren(false);
            if (i == selectedTabIndex) {
                tabAt.select();
            }
        }
    }

    public void setTabSelectionListener(final TabSelectedAdapter tabSelectionListener) {
        // Clearing first means a repeated call replaces the earlier listener instead of adding a
        // second one.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
    }

    public void hideTabs() {
        tabLayout.setVisibility(GONE);
    }

    private void setImage(final String image) {
        // Computed before imageUrl is overwritten, because the comparison needs the previous URL.
        final boolean imageChanged = !Objects.equals(imageUrl, image);

        imageUrl = image;

        if (!TextUtils.isEmpty(image)) {
            imageView.setVisibility(VISIBLE);

            // A width of 0 means the view has not been laid out yet, so the load waits for the
            // layout-change listener. A load starts only if no earlier load succeeded or the URL
            // is different.
            if (imageView.getWidth() > 0 && (!imageLoaded || imageChanged)) {
                // A target height of 0 lets Picasso scale the image to the view's width while
                // keeping its aspect ratio.
                Picasso.get()
                        .load(image)
                        .resize(imageView.getWidth(), 0)
                        .noPlaceholder()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageLoaded = true;

                                ViewAnimations.animate(imageView);
                            }

                            @Override
                            public void onError(final Exception e) {
                                imageLoaded = false;
                            }
                        });
            }
        } else {
            // A null or empty URL removes the image view from the layout.
            imageView.setVisibility(GONE);
        }
    }
}
