package com.allenex.eventicious.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.ScheduleItemProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import eventbackend.EventBackend;
import flow.Flow;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it runs (App, MainActivity, Flow) against the replacement event backend: start, wait
 * for a screen, find and use its views.
 */
public final class AppRig {

    public final EventBackend backend;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppRig() throws Exception {
        this(new File("stubs/servers/eventbackend/data"), null);
    }

    /**
     * The app against a backend that serves the given data folder, e.g. a copy a test edits.
     */
    public AppRig(final File data) throws Exception {
        this(data, null);
    }

    /**
     * The app started by the intent, as a tap on a notification starts it.
     */
    public AppRig(final android.content.Intent intent) throws Exception {
        this(new File("stubs/servers/eventbackend/data"), intent);
    }

    public AppRig(final File data, final android.content.Intent intent) throws Exception {
        this(data, intent, "en_US");
    }

    /**
     * The app with the language saved as chosen ("en_US"); with none (null) it starts with the
     * language picker.
     */
    public AppRig(final File data, final android.content.Intent intent, final String language) throws Exception {
        // A device has an id; the app passes it to the user on sign-in.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        // Each test's app has its own folders: the FileProvider forgets the roots of the last one.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                android.support.v4.content.FileProvider.class, "sCache").clear();
        backend = new EventBackend(data);
        backend.start(0);
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        if (language != null) {
            app().getServices().putString("selected_locale", language);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Copies the backend's sample data folder into the given folder, for a test to edit.
     */
    public static File copyData(final File to) throws IOException {
        final Path from = new File("stubs/servers/eventbackend/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                final Path target = to.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    /**
     * Replaces text in a file of the data folder, e.g. "content/101/en/UpdatedContent.json".
     */
    public static void edit(final File data, final String name, final String from, final String to) throws IOException {
        final Path file = data.toPath().resolve(name);
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
    }

    public App.AppComponent app() {
        return App.getApp(RuntimeEnvironment.getApplication()).getAppComponent();
    }

    public Object top() {
        return Flow.get(activity).getHistory().top();
    }

    public void show(final Object key) {
        Flow.get(activity).set(key);
        waitFor(() -> top() == key);
    }

    /**
     * Shows the selected event's schedule, the screen its schedule component opens.
     */
    public void showSchedule() {
        show(((ScheduleItemProvider) app().getEventsStorage().getController().observeState()
                .switchMap(state -> state.getComponents()).blockingFirst().stream()
                .filter(handler -> handler instanceof ScheduleItemProvider).findFirst().get()).createScreen());
    }

    /**
     * Selects the event the way the events list does and waits until its content is in.
     */
    public void selectEvent(final long eventId) {
        // The splash hands over first: arriving at the events list would clear the selection.
        waitFor(() -> !(top() instanceof com.allenex.eventicious.ui.splash.SplashScreen));
        // Selecting waits on the main thread, so it runs while the looper turns.
        final io.reactivex.observers.TestObserver<Void> selected = app().getEventsStorage().getController()
                .select(eventId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).test();
        waitFor(() -> selected.isTerminated());
        selected.assertNoErrors();
        waitFor(() -> app().getEventsStorage().getController().observe()
                .map(state -> state.getId() == eventId).blockingGet(false));
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s of work on the other
     * threads (network, database, timers).
     */
    public void waitFor(final Callable<Boolean> condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting; the top screen is " + top());
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(final int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return (V) activity.findViewById(id);
    }

    /**
     * The first view under the group whose text holds the given text, null when none does.
     */
    public static View withText(final ViewGroup group, final String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView
                    && ((android.widget.TextView) child).getText().toString().contains(text)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                final View found = withText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first shown view of the type at or under the view, null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(final View view, final Class<V> type) {
        if (type.isInstance(view) && view.isShown()) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The row of a list that holds the view.
     */
    public static View rowOf(final View view) {
        View row = view;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The contrast of the text with the first plain colour behind it (a colour or shape background
     * of the text or a view it lies in), from 1 (none) to 21.
     */
    public static double contrast(final android.widget.TextView text) {
        for (View at = text; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            final android.graphics.drawable.Drawable back = at.getBackground() == null ? null : at.getBackground().getCurrent();
            if (back instanceof android.graphics.drawable.ColorDrawable && back.getAlpha() == 255) {
                return android.support.v4.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(),
                        ((android.graphics.drawable.ColorDrawable) back).getColor());
            }
            if (back instanceof android.graphics.drawable.GradientDrawable
                    && ((android.graphics.drawable.GradientDrawable) back).getColor() != null) {
                return android.support.v4.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(),
                        ((android.graphics.drawable.GradientDrawable) back).getColor().getDefaultColor());
            }
        }
        throw new AssertionError("nothing is drawn behind " + text.getText());
    }

    /**
     * The pixels the window draws where the view stands, row by row (with native graphics). The
     * first is the top left corner, which shows what the view stands on.
     */
    public int[] drawn(final View view) {
        final View window = activity.getWindow().getDecorView();
        final Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final int[] pixels = new int[view.getWidth() * view.getHeight()];
        shot.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return pixels;
    }

    /**
     * The favourite mark of the toolbar's menu as drawn before and after a tap, once the tap is
     * stored.
     */
    public int[][] tapFavoriteMark(final int toolbarId, final Callable<Boolean> stored) {
        final View mark = ((android.support.v7.widget.Toolbar) view(toolbarId)).getMenu()
                .findItem(R.id.menu_favorite).getActionView();
        settle(mark::isShown);
        final int[] before = drawn(mark);
        mark.performClick();
        waitFor(stored);
        settle(() -> true);
        return new int[][]{before, drawn(mark)};
    }

    /**
     * Once the tab page has collapsed the bar of the given id, a finger pulls the page down: the bar
     * stays collapsed, and the tab's title stands on the screen under the toolbar and reads
     * there (with native graphics).
     */
    public void tabRowStaysUnderToolbar(final int barId, final View page, final View tabTitle, final int toolbarId) {
        final android.support.design.widget.AppBarLayout bar = view(barId);
        settle(() -> bar.getTop() == -bar.getTotalScrollRange());
        final int[] at = new int[2];
        page.getLocationInWindow(at);
        final long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 16,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP
                            : android.view.MotionEvent.ACTION_MOVE, at[0] + page.getWidth() / 2f, at[1] + 20 + i * 25, 0));
        }
        settle(() -> true);
        assertEquals(-bar.getTotalScrollRange(), bar.getTop());
        final android.graphics.Rect title = new android.graphics.Rect();
        final android.graphics.Rect toolbar = new android.graphics.Rect();
        assertTrue(tabTitle.getGlobalVisibleRect(title) && view(toolbarId).getGlobalVisibleRect(toolbar));
        assertTrue(toolbar.bottom <= title.top);
        assertTrue(standsOut(drawn(tabTitle)) >= 4.5);
    }

    /**
     * A finger drags the page up slowly, from 20 px below its top, until the bar of the given id
     * has scrolled the given part of its range, and lifts there; the window settles.
     */
    public void dragUpPart(final int barId, final View page, final double part) {
        final android.support.design.widget.AppBarLayout bar = view(barId);
        final int[] at = new int[2];
        page.getLocationInWindow(at);
        final float x = at[0] + page.getWidth() / 2f;
        final View window = activity.getWindow().getDecorView();
        final long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, at[1] + 20, 0));
        int i = 0;
        while (bar.getTop() > -part * bar.getTotalScrollRange() && i < 2000) {
            i++;
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 16,
                    android.view.MotionEvent.ACTION_MOVE, x, at[1] + 20 - i, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 16 + 16,
                android.view.MotionEvent.ACTION_UP, x, at[1] + 20 - i, 0));
        settle(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A finger drags the page up until the bar of the given id has collapsed: under the toolbar's
     * title and navigation button the window then draws one plain colour, which the title reads
     * on and the button stands out from (with native graphics).
     */
    public void collapsedBarShowsOnlyItsTitleAndButton(final int barId, final View page, final int toolbarId, final View title) {
        final View button = navigationButton(toolbarId);
        dragUpPart(barId, page, 1);
        title.setVisibility(View.INVISIBLE);
        button.setVisibility(View.INVISIBLE);
        final int[] under = drawn(view(toolbarId));
        title.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        assertEquals(1, standsOut(under), 0);
        assertTrue(standsOut(drawn(title)) >= 4.5);
        assertTrue(standsOut(drawn(button)) >= 3);
    }

    /**
     * The navigation button of the toolbar, once it shows one.
     */
    public View navigationButton(final int toolbarId) {
        final View toolbar = view(toolbarId);
        settle(() -> find(toolbar, android.widget.ImageButton.class) != null);
        return find(toolbar, android.widget.ImageButton.class);
    }

    /**
     * The highest contrast of a drawn pixel with the first one, what the drawing stands on.
     */
    public static double standsOut(final int[] pixels) {
        double most = 1;
        for (final int pixel : pixels) {
            most = Math.max(most, android.support.v4.graphics.ColorUtils.calculateContrast(pixel, pixels[0]));
        }
        return most;
    }

    /**
     * Waits as waitFor does while the window lays out and draws frames: lists lay their rows out,
     * and pagers' smooth scrolls run, as frames draw. On a loaded machine the window may still
     * hold its layout request after the looper has run, so it is laid out in place.
     */
    public void settle(final Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            final View decor = activity.getWindow().getDecorView();
            if (decor.isLayoutRequested() && decor.getWidth() > 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
                decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
            }
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ALPHA_8)));
            return condition.call();
        });
    }

    /**
     * The view that shows the text in the list of the given id. The list is looked up on each try:
     * a screen builds its lists anew when its data comes again.
     */
    public View shown(final int listId, final String text) {
        settle(() -> activity.findViewById(listId) != null && activity.findViewById(listId).isShown()
                && withText(activity.findViewById(listId), text) != null);
        return withText(activity.findViewById(listId), text);
    }

    /**
     * An address on this machine where nothing listens: a port that was free a moment ago.
     */
    public static String unreachable() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }

    public void stop() {
        controller.pause().stop().destroy();
        System.clearProperty("eventicious.server");
        backend.stop();
    }
}
