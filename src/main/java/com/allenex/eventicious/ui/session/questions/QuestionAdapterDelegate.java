/*
 * Binds question rows and tells the list differ which changes between two versions of a question
 * need which partial rebind. areItemsTheSame matches by question id, and areContentsTheSame
 * compares eight displayed fields. getChangePayload encodes each differing field as one bit of an
 * int mask, and bindItemWithPayloads decodes those masks into targeted QuestionView setters
 * instead of a full bind. Two nested subclasses fix the item type and the style attribute used to
 * build the view, and they share the listener passed at construction.
 */
package com.allenex.eventicious.ui.session.questions;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

abstract class QuestionAdapterDelegate<T extends QuestionItem> extends AdapterDelegate {

    /**
     * Shared by every view this delegate binds; bindItem reattaches it on each full bind because
     * RecyclerView reuses views.
     */
    private final QuestionView.QuestionItemListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        bindItem((TypedViewHolder<QuestionView>) holder, (T) item);
    }

    @Override
    public void onBindViewHolderWithPayloads(RecyclerView.ViewHolder holder, AdapterItem item, List payloads) {
        bindItemWithPayloads((TypedViewHolder<QuestionView>) holder, (T) item, payloads);
    }

    @Override
    public boolean areContentsTheSame(AdapterItem oldItem, AdapterItem newItem) {
        return sameContent((T) oldItem, (T) newItem);
    }

    @Override
    public boolean areItemsTheSame(AdapterItem oldItem, AdapterItem newItem) {
        return sameId((T) oldItem, (T) newItem);
    }

    @Override
    public Object getChangePayload(AdapterItem oldItem, AdapterItem newItem) {
        return payloadOf((T) oldItem, (T) newItem);
    }

    /**
     * Private, so only the nested subclasses below can extend this class.
     */
    private QuestionAdapterDelegate(QuestionView.QuestionItemListener listener) {
        this.listener = listener;
    }

    public void bindItem(TypedViewHolder<QuestionView> holder, T item) {
        holder.getView().setListener(listener);
        holder.getView().bind(item);
    }

    public void bindItemWithPayloads(TypedViewHolder<QuestionView> holder, T item, List<?> payloads) {
        final QuestionView view = holder.getView();
        // Each payload must be an Integer mask from payloadOf. Several masks can arrive together,
        // and each is applied in turn. Example: likeCount going from 3 to 4 while the text also
        // changes gives 1 | 8 = 9, so only the count and the text are reset.
        for (int payloadMask : (List<Integer>) payloads) {
            if ((payloadMask & 1) == 1)
                view.setLikeCount(item.likeCount);
            if ((payloadMask & 2) == 2)
                view.bindLike(item);
            if ((payloadMask & 4) == 4) {
                // On a change in published state, a published question shows its time and gets its
                // like click handler bound again; an unpublished one hides the time.
                if (item.question.isPublished()) {
                    view.setTime(item.question.getPublishedDate());
                    view.bindLikeClick(item);
                } else {
                    view.hideTime();
                }
            }
            if ((payloadMask & 8) == 8)
                view.setText(item.question.getText());
            // Avatar changes are ignored for anonymous items, whose image is set by setAnonymous.
            if ((payloadMask & 16) == 16 && !item.anonymous)
                view.setUserImage(item.avatarUrl);
            if ((payloadMask & 32) == 32)
                view.setUsername(item.username);
            if ((payloadMask & 64) == 64)
                view.bindDelete(item);

            if ((payloadMask & 128) == 128)
                view.setAnonymous(item.anonymous);
        }
    }

    public boolean sameId(T oldItem, T newItem) {
        return Objects.equals(oldItem.question.getId(), newItem.question.getId());
    }

    /**
     * Keep this set of fields identical to payloadOf's, so every reported change has a bit that
     * rebinds it. Likes are compared by answer id, with a missing like mapped to null.
     */
    public boolean sameContent(T oldItem, T newItem) {
        return Objects.equals(oldItem.likeCount, newItem.likeCount)
                && Objects.equals(oldItem.question.isPublished(), newItem.question.isPublished())
                && Objects.equals(oldItem.question.getText(), newItem.question.getText())
                && Objects.equals(oldItem.like != null ? oldItem.like.getId() : null, newItem.like != null ? newItem.like.getId() : null)
                && Objects.equals(oldItem.avatarUrl, newItem.avatarUrl)
                && Objects.equals(oldItem.username, newItem.username)
                && Objects.equals(oldItem.deletable, newItem.deletable)
                && Objects.equals(oldItem.anonymous, newItem.anonymous);
    }

    /**
     * Bits are 1 like count, 2 like id, 4 published state, 8 text, 16 avatar, 32 username, 64
     * deletable and 128 anonymous. The result is a boxed int, and it is 0 when no field differs.
     */
    public Object payloadOf(T oldItem, T newItem) {
        return 0
                | (!Objects.equals(oldItem.likeCount, newItem.likeCount) ? 1 : 0)
                | (!Objects.equals(oldItem.question.isPublished(), newItem.question.isPublished()) ? 4 : 0)
                | (!Objects.equals(oldItem.question.getText(), newItem.question.getText()) ? 8 : 0)
                | (!Objects.equals(oldItem.like != null ? oldItem.like.getId() : null, newItem.like != null ? newItem.like.getId() : null) ? 2 : 0)
                | (!Objects.equals(oldItem.avatarUrl, newItem.avatarUrl) ? 16 : 0)
                | (!Objects.equals(oldItem.username, newItem.username) ? 32 : 0)
                | (!Objects.equals(oldItem.deletable, newItem.deletable) ? 64 : 0)
                | (!Objects.equals(oldItem.anonymous, newItem.anonymous) ? 128 : 0);
    }



    static final class IncomingQuestionDelegate extends QuestionAdapterDelegate<QuestionItem.IncomingQuestionItem> {

        IncomingQuestionDelegate(QuestionView.QuestionItemListener listener) {
            super(listener);
        }

        @Override
        public TypedViewHolder<QuestionView> createViewHolder(ViewGroup parent) {
            // The questionIncomingStyle attribute supplies the layout and theme that QuestionView
            // reads from its styleable.
            return new TypedViewHolder<>(new QuestionView(parent.getContext(), null, R.attr.questionIncomingStyle));
        }

        @Override
        public Class<QuestionItem.IncomingQuestionItem> getItemClass() {
            return QuestionItem.IncomingQuestionItem.class;
        }
    }

    static final class OutgoingQuestionDelegate extends QuestionAdapterDelegate<QuestionItem.OutgoingQuestionItem> {

        OutgoingQuestionDelegate(QuestionView.QuestionItemListener listener) {
            super(listener);
        }

        @Override
        public TypedViewHolder<QuestionView> createViewHolder(ViewGroup parent) {
            // Same as the incoming delegate, but the view is styled through questionOutgoingStyle.
            return new TypedViewHolder<>(new QuestionView(parent.getContext(), null, R.attr.questionOutgoingStyle));
        }

        @Override
        public Class<QuestionItem.OutgoingQuestionItem> getItemClass() {
            return QuestionItem.OutgoingQuestionItem.class;
        }
    }

}
