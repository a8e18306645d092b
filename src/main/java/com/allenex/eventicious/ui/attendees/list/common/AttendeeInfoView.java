/*
 * Custom view that draws up to four text lines of an attendee entry with StaticLayouts instead of
 * child TextViews. setTexts stores the strings and requests layout; onMeasure rebuilds every
 * layout from the measured width and decides whether the first two texts fit on one row, and
 * onDraw stacks whatever layouts it left. In one-row mode the primary and bold secondary texts sit
 * side by side, with the tertiary and footer lines below. Otherwise primary and secondary each
 * take a row, then the tertiary line, and the footer is neither laid out nor drawn.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.utils.Dimens;

import ooo.shpyu.R;

public final class AttendeeInfoView extends View {

    /**
     * Converted once from dp when the class loads; primary and secondary paints both use the 16dp
     * size, tertiary and footer the 13dp size.
     */
    private static final int PRIMARY_TEXT_SIZE = Dimens.dpToPx(16f);
    private static final int SECONDARY_TEXT_SIZE = Dimens.dpToPx(13f);
    /**
     * Gap counted under each row, both in the measured height and in the onDraw offsets.
     */
    private static final int LINE_SPACING = Dimens.dpToPx(2f);

    private final TextPaint primaryPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint secondaryPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint tertiaryPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint footerPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private String footerText;

    /**
     * Rebuilt on every onMeasure; a null layout means that line is absent, adds no height and is
     * not drawn.
     */
    private StaticLayout primaryLayout;
    private StaticLayout secondaryLayout;
    private StaticLayout tertiaryLayout;
    private StaticLayout footerLayout;

    /**
     * Result of the last onMeasure; onDraw reads it to choose the side-by-side or stacked
     * arrangement and to decide whether the footer is drawn.
     */
    private boolean singleLine;

    public AttendeeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        primaryPaint.setTextSize(PRIMARY_TEXT_SIZE);
        primaryPaint.setColor(ContextCompat.getColor(context, R.color.text_color_primary));
        primaryPaint.setTextAlign(Paint.Align.LEFT);
        secondaryPaint.setTextSize(PRIMARY_TEXT_SIZE);
        secondaryPaint.setColor(ContextCompat.getColor(context, R.color.text_color_primary));
        secondaryPaint.setTextAlign(Paint.Align.LEFT);
        secondaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
        tertiaryPaint.setTextSize(SECONDARY_TEXT_SIZE);
        tertiaryPaint.setColor(ContextCompat.getColor(context, R.color.blue_grey));
        tertiaryPaint.setTextAlign(Paint.Align.LEFT);
        footerPaint.setTextSize(SECONDARY_TEXT_SIZE);
        footerPaint.setColor(ContextCompat.getColor(context, R.color.blue_grey));
        footerPaint.setTextAlign(Paint.Align.LEFT);
    }

    public AttendeeInfoView(Context context) {
        this(context, null);
    }

    public AttendeeInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any argument may be null to leave that line out. No layout is built here; requestLayout
     * makes the next measure pass rebuild them, so new texts appear only after that pass.
     */
    public void setTexts(String primary, String secondary, String tertiary, String footer) {
        primaryText = primary;
        secondaryText = secondary;
        tertiaryText = tertiary;
        footerText = footer;
        requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reset layout state
        primaryLayout = null;
        secondaryLayout = null;
        tertiaryLayout = null;
        footerLayout = null;

        // Width comes from super.onMeasure; the height is computed below from the laid-out lines
        // alone, and heightMeasureSpec is not consulted again.
        final int width = getMeasuredWidth();
        final int height;

        float primaryWidth = 0f;
        if (this.primaryText != null) {
            primaryWidth = primaryPaint.measureText(primaryText);
        }

        float secondaryWidth = 0f;
        if (secondaryText != null) {
            secondaryWidth = secondaryPaint.measureText(secondaryText);
        }

        // Measured with the bold secondary paint because the space becomes the first character of
        // the secondary layout.
        float spaceWidth = secondaryPaint.measureText(" ");

        // Both texts fit side by side, separated by a space
        singleLine = (primaryWidth + secondaryWidth + spaceWidth) <= width;

        // Example: width 300 px with primary 120, secondary 100 and space 4 gives 224 <= 300, so
        // one row; at width 200 the two stack. A missing text measures 0, so with both absent the
        // test passes whenever the space alone fits.
        if (singleLine) {
            // Each of the first two lines is laid out when its text is given; a null one is left
            // out.
            if (this.primaryText != null) {
                primaryLayout = new StaticLayout(primaryText, 0, primaryText.length(), primaryPaint, (int) Math.ceil(primaryWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            if (secondaryText != null) {
                // The leading space belongs to the secondary layout, whose width is ceil(space +
                // secondary), so drawing it right after the primary layout leaves the gap with no
                // extra translation.
                secondaryLayout = new StaticLayout(" " + secondaryText, 0, (" ").length() + secondaryText.length(), secondaryPaint, (int) Math.ceil(spaceWidth + secondaryWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            if (this.tertiaryText != null) {
                // Ellipsized to the full width, and the layout is made exactly as wide as the
                // result, so the text fits without wrapping.
                final String ellipsized = TextUtils.ellipsize(
                    tertiaryText,
                    tertiaryPaint,
                    width,
                    TextUtils.TruncateAt.END
                ).toString();

                final float ellipsizedWidth = tertiaryPaint.measureText(ellipsized);

                tertiaryLayout = new StaticLayout(ellipsized, 0, ellipsized.length(), tertiaryPaint, (int) Math.ceil(ellipsizedWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            // The footer is built only in this branch; in the stacked branch footerLayout stays
            // null and adds no height.
            if (footerText != null) {
                final String ellipsized = TextUtils.ellipsize(
                    footerText,
                    footerPaint,
                    width,
                    TextUtils.TruncateAt.END
                ).toString();

                final float ellipsizedWidth = footerPaint.measureText(ellipsized);

                footerLayout = new StaticLayout(ellipsized, 0, ellipsized.length(), footerPaint, (int) Math.ceil(ellipsizedWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
        } else {
            // Stacked case: each of the first two texts gets its own row and is ellipsized to the
            // full width, so a name longer than the view ends with an ellipsis instead of
            // wrapping.
            if (this.primaryText != null) {
                final String primaryEllipsized = TextUtils.ellipsize(
                    this.primaryText,
                    primaryPaint,
                    width,
                    TextUtils.TruncateAt.END
                ).toString();

                final float primaryEllipsizedWidth = primaryPaint.measureText(primaryEllipsized);

                primaryLayout = new StaticLayout(primaryEllipsized, 0, primaryEllipsized.length(), primaryPaint, (int) Math.ceil(primaryEllipsizedWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }

            if (secondaryText != null) {
                final String secondaryEllipsized = TextUtils.ellipsize(
                    this.secondaryText,
                    secondaryPaint,
                    width,
                    TextUtils.TruncateAt.END
                ).toString();

                final float secondaryEllipsizedWidth = secondaryPaint.measureText(secondaryEllipsized);

                secondaryLayout = new StaticLayout(secondaryEllipsized, 0, secondaryEllipsized.length(), secondaryPaint, (int) Math.ceil(secondaryEllipsizedWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            if (this.tertiaryText != null) {
                final String ellipsized = TextUtils.ellipsize(
                    this.tertiaryText,
                    this.tertiaryPaint,
                    width,
                    TextUtils.TruncateAt.END
                ).toString();

                final float ellipsizedWidth = tertiaryPaint.measureText(ellipsized);

                tertiaryLayout = new StaticLayout(ellipsized, 0, ellipsized.length(), tertiaryPaint, (int) Math.ceil(ellipsizedWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
        }

        // Each present line counts its layout height plus LINE_SPACING; the footer counts its
        // paint's descent instead of the spacing.
        final float primaryHeight = primaryLayout != null ? (primaryLayout.getHeight() + LINE_SPACING) : 0;
        final float secondaryHeight = secondaryLayout != null ? (secondaryLayout.getHeight() + LINE_SPACING) : 0;
        final float tertiaryHeight = tertiaryLayout != null ? (tertiaryLayout.getHeight() + LINE_SPACING) : 0;
        final float footerHeight = footerLayout != null ? (footerLayout.getHeight() + footerPaint.descent()) : 0;

        if (singleLine) {
            // Side by side, the taller of the first two rows counts once, and one LINE_SPACING is
            // taken back when either exists. Example with LINE_SPACING 5: heights 20 and 22 give
            // max(25, 27) - 5 = 22; tertiary 17 + 5 and footer 17 + 4 descent add 43, for a height
            // of 65. The cast truncates any fraction.
            height = (int) (Math.max(primaryHeight, secondaryHeight) - (primaryLayout != null || secondaryLayout != null ? LINE_SPACING : 0) + tertiaryHeight + footerHeight);
        } else {
            // Stacked, every present line adds its full height; footerHeight is 0 here because no
            // footer layout was built.
            height = (int) (primaryHeight + secondaryHeight + tertiaryHeight + footerHeight);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Running y position for the lines below the first row; the first row is drawn at the
        // canvas origin.
        int offset = 0;
        if (primaryLayout != null && secondaryLayout != null) {
            if (singleLine) {
                // First text
                canvas.save();

                // This width is ceil(primaryWidth) from onMeasure, so translating by it places the
                // space-prefixed secondary text directly after the primary.
                final int primaryWidth = primaryLayout.getWidth();
                primaryLayout.draw(canvas);

                // Second text
                canvas.translate(primaryWidth, 0);
                secondaryLayout.draw(canvas);

                canvas.restore();
                offset += (Math.max(primaryLayout.getHeight(), secondaryLayout.getHeight()) + LINE_SPACING);
            } else {
                // First text
                canvas.save();

                // The secondary row starts one LINE_SPACING below the primary one, matching the
                // height counted in onMeasure.
                final int secondaryOffset = primaryLayout.getHeight() + LINE_SPACING;
                primaryLayout.draw(canvas);

                // Second text
                canvas.translate(0, secondaryOffset);
                secondaryLayout.draw(canvas);

                canvas.restore();
                offset += (primaryLayout.getHeight() + secondaryLayout.getHeight() + LINE_SPACING * 2);
            }
        } else if (primaryLayout != null || secondaryLayout != null) {
            // Only one of the first two texts is given: it stands alone on the first line.
            final StaticLayout layout = primaryLayout != null ? primaryLayout : secondaryLayout;
            // No save or restore is needed here because the canvas is not translated for this row.
            layout.draw(canvas);
            offset += (layout.getHeight() + LINE_SPACING);
        }

        // Third text
        if (tertiaryLayout != null) {
            // Saving and restoring around each translation keeps the canvas origin at the top, so
            // offset stays an absolute position.
            canvas.save();

            canvas.translate(0, offset);
            tertiaryLayout.draw(canvas);

            canvas.restore();

            offset += (tertiaryLayout.getHeight() + LINE_SPACING);
        }
        // The footer is drawn only in one-row mode, matching onMeasure, which builds it only then.
        if (singleLine) {
            // Fourth text
            if (footerLayout != null) {
                canvas.save();

                canvas.translate(0, offset);
                footerLayout.draw(canvas);

                canvas.restore();
            }
        }
    }
}
