/*
 * Tests the register and edit form opened with an employee id. A stored employee puts the form in
 * edit mode, with the id locked and the photo and finger ticks filled from the row. An unknown id
 * leaves the form in register mode. Photos come back through a simulated picker result. Submit is
 * checked for the order in which missing fields are reported, ending at the licence dialog.
 */
package com.rentevan.mfstab_minop;

import static com.rentevan.mfstab_minop.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.dialog.AddPhotoDialog;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.device.ValueHolder;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Job 8: register/edit user, started with extra "user" = empId as UserListAdapter starts it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Built by open and ended in close, so every test must call open.
     */
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity reg;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The licence engine is static, so it is cleared here and a later test starts without it.
        LicenseManager.engine = null;
    }

    @Test
    public void editLoadsStoredUserCaptureShowsScannerErrorSubmitStopsAtLicence() {
        LicenseManager.engine = null;
        ContentValues user = employee("101", "Asha Rao", png(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // All four template columns are set, so both success ticks show. A row with only the right
        // pair shows only the right tick.
        user.put("Image_name_left", new byte[]{1});
        user.put("Image_name_left_ICS", new byte[]{2});
        user.put("Image_name_right", new byte[]{3});
        user.put("Image_name_right_ICS", new byte[]{4});
        store(user);
        open("101");

        assertFalse(reg.edtId.isEnabled());
        assertEquals("101", reg.edtId.getText().toString());
        assertEquals("Asha Rao", reg.edtUsername.getText().toString());
        assertEquals(40, shownPhoto().getWidth());
        assertEquals(View.VISIBLE, reg.img_success_left.getVisibility());
        assertEquals(View.VISIBLE, reg.img_success_right.getVisibility());

        // No scanner is attached, so the capture ends with a red error and clears the left tick
        // that the stored row had set.
        reg.img_regFingerLeft.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test waits until the scanning spinner is hidden before checking the message.
        assertTrue(TestSupport.idleUntil(() -> reg.imgScanning_left.getVisibility() == View.GONE));
        assertEquals("No device connected", reg.txt_regMessage.getText().toString());
        assertEquals(reg.getResources().getColor(R.color.red), reg.txt_regMessage.getCurrentTextColor());
        assertEquals(View.GONE, reg.img_success_left.getVisibility());

        // Every field and both fingers are already filled, so submit passes validation and stops
        // at the licence dialog.
        reg.btn_signIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened instanceof LicNotFoundDialog && opened.isShowing());
    }

    @Test
    public void submitChecksPhotoThenIdThenNameThenFingers() throws Exception {
        // Submit reports the first missing item in this order: photo, id, name, then fingerprints.
        open("555"); // not stored: the form stays in register mode
        assertTrue(reg.edtId.isEnabled());
        assertEquals("Please select profile picture", submit());
        // A gallery file that can't be read leaves no photo.
        choosePhoto(false, new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "missing.png"))));
        assertEquals("Please select profile picture", submit());

        // Gallery photo under 50 KB: decoded and kept as PNG.
        File file = new File(app().getCacheDir(), "small.png");
        Bitmap small = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.BLUE);
        Files.write(file.toPath(), png(small));
        choosePhoto(false, new Intent().setData(Uri.fromFile(file)));
        assertEquals(60, shownPhoto().getWidth());
        // 0x89 is the first byte of the PNG signature, so the picked file was kept as PNG and not
        // re-encoded.
        assertEquals((byte) 0x89, reg.userImageBytes[0]);

        assertEquals("Please enter Id", submit());
        reg.edtId.setText("555");
        assertEquals("Please enter Name", submit());
        reg.edtUsername.setText("New User");
        // With no finger captured in register mode, the expected text has no side word between the
        // two spaces.
        assertEquals("Please capture  fingerprint", submit());
    }

    @Test
    public void cameraPhotoOver50KbIsCompressedAndShown() {
        ContentValues user = employee("102", "Ben Okafor", null);
        user.put("Image_name_right", new byte[]{3});
        user.put("Image_name_right_ICS", new byte[]{4});
        store(user);
        open("102");
        assertEquals(View.GONE, reg.img_success_left.getVisibility());
        assertEquals(View.VISIBLE, reg.img_success_right.getVisibility());
        assertEquals("Please select profile picture", submit());

        // Random pixels barely compress, so a 250x250 image encodes to more than 50 KB as PNG. The
        // fixed seed 1 keeps that size the same on every run.
        Bitmap noise = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 250; x++) {
            for (int y = 0; y < 250; y++) {
                // The 0xFF000000 mask makes every pixel fully opaque, while the low 24 bits are a
                // random colour.
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        assertTrue(png(noise).length > 50 * 1024);
        choosePhoto(true, new Intent().putExtra("data", noise));

        // 50 * 1024 = 51200 bytes is the limit the compressed photo must stay within.
        assertTrue(reg.userImageBytes.length <= 50 * 1024);
        assertEquals((byte) 0xFF, reg.userImageBytes[0]); // re-encoded as JPEG
        assertEquals(250, shownPhoto().getWidth());
        // The right finger is stored, so the message now names the left one as missing.
        assertEquals("Please capture Left fingerprint", submit());
    }

    @Test
    public void deactivationAfterPhotoRoundTripOpensDeactivatedScreen() {
        open("555");
        // Going through the picker pauses, stops and restarts the activity. The event posted
        // afterwards shows the screen still receives bus messages after that round trip.
        choosePhoto(true, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        EventBus.getDefault().post(new ValueHolder("deactiveDevice"));
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(DeviceDeactiveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reg.isFinishing());
    }

    /**
     * Passes the id under the "user" extra in a Bundle, and idles so that work posted during
     * startup has run before the test reads the form.
     */
    private void open(String empId) {
        Intent intent = new Intent(app(), RegisterActivity.class);
        Bundle extras = new Bundle();
        extras.putString("user", empId);
        intent.putExtras(extras);
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        reg = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo, picks camera or gallery in the dialog and returns the picker's result. */
    private void choosePhoto(boolean camera, Intent result) {
        reg.img_user.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo tap opens a chooser dialog, and its camera or library entry starts the picker
        // activity read next.
        AddPhotoDialog dialog = (AddPhotoDialog) ShadowDialog.getLatestDialog();
        (camera ? dialog.tvCamera : dialog.tvLibrary).performClick();
        Intent picker = shadowOf(reg).getNextStartedActivity();
        controller.pause().stop(); // the picker covers the screen
        controller.restart();
        // The result arrives while the activity is started but not yet resumed, and resume then
        // follows as it would on return from a real picker.
        shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, result);
        controller.resume();
        // The latest dialog is the progress dialog shown while the photo is processed. Waiting for
        // it to close means the photo is in place.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
    }

    private String submit() {
        reg.btn_signIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return reg.txt_regMessage.getText().toString();
    }

    private Bitmap shownPhoto() {
        return ((BitmapDrawable) reg.img_user.getDrawable()).getBitmap();
    }

    private static ContentValues employee(String empId, String name, byte[] photo) {
        ContentValues user = new ContentValues();
        user.put("empId", empId);
        user.put("empName", name);
        // A null photo is stored as SQL NULL, leaving the employee without a picture.
        user.put("empPhoto", photo);
        return user;
    }

    private static void store(ContentValues user) {
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        db.insert("emp_details", null, user);
        db.close();
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. The bytes match what a PNG file in
        // the gallery would hold.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
