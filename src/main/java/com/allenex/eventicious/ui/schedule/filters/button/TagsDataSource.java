/*
 * Supplies the filter button's two streams for one event. The visibility flag comes from the event
 * controller's state: for each new state it follows that state's component list, keeps only
 * ScheduleItemProvider components and emits each one's floor plan flag. The tag list comes from
 * the DAO query for this event, with each entity mapped to a selection item.
 */
package com.allenex.eventicious.ui.schedule.filters.button;

import android.content.res.Resources;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Tag2;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ScheduleItemProvider;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.allenex.eventicious.ui.model.schedule.tags.mapping.TagMapper;

import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.List;

import kotlin.collections.CollectionsKt;

import ooo.shpyu.R;

public final class TagsDataSource implements SelectionButtonContract.SelectionDataSource {
    private final long eventId;
    private final EventDao.SpeakerDao tagsDao;
    private final EventContracts.EventController statusSource;
    private final Resources resources;

    public TagsDataSource(long eventId, EventDao.SpeakerDao tagsDao, EventContracts.EventController statusSource, Resources resources) {
        this.eventId = eventId;
        this.tagsDao = tagsDao;
        this.statusSource = statusSource;
        this.resources = resources;
    }

    @Override
    public Observable<Boolean> observeSelected() {
        // switchMap drops the component stream of an earlier state once a newer state arrives, so
        // flags from a replaced state stop flowing; flatMapIterable then emits each component of a
        // list one by one.
        return statusSource.observeState()
                .switchMap(s -> s.getComponents())
                .flatMapIterable(Functions.identity())
                .filter((Predicate<BaseComponentHandler>) TagsDataSource::isSelectionEvent)
                .map(TagsDataSource::readSelected);
    }

    private static boolean isSelectionEvent(BaseComponentHandler event) {
        return event instanceof ScheduleItemProvider;
    }

    /**
     * Repeats the type check so the cast is valid even when called without the filter.
     */
    private static Boolean readSelected(BaseComponentHandler event) {
        return event instanceof ScheduleItemProvider && ((ScheduleItemProvider) event).isFloorPlanEnabled();
    }

    @Override
    public Observable<List<TagItemSelection>> observeTags() {
        return tagsDao.findSpeakerSummaries(eventId)
                .map(this::mapTags);
    }

    private List<TagItemSelection> mapTags(List<? extends Tag2> tags) {
        // Keeps the DAO's order, one selection item per entity.
        return CollectionsKt.map(tags, this::toTagItem);
    }

    // An id of -1 marks the entry without a tag, shown with a placeholder name and color
    private TagItemSelection toTagItem(Tag2 tag) {
        return tag.getId() != -1L
                ? TagMapper.toSelection(tag, true)
                : TagMapper.toSelectionNamed(tag,
                        resources.getString(R.string.schedule_filters_empty),
                        new Color(resources.getColor(R.color.pale_grey)),
                        true);
    }
}
