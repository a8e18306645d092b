/*
 * Shows one attendee chat: a toolbar titled with the chat name, the event's name, icon and
 * background, and an embedded messages view. The owner sets the screen, messages and invitation
 * presenters before the view appears. On appearance the view attaches itself to its presenter,
 * which later calls setChatInfo and setBranding on the main thread, and it passes appear and
 * disappear events on to the messages view. On disappearance it disposes its own subscription,
 * detaches the presenter and notifies the messages view.
 */
package com.allenex.eventicious.ui.chat.attendee;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesContract;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesView;
import com.allenex.eventicious.ui.chat.messages.InvitationContract;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.utils.ImageLoadCallback;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.model.events.EventBrandingInfo;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

public class AttendeeChatView extends FrameLayout
        implements AttendeeChatContract.View, Transition.ViewLifecycle, Selectable, BackHandler {
    private final ThemeResolver theme;
    private final View contentView;
    private final Toolbar toolbar;
    private final ImageView eventImage;
    private final TextView eventName;
    private final ChatMessagesView messagesView;
    private final android.widget.ImageView eventBackground;

    /**
     * Holds the subscription made in onViewAppeared and is cleared in onViewDisappearing, so the
     * subscription lasts only while the screen is shown.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private AttendeeChatContract.Presenter presenter;

    public AttendeeChatView(final Context context) {
        this(context, null);
    }

    public AttendeeChatView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttendeeChatView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout into this view; every findViewById below depends on it.
        inflate(getContext(), R.layout.v_chat_independent, this);

        theme = new ThemeResolver(context);

        contentView = findViewById(R.id.chat_content);

        toolbar = findViewById(R.id.chat_toolbar);
        eventImage = findViewById(R.id.event_image);
        eventName = findViewById(R.id.event_name);
        messagesView = findViewById(R.id.chat_messages);
        eventBackground = findViewById(R.id.event_background);
    }

    @Override
    public void onViewAppeared() {
        // Subscribes to events from the content view and keeps the returned disposable, so
        // onViewDisappearing can dispose it.
        disposables.add(RecyclerViewEvents.observe(contentView).subscribe());

        presenter.attachView(this);

        // The messages view gets its appearance callback after the header presenter is attached,
        // and is then told it is scrolled to the end.
        messagesView.onViewAppeared();
        messagesView.notifyScrolledToEnd();
    }

    @Override
    public void onViewDisappearing() {
        disposables.clear();

        // Detaching disposes pending header loads, so they do not call back into this view.
        presenter.onViewDisappeared();

        messagesView.onViewDisappearing();
    }

    @Override
    public void setChatInfo(final ChatInfo info) {
        toolbar.setTitle(info.getName());
    }

    @Override
    public void setBranding(final EventBrandingInfo info) {
        eventName.setText(info.getEventName());

        // The title text and the navigation icon use the same text color, resolved from the
        // event's theme.
        toolbar.setTitleTextColor(theme.getTextColor(info.getTheme()));

        // The toolbar may have no navigation icon, so the tint is applied only when one exists.
        // SRC_ATOP recolors the icon's opaque pixels and keeps its transparency.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(
                    theme.getTextColor(info.getTheme()),
                    PorterDuff.Mode.SRC_ATOP
            );
        }

        ViewAnimations.animateReveal(toolbar, ViewAnimations.DEFAULT);
        ViewAnimations.animateReveal(eventName, ViewAnimations.DEFAULT);

        final Picasso picasso = Picasso.get();

        // Cancels any earlier request for this image view, so a slower old load cannot replace the
        // new image.
        picasso.cancelRequest(eventImage);

        // The placeholder shows while the image loads and also when loading fails.
        picasso
                .load(info.getEventImage())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.event_item_icon_placeholder)
                .error(R.drawable.event_item_icon_placeholder)
                .noFade()
                .into(eventImage, new ImageLoadCallback(eventImage));

        picasso.cancelRequest(eventBackground);

        // The background has no placeholder or error image.
        picasso
                .load(info.getBackground())
                .fit()
                .centerCrop()
                .noFade()
                .into(eventBackground, new ImageLoadCallback(eventBackground));
    }

    @Override
    public boolean onBackPressed() {
        // Does not consume back presses, so the caller handles them.
        return false;
    }

    /**
     * Must be set before onViewAppeared, which calls the presenter without a null check.
     */
    void setPresenter(final AttendeeChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    void setChatMessagesPresenter(final ChatMessagesContract.ChatMessagesPresenter messagesPresenter) {
        messagesView.setPresenter(messagesPresenter);
    }

    void setChatInvitationPresenter(final InvitationContract.InvitationPresenter invitationPresenter) {
        messagesView.setInvitationPresenter(invitationPresenter);
    }
}
