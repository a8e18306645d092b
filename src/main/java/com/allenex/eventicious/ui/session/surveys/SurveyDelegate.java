/*
 * Adapts survey rows for a delegate-based RecyclerView adapter. It claims SurveyItem entries,
 * wraps a new SurveyView in each holder and binds the name and status into it. onItemClick is left
 * abstract so the owner decides what a click does. SurveyItem snapshots a Survey's title, status
 * and description and answers the diff callbacks. Because every pair of items counts as the same
 * item, changes surface as content updates judged by contentEquals.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.db.entities.Survey;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;

import java.util.Objects;

abstract class SurveyDelegate extends AdapterDelegate implements OnItemClickListener<SurveyDelegate.SurveyItem> {

    @Override
    public Class<SurveyDelegate.SurveyItem> getItemClass() {
        return SurveyDelegate.SurveyItem.class;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        // Both casts rely on the adapter routing only SurveyItem entries, as getItemClass
        // declares, and only holders made by createHolder to this delegate.
        bind((TypedViewHolder<SurveyView>) holder, (SurveyItem) item);
    }

    public TypedViewHolder<SurveyView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new SurveyView(parent.getContext()));
    }

    public void bind(TypedViewHolder<SurveyView> holder, SurveyItem item) {
        SurveyView view = holder.getView();
        view.setName(item.name);
        // description is not displayed; it stays on the item for click handling and for diffing.
        view.setStatus(item.status);
    }

    public static final class SurveyItem implements DiffItem {
        final String name;
        final Survey.Status status;
        // Link that is opened when the survey is clicked
        final String description;

        @Override
        public boolean areContentsSame(DiffItem item) {
            return contentEquals((SurveyItem) item);
        }

        @Override
        public boolean areItemsSame(DiffItem item) {
            return isSameKind((SurveyItem) item);
        }

        public SurveyItem(Survey survey) {
            name = survey.getTitle();
            status = survey.getStatus();
            description = survey.getDescription();
        }

        public boolean contentEquals(SurveyItem surveyItem) {
            return Objects.equals(name, surveyItem.name)
                    && Objects.equals(status, surveyItem.status)
                    && Objects.equals(description, surveyItem.description);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SurveyItem other = (SurveyItem) o;

            // With isSameKind always true, equality reduces to equal name, status and description,
            // the same three fields that hashCode combines.
            return isSameKind(other) && contentEquals(other);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, status, description);
        }

        // Any two survey items count as the same item; only their content differs
        public boolean isSameKind(SurveyItem surveyItem) {
            return true;
        }
    }
}
