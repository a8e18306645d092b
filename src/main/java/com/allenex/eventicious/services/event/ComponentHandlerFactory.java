/*
 * Builds the handler for an event component by looking up its exact runtime class in a fixed
 * table. It then calls, by reflection, the handler's public constructor that takes a long id and
 * that component class. Unknown component types and reflective failures both yield null, the
 * latter after logging, so callers must skip null handlers.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.AdministrationComponent;
import com.allenex.eventicious.api.model.event.AttendeesComponent;
import com.allenex.eventicious.api.model.event.ChatComponent;
import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.api.model.event.NetworkingComponent;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.api.model.event.ReactNativeComponent;
import com.allenex.eventicious.api.model.event.ScheduleComponent;
import com.allenex.eventicious.api.model.event.SpeakersComponent;
import com.allenex.eventicious.api.model.event.WebViewComponent;
import com.allenex.eventicious.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

final class ComponentHandlerFactory {

    /**
     * Keys are matched with component.getClass(), so a subclass of a listed component type finds
     * no entry and gets no handler.
     */
    private final Map<Class<? extends EventComponent>, Class<? extends BaseComponentHandler>> handlerTypes = new HashMap<>();

    ComponentHandlerFactory() {
        handlerTypes.put(SpeakersComponent.class, SpeakersItemProvider.class);
        handlerTypes.put(ScheduleComponent.class, ScheduleItemProvider.class);
        handlerTypes.put(AttendeesComponent.class, AttendeesHandler.class);
        handlerTypes.put(WebViewComponent.class, WebViewItemProvider.class);
        handlerTypes.put(ProfileComponent.class, ProfileHandler.class);
        handlerTypes.put(ReactNativeComponent.class, ReactNativeItemProvider.class);
        handlerTypes.put(ChatComponent.class, ChatHandler.class);
        handlerTypes.put(NetworkingComponent.class, NetworkingHandler.class);
        handlerTypes.put(AdministrationComponent.class, AdministrationHandler.class);
        handlerTypes.put(MapComponent.class, MapHandler.class);
    }

    BaseComponentHandler createHandler(long componentId, EventComponent component) {
        Class<? extends BaseComponentHandler> entryType = handlerTypes.get(component.getClass());

        if (entryType == null) {
            return null;
        }

        try {
            // getConstructor finds only public constructors whose parameters are exactly (long,
            // runtime component class). For a ChatComponent this resolves ChatHandler(long,
            // ChatComponent), and newInstance unboxes the id.
            return entryType.getConstructor(long.class, component.getClass()).newInstance(componentId, component);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Logger.error("EventComponents", "Unable to create EventComponent for ContentComponent %s", e, component.getName());
        }

        return null;
    }
}
