package com.allenex.eventicious.ui.attendees.details.info;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import ooo.shpyu.R;

/**
 * Contact descriptions view.
 */
public class DescriptionView extends LinearLayout {
    private final TextView textView;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private String pendingDescription;

    public DescriptionView(final Context context) {
        this(context, null);
    }

    public DescriptionView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescriptionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context,
                R.attr.contactDetailsDescriptionTheme)), attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.v_contact_description, this);
        textView = findViewById(R.id.contact_details_description);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setDescription(final String description) {
        disposables.clear();
        pendingDescription = description;
        disposables.add(App.getApp(getContext())
                .getAppComponent()
                .getFiles()
                .loadHtml(description, new HtmlStyles(textView))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    pendingDescription = null;
                    applyText(text);
                }, Functions.emptyConsumer()));
    }

    private void applyText(final CharSequence text) {
        if (!Objects.equals(text.toString(), textView.getText().toString())) {
            textView.setText(text);
            ViewAnimations.fadeIn(textView,
                    ViewAnimations.DEFAULT_ANIMATION);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingDescription != null && disposables.size() == 0) {
            setDescription(pendingDescription);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
    }
}
