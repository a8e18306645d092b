/*
 * Custom view that draws a map pin: a gradient circle with a white-tinted icon and a white
 * shadowed ring when unselected, or a larger outlined teardrop with a small shadow oval at its tip
 * when selected, with a wrapped, outlined title under the body. Measured size, drawing offsets and
 * the anchor all switch on isSelected, so the selection state must be set before measuring, and
 * getAnchor is only meaningful after layout because it divides by getHeight. The teardrop path and
 * its bounds are built lazily on first use and then cached. PinRenderer draws it off-screen into a
 * bitmap rather than placing it in a view hierarchy.
 */
package com.allenex.eventicious.ui.map.googlemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import com.allenex.eventicious.ui.common.utils.Dimens;

import ooo.shpyu.R;

final class PinView extends View
{
    /**
     * The fill takes a vertical gradient shader from setColor; before that it paints with the
     * Paint default colour, black.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 7 by 3 dp oval centred on the origin, drawn at the anchor under a selected pin as its
     * ground shadow.
     */
    private final RectF selectionBounds = new RectF();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * All sizes below are pixel values converted once from dp in the constructor.
     */
    private final int maxWidth;
    private final float ringWidth;
    private final float circleSize;
    private final float selectedSize;
    private final int iconSize;
    private final float topPadding;
    private final float bottomPadding;
    private final float selectedTopPadding;
    private final float selectedBottomPadding;

    private String title;
    private StaticLayout titleLayout;
    private StaticLayout titleOutlineLayout;
    private android.graphics.drawable.Drawable icon;

    /**
     * Built once and kept for the view's lifetime; the shape depends only on selectedSize, which
     * never changes.
     */
    private Path cachedPath;
    private RectF cachedBounds;

