/*
 * Shared base for per-component handlers: each wraps one event component with its id, exposes its
 * name, icon, uuid and groups, and publishes a badge counter. start subscribes the subclass's
 * state source into a relay and stop drops that subscription, so the two are meant to alternate.
 * Subclasses supply the screen and may override the state source.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.ui.common.ViewCreator;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Objects;

public abstract class BaseComponentHandler<T extends EventComponent> {

    protected final long componentId;

    protected final T component;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Seeded with a zero count, so subscribers to getStateObservable get a value at once, even
     * before start and after stop, when the last count is kept.
     */
    private final BehaviorRelay<BadgeCounter> stateRelay =
            BehaviorRelay.createDefault(BadgeCounter.of(0));

    BaseComponentHandler(long componentId, T component) {
        this.componentId = componentId;
        this.component = component;
    }

    void start(Context context) {
        Logger.debug("EventComponent", "Start component %s", getTitle());
        // distinctUntilChanged forwards only changed counts. The relay takes values only, so a
        // completing source such as the default empty one leaves it open with its last count.
        subscriptions.add(createStateSource(context).distinctUntilChanged().subscribe(stateRelay));
    }

    void stop(Context context) {
        Logger.debug("EventComponent", "Stop component %s", getTitle());
        // clear, unlike dispose, leaves the container reusable, so a later start can subscribe
        // again.
        subscriptions.clear();
    }

    public abstract ViewCreator createScreen();

    public long getComponentId() {
        return componentId;
    }

    /**
     * The name the map tabs use for {@link #getComponentId}.
     */
    public long getId() {
        return componentId;
    }

    public final String getTitle() {
        return component.getName();
    }

    public final String getKey() {
        return component.getIcon();
    }

    public final String getTag() {
        return component.getUuid();
    }

    public final List<Long> getEventIds() {
        return component.getGroups();
    }

    public final Observable<BadgeCounter> getStateObservable() {
        return stateRelay;
    }

    protected Observable<BadgeCounter> createStateSource(Context context) {
        return Observable.empty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseComponentHandler that = (BaseComponentHandler) o;
        // Equality requires the same runtime class, the same component id and an equal component;
        // hashCode uses the same two fields.
        return componentId == that.componentId &&
                Objects.equals(component, that.component);
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, componentId);
    }
}
