package com.allenex.eventicious.services.theme;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.ui.AppRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Views inflated by the main screen's inflater take the selected event's colours (event 101 of the
 * replacement backend: light, primary #2E7D32, secondary #A5D6A7).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicThemeApplierTest {

    private AppRig rig;
    private FrameLayout screen;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        screen = new FrameLayout(rig.activity);
        ((ViewGroup) rig.activity.findViewById(android.R.id.content)).addView(screen);
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void aThemedViewGetsTheEventsColours() {
        final TextView title = inflate("TextView", R.attr.dynamicTextColor, "primary");
        final View header = inflate("View", R.attr.dynamicBackground, "secondary");
        final TextView caption = inflate("TextView", R.attr.dynamicTextColor, "header");
        final TextView offScreen = inflate("TextView", R.attr.dynamicTextColor, "primary");
        screen.addView(title);
        screen.addView(header);
        screen.addView(caption);

        // the views on screen take the colours of the event selected after them
        rig.selectEvent(101);
        rig.waitFor(() -> title.getCurrentTextColor() == 0xFF2E7D32);
        assertEquals(0xFFA5D6A7, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(rig.activity, R.color.white), caption.getCurrentTextColor());

        // one off screen catches up when it is attached
        assertNotEquals(0xFF2E7D32, offScreen.getCurrentTextColor());
        screen.addView(offScreen);
        assertEquals(0xFF2E7D32, offScreen.getCurrentTextColor());
    }

    @Test
    public void aCombinedFlagAppliesEachColourInFlagOrder() {
        rig.selectEvent(101);
        rig.waitFor(() -> ((TextView) inflate("TextView", R.attr.dynamicTextColor, "primary"))
                .getCurrentTextColor() == 0xFF2E7D32);

        // primary (1) then secondary (2): the secondary colour is the one that stays
        final TextView title = inflate("TextView", R.attr.dynamicTextColor, "primary|secondary");

        assertEquals(0xFFA5D6A7, title.getCurrentTextColor());
    }

    /**
     * A view as the main screen's layouts get it: made by the activity's inflater factory, which
     * hands it to the app's stylers.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V inflate(String tag, int attr, String value) {
        final LayoutInflater inflater = rig.activity.getLayoutInflater();
        return (V) inflater.getFactory2().onCreateView(null, tag, rig.activity,
                Robolectric.buildAttributeSet().addAttribute(attr, value).build());
    }
}
