/*
 * One row of the tag filter list: a color swatch, the tag name and a check mark, set through three
 * setters that TagItemDelegate calls.
 */
package com.allenex.eventicious.ui.schedule.filters.tagview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.Color;

import ooo.shpyu.R;

public class TagSelectionView extends ConstraintLayout {
    private final ImageView colorView;
    private final TextView nameView;
    private final ImageView selectedView;

    public TagSelectionView(Context context) {
        this(context, null);
    }

    public TagSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Full width and content height, so each row spans the list.
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.i_tag_selection, this);
        colorView = findViewById(R.id.tag_color);
        nameView = findViewById(R.id.tag_name);
        selectedView = findViewById(R.id.tag_selected);
    }

    public void setColor(Color color) {
        // The swatch image is tinted with the color's packed int value rather than replaced.
        colorView.setColorFilter(color.getValue());
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    // Only toggles the check mark; the view's own selected state is left untouched
    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when selection toggles.
        selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
