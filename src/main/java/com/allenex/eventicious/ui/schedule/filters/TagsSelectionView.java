/*
 * Shows the tag filter list with a select-all or not-now action and a confirm button, and passes
 * each click and back press to the presenter. A single item list backs the recycler adapter, so
 * updates from showItems reach it. The presenter must be set before the view appears:
 * onViewAppeared attaches it and onViewDisappearing detaches it.
 */
package com.allenex.eventicious.ui.schedule.filters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.allenex.eventicious.ui.schedule.filters.adapters.FilterHeaderDelegate;
import com.allenex.eventicious.ui.schedule.filters.adapters.TagItemDelegate;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;

import java.util.List;

import ooo.shpyu.R;

public class TagsSelectionView extends ConstraintLayout implements ScreenNameProvider,
        ViewLifecycle, BackHandler, TagsSelectionContract.View2 {

    private final RecyclerView itemsList;

    private final TextView selectAllButton;

    private final View emptyView;

    private final ProgressButton confirmButton;

    /**
     * Item store shared with the recycler adapter; showItems updates it.
     */
    private final DelegateAdapter.Items<AdapterItem> adapter = new ItemList<>();

    private TagsSelectionContract.Presenter presenter;

    public TagsSelectionView(final Context context) {
        this(context, null);
    }

    public TagsSelectionView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsSelectionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setFitsSystemWindows(true);

        // The layout is inflated into this view first, so the lookups below find its children.
        inflate(context, R.layout.v_tags_selection, this);

        itemsList = (RecyclerView) findViewById(R.id.tags_selection_items);

        selectAllButton = (TextView) findViewById(R.id.tags_selection_action);

        emptyView = findViewById(R.id.tags_selection_empty_view);

        confirmButton = (ProgressButton) findViewById(R.id.tags_selection_confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        itemsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // This local adapter shadows the field, which is why the item store is passed as
        // this.adapter.
        final DelegateAdapter adapter = new DelegateAdapter();

        // Tag rows forward clicks to the presenter, and the header item gets its own delegate,
        // matching the header that the model puts first.
        adapter.addDelegate(new TagItemDelegate() {
            @Override
            public void onItemClick(final TagItemSelection tag, final int idx) {
                presenter.onTagToggled(tag);
            }
        });

        adapter.addDelegate(new FilterHeaderDelegate());

        adapter.setItems(this.adapter);

        itemsList.setAdapter(adapter);
    }

    private void onConfirmClicked(final View v) {
        // Progress shows at once while the presenter applies the selection and then navigates.
        confirmButton.showProgress();
        presenter.onApplyClicked();
    }

    @Override
    public void showItems(final List<AdapterItem> items) {
        adapter.update(items);
        ViewAnimations.fadeIn((View) itemsList);
        ViewAnimations.fadeIn(confirmButton);
    }

    @Override
    public void hideItems() {
        // Hidden by alpha alone, so the views keep their place in the layout.
        itemsList.setAlpha(0);
        confirmButton.setAlpha(0);
    }

    @Override
    public void showEmptyView() {
        ViewAnimations.fadeIn(emptyView);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setAlpha(0);
    }

    @Override
    public void showSelectAll() {
        selectAllButton.setText(getContext().getResources().getText(R.string.schedule_filters_all));
        // The same button serves as either select-all or not-now; setting the listener replaces
        // the other one.
        selectAllButton.setOnClickListener(this::onSelectAllClicked);
        ViewAnimations.fadeIn(selectAllButton);
    }

    private void onSelectAllClicked(final View v) {
        // Select-all goes through the skip path, which saves the selection and clears the schedule
        // preferences before navigating.
        presenter.onSkipClicked();
    }

    @Override
    public void showNotNow() {
        selectAllButton.setText(getContext().getResources().getText(R.string.common_not_now));
        selectAllButton.setOnClickListener(this::onNotNowClicked);
        ViewAnimations.fadeIn(selectAllButton);
    }

    private void onNotNowClicked(final View v) {
        presenter.onBackClicked();
    }

    @Override
    public void setConfirmCount(final int tagCount) {
        confirmButton.setButtonEnabled(true);
        // For example, a count of 3 shows the confirm label followed by (3).
        confirmButton.setText(getResources().getString(R.string.schedule_filters_confirm) + " (" + tagCount + ")");
    }

    @Override
    public void resetConfirm() {
        confirmButton.setText(getResources().getString(R.string.schedule_filters_confirm));
        // With nothing selected, the button keeps its plain label and is disabled.
        confirmButton.setButtonEnabled(false);
    }

    @Override
    public void onViewAppeared() {
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detachView();
    }

    void setPresenter(final TagsSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        presenter.onBackClicked();
        // Returns true so the back press counts as handled here.
        return true;
    }

    @Override
    public String getScreenName() {
        return "Tags list";
    }
}
