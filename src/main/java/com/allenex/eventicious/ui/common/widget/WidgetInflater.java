/*
 * Maps the simple tag names TextView, ImageView and ProgressBar to this package's TextView and
 * ImageView and to TintProgressBar; any other name, including qualified ones, returns null.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brarotix.inflater.ViewInflater;
import com.brarotix.progresstint.TintProgressBar;

import java.util.Objects;

public final class WidgetInflater implements ViewInflater.ViewFactory {

    @Override
    public View createView(Context ctx, View view, String name, AttributeSet attrs) {
        if (Objects.equals(name, "TextView")) return new TextView(ctx, attrs);
        if (Objects.equals(name, "ImageView")) return new ImageView(ctx, attrs);
        if (Objects.equals(name, "ProgressBar")) return new TintProgressBar(ctx, attrs);
        return null;
    }
}
