/*
 * Row view for one question. It inflates a layout chosen by style attributes, then shows the
 * author, text, like state and count, the publish time or a status, and a delete control. bind
 * sets everything from a QuestionItem, while the package-private setters let the adapter update
 * single parts from change payloads. Clicks on the like, delete and avatar controls go to the
 * attached QuestionItemListener, and like clicks also update the view at once, before a new item
 * arrives.
 */
package com.allenex.eventicious.ui.session.questions;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.ui.common.helpers.InsetsHelper;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.utils.TimeFormat;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.text.StringsKt;

import ooo.shpyu.R;

class QuestionView extends ConstraintLayout {

    private final FrameLayout imageContainer;
    private final ImageView userImageView;
    private final ImageView deleteView;
    private final TextView usernameView;
    private final TextView textView;
    private final TextView likeView;
    private final TextView statusView;
    private final TextView timeView;
    private final TimeFormat timeFormat;
    private final DateFormat dateFormat;
    private QuestionItemListener listener;

    public QuestionView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);

        // Index 1 of the styleable gives the layout and index 0 the theme for inflation; both
        // default to the incoming variants when unset.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.QuestionItemView, defaultStyleAttr, 0);
        @LayoutRes final int layoutId = typedArray.getResourceId(1, R.layout.i_session_question_incoming);
        @StyleRes final int styleId = typedArray.getResourceId(0, R.style.Eventicious_Theme_Session_Details_Question_Incoming);
        typedArray.recycle();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The findViewById calls below rely on this inflation having added the child views.
        inflate(new ContextThemeWrapper(context, styleId), layoutId, this);

        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h_am, R.string.dateformat_time_24h);
        dateFormat = new SimpleDateFormat(getContext().getString(R.string.dateformat_day_month), Locale.getDefault());

        usernameView = (TextView) findViewById(R.id.question_username);
        userImageView = (ImageView) findViewById(R.id.question_user_image);
        textView = (TextView) findViewById(R.id.question_text);
        likeView = (TextView) findViewById(R.id.question_like);
        timeView = (TextView) findViewById(R.id.question_time);
        statusView= (TextView) findViewById(R.id.question_status);
        deleteView = (ImageView) findViewById(R.id.question_delete);
        imageContainer = (FrameLayout) findViewById(R.id.question_image_container);
    }

    public void setListener(QuestionItemListener listener) {
        this.listener = listener;
    }

    public void bind(QuestionItem item) {
        setUsername(item.username);
        setText(item.question.getText());
        bindLike(item);
        setLikeCount(item.likeCount);
        bindDelete(item);

        if (item.question.isPublished())
            setTime(item.question.getPublishedDate());
        else
            hideTime();

        // Anonymous items skip loading the avatar. setAnonymous then puts the incognito image in
        // place, so it must run after the other setters.
        if (!item.anonymous)
            setUserImage(item.avatarUrl);

        // The lambda captures this item, so every bind of a reused view replaces the handler with
        // one for the current item.
        imageContainer.setOnClickListener(v -> onImageClick(item, v));
        setAnonymous(item.anonymous);
    }

    private void onImageClick(QuestionItem item, View v) {
        if (listener != null) {
            // A question without an attendee id reports -1, and the first argument passed is the
            // question's event id.
            long attendeeId = item.question.getAttendeeId() != null ? item.question.getAttendeeId() : -1L;
            listener.onImageClick(item.question.getEventId(), attendeeId, item.username);
        }
    }

    void setUsername(String username) {
        usernameView.setText(username);
        usernameView.setVisibility(!TextUtils.isEmpty(username) ? VISIBLE : GONE);
    }

    void setUserImage(String avatarUrl) {
        // Cancels any load still pending for this image view, so a reused row does not receive a
        // previous item's avatar.
        Picasso.get().cancelRequest(userImageView);

        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.get()
                    .load(avatarUrl)
                    .placeholder(R.drawable.avatar_default_32)
                    .error(R.drawable.avatar_default_32)

                    .centerCrop()
                    .fit()
                    .into(userImageView);
        } else {
            userImageView.setImageResource(R.drawable.avatar_default_32);
        }
    }

    void setText(String text) {
        textView.setText(text);
    }

    void setLikeCount(int count) {
        // A count of zero or below shows nothing, and Locale.US keeps the digits in ASCII.
        likeView.setText(count > 0 ? String.format(Locale.US, "%d", count) : "");
    }

    void bindLike(QuestionItem item) {
        likeView.setSelected(item.like != null);
        bindLikeClick(item);
    }

    void bindLikeClick(QuestionItem item) {
        likeView.setOnClickListener(v -> onLikeClick(item, v));
    }

    private void onLikeClick(QuestionItem item, View v) {
        // Toggles against the bound state: with no like the tap likes, and otherwise it unlikes.
        // Example: likeCount 5 with like null shows 6 and selects the control.
        final boolean like = !(item.like != null);

        // The click handler stays removed until bindLike or bindLikeClick runs again, so further
        // taps before the updated item arrives send nothing.
        likeView.setOnClickListener(null);
        likeView.setSelected(like);
        setLikeCount(item.likeCount + (like ? 1 : -1));

        if (listener != null)
            listener.onLike(item.question, item.like);
    }

    /**
     * Clearing first matters because rows are reused: a non-deletable item would otherwise keep
     * the enlarged touch area set up for an earlier deletable one.
     */
    void bindDelete(QuestionItem item) {
        // Reset the parent's touch delegate
        ((View) deleteView.getParent()).setTouchDelegate(null);

        if (item.deletable) {
            deleteView.setOnClickListener(v -> onDeleteClick(item, v));
            deleteView.setVisibility(VISIBLE);

            // Set up the parent's touch delegate for the delete control
            InsetsHelper.setupTouchDelegate((View) deleteView.getParent(), R.dimen.space_16, likeView, deleteView);
        } else {
            deleteView.setOnClickListener(null);
            deleteView.setVisibility(GONE);
        }
    }

    private void onDeleteClick(QuestionItem item, View v) {
        if (listener != null)
            listener.onDelete(item.question);
    }

    void setAnonymous(boolean anonymous) {
        // With false, the avatar container becomes clickable and the username visible. With true,
        // the incognito drawable replaces any pending avatar load.
        imageContainer.setClickable(!anonymous);
        usernameView.setVisibility(anonymous ? GONE : VISIBLE);

        if (anonymous) {
            imageContainer.setClickable(false);
            usernameView.setVisibility(GONE);
            Picasso.get().cancelRequest(userImageView);

            Picasso.get().load(R.drawable.avatar_incognito)
                    .centerCrop()
                    .fit()
                    .into(userImageView);
        }
    }

    void setTime(Date time) {

        String timeStr;
        // Questions from today show only the capitalized time. Older ones combine the day and
        // month with the time through a format string.
        if (DateUtils.isToday(time.getTime()))
            timeStr = StringsKt.capitalize(timeFormat.format(time));
        else
            timeStr = getResources().getString(R.string.session_question_duration_format,
                    dateFormat.format(time), StringsKt.capitalize(timeFormat.format(time)));

        timeView.setText(timeStr);
        // INVISIBLE keeps the hidden status view's layout space.
        statusView.setVisibility(INVISIBLE);

        ViewAnimations.show(timeView);
    }


    void hideTime() {
        timeView.setVisibility(INVISIBLE);
        ViewAnimations.show(statusView);
    }

    interface QuestionItemListener {
        void onDelete(Question2 question2);

        void onLike(Question2 question2, Answer like);

        void onImageClick(long userId, long attendeeId, String username);
    }
}
