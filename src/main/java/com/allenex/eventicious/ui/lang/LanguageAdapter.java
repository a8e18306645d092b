/*
 * Adapts a list of LanguageJson entries to the picker. getCount and the row binding read the list
 * directly, and getItem builds a LanguageItem from the entry at the same position. Row ids are the
 * positions themselves.
 */
package com.allenex.eventicious.ui.lang;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.eventicious.services.locale.LanguageInfo;

import java.util.List;

/**
 * The rows of the language picker: a language's name over its country. The item of a row is the
 * LanguageItem the dialog reads when the row is tapped.
 */
final class LanguageAdapter extends BaseAdapter {

    private final List<LanguageJson> languages;

    LanguageAdapter(final List<LanguageJson> languages) {
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public LanguageItem getItem(final int position) {
        final LanguageJson language = languages.get(position);
        // Builds a new LanguageItem on each call, pairing the entry's button title with a
        // LanguageInfo made from its language.
        return new LanguageItem(language.getButtonTitle(), new LanguageInfo(language.getLanguage()));
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row is reused as it is, so both texts below are always overwritten.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_activated_2, parent, false);

        ((TextView) view.findViewById(android.R.id.text1)).setText(languages.get(position).getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(languages.get(position).getCountry());

        return view;
    }
}
