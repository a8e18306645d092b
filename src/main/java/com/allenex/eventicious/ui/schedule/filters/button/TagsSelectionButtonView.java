/*
 * Filter button view: a floating action button with a label and label background, which the
 * presenter shows, hides and labels through the SelectionView methods. It binds itself to the
 * presenter while attached to a window and unbinds on detach, so setPresenter must be called
 * before the view is attached.
 */
package com.allenex.eventicious.ui.schedule.filters.button;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import ooo.shpyu.R;

public final class TagsSelectionButtonView extends ConstraintLayout implements SelectionButtonContract.SelectionView {
    private final FloatingActionButton fab;
    private final TextView label;
    private final View background;

    private SelectionButtonContract.SelectionPresenter presenter;

    public TagsSelectionButtonView(Context context) {
        this(context, null);
    }

    public TagsSelectionButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.space_92));
        // Starts invisible so the button only appears once the presenter reports the selected flag
        // as true and calls show.
        setVisibility(INVISIBLE);
        // Inflates the layout straight into this ConstraintLayout, so the children found below are
        // its own.
        inflate(context, R.layout.v_tags_selection_button, this);

        fab = findViewById(R.id.tags_selection_button);
        label = findViewById(R.id.tags_selection_button_label);
        background = findViewById(R.id.tags_selection_button_background);
    }

    public void setPresenter(SelectionButtonContract.SelectionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching the presenter first starts its subscriptions; the click listener is set
        // afterwards and removed on detach before the presenter is released.
        presenter.attach(this);
        fab.setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        presenter.onClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        fab.setOnClickListener(null);
        presenter.detach();
    }

    @Override
    public void show() {
        ViewAnimations.show(this);
    }

    @Override
    public void hide() {
        ViewAnimations.hide(this);
    }

    @Override
    public void showLabels() {
        ViewAnimations.show(label);
        ViewAnimations.show(background);
    }

    @Override
    public void hideLabels() {
        ViewAnimations.hide(label);
        ViewAnimations.hide(background);
    }

    @Override
    public void setLabelOne(String tag) {
        label.setText(tag);
    }

    @Override
    public void setLabelMany(int count) {
        // The count is formatted into the label string resource, for example 3 when the list has
        // three tags.
        label.setText(getContext().getString(R.string.schedule_filters_button_label, count));
    }
}
