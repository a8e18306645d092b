/*
 * A FrameLayout that can clip itself to rounded corners and rewrite window insets before passing
 * them on. Styled attributes give the corner radius, a set of side flags choosing stable over
 * system window insets, and whether children receive the result. While attached, an insets
 * listener adjusts incoming insets, caches them in lastInsets and forwards them to the children.
 * addView replays that cache to children added later.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.allenex.eventicious.AttrStyles;

/**
 * FrameLayout with a few new features:
 * <ul>
 * <li>possible to configure bounds cutting using round corners;</li>
 * <li>possible to apply insets to the children as well.</li>
 * </ul>
 */
public class FrameLayout extends android.widget.FrameLayout {

    /**
     * The flag which indicates if the root included FrameLayout should apply window insets to
     * the children as well.
     */
    @ViewDebug.ExportedProperty(category = "layout")
    private final boolean applyInsetsToChildren;

    /**
     * The cached window insets.
     */
    private WindowInsetsCompat lastInsets;

    /**
     * The {@link OnApplyWindowInsetsListener} to get insets.
     */
    private final android.support.v4.view.OnApplyWindowInsetsListener insetsListener;

    public FrameLayout(@NonNull final Context context) {
        this(context, null);
    }

    public FrameLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayout(@NonNull final Context context,
                       @Nullable final AttributeSet attrs,
                       final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                AttrStyles.Styleable.FrameLayout, defStyleAttr, 0
        );

        // Attribute index 1 defaults to false, so children only get insets forwarded when this is
        // turned on. Index 2 holds the side flags, where 0 means no side is changed.
        applyInsetsToChildren = a.getBoolean(1, false);
        final int windowInsetFlags = a.getInt(2, 0);

        // Outline clipping needs API 21, so on older versions the corner radius attribute has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final float cornerRadius = a.getDimensionPixelSize(0, 0);

            if (cornerRadius > 0) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(final View view, final Outline outline) {
                        // Uses the view's width and height at the time the outline is requested,
                        // so the rounded clip follows size changes.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                });

                setClipToOutline(true);
            }
        }

        a.recycle();

        insetsListener = createInsetsListener(windowInsetFlags);
    }

    private android.support.v4.view.OnApplyWindowInsetsListener createInsetsListener(final int windowInsetFlags) {
        return (view, insets) -> FrameLayout.this.onApplyInsets(windowInsetFlags, view, insets);
    }

    private WindowInsetsCompat onApplyInsets(final int windowInsetFlags,
                                             final View view,
                                             final WindowInsetsCompat insets) {
        // Works on a copy. This view consumes and caches the adjusted insets, and the loop below
        // sends the same adjusted ones to the children.
        final WindowInsetsCompat values =
                applyInsetFlags(new WindowInsetsCompat(insets), windowInsetFlags);

        // Cached before dispatch so that children added later through addView receive the same
        // adjusted insets.
        lastInsets = values;

        if (applyInsetsToChildren && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int count = getChildCount();

            for (int i = 0; i < count; i++) {
                ViewCompat.dispatchApplyWindowInsets(getChildAt(i), values);
            }
        }

        // Ends with this view's default inset handling on the adjusted values and returns its
        // result to the caller.
        return ViewCompat.onApplyWindowInsets(view, values);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is set only while attached and cleared on detach, so insets are adjusted
        // only for an attached view.
        ViewCompat.setOnApplyWindowInsetsListener(this, insetsListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }

    @Override
    public void addView(@NonNull final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // All addView overloads funnel into this one, so inflated and programmatically added
        // children alike receive the cached insets when forwarding is on.
        if (applyInsetsToChildren && lastInsets != null) {
            ViewCompat.dispatchApplyWindowInsets(child, lastInsets);
        }
    }

    /**
     * Replaces the system window inset of every side set in {@code flags} with its stable inset.
     */
    private static WindowInsetsCompat applyInsetFlags(final WindowInsetsCompat insets, final int flags) {
        // The bits map 0x0001 to left, 0x0002 to top, 0x0004 to right and 0x0008 to bottom. For
        // example, flags 0x000A take the stable top and bottom insets and keep the system window
        // left and right insets.
        return insets.replaceSystemWindowInsets(
                hasFlag(flags, 0x0001) ? insets.getStableInsetLeft() : insets.getSystemWindowInsetLeft(),
                hasFlag(flags, 0x0002) ? insets.getStableInsetTop() : insets.getSystemWindowInsetTop(),
                hasFlag(flags, 0x0004) ? insets.getStableInsetRight() : insets.getSystemWindowInsetRight(),
                hasFlag(flags, 0x0008) ? insets.getStableInsetBottom() : insets.getSystemWindowInsetBottom()
        );
    }

    private static boolean hasFlag(final int where, final int flag) {
        // True only when every bit of flag is set in where.
        return (where & flag) == flag;
    }
}
