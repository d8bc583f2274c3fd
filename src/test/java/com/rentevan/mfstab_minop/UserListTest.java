/*
 * Checks the users list screen reached through the first item of SettingActivity's list: a first
 * page of 10 with totals, enrol, upload and error state per row, further pages on scroll, search
 * by id or name, licence-gated select, delete and row tap, and user photos loaded into rows. Tests
 * seed emp_details with addUsers, then open the list through settings. tearDown deletes any saved
 * licence and resets the static engine, uiHandler and the adapter's shared selectedIds, so no test
 * inherits another's state. The photo tests run in native graphics mode so that bitmaps have real
 * pixels to compare.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.mfstab_minop.adapter.UserListAdapter;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Users list (job 7) on a kiosk-sized screen, opened from the settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class UserListTest {
    private ActivityController<SettingActivity> settings;
    private ActivityController<UserListActivity> list;

    @After
    public void tearDown() {
        if (list != null) list.pause().stop().destroy();
        if (settings != null) settings.pause().stop().destroy();
        // The licence file written by licenceDialogTellsWhyTheLicenceFailed would otherwise remain
        // for later tests.
        LicenseManager.deleteLicense();
        LicenseManager.engine = null;
        UserListActivity.uiHandler = null;
        // selectedIds is static, so it gets a fresh empty list.
        UserListAdapter.selectedIds = new ArrayList<>();
    }

    /** E001 enrolled and uploaded, E002 with an engine error, E007 named Zoe Park, the rest plain. */
    private static void addUsers(int count) {
        SQLiteDatabase db = new DatabaseHelper(TestSupport.app()).getWritableDatabase();
        for (int i = 1; i <= count; i++) {
            ContentValues user = new ContentValues();
            // Ids are zero-padded to three digits: i = 7 gives E007 and i = 25 gives E025, so
            // "E01" matches exactly E010 to E019.
            user.put("empId", String.format("E%03d", i));
            user.put("empName", i == 7 ? "Zoe Park" : "Worker " + i);
            user.put("isUpload", i == 1 ? "1" : "0");
            // "1" marks an enrolled user, any other text is shown as the row's error message, and
            // "0" means not enrolled with no error.
            user.put("isEngineDataAvailable", i == 1 ? "1" : i == 2 ? "Bad template quality" : "0");
            db.insert("emp_details", null, user);
        }
        db.close();
    }

    private UserListActivity openFromSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = settings.get();
        // Position 0 of the settings list opens the users screen.
        s.lst.performItemClick(s.lst.getChildAt(0), 0, 0);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
        list = Robolectric.buildActivity(UserListActivity.class, next).setup();
        // Idling lets the first page load and the rows lay out before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return list.get();
    }

    private static View row(UserListActivity a, int position) {
        // Returns the laid-out row; a position not on screen yields a null holder and the test
        // fails.
        return a.userRecyclerview.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(UserListActivity a, int position, int id) {
        TextView view = row(a, position).findViewById(id);
        // Hidden views read as "(hidden)", so one assertion checks both visibility and text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    /** ButterKnife ignores further clicks until its re-enable post has run on the main looper. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(UserListActivity a, String text) {
        a.edtEmpID_search.setText(text);
        // The search runs as the text changes; idling lets its result reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFromSettingsWithFirstPageTotalsAndRowStateAndLoadsMoreOnScroll() {
        addUsers(25);
        UserListActivity a = openFromSettings();

        // One page of 10 is loaded while the total count shows all 25 users.
        assertEquals(10, a.userAdapter.getItemCount());
        assertEquals("25", a.userCount.getText().toString());
        assertEquals("0/0", a.enrolluserCount.getText().toString());
        assertEquals("E001", rowText(a, 0, R.id.user_name_id));
        assertEquals("Worker 1", rowText(a, 0, R.id.user_name));
        assertEquals("Enrolled : true", rowText(a, 0, R.id.Enroll_status));
        assertEquals("Upload : true", rowText(a, 0, R.id.upload_status));
        assertEquals("(hidden)", rowText(a, 0, R.id.error_msg));
        assertEquals("Enrolled : false", rowText(a, 1, R.id.Enroll_status));
        assertEquals("Bad template quality", rowText(a, 1, R.id.error_msg));
        assertEquals("Enrolled : false", rowText(a, 2, R.id.Enroll_status));
        assertEquals("Upload : false", rowText(a, 2, R.id.upload_status));
        assertEquals("(hidden)", rowText(a, 2, R.id.error_msg));

        // Scrolling to the end asks the database for the rows after the last loaded id.
        a.userRecyclerview.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Each scroll to the last loaded row adds a page: 10 to 20 to 25; at 25 nothing more is
        // added.
        assertEquals(20, a.userAdapter.getItemCount());
        a.userRecyclerview.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, a.userAdapter.getItemCount());
        a.userRecyclerview.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, a.userAdapter.getItemCount());
        assertEquals("E025", rowText(a, 24, R.id.user_name_id));
    }

    @Test
    public void searchMatchesIdOrNameAndEmptyTextReloadsAll() {
        addUsers(25);
        UserListActivity a = openFromSettings();

        // Lower-case "zoe" finds the matching name, so name search ignores case.
        type(a, "zoe");
        assertEquals(1, a.userAdapter.getItemCount());
        assertEquals("E007", rowText(a, 0, R.id.user_name_id));

        type(a, "E01");
        assertEquals(10, a.userAdapter.getItemCount());
        assertEquals("E010", rowText(a, 0, R.id.user_name_id));

        // With no match the empty text shows, and the list and the delete bar are hidden.
        type(a, "nobody");
        assertEquals(0, a.userAdapter.getItemCount());
        assertEquals(View.VISIBLE, a.txt_NoUserFnd.getVisibility());
        assertEquals(View.GONE, a.userRecyclerview.getVisibility());
        assertEquals(View.GONE, a.lin_delete.getVisibility());

        // Clearing the text reloads all 25 users at once rather than a first page of 10.
        type(a, "");
        assertEquals(25, a.userAdapter.getItemCount());
        assertEquals(View.GONE, a.txt_NoUserFnd.getVisibility());
        assertEquals(View.VISIBLE, a.userRecyclerview.getVisibility());
    }

    @Test
    public void selectAllDeleteAndRowTapStopAtLicenceDialog() {
        // No licence is saved, so every gated action stops at LicNotFoundDialog.
        addUsers(3);
        UserListActivity a = openFromSettings();

        click(a.btn_selectAll);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicNotFoundDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The button text is unchanged and nothing is selected, so the action did not run.
        assertEquals("Select All", a.btn_selectAll.getText().toString());
        assertTrue(UserListAdapter.selectedIds.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        click(a.btn_delete);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicNotFoundDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(row(a, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicNotFoundDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A row tap opens nothing, and delete removes no row.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(3, new DatabaseHelper(a).getEmployeeCount());
    }

    @Test
    public void licenceDialogTellsWhyTheLicenceFailed() {
        // This class has no setUp, so the device id is given here for the licence's device check.
        TestSupport.giveDeviceId();
        addUsers(3);
        UserListActivity a = openFromSettings();

        // A licence naming another device is rejected with the invalid-licence message, before any
        // engine is involved.
        LicenseManager.saveLicense("licence for device 999999999999999".getBytes(StandardCharsets.UTF_8));
        click(a.btn_selectAll);
        LicNotFoundDialog dialog = (LicNotFoundDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid Licence. Please contact device administrator.", dialog.viewHolder.tvDesc.getText().toString());
        dialog.dismiss();

        // A licence for this device reaches the engine, whose refusal is shown.
        LicenseManager.saveLicense(("licence for device " + TestSupport.DEVICE_ID).getBytes(StandardCharsets.UTF_8));
        click(row(a, 0));
        dialog = (LicNotFoundDialog) ShadowDialog.getLatestDialog();
        assertEquals(LicenseManager.engine.LastError, dialog.viewHolder.tvDesc.getText().toString());
        assertTrue(dialog.viewHolder.tvDesc.getText().toString().startsWith("Licence not accepted"));
        // The refusal leaves selection off and starts no activity.
        assertFalse(a.btn_selectAll.getText().toString().equals("Deselect All"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedUserPhotoShowsInItsRowOthersKeepPlaceholder() {
        addUsers(2);
        ContentValues photo = new ContentValues();
        // Only E002 gets the red photo, so row 1 turns red while row 0 keeps a placeholder whose
        // centre is non-zero but not red.
        photo.put("empPhoto", redPng());
        SQLiteDatabase db = new DatabaseHelper(TestSupport.app()).getWritableDatabase();
        db.update("emp_details", photo, "empId = ?", new String[]{"E002"});
        db.close();
        UserListActivity a = openFromSettings();

        assertTrue(TestSupport.idleUntil(() -> centrePixel(a, 1) == Color.RED));
        assertTrue(TestSupport.idleUntil(() -> centrePixel(a, 0) != 0));
        assertFalse(centrePixel(a, 0) == Color.RED);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editedUserPhotoShowsInItsRow() {
        addUsers(3);
        UserListActivity a = openFromSettings();
        assertTrue(TestSupport.idleUntil(() -> centrePixel(a, 0) != 0));
        assertFalse(centrePixel(a, 0) == Color.RED);

        RegisterDataModel edited = new DatabaseHelper(a).getEmployeeDetails("E001");
        // The edited record is saved with a red photo; the row is expected to refresh to red and
        // show "Upload : false".
        edited.image_user = redPng();
        edited.isEngineDataAvailable = "1";
        edited.isUpload = "0";
        new DatabaseHelper(a).updateEmployee(edited, "E001");

        assertTrue(TestSupport.idleUntil(() -> centrePixel(a, 0) == Color.RED));
        assertEquals("Upload : false", rowText(a, 0, R.id.upload_status));
    }

    private static byte[] redPng() {
        // A 64×64 solid red PNG; PNG is lossless, so the centre pixel reads back exactly
        // Color.RED.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The centre pixel of a row's photo, or 0 while Glide has not set a bitmap yet. */
    private static int centrePixel(UserListActivity a, int position) {
        Drawable d = ((ImageView) row(a, position).findViewById(R.id.userPhoto)).getDrawable();
        // 0 serves as "no bitmap yet"; a fully transparent centre pixel would also read as 0.
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
