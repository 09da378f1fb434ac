/*
 * Checks the stolen-vehicle broadcast list and its four search screens under Robolectric against
 * the test backend. The list test waits for the cases adapter, reads rows and follows a filter
 * button. Each filter test goes through search, which builds the given screen, types the query,
 * taps its button and waits for the result adapter. The failure paths stop the backend or search
 * for a plate nobody reported, and both expect the empty-list toast.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByChasis;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByDate;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByRegno;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterbyEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StolenVehiclesTest extends BackendTest {

    @Test
    public void listsEveryBroadcastCaseAndOpensTheFilters() {
        StolenVehicles activity = Robolectric.buildActivity(StolenVehicles.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerStolen);
        // The adapter is set only once the cases arrive, so waiting for it keeps the count from
        // being read too early.
        waitFor("the cases", () -> list.getAdapter() != null);

        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("KCB 123X", rowText(list, 0, R.id.stolenRegNumber));
        assertEquals("Jane Wanjiru", rowText(list, 0, R.id.stolenPostedBy));

        activity.findViewById(R.id.searchbyRegNumber).performClick();
        // The intent is taken off the queue and its target class compared by name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterByRegno.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unreachableBackendShowsTheEmptyListMessage() {
        // Stopped before the screen is built, so its first load already fails.
        backend.stop();
        Robolectric.buildActivity(StolenVehicles.class).setup();
        // The toast comes from the failed reply on the main thread, so it is polled for.
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("List is empty, check later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersByRegistrationNumber() {
        // The query is lower case yet matches the upper-case plate KBZ 789Z, so the match ignores
        // case.
        RecyclerView list = search(FilterByRegno.class, R.id.search_by_reg, R.id.btnSearchReg, R.id.recyclerStolenReg, "kbz 789z");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KBZ 789Z", rowText(list, 0, R.id.stolenRegNumber));
    }

    @Test
    public void filtersByChassisNumber() {
        RecyclerView list = search(FilterByChasis.class, R.id.search_by_chasis, R.id.btnSearchChasis, R.id.recyclerStolenChasis, "DJ3FS-129876");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KCX 321A", rowText(list, 0, R.id.stolenRegNumber));
    }

    @Test
    public void filtersByEngineNumber() {
        // Each filter returns one case, and the row's plate shows it is the right one.
        RecyclerView list = search(FilterbyEngine.class, R.id.search_by_engine, R.id.btnSearchEngine, R.id.recyclerStolenEngine, "2GD-9012337");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KDG 654B", rowText(list, 0, R.id.stolenRegNumber));
    }

    @Test
    public void filtersByTheDayACaseWasReported() {
        // Two seeded cases were reported on that day, so the date search returns more than one
        // row.
        RecyclerView list = search(FilterByDate.class, R.id.search_by_date, R.id.btnSearchDate, R.id.recyclerStolenDate, "2023-05-14");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyListMessage() {
        Activity activity = Robolectric.buildActivity(FilterByRegno.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_by_reg)).setText("KAA 000A");
        activity.findViewById(R.id.btnSearchReg).performClick();
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("List is empty, check later.", ShadowToast.getTextOfLatestToast());
        // With no match the result list never gets an adapter, the opposite of what search waits
        // for.
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.recyclerStolenReg)).getAdapter());
    }

    /**
     * field, button and recycler are the ids of the given screen's query box, search button and
     * result list, which differ on each filter screen.
     */
    private RecyclerView search(Class<? extends Activity> screen, int field, int button, int recycler, String text) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        RecyclerView list = activity.findViewById(recycler);
        // Only the adapter's presence is awaited, so each caller asserts the row count and
        // contents itself.
        waitFor("the search result", () -> list.getAdapter() != null);
        return list;
    }
}
