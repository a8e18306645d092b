/*
 * Holds the menu logo theme id that ThemeResolver picks from the event settings and opens the link
 * from the app's string resources. Two instances are equal whenever they resolve to the same id,
 * whatever else differs in their event settings.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.services.theme.ThemeResolver;

import java.util.Objects;

import ooo.shpyu.R;

public final class MenuSettings {

    private final int themeId;

    MenuSettings(EventSettings eventSettings) {
        // Resolved once at construction; later changes to the settings object are not picked up.
        themeId = ThemeResolver.getMenuLogo(eventSettings);
    }

    public int getThemeId() {
        return themeId;
    }

    void openEventicious(Context context) {
        // The address comes from the link_eventicious string resource and is opened through
        // SystemIntents.
        SystemIntents.openUrl(context, context.getResources().getString(R.string.link_eventicious));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MenuSettings that = (MenuSettings) o;
        return themeId == that.themeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(themeId);
    }
}
