/*
 * Full-screen dialog that lists languages and hands back the one the user confirms. The presenter
 * is attached when the dialog's window attaches and detached when it detaches. In between, the
 * presenter pushes the list through showLanguages, which wraps it in a LanguageAdapter. Tapping a
 * row stores that row's LanguageInfo and labels the select button with the row's title, and
 * pressing the button passes the stored language to the listener. Back presses are passed on too,
 * since the dialog cannot be cancelled.
 */
package com.allenex.eventicious.ui.lang;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.eventicious.services.locale.LanguageInfo;

import java.util.List;

import ooo.shpyu.R;

final class LanguageDialog extends Dialog implements View.OnClickListener,
                                                     AdapterView.OnItemClickListener,
                                                     LanguageContract.LanguageView {

    private ListView languageList;
    private Button selectButton;

    private TextView titleView;
    private TextView subtitleView;

    private LanguageContract.LanguagePresenter presenter;

    private LanguageDialogListener listener;

    private LanguageInfo selectedLanguage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws, so this call has to stay ahead of it.
        configureWindow();

        setContentView(R.layout.d_languages);
        // With cancelable off, Dialog's default back handling does nothing, so the dialog closes
        // only when code dismisses it.
        setCancelable(false);

        languageList = (ListView) findViewById(R.id.lang_list);
        selectButton = (Button) findViewById(R.id.lang_select);

        titleView = (TextView) findViewById(R.id.lang_title);
        subtitleView = (TextView) findViewById(R.id.lang_subtitle);

        languageList.setOnItemClickListener(this);

        selectButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attach(this);
    }

    private void configureWindow() {

        final Window window = getWindow();

        if (window != null) {

            window.requestFeature(Window.FEATURE_NO_TITLE);

            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            final WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The button and title stay hidden until the first row is tapped; later taps skip this
        // block.
        if (selectButton.getVisibility() == View.GONE) {

            selectButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }

        // The adapter's items must be LanguageItem instances, or this cast throws
        // ClassCastException.
        final LanguageItem language = (LanguageItem) parent.getAdapter().getItem(position);
        view.setActivated(true);
        selectButton.setText(language.getTitle());

        this.selectedLanguage = language.getLanguage();
    }

    @Override
    public void onClick(final View v) {

        // Nothing happens before any row is tapped or while no listener is set.
        if (selectedLanguage != null && listener != null) {
            listener.onLanguageSelected(this,
                                        selectedLanguage);
        }
    }

    public void setListener(final LanguageDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {

        // Because the dialog is not cancelable, the super call does not close it; the listener
        // decides what follows.
        super.onBackPressed();

        if (listener != null) {
            listener.onBackPressed(this);
        }
    }

    @Override
    public void showLanguages(final List<LanguageJson> languages) {
        languageList.setAdapter(new LanguageAdapter(languages));
    }

    protected LanguageDialog() {
        super(null);
    }

    /**
     * presenter must be non-null, because window attach and detach call it without a check.
     */
    LanguageDialog(final Context context, final LanguageContract.LanguagePresenter presenter) {
        super(context);
        this.presenter = presenter;
    }
}
