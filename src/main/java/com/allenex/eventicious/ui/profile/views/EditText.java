/*
 * An AppCompat edit field that routes its id and its saved-state dispatch through a
 * ViewStateHolder built around itself, instead of the normal View hierarchy paths. The holder is
 * given this view as its StateProvider, so saveState and restoreState are the hooks it calls to
 * reach the platform's own instance-state methods.
 */
package com.allenex.eventicious.ui.profile.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.allenex.eventicious.ui.common.widget.compat.ViewStateHolder;

import ooo.shpyu.R;

public class EditText extends AppCompatEditText implements ViewStateHolder.StateProvider {
    private final ViewStateHolder viewState = new ViewStateHolder(this);

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // viewState is set by a field initializer, so it is still null while the superclass
        // constructor runs; any override reached from there falls back to plain View behaviour.
        if (viewState != null) {
            viewState.setViewId(id);
        }
    }

    @Override
    public int getId() {
        return viewState != null ? viewState.getViewId() : super.getId();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (viewState != null) {
            viewState.saveHierarchyState(container);
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        if (viewState != null) {
            viewState.restoreHierarchyState(container);
        }
    }

    @Override
    public Parcelable saveState() {
        return onSaveInstanceState();
    }

    @Override
    public void restoreState(Parcelable state) {
        onRestoreInstanceState(state);
    }
}
