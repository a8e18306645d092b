/*
 * Supplies the tag filter list and tracks which tag ids are selected. The selection lives in one
 * BehaviorRelay that starts empty. load fills it from stored summaries and trims it to tags that
 * still exist, and toggleTag edits it. getTags combines it with the tag list and a session count,
 * rebuilding adapter items on every change. dispose stops the subscriptions that load started.
 */
package com.allenex.eventicious.ui.schedule.filters;

import android.content.res.Resources;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Tag2;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.allenex.eventicious.ui.model.schedule.tags.mapping.TagMapper;
import com.allenex.eventicious.ui.schedule.filters.adapters.FilterHeaderDelegate;
import com.brarotix.adapter.AdapterItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import ooo.shpyu.R;

class TagsModel implements TagsSelectionContract.Model {

    private final long scheduleId;

    private final boolean allowAll;

    private final EventDao.SpeakerDao tagRepository;

    private final EventDao.SessionDao eventRepository;

    private final Resources resources;

    /**
     * Holds the current selected ids. The default empty list lets combineLatest in getTags and the
     * count stream emit at once, with a count of 0 before anything loads.
     */
    private final BehaviorRelay<Collection<Long>> selectedTags = BehaviorRelay.createDefault(CollectionsKt.emptyList());

    private final CompositeDisposable disposables = new CompositeDisposable();

    TagsModel(final long scheduleId,
              final boolean allowAll,
              final EventDao.SpeakerDao tagRepository,
              final EventDao.SessionDao eventRepository,
              final Resources resources) {
        this.scheduleId = scheduleId;
        this.allowAll = allowAll;
        this.tagRepository = tagRepository;
        this.eventRepository = eventRepository;
        this.resources = resources;
    }

    @Override
    public Observable<List<AdapterItem>> getTags() {
        // combineLatest re-runs buildItems whenever the tags, the selection or the distinct
        // session count changes. withAllItem then puts a header first, so the emitted list always
        // has at least one item.
        return Observable
                .combineLatest(
                tagRepository.findSpeakers(scheduleId),
                selectedTags,
                eventRepository.countSessions(scheduleId).distinctUntilChanged(),
                this::buildItems
        )
                .map(TagsModel::withAllItem);
    }

    private List buildItems(final List<? extends Tag2> tags, final Collection<Long> selectedTags, final Long eventCount) {
        return CollectionsKt.map(
                        CollectionsKt.filter(tags, t -> isTagVisible(eventCount, t)),
                        t -> toItem(selectedTags, t)
        );
    }

    private TagItemSelection toItem(final Collection selectedTags, final Tag2 tag) {
        if (tag.getId() != -1) {
            return TagMapper.toSelection(tag, selectedTags.contains(tag.getId()));
        } else {
            // The tag with id -1 gets a generic title and a grey color
            return TagMapper.toSelectionNamed(tag, resources.getString(R.string.schedule_filters_empty),
                    new Color(resources.getColor(R.color.pale_grey)),
                    selectedTags.contains(tag.getId()));
        }
    }

    /**
     * The id -1 tag is dropped while the session count is 0 and shown once it is above 0; for
     * example, with a count of 0 the tags with ids -1 and 4 leave only 4.
     */
    private static Boolean isTagVisible(final Long eventCount, final Tag2 t) {
        return t.getId() != -1 || eventCount > 0;
    }

    private static List withAllItem(final List<AdapterItem> tags) {
        final List<AdapterItem> items = new ArrayList<>(tags.size() + 1);
        items.add(new FilterHeaderDelegate.FilterHeaderItem());
        items.addAll(tags);

        return items;
    }

    @Override
    public Observable<Integer> getSelectedCount() {
        return selectedTags.map(Collection::size);
    }

    @Override
    public Single<Boolean> isSelectAllVisible() {
        return Single.just(allowAll);
    }

    @Override
    public Completable selectAll() {
        // Passes the current selection to the repository call; the returned Completable is what
        // the presenter waits on before navigating.
        return tagRepository.deleteSpeakers(scheduleId, selectedTags.getValue());
    }


    @Override
    public Completable saveSelection() {
        return tagRepository.deleteSpeakersByEvent(scheduleId);
    }

    @Override
    public void toggleTag(final TagItemSelection tag) {
        // Reads the item's own selected flag rather than the relay, so the change follows what was
        // rendered: a selected item has its id removed, and an unselected one has it appended.
        if (tag.isSelected()) {
            selectedTags.accept(
                    CollectionsKt.filter(
                            selectedTags.getValue(),
                            t -> isOtherTag(tag, t)
                    )
            );
        } else {
            selectedTags.accept(
                    CollectionsKt.plus(
                            selectedTags.getValue(), tag.getId()
                    )
            );
        }
    }

    private static Boolean isOtherTag(final TagItemSelection tag, final Long t) {
        return t != tag.getId();
    }

    @Override
    public void load() {
        // Copies the ids of the stored summaries into the selection, skipping repeats of an
        // unchanged id list.
        disposables.add(
                tagRepository.findSpeakerSummaries(scheduleId)
                        .map(TagsModel::extractIds)
                        .distinctUntilChanged()
                        .doOnNext((Consumer) selectedTags)
                        .subscribe()
        );

        // Each time the tag list emits, the current selection is cut down to ids still present in
        // it.
        disposables.add(
                tagRepository.findSpeakers(scheduleId)
                        .map(TagsModel::extractTagIds)
                        .map(this::retainSelected)
                        .doOnNext((Consumer) selectedTags)
                        .subscribe()
        );
    }

    private static List extractIds(final List<? extends Tag2> summaries) {
        return CollectionsKt.map(summaries, Tag2::getId);
    }

    private static List extractTagIds(final List<? extends Tag2> summaries) {
        return CollectionsKt.map(summaries, Tag2::getId);
    }

    // Keeps only the selected ids that still belong to a loaded tag
    private Set retainSelected(final List<Long> tagIds) {
        // For example, a selection of 1, 2 and 5 against loaded ids 1, 2 and 3 gives the set of 1
        // and 2.
        return CollectionsKt.intersect(selectedTags.getValue(), tagIds);
    }

    @Override
    public void dispose() {
        // clear disposes both load subscriptions but leaves the container usable, so a later load
        // can add new ones.
        disposables.clear();
    }
}
