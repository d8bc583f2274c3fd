/*
 * Checks the transactions list screen reached through the second item of SettingActivity's list:
 * pages of 10 loaded as the list fills or scrolls, the count of pending punches, the empty-state
 * text, and a refresh on a "TransUpdate" EventBus post. Each test seeds emp_transaction with
 * addPunches, clicks the settings item, and builds TransactionListActivity from the captured
 * intent. tearDown destroys both screens and clears the static refreshHandler.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.ValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Transactions list (job 9) on a kiosk-sized screen (nine rows show), opened from the settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class TransactionListTest {
    private ActivityController<SettingActivity> settings;
    private ActivityController<TransactionListActivity> list;

    @After
    public void tearDown() {
        // The list is destroyed before settings; either may still be null when a test failed
        // before opening it.
        if (list != null) list.pause().stop().destroy();
        if (settings != null) settings.pause().stop().destroy();
        TransactionListActivity.refreshHandler = null;
    }

    /**
     * The range is inclusive, and the minute of InOutTime is i, so i = 3 gives "08:03:00"; i must
     * stay below 60 for the time to be valid.
     */
    private static void addPunches(int from, int to, String isUpload) {
        SQLiteDatabase db = new DatabaseHelper(TestSupport.app()).getWritableDatabase();
        for (int i = from; i <= to; i++) {
            ContentValues punch = new ContentValues();
            punch.put("empId", "E" + i);
            punch.put("empName", "Worker " + i);
            punch.put("DeviceId", TestSupport.DEVICE_ID);
            punch.put("InOutTime", String.format("2024-05-01 08:%02d:00", i));
            punch.put("isUpload", isUpload);
            db.insert("emp_transaction", null, punch);
        }
        db.close();
    }

    private TransactionListActivity openFromSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = settings.get();
        // Position 1 of the settings list opens the transactions screen.
        s.lst.performItemClick(s.lst.getChildAt(1), 1, 1);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent, so any extras set by settings carry
        // over.
        list = Robolectric.buildActivity(TransactionListActivity.class, next).setup();
        return list.get();
    }

    private static int shown(TransactionListActivity a) {
        RecyclerView.Adapter<?> adapter = a.transRecyclerview.getAdapter();
        // Before the adapter is set, the helper reports 0 shown rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String rowText(TransactionListActivity a, int position, int id) {
        // Scrolling and idling lay the row out; otherwise findViewHolderForAdapterPosition returns
        // null for rows off-screen.
        a.transRecyclerview.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) a.transRecyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromSettingsWithPendingPunchesCountAndMoreOnScroll() {
        // Two uploaded and 25 pending punches: only pending ones are listed and counted, so the
        // count is 25 and the first row is worker 3.
        addPunches(1, 2, "1");
        addPunches(3, 27, "0");
        TransactionListActivity a = openFromSettings();

        // The first page of 10 ends inside the screen, so the next page follows at once.
        assertTrue(TestSupport.idleUntil(() -> shown(a) == 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, shown(a));
        assertEquals("25", a.transactionCount.getText().toString());
        assertEquals(View.GONE, a.txt_NoTraFnd.getVisibility());
        assertEquals("Worker 3 (E3)", rowText(a, 0, R.id.user_name_id));
        assertEquals("2024-05-01 08:03:00", rowText(a, 0, R.id.inout_time));
        assertEquals("Upload: 0", rowText(a, 0, R.id.upload_status));

        // Scrolling to row 19, the last loaded one, loads the remaining 5 for 25 in all.
        a.transRecyclerview.scrollToPosition(19);
        assertTrue(TestSupport.idleUntil(() -> shown(a) == 25));
        assertEquals("Worker 27 (E27)", rowText(a, 24, R.id.user_name_id));
    }

    @Test
    public void transUpdateEventAppendsNewPunchesAndRefreshesCount() {
        TransactionListActivity a = openFromSettings();
        // With an empty table the no-transactions text shows and the count is "0".
        assertTrue(TestSupport.idleUntil(() -> a.txt_NoTraFnd.getVisibility() == View.VISIBLE));
        assertEquals("0", a.transactionCount.getText().toString());
        assertEquals(View.GONE, a.transRecyclerview.getVisibility());

        addPunches(1, 3, "0");
        EventBus.getDefault().post(new ValueHolder("TransUpdate"));
        // The condition also waits for children to be laid out, so rowText can find a view holder.
        assertTrue(TestSupport.idleUntil(() -> shown(a) == 3 && a.transRecyclerview.getChildCount() > 0));
        assertEquals("3", a.transactionCount.getText().toString());
        assertEquals(View.VISIBLE, a.transRecyclerview.getVisibility());
        assertEquals(View.GONE, a.txt_NoTraFnd.getVisibility());

        addPunches(4, 5, "0");
        EventBus.getDefault().post(new ValueHolder("TransUpdate"));
        // The second post adds only punches 4 and 5 after 1 to 3, giving 5 rows with no repeats.
        assertTrue(TestSupport.idleUntil(() -> shown(a) == 5));
        assertEquals("5", a.transactionCount.getText().toString());
        assertEquals("Worker 5 (E5)", rowText(a, 4, R.id.user_name_id));
    }
}
