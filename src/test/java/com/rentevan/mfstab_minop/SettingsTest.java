/*
 * Exercises SettingActivity's five-row list and what each row opens: two list activities, the
 * password change, the server address editor and the About box. openSettings builds the activity
 * with an explicit intent and drains the main looper. tapRow then clicks a row by position and
 * returns whichever dialog was shown last. Results are read back through SettingsPrefs, the same
 * stored settings the dialogs write. Only the password test also starts MainActivity;
 * closeSettings tears that down and clears LicenseManager.engine just when it was started.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.dialog.BasicInformationDialog;
import com.rentevan.mfstab_minop.dialog.OpenChangePasswordDialog;
import com.rentevan.mfstab_minop.dialog.OpenMenuDialog;
import com.rentevan.mfstab_minop.dialog.ServerAddressDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads and writes the same stored settings the activity and its dialogs use.
     */
    private final SettingsPrefs prefs = new SettingsPrefs(TestSupport.app());
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;
    /**
     * Set only by the password test and null otherwise, which closeSettings checks.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void openSettings() {
        // MainActivity's menu opens the settings with a plain intent.
        controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(TestSupport.app(), SettingActivity.class)).setup();
        settings = controller.get();
        // Drains work posted during setup, so the list rows exist before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeSettings() {
        controller.pause().stop().destroy();
        if (mainController != null) {
            mainController.pause().stop().destroy();
            LicenseManager.engine = null;
        }
    }

    /**
     * Positions follow the order checked in the first test: 0 Users, 1 Transactions, 2 Change
     * Password, 3 Server Setting, 4 About. For rows that start an activity, the returned dialog is
     * an older one or null.
     */
    private Dialog tapRow(int position) {
        View row = settings.lst.getChildAt(position);
        // Passes the row view and its id, so the list's item listener runs as it would for a real
        // tap.
        settings.lst.performItemClick(row, position, settings.lst.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsFiveRowsThatOpenTheirScreens() {
        String[] names = {"Users", "Transactions", "Change Password", "Server Setting", "About"};
        int[] icons = {R.drawable.multiple_users_silhouette, R.drawable.transaction_1, R.drawable.house_key,
                R.drawable.serversetting, R.drawable.question};
        assertEquals("Settings", settings.txt_lable.getText().toString());
        assertEquals(5, settings.lst.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = settings.lst.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_setting)).getText().toString());
            ImageView icon = row.findViewById(R.id.img_setting);
            // getCreatedFromResId shows which drawable resource each row's icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        tapRow(0);
        // Each row's started intent is taken right after its own tap, so one row's intent is never
        // read for another.
        assertEquals(UserListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(1);
        assertEquals(TransactionListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The last three rows open dialogs instead of activities, so they are checked by the
        // dialog's type.
        assertTrue(tapRow(2) instanceof OpenChangePasswordDialog);
        assertTrue(tapRow(3) instanceof ServerAddressDialog);
        assertTrue(tapRow(4) instanceof BasicInformationDialog);
    }

    @Test
    public void serverSettingShowsStoredAddressAndSavesNewOne() {
        // Address and port are stored separately here; the dialog joins them for display.
        prefs.setServerAddress("http://10.0.0.5");
        prefs.setServerPort("8085");
        ServerAddressDialog dialog = (ServerAddressDialog) tapRow(3);
        // A stored port is shown after the address and kept until OK saves it there.
        assertEquals("http://10.0.0.5:8085", dialog.viewHolder.edtServer.getText().toString());
        // Cancel leaves the stored port as it was.
        dialog.viewHolder.tvCancel.performClick();
        assertEquals("8085", prefs.getServerPort());

        dialog = (ServerAddressDialog) tapRow(3);
        // A scheme with no host is rejected with an error shown inside the dialog.
        dialog.viewHolder.edtServer.setText("http://");
        dialog.viewHolder.tvOk.performClick();
        assertEquals("Please enter valid server address", dialog.viewHolder.tv_error.getText().toString());
        dialog.viewHolder.edtServer.setText("http://192.168.1.20:8085");
        dialog.viewHolder.tvOk.performClick();
        // OK saves the whole text, port included, as the address, empties the separate port and
        // dismisses the dialog.
        assertEquals("http://192.168.1.20:8085", prefs.getServerAddress());
        assertEquals("", prefs.getServerPort());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changePasswordRulesThenMenuAcceptsNewPassword() {
        // The checks below assume the stored password starts as 123456.
        OpenChangePasswordDialog dialog = (OpenChangePasswordDialog) tapRow(2);
        View window = dialog.getWindow().getDecorView();
        EditText old = window.findViewById(R.id.edtOldPassword);
        EditText fresh = window.findViewById(R.id.edtNewPassword);
        EditText confirm = window.findViewById(R.id.edtConfPassword);
        // Each row holds old, new, confirm and the expected toast: all empty, wrong old password,
        // new equal to old, empty confirm, confirm differing from new.
        String[][] rejected = {
                {"", "", "", settings.getString(R.string.empty_password)},
                {"111111", "654321", "654321", settings.getString(R.string.invalid_old_password)},
                {"123456", "123456", "123456", settings.getString(R.string.invalid_new_password)},
                {"123456", "654321", "", settings.getString(R.string.empty_password)},
                {"123456", "654321", "654320", settings.getString(R.string.invalid_confirm_password)},
        };
        // After each rejection the password stays 123456 and the dialog stays open, so the same
        // fields are reused for the next case.
        for (String[] c : rejected) {
            old.setText(c[0]);
            fresh.setText(c[1]);
            confirm.setText(c[2]);
            window.findViewById(R.id.tvOk).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertEquals("123456", prefs.getServerPass());
            assertTrue(dialog.isShowing());
        }
        // The last case left old 123456 and new 654321 in place, so only the confirm field needs
        // the matching value.
        confirm.setText("654321");
        window.findViewById(R.id.tvOk).performClick();
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The admin menu on the punch screen now takes the new password only.
        prefs.setFirstTime(false);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();
        main.imgMenu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OpenMenuDialog menu = (OpenMenuDialog) ShadowDialog.getLatestDialog();
        menu.viewHolder.edtPassword.setText("123456");
        menu.viewHolder.tvOk.performClick();
        // The old password is now refused.
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        menu.viewHolder.edtPassword.setText("654321");
        menu.viewHolder.tvOk.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsDeviceDetails() {
        // The About box shows this id in its IMEI field.
        TestSupport.giveDeviceId();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The shadow lets a WifiInfo carry a chosen SSID, which the WifiManager shadow then serves
        // as its connection info.
        shadowOf(wifi).setSSID("Office");
        WifiManager wifiManager = (WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        Dialog about = tapRow(4);
        assertEquals(TestSupport.DEVICE_ID, ((TextView) about.findViewById(R.id.tvIMEI)).getText().toString());
        // Expects six colon-separated groups of one or two lowercase hex digits, so a group may
        // drop its leading zero.
        assertTrue(((TextView) about.findViewById(R.id.tvMacId)).getText().toString().matches("([0-9a-f]{1,2}:){5}[0-9a-f]{1,2}"));
        // Compared as WifiInfo returns it, which may wrap the name in quotes; the next line checks
        // the name itself with contains.
        assertEquals(wifi.getSSID(), ((TextView) about.findViewById(R.id.tvWifiName)).getText().toString());
        assertTrue(wifi.getSSID().contains("Office"));
        // Version name and code come from the app's build values.
        assertEquals("1.12", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        assertEquals("13", ((TextView) about.findViewById(R.id.tvVersinCode)).getText().toString());
        // The OK text closes the box.
        about.findViewById(R.id.txt_about_ok).performClick();
        assertFalse(about.isShowing());
    }
}
