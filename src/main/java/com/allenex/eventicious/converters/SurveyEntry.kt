/*
 * Pairs a survey with its list of SurveyQuestion items; only code in this module can construct
 * one.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.Survey
import com.allenex.eventicious.db.entities.SurveyQuestion

data class SurveyEntry internal constructor(
    val survey: Survey,
    val sessions: List<SurveyQuestion>
)
