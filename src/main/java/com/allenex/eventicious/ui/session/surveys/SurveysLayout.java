/*
 * Hosts the surveys list: it inflates a RecyclerView, backs it with a delegate adapter of survey
 * rows, and acts as the view side of the contract. setPresenter must be called before the layout
 * reaches a window. Attaching subscribes the presenter to survey loading and detaching stops it. A
 * row click forwards the item's name and stored link to the presenter.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.ItemList;
import com.brarotix.adapter.DelegateAdapter;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

final class SurveysLayout extends FrameLayout implements ExpandStateListener, Transition.ViewLifecycle, SurveyContract.SurveysView {
    private final DelegateAdapter<RecyclerView.ViewHolder, DiffItem> adapter;

    private SurveyContract.SurveyPresenter presenter;

    public SurveysLayout(Context context) {
        this(context, null);
    }

    public SurveysLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Session_Details), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_session_surveys, this);

        RecyclerView recycler = findViewById(R.id.session_surveys);

        adapter = new DelegateAdapter<>(new ItemList<>(recycler, new ArrayList<>()));

        // The anonymous delegate reads the presenter field when clicked, so it uses whichever
        // presenter was set last.
        new SurveyDelegate() {
            @Override
            public void onItemClick(SurveyItem item) {
                presenter.onSurveyClick(item.name, item.description);
            }
        }.attachTo(adapter);
    }

    public void setPresenter(SurveyContract.SurveyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        // The keyboard is hidden each time this tab's view appears.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void showSurveys(List<DiffItem> items, Diff.Result diff) {
        // Animate changes only when there is something to diff against
        if (adapter.getItems().isEmpty() || diff == null) {
            adapter.setItems(items, true);

        } else {
            // The list is replaced with the flag off, and the change notifications then come from
            // the diff dispatched next, so individual rows animate.
            adapter.setItems(items, false);

            diff.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, boolean expanded) {
        // The app bar behavior stays enabled whatever the expand state.
        AppBarLayoutBehavior.setEnabled(appBarLayout, true);
    }
}
