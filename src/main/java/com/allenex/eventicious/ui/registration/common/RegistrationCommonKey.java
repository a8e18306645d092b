package com.allenex.eventicious.ui.registration.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.allenex.eventicious.ui.registration.HistoryParcel;

import java.util.Objects;

/**
 * The state every registration screen carries: where the steps stand for the toolbar, the source
 * code reported to analytics on sign-in, the history that follows a successful sign-in and the
 * history that leaving registration returns to.
 */
public final class RegistrationCommonKey implements Parcelable {

    public static final Creator<RegistrationCommonKey> CREATOR = new Creator<RegistrationCommonKey>() {
        @Override
        public RegistrationCommonKey createFromParcel(final Parcel source) {
            // Read in the order writeToParcel writes.
            return new RegistrationCommonKey(source.readInt(), source.readInt(), source.readInt(),
                    source.readParcelable(HistoryParcel.class.getClassLoader()),
                    source.readParcelable(HistoryParcel.class.getClassLoader()));
        }

        @Override
        public RegistrationCommonKey[] newArray(final int size) {
            return new RegistrationCommonKey[size];
        }
    };

    /**
     * 0 for the step that opens registration, 1 for the steps after it (see ToolbarStateSource).
     */
    public final int stepKind;

    /**
     * 0 for the first step of a flow shown over a visible profile, 1 otherwise.
     */
    public final int stepIndex;

    /**
     * Where the sign-in started (see AnalyticsLabels.sourceLabel).
     */
    public final int source;

    /**
     * The history that the screens shown after sign-in are pushed onto.
     */
    public final HistoryParcel registrationHistory;

    /**
     * The history restored when registration is left.
     */
    public final HistoryParcel returnTarget;

    public RegistrationCommonKey(final int stepKind, final int stepIndex, final int source,
                                 final HistoryParcel registrationHistory, final HistoryParcel returnTarget) {
        this.stepKind = stepKind;
        this.stepIndex = stepIndex;
        this.source = source;
        this.registrationHistory = registrationHistory;
        this.returnTarget = returnTarget;
    }

    /**
     * The key of a following step: the same source and histories at the given step.
     */
    public RegistrationCommonKey derive(final int stepIndex, final int stepKind) {
        return new RegistrationCommonKey(stepKind, stepIndex, source, registrationHistory, returnTarget);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(stepKind);
        dest.writeInt(stepIndex);
        dest.writeInt(source);
        dest.writeParcelable(registrationHistory, flags);
        dest.writeParcelable(returnTarget, flags);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RegistrationCommonKey that = (RegistrationCommonKey) o;

        return stepKind == that.stepKind && stepIndex == that.stepIndex && source == that.source
                && Objects.equals(registrationHistory, that.registrationHistory)
                && Objects.equals(returnTarget, that.returnTarget);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stepKind, stepIndex, source, registrationHistory, returnTarget);
    }
}
