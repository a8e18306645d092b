/*
 * A tab view with a badge text field, inflated from the tab layout, that forwards its window
 * lifecycle and selection to an optional presenter. Attaching calls the presenter's attach,
 * detaching calls detach, and each setSelected call reports the new state. showBadge runs an
 * animated reveal only when the badge is not already visible, while hideBadge cancels any running
 * animation, clears the text and sets it GONE at once.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import ooo.shpyu.R;

public class BadgeTabView extends ConstraintLayout implements Tab.TabItemView {
    private final TextView badgeView;
    @Nullable
    private Tab.TabItemPresenter presenter;

    public BadgeTabView(final Context context) {
        this(context, null);
    }

    public BadgeTabView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTabView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Wrap-content params are set before inflating, and turning child clipping off lets
        // children draw outside their own bounds.
        setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.i_tab, this);
        setClipChildren(false);
        badgeView = findViewById(R.id.badge);
    }

    /**
     * Must be set before the view attaches to the window for attach to reach the presenter; a
     * presenter set later still gets selection changes but never gets attach.
     */
    public void setPresenter(@Nullable final Tab.TabItemPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBadgeValue(final CharSequence counterValue) {
        badgeView.setText(counterValue);
    }

    @Override
    public CharSequence getBadgeValue() {
        return badgeView.getText();
    }

    @Override
    public void showBadge() {
        if (badgeView.getVisibility() != VISIBLE) {
            ViewAnimations.show(badgeView, 0, getResources().getInteger(R.integer.animation_duration), null);
        }
    }

    @Override
    public void hideBadge() {
        badgeView.animate().cancel();

        badgeView.setText(null);
        badgeView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * Overridden so that the View method also fulfils TabItemView; it returns the View's own
     * selection state.
     */
    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    /**
     * The superclass is updated before the presenter hears of the change, because the presenter
     * reads isSelected() rather than the argument.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);

        if (presenter != null) {
            presenter.onSelectedChanged(selected);
        }
    }

}
