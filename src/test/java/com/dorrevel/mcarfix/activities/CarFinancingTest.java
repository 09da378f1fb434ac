/*
 * Builds CarFinancing with no backend running and no wait, so the test needs the lender list
 * filled by the end of setup. It checks the count of 42 and the name shown in the first row.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarFinancingTest {

    @Test
    public void listsTheLenders() {
        CarFinancing activity = Robolectric.buildActivity(CarFinancing.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylcerViewFinancing);
        assertEquals(42, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Kenya Bankers Sacco Society Ltd",
                ((android.widget.TextView) first.itemView.findViewById(R.id.financeName)).getText().toString());
    }
}
