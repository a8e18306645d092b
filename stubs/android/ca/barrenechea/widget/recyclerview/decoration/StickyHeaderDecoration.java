/*
 * Stand-in for the header-decor library's StickyHeaderDecoration (not served by Maven Central):
 * draws the adapter's header above the first item of each group of items sharing a header id; the
 * top group's header stays at the top of the list until the next group's first row pushes it up.
 * renderInline: the header is drawn over its first item instead of in space kept above it.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lib.sticky.header.list.view.listener.HeaderPositionListener;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final boolean renderInline;
    private final HeaderViews headers;
    private HeaderPositionListener positionListener;

    public StickyHeaderDecoration(final StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    @SuppressWarnings("unchecked")
    public StickyHeaderDecoration(final StickyHeaderAdapter adapter, final boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
        this.headers = new HeaderViews() {
            @Override
            RecyclerView.ViewHolder create(final RecyclerView parent) {
                return adapter.onCreateHeaderViewHolder(parent);
            }

            @Override
            void bind(final RecyclerView.ViewHolder holder, final int position) {
                adapter.onBindHeaderViewHolder(holder, position);
            }
        };
    }

    /**
     * Told where the top header is drawn, each time the list is drawn.
     */
    public void setHeaderPositionListener(final HeaderPositionListener listener) {
        positionListener = listener;
    }

    private boolean startsGroup(final int position) {
        final long id = adapter.getHeaderId(position);
        // Any negative id counts as no header here, while header-decor treats only its
        // NO_HEADER_ID of -1 that way.
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private int keptHeight(final RecyclerView parent, final int position) {
        return renderInline ? 0 : headers.get(parent, adapter.getHeaderId(position), position).getMeasuredHeight();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final boolean header = position != RecyclerView.NO_POSITION && startsGroup(position);
        outRect.set(0, header ? keptHeight(parent, position) : 0, 0, 0);
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            final long id = adapter.getHeaderId(position);
            if (id < 0 || (i > 0 && !startsGroup(position))) {
                continue;
            }
            final View header = headers.get(parent, id, position);
            int top = (int) child.getY() - keptHeight(parent, position);
            if (i == 0) {
                top = Math.max(parent.getPaddingTop(), top);
                for (int j = 1; j < count; j++) {
                    final View next = parent.getChildAt(j);
                    final int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                        final int nextTop = (int) next.getY() - (startsGroup(nextPosition) ? keptHeight(parent, nextPosition) : 0);
                        top = Math.min(top, nextTop - header.getMeasuredHeight());
                        break;
                    }
                }
                if (positionListener != null) {
                    positionListener.onPositionChanged(SystemClock.uptimeMillis(), position, top - parent.getPaddingTop());
                }
            }
            HeaderViews.draw(canvas, parent, header, top);
        }
    }
}
