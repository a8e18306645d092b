/*
 * Shows a session's questions screen: a list of question items anchored at the bottom, an input
 * field, a send button and an anonymous toggle with timed tooltips. User actions and list-item
 * callbacks are forwarded to the presenter, which drives the screen back through the
 * QuestionsContract.QuestionsView methods. Window attachment hands the view to the presenter,
 * while onViewAppeared and onViewDisappearing add and remove the URI subscription and the layout
 * listener. setPresenter has to run before the view is attached, since the attach callback and the
 * click handlers dereference the presenter.
 */
package com.allenex.eventicious.ui.session.questions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.content.UriChanges;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

public class QuestionsView extends ConstraintLayout implements ExpandStateListener, Transition.ViewLifecycle, Selectable,
        QuestionsContract.QuestionsView {

    /**
     * How long an anonymous-mode tooltip stays up before the handler dismisses it: 4 seconds, i.e.
     * 4000 ms.
     */
    private static final long hintDelay = TimeUnit.SECONDS.toMillis(4);


    /**
     * Tracks tooltips anchored to anonymousButton; typing, a bottom shift of the input container,
     * an anonymous click and deselection all dismiss them through findAndDismiss.
     */
    private final com.tomergoldst.tooltips.ToolTipsManager tooltipManager = new com.tomergoldst.tooltips.ToolTipsManager();

    private QuestionsContract.QuestionsPresenter presenter;

    private final RecyclerView questionsList;
    private final EditText inputField;
    private final View inputContainer;
    private final ImageView sendButton;
    private final ImageView anonymousButton;

    private final com.brarotix.adapter.DelegateAdapter<android.support.v7.widget.RecyclerView.ViewHolder,
                com.brarotix.adapter.AdapterItem> adapter;

    /**
     * Backing list of the adapter; showQuestions replaces its contents instead of handing the
     * adapter a new list.
     */
    private final com.brarotix.adapter.DelegateAdapter.Items<com.brarotix.adapter.AdapterItem> questionItems = new com.brarotix.adapter.ItemList<>();

    /**
     * Holds the URI-change subscription between onViewAppeared and onViewDisappearing; clear()
     * disposes it but leaves the container reusable for the next appearance.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created on the constructing thread's looper; it runs the delayed tooltip dismissals, and
     * only onViewDetached empties it.
     */
    private final Handler handler = new Handler();

    /**
     * Stored in a field so that the same instance can be removed in onViewDisappearing; a fresh
     * lambda there would not match the registered one.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom,
                              oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom,
            oldLeft, oldTop, oldRight, oldBottom);

    @SuppressLint("ClickableViewAccessibility")
    public QuestionsView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(getContext(), R.layout.v_session_questions, this);

        questionsList = findViewById(R.id.session_questions);
        // reverseLayout is true, so position 0 sits at the bottom edge and scrolling to 0 brings
        // the list to its bottom.
        questionsList.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));

        inputField = findViewById(R.id.question_input);
        inputContainer = findViewById(R.id.question_input_container);
        sendButton = findViewById(R.id.question_send);
        anonymousButton = findViewById(R.id.question_anonymous);

        inputField.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                // Whitespace-only input counts as empty and leaves the send button unselected; the
                // selected state only marks content, while enablement comes from
                // setSendButtonEnabled.
                final String text = s.toString().trim();
                sendButton.setSelected(!android.text.TextUtils.isEmpty(text));
                tooltipManager.findAndDismiss(anonymousButton);
            }
        });

        sendButton.setOnClickListener(this::onSendClicked);
        anonymousButton.setOnClickListener(this::onAnonymousClicked);

        // The presenter field is read when an item event fires, not when the listener is built, so
        // it may be set after construction.
        final QuestionView.QuestionItemListener itemListener = new QuestionView.QuestionItemListener() {

            @Override
            public void onLike(final Question2 question, final Answer answer) {
                presenter.onLike(question, answer);
            }

            @Override
            public void onDelete(final Question2 question) {
                presenter.onDelete(question);
            }

            @Override
            public void onImageClick(final long eventId, final long questionId, final String url) {
                presenter.onImageClick(eventId, questionId, url);
            }
        };

        // Each item is drawn by the delegate that handles its kind: incoming questions, outgoing
        // questions or space offset spacers.
        adapter = new com.brarotix.adapter.DelegateAdapter<>();
        adapter.addDelegate(new QuestionAdapterDelegate.IncomingQuestionDelegate(itemListener));
        adapter.addDelegate(new QuestionAdapterDelegate.OutgoingQuestionDelegate(itemListener));
        adapter.addDelegate(new com.brarotix.adapter.offset.SpaceOffsetDelegate());
        adapter.setItems(questionItems);

        questionsList.setAdapter(adapter);
    }

    public QuestionsView(Context context) {
        this(context, null);
    }

    public QuestionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void onLayoutChanged(final View view, final int left, final int top, final int right, final int bottom,
                                 final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Only a change of the input container's bottom edge dismisses the anonymous tooltip;
        // width or top changes alone leave it in place.
        if (bottom != oldBottom) {
            tooltipManager.findAndDismiss(anonymousButton);
        }
    }

    private void onSendClicked(final View sender) {
        presenter.sendQuestion(inputField.getText().toString());
    }

    private void onAnonymousClicked(final View sender) {
        tooltipManager.findAndDismiss(anonymousButton);

        presenter.onInputCleared();
    }

    void setPresenter(final QuestionsContract.QuestionsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showQuestions(final List<com.brarotix.adapter.AdapterItem> items) {
        // Old and new lists are compared before the swap: if the count changes while the first
        // visible item of the old list is an offset spacer, the list jumps back to position 0
        // afterwards. E.g. old [spacer, q1, q2] with position 0 visible and four new items scrolls
        // to 0; an unchanged size or a question at that position keeps the scroll where it is.
        final List<com.brarotix.adapter.AdapterItem> currentItems = questionItems.getItems();

        final LinearLayoutManager levelManager = (LinearLayoutManager) questionsList.getLayoutManager();

        // In the reversed layout the first visible position is the item nearest the bottom edge.
        final int lastVisiblePosition = levelManager.findFirstVisibleItemPosition();

        final boolean itemCountChanged = items.size() != currentItems.size();

        boolean shouldScroll = false;

        // NO_POSITION means nothing is visible, e.g. an empty list, so no lookup into the old
        // items is made.
        if (lastVisiblePosition != RecyclerView.NO_POSITION && itemCountChanged) {
            final com.brarotix.adapter.AdapterItem item = currentItems.get(lastVisiblePosition);

            shouldScroll = item instanceof com.brarotix.adapter.offset.OffsetItem;
        }

        questionItems.setItems(items);

        if (shouldScroll) {
            // false selects the instant scroll in setRefreshing, not the smooth one.
            setRefreshing(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter must already be set here, or this call throws a NullPointerException.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.start();
    }

    @Override
    public void onViewAppeared() {
        // Everything added here is undone in onViewDisappearing; two appearances without a
        // disappearance between them leave two URI subscriptions running.
        presenter.stop();

        disposables.add(
                UriChanges.observe(getContext())
                        .subscribe(this::onUriLoaded)
        );

        inputContainer.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void onUriLoaded(final Uri uri) {
        // Any emitted URI causes a full rebind of all rows; the URI value itself is not used.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewDisappearing() {
        inputContainer.removeOnLayoutChangeListener(layoutChangeListener);

        disposables.clear();

        presenter.onRefresh();
    }

    @Override
    public void onViewDetached() {
        // A null token removes every pending callback and message of this handler, i.e. all
        // scheduled tooltip dismissals.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void hideLoading() {
        KeyboardUtils.focusAndShowKeyboard(inputField);
    }

    @Override
    public void showEmpty() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void scrollToPosition(final int position) {
        android.widget.Toast.makeText(getContext(), position, android.widget.Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNewQuestion(final Question2 question) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.question_alert_delete);
        // The lambda captures the question, so confirming acts on the question this dialog was
        // shown for; the cancel button only dismisses.
        builder.setPositiveButton(R.string.common_delete, (dialog, which) -> deleteQuestion(question, dialog, which));
        builder.setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener());

        builder.show();
    }

    private void deleteQuestion(Question2 question, DialogInterface dialog, int which) {
        presenter.onQuestionClick(question);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // true scrolls to position 0 at the bottom with animation, false jumps there at once.
            questionsList.smoothScrollToPosition(0);
        } else {
            questionsList.scrollToPosition(0);
        }
    }

    @Override
    public void setSendButtonEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    @Override
    public void hideEmpty() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.question_alert_auth);
        // Confirming forwards to presenter.onAnonymousToggled; cancel only dismisses.
        builder.setPositiveButton(R.string.common_log_in, (dialog, which) -> logIn(dialog, which));
        builder.setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener());

        builder.show();
    }

    private void logIn(DialogInterface dialog, int which) {
        presenter.onAnonymousToggled();
    }

    @Override
    public void showError() {
        questionsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void hideError() {
        // Cancelling first stops a running fade-out; a cancelled animation does not run its end
        // action, so clearInput's GONE is not applied after this fade-in.
        anonymousButton.animate().cancel();

        // The start action makes the button VISIBLE before alpha rises to 1, animating from
        // whatever alpha it currently has.
        anonymousButton.animate()
                .withStartAction(this::showAnonymousButton)
                .alpha(1f);
    }

    private void showAnonymousButton() {
        anonymousButton.setVisibility(VISIBLE);
    }

    @Override
    public void clearInput() {
        anonymousButton.animate().cancel();

        // The button fades to 0 while still taking layout space and becomes GONE only when the
        // fade finishes normally.
        anonymousButton.animate()
                .withEndAction(this::hideAnonymousButton)
                .alpha(0f);
    }

    private void hideAnonymousButton() {
        anonymousButton.setVisibility(GONE);
    }

    @Override
    public void setAnonymousButtonEnabled(boolean enabled) {
        anonymousButton.setSelected(enabled);
    }

    @Override
    public void setAnonymousHintEnabled(boolean enabled) {
        inputField.setHint(enabled ? R.string.question_anonymous_hint : R.string.chat_new_message_hint);
    }

    @Override
    public void showLikeCount(int likeCount) {
        // The int argument becomes the tooltip's background colour.
        final com.tomergoldst.tooltips.ToolTip tooltip = new com.tomergoldst.tooltips.ToolTip.Builder(getContext(), anonymousButton, this,
                getContext().getResources().getString(R.string.question_anonymous_enabled), 0)
                .setElevation(5.0f).setOffsetX(8).setBackgroundColor(likeCount).setAlign(2).setOffsetY(0)
                .build();

        final View tooltipView = tooltipManager.show(tooltip);

        // The delayed runnable captures this exact tooltip view, so it dismisses only this tooltip
        // even if another has been shown since.
        handler.postDelayed(() -> hideEnabledHint(tooltipView), hintDelay);
    }

    private void hideEnabledHint(final View view) {
        tooltipManager.dismiss(view, false);
    }

    @Override
    public void showUnreadCount(int unreadCount) {
        final com.tomergoldst.tooltips.ToolTip tooltip = new com.tomergoldst.tooltips.ToolTip.Builder(getContext(), anonymousButton, this,
                getContext().getResources().getString(R.string.question_anonymous_disabled), 0)
                .setElevation(5.0f).setOffsetX(8).setBackgroundColor(unreadCount).setAlign(2).setOffsetY(0)
                .build();

        final View tooltipView = tooltipManager.show(tooltip);

        // Same timing as the enabled hint: dismissed after hintDelay unless onViewDetached clears
        // the handler first.
        handler.postDelayed(() -> hideDisabledHint(tooltipView), hintDelay);
    }

    private void hideDisabledHint(final View view) {
        tooltipManager.dismiss(view, false);
    }

    @Override
    public void showLoading() {
        // Clearing the text fires the text watcher, which unselects the send button and dismisses
        // any anonymous tooltip.
        inputField.setText(null);
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, boolean collapsed) {
        // Each call registers a new OffsetHandler, then collapses the app bar, animating only when
        // collapsed is true, and disables its scroll behaviour.
        appBarLayout.addOnOffsetChangedListener(new OffsetHandler(appBarLayout, presenter));
        appBarLayout.setExpanded(false, collapsed);

        AppBarLayoutBehavior.setEnabled(appBarLayout, false);
    }

    @Override
    public boolean onDeselected() {
        tooltipManager.findAndDismiss(anonymousButton);

        return false;
    }

    /**
     * Turns the app bar reaching full collapse into one message on the current thread's looper;
     * handling it removes this listener and calls presenter.onSendClick once.
     */
    private static class OffsetHandler extends Handler implements AppBarLayout.OnOffsetChangedListener {

        private final AppBarLayout appBarLayout;

        private final QuestionsContract.QuestionsPresenter presenter;

        private OffsetHandler(final AppBarLayout appBarLayout, final QuestionsContract.QuestionsPresenter presenter) {
            super(Looper.myLooper());
            this.appBarLayout = appBarLayout;
            this.presenter = presenter;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                // Removing itself first makes this a one-shot listener, so later offset changes do
                // not repeat the call.
                appBarLayout.removeOnOffsetChangedListener(this);

                presenter.onSendClick();
            }
        }

        @Override
        public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
            final int totalRange = appBarLayout.getTotalScrollRange();

            // Full collapse means -verticalOffset equals the total scroll range, e.g. range 200 at
            // offset -200; hasMessages stops several offset callbacks from queuing more than one
            // message before the first is handled.
            if (totalRange == -verticalOffset && !hasMessages(1)) {
                sendEmptyMessage(1);
            }
        }
    }
}
