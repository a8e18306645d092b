/*
 * Stand-in for the header-decor library's DoubleHeaderDecoration (not served by Maven Central):
 * like StickyHeaderDecoration in this folder, with two levels: a header above each group of items
 * sharing a header id and a sub-header above each run sharing a sub-header id. Both stay at the
 * top of the list while their items are visible. renderInline: the sub-header is drawn over its
 * first item instead of in space kept above it (the header always has its own space).
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DoubleHeaderDecoration extends RecyclerView.ItemDecoration {

    private final DoubleHeaderAdapter adapter;
    private final boolean renderInline;
    private final HeaderViews headers;
    private final HeaderViews subHeaders;

    public DoubleHeaderDecoration(final DoubleHeaderAdapter adapter) {
        this(adapter, false);
    }

    @SuppressWarnings("unchecked")
    public DoubleHeaderDecoration(final DoubleHeaderAdapter adapter, final boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
        this.headers = new HeaderViews() {
            @Override
            RecyclerView.ViewHolder create(final RecyclerView parent) {
                return adapter.onCreateHeaderHolder(parent);
            }

            @Override
            void bind(final RecyclerView.ViewHolder holder, final int position) {
                adapter.onBindHeaderHolder(holder, position);
            }
        };
        this.subHeaders = new HeaderViews() {
            @Override
            RecyclerView.ViewHolder create(final RecyclerView parent) {
                return adapter.onCreateSubHeaderHolder(parent);
            }

            @Override
            void bind(final RecyclerView.ViewHolder holder, final int position) {
                adapter.onBindSubHeaderHolder(holder, position);
            }
        };
    }

    private boolean startsHeader(final int position) {
        final long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private boolean startsSubHeader(final int position) {
        final long id = adapter.getSubHeaderId(position);
        return id >= 0 && (position == 0 || startsHeader(position) || adapter.getSubHeaderId(position - 1) != id);
    }

    private int headerHeight(final RecyclerView parent, final int position) {
        return headers.get(parent, adapter.getHeaderId(position), position).getMeasuredHeight();
    }

    private int keptSubHeight(final RecyclerView parent, final int position) {
        return renderInline || !startsSubHeader(position) ? 0
                : subHeaders.get(parent, adapter.getSubHeaderId(position), position).getMeasuredHeight();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (position != RecyclerView.NO_POSITION) {
            top = (startsHeader(position) ? headerHeight(parent, position) : 0) + keptSubHeight(parent, position);
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        final int count = parent.getChildCount();
        int stuckHeaderBottom = parent.getPaddingTop();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            final int subTop = (int) child.getY() - keptSubHeight(parent, position);

            final long headerId = adapter.getHeaderId(position);
            if (headerId >= 0 && (i == 0 || startsHeader(position))) {
                final View header = headers.get(parent, headerId, position);
                int top = subTop - header.getMeasuredHeight();
                if (i == 0) {
                    top = Math.max(parent.getPaddingTop(), top);
                    for (int j = 1; j < count; j++) {
                        final int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                        if (next != RecyclerView.NO_POSITION && startsHeader(next)) {
                            final int nextTop = (int) parent.getChildAt(j).getY() - keptSubHeight(parent, next)
                                    - headerHeight(parent, next);
                            top = Math.min(top, nextTop - header.getMeasuredHeight());
                            break;
                        }
                    }
                    stuckHeaderBottom = top + header.getMeasuredHeight();
                }
                HeaderViews.draw(canvas, parent, header, top);
            }

            final long subId = adapter.getSubHeaderId(position);
            if (subId >= 0 && (i == 0 || startsSubHeader(position))) {
                final View subHeader = subHeaders.get(parent, subId, position);
                int top = subTop;
                if (i == 0) {
                    top = Math.max(stuckHeaderBottom, top);
                    for (int j = 1; j < count; j++) {
                        final int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                        if (next != RecyclerView.NO_POSITION && startsSubHeader(next)) {
                            final int nextTop = (int) parent.getChildAt(j).getY() - keptSubHeight(parent, next)
                                    - (startsHeader(next) ? headerHeight(parent, next) : 0);
                            top = Math.min(top, nextTop - subHeader.getMeasuredHeight());
                            break;
                        }
                    }
                }
                HeaderViews.draw(canvas, parent, subHeader, top);
            }
        }
    }
}
