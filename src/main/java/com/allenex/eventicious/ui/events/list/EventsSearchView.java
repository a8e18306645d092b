/*
 * Search screen for events. Typing, clearing or tapping a result becomes a SearchResult intent
 * pushed into a BehaviorSubject that the presenter reads through intents(). The presenter answers
 * through renderState with two search statuses, logged as left -> right. Each render cancels
 * running animations, resets every view to the look of the left status in applyFlags, then runs a
 * chain of Completables from buildTransitions that animates toward the right status and loads
 * items through setItems. setPresenter must be called before the view is attached, because
 * attachment hands this view to the presenter and detachment releases it together with all
 * subscriptions.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.common.helpers.CompletableAnimations;
import com.allenex.eventicious.ui.common.helpers.InsetsHelper;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

final class EventsSearchView extends FrameLayout implements EventsListTypes.SearchView, SearchStatus.ItemsConsumer {

	/**
	 * Holds the transition chain of the current render; cleared at every renderState so an older
	 * chain is disposed before a new one starts.
	 */
	private final CompositeDisposable viewDisposables = new CompositeDisposable();
	/**
	 * Subscriptions that live from attach to detach.
	 */
	private final CompositeDisposable detachDisposables = new CompositeDisposable();

	/**
	 * Starts with empty() and replays the latest value to each new subscriber, so the presenter
	 * sees the current query as soon as it subscribes.
	 */
	private final BehaviorSubject<EventsListTypes.SearchResult> queryRelay = BehaviorSubject.createDefault(EventsListTypes.SearchResult.empty());
	/**
	 * Item list handed to the delegate adapter below; setItems replaces its contents.
	 */
	private final DelegateAdapter.Items<AdapterItem> adapter = new ItemList<>();

	private final EditText queryInput;
	private final EventsSearchInputBackground queryBackground;
	private final LinearLayout hiddenFoundHint;
	private final RecyclerView resultsView;
	private final View clearButton;
	private final TextView noConnectionView;
	private final TextView hintText;
	private final ViewAnimator actionSwitcher;

	private EventsListTypes.Presenter presenter;

	public EventsSearchView(final Context context) {
		this(context, null);
	}

	public EventsSearchView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventsSearchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate(getContext(), R.layout.v_events_search, this);

		// Assumes the query view's background is a TransitionDrawable; the cast fails otherwise.
		queryBackground = new EventsSearchInputBackground((TransitionDrawable)findViewById(R.id.events_search_query_view).getBackground());
		hiddenFoundHint = findViewById(R.id.events_hidden_found_hint);
		actionSwitcher = findViewById(R.id.search_query_action);

		hintText = findViewById(R.id.events_search_placeholder);

		InsetsHelper.expandTouchArea(this, findViewById(R.id.events_search_back), R.dimen.space_24);

		clearButton = findViewById(R.id.search_clear);
		clearButton.setOnClickListener(this::onClearClick);

		InsetsHelper.expandTouchArea(this, clearButton, R.dimen.space_24);

		noConnectionView = findViewById(R.id.events_no_connection);
		noConnectionView.setOnClickListener(v -> onNoConnectionClick(v));

		resultsView = findViewById(R.id.events_search_result);
		resultsView.addItemDecoration(new SpacingDecoration());
		// Each scroll recomputes the no-connection banner's scale and alpha from the list offset.
		resultsView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(final android.support.v7.widget.RecyclerView recyclerView, final int dx, final int dy) {
				EventsSearchView.fadeHintOnScroll(recyclerView, noConnectionView);
			}
		});

		final DelegateAdapter<RecyclerView.ViewHolder, AdapterItem> delegateAdapter = new DelegateAdapter<>();

		delegateAdapter.addDelegate(new EventsAdapter.EventItemDelegate() {
			@Override
			public void onItemClick(final EventItem item, final int position) {
				// The event is followed by clear(), so the subject retains clear() and a later
				// subscriber does not receive the selection again.
				queryRelay.onNext(EventsListTypes.SearchResult.forEvent(item));
				queryRelay.onNext(EventsListTypes.SearchResult.clear());
			}
		});

		delegateAdapter.setItems(adapter);

		resultsView.setAdapter(delegateAdapter);

		queryInput = findViewById(R.id.events_search_input);
		queryInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Every edit emits the trimmed text. The clear button animates only when the field
				// moves between empty and non-empty, checked against its current visibility so
				// repeated edits don't restart the animation. Emptiness is tested on the untrimmed
				// text, so spaces alone show the button while emitting an empty query.
				queryRelay.onNext(EventsListTypes.SearchResult.forText(s.toString().trim()));
				if (TextUtils.isEmpty(s) && clearButton.getVisibility() == VISIBLE) {
					ViewAnimations.hideDelayed(clearButton, 0, 50, INVISIBLE, null);
				} else if (!TextUtils.isEmpty(s) && clearButton.getVisibility() == INVISIBLE) {
					ViewAnimations.showDelayed(clearButton, 0, 50, null);
				}
			}
		});
		queryInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
	}

	private void onNoConnectionClick(final View v) {
		// Tapping the banner re-sends the current query as a retry.
		emitQuery();
	}

	private boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		// Only the Done action is consumed, by hiding the keyboard; returning false leaves other
		// actions to default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			KeyboardUtils.hideKeyboard(this);
			return true;
		}

		return false;
	}

	public void setPresenter(final EventsListTypes.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void renderState(final EventsListTypes.FilterState state) {
		Logger.log("SearchView", "Search state changed: %s -> %s", state.left, state.right);

		// Disposing the previous chain before resetting the views keeps its animations from acting
		// on the new baseline.
		viewDisposables.clear();
		applyFlags(state.left);

		// Subscribed with no callbacks; the chain only drives side effects on the views.
		viewDisposables.add(
				buildTransitions(state)
						.subscribe());
	}

	@Override
	public Observable<EventsListTypes.SearchResult> intents() {
		return queryRelay;
	}

	@Override
	public void hideKeyboard() {
		KeyboardUtils.hideKeyboard(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Layout preview skips the presenter and the subscriptions.
		if (isInEditMode()) {
			return;
		}

		detachDisposables.add(RecyclerViewEvents.observe(findViewById(R.id.search_recycler_view_container)).subscribe());

		// The presenter is used without a null check, so setPresenter must come before attachment.
		presenter.attach(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (isInEditMode()) {
			return;
		}

		// The presenter is released first, then both subscription groups, so no render chain keeps
		// running against a detached view.
		presenter.detach();

		viewDisposables.clear();
		detachDisposables.clear();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SearchViewState state = new SearchViewState(super.onSaveInstanceState());
		// Only the input focus is stored here.
		state.queryFocused = findFocus() == queryInput;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState above; focus is requested
		// before the superclass restore runs.
		final SearchViewState searchState = (SearchViewState)state;

		if (searchState.queryFocused) {
			queryInput.requestFocus();
		}

		super.onRestoreInstanceState(searchState.getSuperState());
	}

	private void emitQuery() {
		// Trimmed the same way as in the text watcher, so a retry yields the same intent as
		// typing.
		queryRelay.onNext(EventsListTypes.SearchResult.forText(queryInput.getText().toString().trim()));
	}

	@Override
	public void setItems(final List<AdapterItem> items) {
		adapter.setItems(items);
	}

	private Completable animateHintChange(final int textRes) {
		// If the hint is hidden, setting its text, fading it in and fading the list out to
		// INVISIBLE run together through mergeArray; if it already shows, only the text is
		// swapped, with no animation.
		if (hintText.getVisibility() != VISIBLE) {
			return Completable.mergeArray(
					Completable.fromAction(() -> showHintText(textRes)),
					CompletableAnimations.fadeIn(hintText, 50, 100),
					CompletableAnimations.fadeOut(resultsView, 0, 100, INVISIBLE));
		} else {
			return Completable.fromAction(() -> setHintTextNow(textRes));
		}
	}

	private void showHintText(final int textRes) {
		hintText.setText(textRes);
	}

	private void setHintTextNow(final int textRes) {
		hintText.setText(textRes);
	}

	private Completable showResultsTransition() {
		// List fades in while the hint fades out to INVISIBLE, both at once.
		return Completable.mergeArray(
				CompletableAnimations.fadeIn(resultsView, 50, 100),
				CompletableAnimations.fadeOut(hintText, 0, 100, INVISIBLE));
	}

	private Completable showHiddenHintTransition() {
		return Completable.mergeArray(
				CompletableAnimations.collapse(hiddenFoundHint, 250, 250),
				CompletableAnimations.fadeIn(resultsView, 500, 100));
	}

	private Completable expandQueryBackground() {
		// The query background expands while the hidden-results hint fades in, all merged to run
		// together.
		return Completable.mergeArray(
				Completable.fromAction(queryBackground::expand),
				CompletableAnimations.fadeOut(resultsView, 0, 100, VISIBLE),
				CompletableAnimations.fadeIn(hiddenFoundHint, 50, 100));
	}

	private Completable collapseQueryBackground() {
		return Completable.mergeArray(
				Completable.fromAction(queryBackground::collapse),
				CompletableAnimations.fadeOut(hiddenFoundHint, 0, 100, INVISIBLE),
				CompletableAnimations.fadeIn(resultsView, 50, 100));
	}

	private Completable observeClearAction() {
		// Single.just reads the displayed child when this method is called, while the chain is
		// being built, not when the step runs. If it is already child 1 the filter ends empty and
		// the step completes at once; otherwise child 1 shows after 300 ms on the main thread.
		return Single.just(actionSwitcher.getDisplayedChild())
				.filter(integer -> integer != 1)
				.flatMapCompletable(integer -> Completable.complete()
						.delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
						.doOnComplete(() -> showChild1()));
	}

	private void showChild1() {
		switchActionView(1);
	}

	private Completable observeSearchAction() {
		// Counterpart for child 0, with the same 300 ms wait and the same build-time read.
		return Single.just(actionSwitcher.getDisplayedChild())
				.filter(integer -> integer != 0)
				.flatMapCompletable(integer -> Completable.complete()
						.delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
						.doOnComplete(() -> showChild0()));
	}

	private void showChild0() {
		switchActionView(0);
	}

	private void switchActionView(final int view) {
		// Skipping the current child avoids a needless switch and log line.
		if (view != actionSwitcher.getDisplayedChild()) {
			Logger.log("SearchView", "switch action view animated to %d child", view);

			actionSwitcher.setDisplayedChild(view);
		}
	}

	private void applyFlags(final SearchStatus status) {
		// Stops animations from an earlier chain so their end actions cannot overwrite the values
		// set below.
		for (final View view : Arrays.asList(resultsView, hiddenFoundHint, hintText)) {
			view.animate().cancel();
		}

		// Results stay visible for every status except notFound; the banner shows only for
		// noConnection.
		final boolean isResultsVisible = !status.isSameName(SearchStatus.notFound());
		final boolean isNoConnectionVisible = status.isSameName(SearchStatus.noConnection());

		hiddenFoundHint.animate().cancel();
		hiddenFoundHint.setScaleX(1);
		hiddenFoundHint.setScaleY(1);

		if (status.isSameName(SearchStatus.foundHidden())) {
			hiddenFoundHint.setVisibility(VISIBLE);
		} else {
			// Any status other than foundHidden puts the query background back to its starting
			// state.
			queryBackground.reset();

			hiddenFoundHint.setVisibility(INVISIBLE);
		}

		resultsView.setVisibility(isResultsVisible ? VISIBLE : View.INVISIBLE);
		resultsView.setAlpha(1);

		noConnectionView.setVisibility(isNoConnectionVisible ? VISIBLE : View.INVISIBLE);
		// Applies the scroll-based scale and alpha to the banner just made visible.
		fadeHintOnScroll(resultsView, noConnectionView);

		// Top padding equals the banner height while it shows, so the first item starts below it,
		// and is 0 otherwise; before the first layout that height is 0.
		resultsView.setPadding(resultsView.getPaddingLeft(),
				isNoConnectionVisible ? noConnectionView.getHeight() : 0,
				resultsView.getPaddingRight(),
				resultsView.getPaddingBottom());

		// Child 1 while typing, child 0 for every other status.
		switchActionView(status.isSameName(SearchStatus.typing()) ? 1 : 0);

		clearButton.animate().cancel();
		clearButton.setAlpha(1);
		// The clear button follows the field's content, not the status.
		clearButton.setVisibility(queryInput.getText().length() > 0 ? VISIBLE : View.INVISIBLE);

		hintText.setAlpha(1);
		// GONE frees the hint's space for every status other than notFound and hint.
		hintText.setVisibility(status.isSameName(SearchStatus.notFound()) || status.isSameName(SearchStatus.hint())
				? VISIBLE : GONE);
	}

	public void onClearClick(final View v) {
		// setText runs the text watcher, which emits forText("") and may start its own hide;
		// empty() is emitted afterwards so it becomes the subject's latest value.
		queryInput.setText("");
		queryRelay.onNext(EventsListTypes.SearchResult.empty());

		if (v.getVisibility() == VISIBLE) {
			ViewAnimations.hide(v, (Runnable) null);
		}
	}

	private Completable buildTransitionsNoConnectionHide() {
		return CompletableAnimations.fadeOut(noConnectionView, 0, 100, GONE);
	}

	private void hideNoConnection() {
		noConnectionView.setVisibility(GONE);
	}

	private Completable fadeInNoConnection() {
		// fromCallable defers prepareNoConnectionFade until this step is subscribed, which in the
		// concat chain is after the earlier steps finish, so the height and offset it reads are
		// current.
		return Single.fromCallable(() -> prepareNoConnectionFade())
				.flatMapCompletable(from -> fadeNoConnectionTo(from));
	}

	private Float prepareNoConnectionFade() {
		noConnectionView.setVisibility(VISIBLE);
		fadeHintOnScroll(resultsView, noConnectionView);

		// Records the alpha the scroll position gives the banner, then starts it from 0. Example:
		// banner 100 px tall, list scrolled 40 px gives 0.6, so it fades from 0 to 0.6; at 100 px
		// or more the value is 0 and no animation runs.
		final float from = noConnectionView.getAlpha();

		noConnectionView.setAlpha(0);

		return from;
	}

	private CompletableSource fadeNoConnectionTo(final Float to) {
		return to > 0 ? CompletableAnimations.fadeTo(noConnectionView, to, 100) : Completable.complete();
	}

	private Completable buildTransitions(final EventsListTypes.FilterState state) {
		// Completable.concat runs the steps one after another, each starting when the previous
		// completes, so list order is screen order: enter effects, leave effects, padding and
		// scrolling, item loading, then the final effect for the new status.
		final List<CompletableSource> transitions = new LinkedList<>();

		if (state.isOnlyRight(SearchStatus.loading()) || state.isOnlyRight(SearchStatus.foundHidden())) {
			transitions.add(showResultsTransition());
			transitions.add(observeSearchAction());
		}

		// Steps for leaving the old status; at most one branch applies.
		if (state.isOnlyLeft(SearchStatus.foundHidden())) {
			transitions.add(collapseQueryBackground());
		} else if (state.isOnlyLeft(SearchStatus.typing())) {
			transitions.add(observeSearchAction());
		} else if (state.isOnlyLeft(SearchStatus.noConnection())) {
			// A banner already faded to 0 by scrolling is hidden at once, while the chain is
			// built, instead of being animated.
			if (noConnectionView.getAlpha() == 0) {
				hideNoConnection();
			} else {
				transitions.add(buildTransitionsNoConnectionHide());
			}
		}

		if (state.isOnlyRight(SearchStatus.foundHidden())) {
			transitions.add(expandQueryBackground());
		}

		// While the new status is noConnection the list stays padded by the banner height.
		// Scrolling to the top happens only when entering from another status, so a repeated
		// noConnection keeps the user's position.
		if (state.right.isSameName(SearchStatus.noConnection())) {
			transitions.add(Completable.fromAction(() -> padResultsForHint()));

			if (!state.left.isSameName(SearchStatus.noConnection())) {
				transitions.add(Completable.fromAction(() -> scrollResultsToTop()));
			}
		} else {
			transitions.add(Completable.fromAction(() -> unpadResults()));
		}

		if (state.left.isSameName(SearchStatus.noConnection()) && state.right.isSameName(SearchStatus.noConnection())) {
			// Repeated noConnection: child 1 shows at once, delay holds back only the completion
			// for 500 ms on the main thread, then child 0 returns, giving a brief flash of the
			// action view.
			transitions.add(Completable.fromAction(() -> showActionChild1())
					.delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
					.andThen(Completable.fromAction(() -> showActionChild0())));
		}

		// Items reach setItems through this view as the ItemsConsumer, after the padding steps
		// have run.
		transitions.add(state.loadItems(this));

		if (state.isOnlyRight(SearchStatus.typing())) {
			transitions.add(observeClearAction());
		} else if (state.isOnlyRight(SearchStatus.foundHidden())) {
			transitions.add(showHiddenHintTransition());
		} else if (state.isOnlyRight(SearchStatus.hint())) {
			transitions.add(animateHintChange(R.string.events_search_hint));
		} else if (state.isOnlyRight(SearchStatus.notFound())) {
			transitions.add(animateHintChange(R.string.events_search_not_found));
		} else if (state.isOnlyRight(SearchStatus.noConnection())) {
			// The list fades in first, then the banner.
			transitions.add(showResultsTransition());
			transitions.add(fadeInNoConnection());
		}

		return Completable.concat(transitions);
	}

	private void padResultsForHint() {
		resultsView.setPadding(resultsView.getPaddingLeft(), noConnectionView.getHeight(),
				resultsView.getPaddingRight(), resultsView.getPaddingBottom());
	}

	private void scrollResultsToTop() {
		resultsView.scrollToPosition(0);
	}

	private void unpadResults() {
		resultsView.setPadding(resultsView.getPaddingLeft(), 0,
				resultsView.getPaddingRight(), resultsView.getPaddingBottom());
	}

	private void showActionChild1() {
		switchActionView(1);
	}

	private void showActionChild0() {
		switchActionView(0);
	}

	// Shrinks and fades the hint as the list scrolls under it.
	private static void fadeHintOnScroll(final android.support.v7.widget.RecyclerView recyclerView, final TextView hintView) {
		// transition is the share of the view not yet scrolled past: a 100 px view at offset 40
		// gives 0.6, so scale and alpha become 0.6 and translationY is 100 × (0.6 − 1) / 2 = −20.
		// With the default center pivot this keeps the shrunken view's top edge in place. At or
		// past the full height only alpha drops to 0 and the last scale stays. Hidden views are
		// left untouched.
		if (hintView.getVisibility() == VISIBLE) {
			final float hintHeight = hintView.getHeight();
			final float transition = (hintHeight - recyclerView.computeVerticalScrollOffset()) / hintHeight;

			if (transition > 0f) {
				hintView.setScaleX(transition);
				hintView.setScaleY(transition);
				hintView.setAlpha(transition);
				hintView.setTranslationY(hintHeight * (transition - 1) / 2);
			} else {
				hintView.setAlpha(0f);
			}
		}
	}

	/**
	 * Adds the query focus flag to the superclass state, written as int 1 or 0 after the
	 * superclass data and read back in the same order.
	 */
	private static final class SearchViewState extends BaseSavedState {

		public static final Parcelable.Creator<SearchViewState> CREATOR = new Creator<SearchViewState>() {
			@Override
			public SearchViewState createFromParcel(final Parcel source) {
				return new SearchViewState(source);
			}

			@Override
			public SearchViewState[] newArray(final int size) {
				return new SearchViewState[size];
			}
		};

		boolean queryFocused;

		SearchViewState(final Parcel source) {
			super(source);

			queryFocused = source.readInt() == 1;
		}

		SearchViewState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);

			out.writeInt(queryFocused ? 1 : 0);
		}
	}
}
