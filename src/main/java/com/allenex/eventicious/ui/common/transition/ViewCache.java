/*
 * Caches views by navigation key so that a returning key can reuse its view. obtainView reuses a
 * cached view unless the key is a BackHandlingScreen that can go back, in which case the old view
 * is detached and rebuilt. New views are created by the key as a ViewCreator, tagged with the key
 * and given their saved state, and they are cached only when the key's class carries the Screen
 * annotation. removeStale drops cached views whose keys no longer appear in the destination
 * history, including keys nested in ItemsProvider items.
 */
package com.allenex.eventicious.ui.common.transition;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.ui.common.BackHandlingScreen;
import com.allenex.eventicious.ui.common.ItemsProvider;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;

import flow.Traversal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import ooo.shpyu.R;

final class ViewCache {

  View obtainView(final Context context, final Traversal traversal, final Object key) {
    View view = viewsByKey.get(key);

    if (key instanceof BackHandlingScreen && ((BackHandlingScreen) key).canGoBack()) {
      viewsByKey.remove(key);
      if (view instanceof Transition.ViewLifecycle) {
        ((Transition.ViewLifecycle) view).onViewDetached();
      }
      view = null;
    }

    if (view == null) {
      view = ((ViewCreator) ViewCreator.class.cast(key)).createView(traversal.createContext(key, context));
      view.setTag(R.id.flow_tag, key);

      traversal.getState(key).restore(view);

      if (key.getClass().getAnnotation(Screen.class) != null) {
        viewsByKey.put(key, view);
      }
    }
    return view;
  }

  void removeStale(final Traversal traversal) {
    for (final Iterator<Object> iterator = viewsByKey.keySet().iterator(); iterator.hasNext(); ) {
      final Object key = iterator.next();
      if (!isRetained(traversal.destination, key)) {
        final View view = viewsByKey.get(key);
        if (view instanceof Transition.ViewLifecycle) {
          ((Transition.ViewLifecycle) view).onViewDetached();
        }
        iterator.remove();
      }
    }
  }

  private final Map<Object, View> viewsByKey = new HashMap<>();

  /**
   * Depth-first search: a key is retained if it equals any history key or is found among a
   * provider's items at any nesting depth.
   */
  private static boolean isRetained(final Iterable<Object> history, final Object key) {
    for (final Object historyKey : history) {
      if (Objects.equals(key, historyKey)) return true;
      if (historyKey instanceof ItemsProvider) {
        final Iterable<Object> innerHistory =
            ((ItemsProvider) ItemsProvider.class.cast(historyKey)).getItems();
        if (isRetained(innerHistory, key)) return true;
      }
    }

    return false;
  }
}
