/*
 * Row view for one survey, inflated under a survey-specific theme, showing the title and a status
 * badge. ENDED and NOT_STARTED show a labelled badge with its own tint. STARTED hides the badge.
 * Any other status is only logged.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.ColorKt;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.common.view.ViewBackgrounds;

import ooo.shpyu.R;

final class SurveyView extends FrameLayout {
    private final TextView nameView;
    private final TextView statusView;

    public SurveyView(Context context) {
        this(context, null);
    }

    public SurveyView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SurveyView(Context context, AttributeSet attributeSet, int defStyle) {
        // Wrapping the context makes the survey theme apply to the layout inflated below, because
        // inflate is given getContext rather than the caller's context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Session_Details_Survey), attributeSet, defStyle);

        // Rows span the list width and take their height from their content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.i_session_survey, this);

        nameView = findViewById(R.id.survey_name);
        statusView = findViewById(R.id.survey_status);
    }

    void setName(String name) {
        nameView.setText(name);
    }

    void setStatus(Survey.Status status) {
        switch (status) {
            case ENDED:
                statusView.setVisibility(VISIBLE);
                statusView.setText(R.string.survey_status_ended);
                setStatusColor(ContextCompat.getColor(getContext(), R.color.watermelon));
                break;

            case NOT_STARTED:
                statusView.setVisibility(VISIBLE);
                statusView.setText(R.string.survey_status_not_started);
                setStatusColor(ContextCompat.getColor(getContext(), R.color.lightish_blue));
                break;

            case STARTED:
                statusView.setVisibility(GONE);
                break;

            // Here the badge is left untouched, so it keeps the visibility, text and color from
            // its previous bind.
            default:
                Logger2.log("SurveyView", "Unsupported status is set: %s", status);
        }
    }

    private void setStatusColor(int color) {
        statusView.setTextColor(color);
        // The badge fill is the text color at 10% alpha, e.g. watermelon text on a faint
        // watermelon background.
        ViewBackgrounds.setColor(statusView, ColorKt.withAlpha(color, 0.1f));
    }
}
