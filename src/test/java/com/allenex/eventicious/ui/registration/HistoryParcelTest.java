package com.allenex.eventicious.ui.registration;

import android.os.Parcel;

import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flow.History;

import static org.junit.Assert.assertEquals;

/**
 * The registration keys carry the histories shown after sign-in and on leaving as HistoryParcels:
 * a history must come back from a parcel with its screens in the same order.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryParcelTest {

    @Test
    public void historyKeepsItsOrderThroughAParcel() {
        final History history = History.emptyBuilder()
                .push(new RegConfirmationKey("menu", "1"))
                .push(new RegConfirmationKey("card", "2"))
                .push(new RegConfirmationKey("signin", "3"))
                .build();

        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new HistoryParcel(history), 0);
        parcel.setDataPosition(0);
        final HistoryParcel restored = parcel.readParcelable(HistoryParcel.class.getClassLoader());
        parcel.recycle();

        final History back = restored.toHistory();
        assertEquals(3, back.size());
        assertEquals("signin", back.<RegConfirmationKey>top().getCode());
        assertEquals("card", back.<RegConfirmationKey>peek(1).getCode());
        assertEquals("menu", back.<RegConfirmationKey>peek(2).getCode());
    }
}
