/*
 * Stand-in for the tooltips library's ToolTipsManager (com.tomergoldst.tooltips; no served artifact
 * was found): shows a ToolTip as a text bubble added to its root view next to its anchor, at most
 * one per anchor, and removes it again.
 */
package com.tomergoldst.tooltips;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class ToolTipsManager {

    private final Map<View, View> tipsByAnchor = new HashMap<>();

    /**
     * Adds the tooltip to its root view (replacing one shown for the same anchor) and returns the
     * tooltip's view.
     */
    public View show(final ToolTip toolTip) {
        findAndDismiss(toolTip.anchorView);

        final TextView tipView = new TextView(toolTip.context);
        tipView.setText(toolTip.message);
        tipView.setTextColor(Color.WHITE);
        final int padding = dp(toolTip, 8);
        tipView.setPadding(padding, padding, padding, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(dp(toolTip, 6));
        tipView.setBackground(background);
        if (Build.VERSION.SDK_INT >= 21) {
            tipView.setElevation(dp(toolTip, toolTip.elevation));
        }
        tipView.setVisibility(View.INVISIBLE);

        toolTip.rootView.addView(tipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipsByAnchor.put(toolTip.anchorView, tipView);
        tipView.post(() -> place(toolTip, tipView));
        return tipView;
    }

    /**
     * Removes the given tooltip view; false if it was not shown.
     */
    public boolean dismiss(final View tipView, final boolean byUser) {
        if (tipView == null || !(tipView.getParent() instanceof ViewGroup)) {
            return false;
        }
        ((ViewGroup) tipView.getParent()).removeView(tipView);
        tipsByAnchor.values().remove(tipView);
        return true;
    }

    /**
     * Removes the tooltip shown for the anchor, if any.
     */
    public boolean findAndDismiss(final View anchorView) {
        return dismiss(tipsByAnchor.get(anchorView), false);
    }

    private static void place(final ToolTip toolTip, final View tipView) {
        final int[] anchor = new int[2];
        final int[] root = new int[2];
        toolTip.anchorView.getLocationInWindow(anchor);
        toolTip.rootView.getLocationInWindow(root);
        final float anchorLeft = anchor[0] - root[0];
        final float anchorTop = anchor[1] - root[1];

        final float x;
        switch (toolTip.align) {
            case ToolTip.ALIGN_LEFT:
                x = anchorLeft;
                break;
            case ToolTip.ALIGN_RIGHT:
                x = anchorLeft + toolTip.anchorView.getWidth() - tipView.getWidth();
                break;
            default:
                x = anchorLeft + (toolTip.anchorView.getWidth() - tipView.getWidth()) / 2f;
                break;
        }
        final float gap = dp(toolTip, toolTip.offsetY);
        final float y = toolTip.position == ToolTip.POSITION_BELOW
                ? anchorTop + toolTip.anchorView.getHeight() + gap
                : anchorTop - tipView.getHeight() - gap;

        final float maxX = Math.max(0, toolTip.rootView.getWidth() - tipView.getWidth());
        tipView.setX(Math.min(maxX, Math.max(0, x + dp(toolTip, toolTip.offsetX))));
        tipView.setY(Math.max(0, y));
        tipView.setVisibility(View.VISIBLE);
    }

    private static int dp(final ToolTip toolTip, final float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                toolTip.context.getResources().getDisplayMetrics()));
    }
}
