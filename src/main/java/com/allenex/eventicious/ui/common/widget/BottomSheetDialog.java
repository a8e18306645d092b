/*
 * Builds and shows a bottom sheet of tappable rows, each with a text, an icon and an action.
 * Callers chain addItem and an optional dismiss listener on Builder, then call show, which creates
 * the dialog with the collected items and displays it. When the dialog is created it inflates one
 * row per item, in the order the items were added; tapping a row runs its action and then closes
 * the sheet.
 */
package com.allenex.eventicious.ui.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.brarotix.progresstint.TextViewTint;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    private final List<Builder.Item> items = new ArrayList<>();

    private BottomSheetDialog(Context ctx, List<Builder.Item> items) {
        super(ctx);
        // The list is copied, so items added to the Builder after show do not appear in this
        // dialog.
        this.items.addAll(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_bottom_sheet);
        ViewGroup content = (ViewGroup) findViewById(R.id.bottom_sheet_content);
        for (Builder.Item item : items) {
            android.widget.TextView view = (android.widget.TextView) getLayoutInflater()
                    .inflate(R.layout.i_bottom_sheet, content, false);
            view.setText(item.textRes);
            // The icon goes in the start slot, so it sits on the right in right-to-left layouts;
            // the row's text colors then tint it.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, item.iconRes, 0, 0, 0);
            TextViewTint.applyCompoundTintList(view, view.getTextColors());
            view.setOnClickListener(v -> onItemClicked(item, v));

            if (content != null) content.addView(view);
        }
    }

    private void onItemClicked(Builder.Item item, View view) {
        // The action runs before dismiss, so a dismiss listener fires only after the action has
        // returned.
        item.action.run();
        dismiss();
    }

    public static class Builder {
        private final List<Item> items = new ArrayList<>();
        private DialogInterface.OnDismissListener dismissListener;

        public Builder addItem(int textRes, int iconRes, Runnable action) {
            items.add(new Item(textRes, iconRes, action));
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Dialog show(Context ctx) {
            Dialog dialog = new BottomSheetDialog(ctx, items);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            return dialog;
        }

        private static class Item {
            private final int textRes;
            private final int iconRes;
            private final Runnable action;

            private Item(int textRes, int iconRes, Runnable action) {
                this.textRes = textRes;
                this.iconRes = iconRes;
                this.action = action;
            }
        }
    }
}
