/*
 * Shows the indoor map screen on top of the shared map screen view. It adds an action bar inflated
 * into a stub, a label with the current map name and a popup menu that lets the user pick one of
 * several maps. The presenter fills the menu through setMaps, and a chosen item is matched back to
 * its map and passed to presenter.selectMap.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.allenex.eventicious.db.EventDao.ProfileDao.ProfileSummary;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.InsetsListener;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.map.googlemap.MapScreenView;

import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

public final class IndoorMapView extends MapScreenView implements
        ScreenNameProvider,
        InsetsListener,
        Transition.ViewLifecycle,
        IndoorMapContract.IndoorView {

    private IndoorMapContract.Presenter presenter;

    private final TextView nameView;

    private final View selectorView;
    private final PopupMenu popupMenu;
    private final View actionsView;

    public IndoorMapView(Context context) {
        this(context, null);
    }

    public IndoorMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The shared layout leaves a stub for the actions. It gets the indoor actions layout, and
        // the name label and selector are looked up after inflation.
        final ViewStub actionsStub = (ViewStub) findViewById(R.id.map_actions);

        actionsStub.setLayoutResource(R.layout.v_map_indoor_actions);

        actionsView = actionsStub.inflate();
        nameView = (TextView) findViewById(R.id.map_indoor_name);
        selectorView = findViewById(R.id.map_indoor_selector);
        popupMenu = new PopupMenu(getContext(), selectorView, Gravity.TOP);

        selectorView.setOnClickListener(this::onPinViewClick);

        // Sessions, map and actions start hidden until the presenter decides what to show.
        hideSessions();
        hideMap();
        hideActions();
    }

    private void onPinViewClick(View view) {
        popupMenu.show();
    }

    @Override
    public String getScreenName() {
        return "Maps: Indoor";
    }

    public void setPresenter(IndoorMapContract.Presenter presenter) {
        super.setPresenter(presenter);

        this.presenter = presenter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismisses an open popup so it does not outlive the view's window.
        popupMenu.dismiss();
    }

    @Override
    public void setMapSelectorVisible(boolean visible) {
        selectorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMapName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setMaps(List<ProfileSummary> maps) {
        final Menu menu = popupMenu.getMenu();

        menu.clear();

        for (ProfileSummary map : maps) {
            // The item id is Objects.hash of the map id. For id 5 it is 31 + 5 = 36, and
            // onMapItemSelected recomputes the same value to find the map.
            menu.add(
                    Menu.NONE,
                    Objects.hash(map.getId()),
                    Menu.NONE,
                    map.getName());
        }

        // The listener is replaced on every call, so a click always resolves against the most
        // recent list.
        popupMenu.setOnMenuItemClickListener(item -> onMapItemSelected(maps, item));
    }

    private boolean onMapItemSelected(List<ProfileSummary> maps, MenuItem menuItem) {
        for (ProfileSummary map : maps) {
            // The first map whose hashed id equals the item id is selected; returning false leaves
            // an unmatched item unhandled.
            if (menuItem.getItemId() == Objects.hash(map.getId())) {
                presenter.selectMap(map);

                return true;
            }
        }

        return false;
    }

    @Override
    public void showActions() {
        actionsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActions() {
        actionsView.setVisibility(View.GONE);
    }

}
