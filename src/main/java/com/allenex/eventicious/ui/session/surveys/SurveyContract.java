/*
 * Defines the roles of the surveys screen: a source that emits survey lists, a presenter that the
 * view attaches to and reports clicks to, a router that opens a survey link, and a view that
 * receives items together with their diff.
 */
package com.allenex.eventicious.ui.session.surveys;

import com.allenex.eventicious.db.entities.Survey;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.Observable;

import java.util.List;

interface SurveyContract {
    interface SurveysSource {
        Observable<List<Survey>> loadSurveys();
    }

    interface SurveyPresenter {
        void attach(SurveysView view);

        void detach();

        void onSurveyClick(String name, String url);
    }

    interface SurveyRouter {
        void open(String name, String url);
    }

    interface SurveysView {
        void showSurveys(List<DiffItem> items, Diff.Result diff);
    }
}
