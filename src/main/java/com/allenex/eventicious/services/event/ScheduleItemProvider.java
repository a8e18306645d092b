/*
 * Wraps a schedule component, building its screen from the component id and UUID and exposing its
 * display settings, with defaults for when settings are absent.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.ScheduleComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.model.schedule.items.LocationMode;
import com.allenex.eventicious.ui.schedule.tabs.ScheduleTab;

public final class ScheduleItemProvider extends BaseComponentHandler<ScheduleComponent> {

    public ScheduleItemProvider(final long componentId, final ScheduleComponent component) {

        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        // Without a UUID there is nothing to open, so no screen is produced.
        if (component.getUuid() == null) {
            return null;
        }

        return new ScheduleTab(componentId, component.getUuid());
    }

    public LocationMode getLocationMode() {

        // Only settings that exist and are marked single-location give SINGLE. Missing settings
        // fall back to HALLS, and the two flags below are then false.
        return (component.getSettings() != null) && component.getSettings().isSingleLocation()
            ? LocationMode.SINGLE
            : LocationMode.HALLS;
    }

    public boolean isFloorPlanEnabled() {

        return (component.getSettings() != null) && component.getSettings().isFloorPlanEnabled();
    }

    public boolean isMapEnabled() {

        return (component.getSettings() != null) && component.getSettings().isMapEnabled();
    }

}
