/*
 * Stand-in for the tooltips library's ToolTip (com.tomergoldst.tooltips; no served artifact was
 * found): what a tooltip shows and where, built by ToolTip.Builder and shown by ToolTipsManager in
 * this folder.
 */
package com.tomergoldst.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class ToolTip {

    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    final Context context;
    final View anchorView;
    final ViewGroup rootView;
    final String message;
    final int position;
    final int align;
    final int offsetX;
    final int offsetY;
    final int backgroundColor;
    final float elevation;

    private ToolTip(final Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        rootView = builder.rootView;
        message = builder.message;
        position = builder.position;
        align = builder.align;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        backgroundColor = builder.backgroundColor;
        elevation = builder.elevation;
    }

    public static final class Builder {
        private final Context context;
        private final View anchorView;
        private final ViewGroup rootView;
        private final String message;
        private final int position;
        private int align = ALIGN_CENTER;
        private int offsetX;
        private int offsetY;
        private int backgroundColor = Color.DKGRAY;
        private float elevation;

        /**
         * @param rootView the view group the tooltip is added to; it holds the anchor
         * @param position {@link #POSITION_ABOVE} or {@link #POSITION_BELOW} the anchor
         */
        public Builder(final Context context, final View anchorView, final ViewGroup rootView,
                       final String message, final int position) {
            this.context = context;
            this.anchorView = anchorView;
            this.rootView = rootView;
            this.message = message;
            this.position = position;
        }

        /**
         * Which edge of the anchor the tooltip lines up with: {@link #ALIGN_CENTER},
         * {@link #ALIGN_LEFT} or {@link #ALIGN_RIGHT}.
         */
        public Builder setAlign(final int align) {
            this.align = align;
            return this;
        }

        /**
         * Horizontal shift in dp.
         */
        public Builder setOffsetX(final int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /**
         * Gap in dp between the anchor and the tooltip.
         */
        public Builder setOffsetY(final int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setBackgroundColor(final int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * Elevation in dp.
         */
        public Builder setElevation(final float elevation) {
            this.elevation = elevation;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
