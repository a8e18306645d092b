/*
 * Icon view that plays the options View role. Attaching to a window attaches the presenter and
 * enables clicks. Each click asks the presenter for items, and the presenter answers through
 * showItems, which opens a popup menu anchored below the icon. Choosing an entry maps its id back
 * to the item and hands it to the presenter. setPresenter must be called before the view is
 * attached, because onAttachedToWindow uses the presenter directly.
 */
package com.allenex.eventicious.ui.common.options;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import java.util.List;

import ooo.shpyu.R;

public class OptionsMenuView extends AppCompatImageView implements OptionsContract.View {
    private OptionsContract.Presenter presenter;

    private PopupMenu popupMenu;

    public OptionsMenuView(Context context) {
        this(context, null);
    }

    public OptionsMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.optionsViewStyle);
    }

    public OptionsMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stays invisible until the presenter calls show for a non-empty list. Layout previews
        // show it at once.
        setVisibility(isInEditMode() ? VISIBLE : INVISIBLE);
    }

    public void setPresenter(OptionsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // In edit mode the presenter is never touched, so layout previews work without one.
            presenter.attach(this);
            setOnClickListener(this::handleClick);
        }
    }

    private void handleClick(View view) {
        presenter.loadItems();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            // Undoes the steps of onAttachedToWindow: clicks are turned off before the presenter
            // closes the popup and lets go of this view.
            setOnClickListener(null);
            presenter.detach();
        }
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
    public void showItems(List<OptionsItem> items) {
        // A new popup is built on each call. The field keeps only the latest one, so that
        // dismissPopup can close it.
        popupMenu = new PopupMenu(getContext(), this, Gravity.BOTTOM);

        for (OptionsItem item : items) {
            // The item id serves as both menu id and sort order, so entries are ordered by id.
            // With duplicate ids, the first matching item wins in onMenuItemSelected.
            popupMenu.getMenu().add(Menu.NONE, item.getId(), item.getId(), item.getTitleResId());
        }

        popupMenu.setOnMenuItemClickListener(item -> this.onMenuItemSelected(items, item));
        popupMenu.show();
    }

    private boolean onMenuItemSelected(List items, MenuItem menuItem) {
        for (Object i : items) {
            OptionsItem item = (OptionsItem) i;

            if (item.getId() == menuItem.getItemId()) {
                presenter.selectItem(item);

                return true;
            }
        }

        // Returning false reports the click as unhandled when no item carries the chosen menu id.
        return false;
    }

    @Override
    public void dismissPopup() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    @Override
    public void showError(@StringRes int message) {
        // message is a string resource id. The single button only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }
}
