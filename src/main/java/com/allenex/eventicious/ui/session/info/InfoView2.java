/*
 * Hosts the session info list: a delegate adapter whose delegates render speakers, duration,
 * locations, description, spacing and attachments, filled by the presenter's list updates.
 * Attaching to a window starts the presenter and a content-change subscription that redraws the
 * list. Detaching stops both and releases the attachment presenter, which cancels its downloads.
 * The presenter must be set before the view is attached.
 */
package com.allenex.eventicious.ui.session.info;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allenex.eventicious.content.UriChanges;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter;
import com.allenex.eventicious.ui.session.attendees.AttendeeAdapter;
import com.allenex.eventicious.ui.session.description.DescriptionAdapter;
import com.allenex.eventicious.ui.session.duration.SessionDurationDelegate;
import com.allenex.eventicious.ui.session.location.LocationAdapter;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.offset.SpaceOffsetDelegate;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

class InfoView2 extends FrameLayout implements ExpandStateListener, Transition.ViewLifecycle,
    InfoContract.Consumer {

    private final DelegateAdapter<RecyclerView.ViewHolder, DiffItem> adapter;
    private InfoContract.Presenter presenter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private AttachmentAdapter attachmentsAdapter;

    public InfoView2(final Context context) {
        this(context, null);
    }

    public InfoView2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoView2(final Context context, final AttributeSet attrs,
        final int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Session_Details), attrs,
            defStyleAttr);

        // Fills its parent in both directions, because -1 is MATCH_PARENT.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        inflate(getContext(), R.layout.v_session_info, this);

        final RecyclerView recyclerView = findViewById(R.id.session_details);
        adapter = new DelegateAdapter<>(new ItemList<DiffItem>(recyclerView, new ArrayList<>()));

        // The list holds mixed item types built by the info source. Each type needs one of these
        // delegates registered before items arrive.
        new AttendeeAdapter(getContext()).attachTo(adapter);
        new SessionDurationDelegate().attachTo(adapter);
        new LocationAdapter(getContext()).attachTo(adapter);
        new DescriptionAdapter().attachTo(adapter);
        new SpaceOffsetDelegate().attachTo(adapter);

        // Kept in a field, unlike the other delegates, because its presenter must be released on
        // detach.
        attachmentsAdapter = new AttachmentAdapter(getContext());
        attachmentsAdapter.attachTo(adapter);
    }

    void setPresenter(final InfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attach throws NullPointerException if setPresenter was not called first.
        presenter.attach(this);
        // Any reported content change redraws every row without reloading the list; the changed
        // URI itself is ignored.
        disposables.add(UriChanges.observe(getContext()).subscribe(this::refresh));
    }

    private void refresh(final Uri uri) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here pairs with the attach in onAttachedToWindow, so reattaching the view
        // starts a fresh load.
        presenter.stop();
        attachmentsAdapter.release();
        disposables.clear();
    }

    @Override
    public void onViewAppeared() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void accept(final List<DiffItem> items, final Diff.Result res) {
        // The flag is true only when there is no diff. Otherwise the diff result dispatches the
        // change notifications to the adapter.
        adapter.setItems(items, res == null);
        if (res != null) {
            res.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void onStateChanged(final AppBarLayout appBarLayout, final boolean expand) {
        // Keeps the app bar's scrolling behavior enabled whatever the new expand state is.
        AppBarLayoutBehavior.setEnabled(appBarLayout, true);
    }
}
