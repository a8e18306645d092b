/*
 * Part of the header-decor stand-in (see StickyHeaderAdapter): header views made once per header
 * id, bound to the item they are drawn for, measured to the list's width and drawn over it.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

abstract class HeaderViews {

    private final Map<Long, RecyclerView.ViewHolder> holders = new HashMap<>();

    abstract RecyclerView.ViewHolder create(RecyclerView parent);

    abstract void bind(RecyclerView.ViewHolder holder, int position);

    View get(final RecyclerView parent, final long id, final int position) {
        RecyclerView.ViewHolder holder = holders.get(id);
        if (holder == null) {
            holder = create(parent);
            holders.put(id, holder);
        }
        // Binds on every call, so a cached header is rebound and remeasured for each item it is
        // drawn for; header-decor binds and measures a header only when it first creates it.
        bind(holder, position);
        final View header = holder.itemView;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(
                ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                        header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                        header.getLayoutParams().height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    static void draw(final Canvas canvas, final RecyclerView parent, final View header, final int top) {
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