    public PinView(Context context)
    {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        maxWidth = Dimens.dpToPx(180.f);
        ringWidth = Dimens.dpToPx(3.f);
        circleSize = Dimens.dpToPx(28.f);
        selectedSize = Dimens.dpToPx(32.f);
        iconSize = Dimens.dpToPx(16.f);
        topPadding = Dimens.dpToPx(2.f);
        bottomPadding = Dimens.dpToPx(6.f);
        selectedTopPadding = Dimens.dpToPx(6.f);
        // Negative, so in the selected state the title starts 1 dp above the bottom of the pin
        // body.
        selectedBottomPadding = Dimens.dpToPx(-1f);

        selectionBounds.set(-Dimens.dpToPx(7.f) / 2, -Dimens.dpToPx(3.f) / 2, Dimens.dpToPx(7.f) / 2, Dimens.dpToPx(3.f) / 2);

        titlePaint.setTextSize(Dimens.dpToPx(12));
        titlePaint.setColor(ContextCompat.getColor(context, R.color.dark));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        outlinePaint.setTextSize(Dimens.dpToPx(12));
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.white));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Dimens.dpToPx(2));
        outlinePaint.setTextAlign(Paint.Align.CENTER);

        fillPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.white));
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(Dimens.dpToPx(2), 0, Dimens.dpToPx(1), 0x510B3B5F);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.white));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setShadowLayer(Dimens.dpToPx(6), 0, Dimens.dpToPx(2), 0x33391E1D);
        selectionPaint.setColor(0x5A532917);
        selectionPaint.setStyle(Paint.Style.FILL);

        // In the layout editor the view shows a sample icon, a long title and the selected shape
        // so the preview has every part.
        if (isInEditMode())
        {
            setIcon(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete));
            setTitle("Long Pin Title Long Pin Title Long Pin Title Long Pin Title Long Pin Title");
            setSelected(true);
            fillPaint.setColor(Color.RED);
        }
    }

    public void setTitle(String title)
    {
        // Equal titles return early, so repeated calls rebuild no layouts.
        if (!Objects.equals(this.title, title))
        {
            this.title = title;

            if (title != null)
            {
                final float dotsWidth = titlePaint.measureText(" ...");
                // Cuts the text to roughly two lines of maxWidth with room for the ellipsis; with
                // a 180 dp maxWidth the cut falls near 360 dp minus two ellipsis widths.
                final String text = TextUtils.ellipsize(title, titlePaint, 2 * maxWidth - 2 * dotsWidth, TextUtils.TruncateAt.END).toString();
                // A short title gives a layout only as wide as its text; a longer one wraps at
                // maxWidth.
                final int textWidth = (int) Math.min(outlinePaint.measureText(text), maxWidth);

                // Two layouts of the same text, one with the dark fill paint and one with the
                // white stroke paint, are drawn over each other to give an outlined title.
                this.titleLayout = new StaticLayout(text, 0, text.length(), titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, textWidth);
                titleOutlineLayout = new StaticLayout(text, 0, text.length(), outlinePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, textWidth);
            }
            else
            {
                this.titleLayout = null;
                titleOutlineLayout = null;
            }

            // Title width and height feed onMeasure, so the size must be computed again.
            requestLayout();
        }
    }

    public void setIcon(Drawable drawable)
    {
        if (!Objects.equals(this.icon, drawable))
        {
            if (drawable == null)
            {
                this.icon = null;
            }
            else
            {
                // mutate keeps the tint from changing other users of the same drawable; bounds are
                // centred on the origin because onDraw draws the icon after moving to the circle's
                // centre, so a 16 dp icon spans -8 to 8 dp.
                this.icon = DrawableCompat.wrap(drawable.mutate());
                this.icon.setBounds(-iconSize / 2, -iconSize / 2, iconSize / 2, iconSize / 2);
                DrawableCompat.setTint(this.icon, ContextCompat.getColor(getContext(), R.color.white));
            }

            invalidate();
        }
    }

    public void setColor(int color)
    {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Shifts the hue by 18 degrees, capped at 359: hue 200 gives 218, while hue 350 gives 359
        // instead of wrapping round.
        hsv[0] = Math.min(359.f, hsv[0] + 18.f);

        final int gradEndColor = Color.HSVToColor(hsv);
        // The top of the body gets the shifted hue and the bottom the original colour;
        // getBodyHeight is read now, so the selection state at this call fixes the gradient's
        // span.
        fillPaint.setShader(new LinearGradient(0, -getBodyHeight() / 2, 0, getBodyHeight() / 2, gradEndColor, color, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example, unselected with no title: 2 + 28 + 6 = 36 dp tall.
        float height = getTopOffset() + getBodyHeight() + getBottomOffset();

        if (titleOutlineLayout != null)
        {
            height += titleOutlineLayout.getHeight();
        }

        // Width is the wider of the title plus its stroke width and the body plus ring, 28 + 3 =
        // 31 dp for an untitled unselected pin; the incoming specs do not affect the result.
        setMeasuredDimension((int) Math.max((titleOutlineLayout != null ? titleOutlineLayout.getWidth() + outlinePaint.getStrokeWidth() : 0), getBodyHeight() + ringWidth), (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Drawn first so the shadow oval sits beneath the pin at its anchor point.
        if (isSelected())
        {
            canvas.save();
            final PointF anchor = getAnchor();
            canvas.translate(getWidth() * anchor.x, getHeight() * anchor.y);
            canvas.drawOval(selectionBounds, selectionPaint);
            canvas.restore();
        }

        final float circleRadius = circleSize / 2;
        canvas.save();
        // Moves the origin to the circle's centre; the circle, the selected path and the icon are
        // all drawn around it.
        canvas.translate(getWidth() / 2, getTopOffset() + circleRadius);

        if (!isSelected())
        {
            // The white shadowed circle forms the ring; the fill circle, inset by half the ring
            // width, leaves a 1.5 dp white edge around it.
            canvas.drawCircle(0, 0, circleRadius, shadowPaint);
            canvas.drawCircle(0, 0, circleRadius - ringWidth / 2, fillPaint);
        }
        else
        {
            final Path path = getSelectionPath();
            // The stroked ring goes first, then the fill covers its inner half, leaving the outer
            // half of the 3 dp stroke as a white outline with shadow.
            canvas.drawPath(path, ringPaint);
            canvas.drawPath(path, fillPaint);
        }

        if (icon != null)
        {
            icon.draw(canvas);
        }

        canvas.restore();

        canvas.save();
        // Title origin is the horizontal centre below the body; the paints' centre alignment
        // centres each line on this x.
        canvas.translate(getWidth() / 2.f, getTopOffset() + getBodyHeight() + getBottomOffset());

        if (titleOutlineLayout != null)
        {
            // Outline first, so the dark text is drawn over its white stroke.
            titleOutlineLayout.draw(canvas);
        }

        if (titleLayout != null)
        {
            titleLayout.draw(canvas);
        }

        canvas.restore();
    }

    private Path getSelectionPath()
    {
        if (cachedPath == null)
        {
            cachedPath = buildSelectionPath();
        }

        return cachedPath;
    }

    private RectF getPathBounds()
    {
        if (cachedBounds == null)
        {
            cachedBounds = new RectF();
            getSelectionPath().computeBounds(cachedBounds, false);
        }

        return cachedBounds;
    }

    private float getBodyHeight()
    {
        // Selected height spans the path from the circle's top to the tail's tip.
        return isSelected() ? getPathBounds().height() : circleSize;
    }

    private float getTopOffset()
    {
        return isSelected() ? selectedTopPadding : topPadding;
    }

    private float getBottomOffset()
    {
        return isSelected() ? selectedBottomPadding : bottomPadding;
    }

    public PointF getAnchor()
    {
        // Both are fractions of the full height, so they need a laid-out view. Unselected with no
        // title: (2 + 14) / 36 ≈ 0.44, the circle's centre; the selected case uses the body height
        // plus the bottom offset.
        return isSelected() ?
            new PointF(0.5f, (getBodyHeight() + getBottomOffset()) / getHeight()) :
            new PointF(0.5f, (Dimens.dpToPx(2) + getBodyHeight() / 2) / getHeight());
    }

    // Circle arc open at the bottom, closed by a rounded tail below it
    private Path buildSelectionPath()
    {
        final Path path = new Path();
        // With selectedSize 32 dp the radius is 16 dp; Android angles run clockwise from +x, so 70
        // and 110 degrees lie below the centre.
        final float pinRadius = selectedSize / 2.f;

        final double pinLeftArgRad = Math.toRadians(110.0);
        final double pinRightArgRad = Math.toRadians(70.0);

        final float pinLeftAnchorX = (float) (Math.cos(pinLeftArgRad) * pinRadius);
        final float pinLeftAnchorY = (float) (Math.sin(pinLeftArgRad) * pinRadius);
        final float pinRightAnchorX = (float) (Math.cos(pinRightArgRad) * pinRadius);
        final float pinRightAnchorY = (float) (Math.sin(pinRightArgRad) * pinRadius);

        final RectF outerCircleBounds = new RectF(-pinRadius, -pinRadius, pinRadius, pinRadius);
        // Starts at 110 degrees and sweeps 320 degrees through the top to 70 degrees, leaving a 40
        // degree gap at the bottom.
        path.addArc(outerCircleBounds, 110.f, 320.f);
        // Moving to the arc's end point starts the tail as a new contour at that spot.
        path.moveTo(pinRightAnchorX, pinRightAnchorY);

        // Chord across the gap: 2 × cos 70° × 16 ≈ 10.9 dp.
        final float maxLevers = pinRightAnchorX - pinLeftAnchorX;

        final double leftLeverArgRad = Math.toRadians(105.f);
        final double rightLeverArgRad = Math.toRadians(75.f);

        final float rightLeverX = (float) (Math.cos(rightLeverArgRad) * pinRadius);
        final float rightLeverY = (float) (Math.sin(rightLeverArgRad) * pinRadius);
        // The inner points sit 5% of the chord inward and 10% of it lower than the 75 and 105
        // degree points, about 0.5 dp and 1.1 dp.
        final float leverShiftX = 0.05f * maxLevers;
        final float innerCircleRcx = rightLeverX - leverShiftX;
        final float leverShiftY = maxLevers * 0.1f;
        final float innerCircleRcy = rightLeverY + leverShiftY;

        final float leftLeverX = (float) (Math.cos(leftLeverArgRad) * pinRadius);
        final float leftLeverY = (float) (Math.sin(leftLeverArgRad) * pinRadius);
        final float innerCircleLcx = leftLeverX + leverShiftX;
        final float innerCircleLcy = leftLeverY + leverShiftY;

        path.quadTo(rightLeverX, rightLeverY, innerCircleRcx, innerCircleRcy);

        // Tail depth is the distance between the 75 and 105 degree points, 2 × cos 75° × 16 ≈ 8.3
        // dp; the controls sit that far down and 35% of it inward, so the tail bottoms out about
        // 0.75 × 8.3 ≈ 6.2 dp below the inner points.
        final float tailDepth = rightLeverX - leftLeverX;
        final float tailControl = 0.35f * tailDepth;

        path.cubicTo(innerCircleLcx + tailControl, innerCircleRcy + tailDepth,
            innerCircleRcx - tailControl, innerCircleLcy + tailDepth,
            innerCircleLcx, innerCircleLcy
        );

        // Ends at the arc's starting point, so the outline runs continuously round the tail.
        path.quadTo(leftLeverX, leftLeverY, pinLeftAnchorX, pinLeftAnchorY);

        return path;
    }
}
