package com.allenex.eventicious.system.resources;

import android.content.Context;

/**
 * Drawables looked up by their resource name, for art that only some builds bundle.
 */
public final class DrawableResources {

    private DrawableResources() {
    }

    /**
     * 0 when the app has no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
