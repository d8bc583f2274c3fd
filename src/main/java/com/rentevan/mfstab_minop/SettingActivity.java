/*
 * Shows a settings screen as a list of five entries and routes each tap by its list position: the
 * first two open other activities and the last three open dialogs. The server dialog checks the
 * typed address and saves it to SettingsPrefs, clearing the stored port. selectedMenu records
 * which dialog was opened last, so onConfigurationChanged can reinflate and rebind the layout and
 * then reopen that dialog on the new views. The activity is registered with EventBus from onCreate
 * until onDestroy, and a "deactiveDevice" event replaces the whole task with
 * DeviceDeactiveActivity.
 */
package com.rentevan.mfstab_minop;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.joanzapata.iconify.widget.IconTextView;
import com.rentevan.mfstab_minop.adapter.SettingsAdapter;
import com.rentevan.mfstab_minop.device.AddressValidator;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.dialog.BasicInformationDialog;
import com.rentevan.mfstab_minop.dialog.OpenChangePasswordDialog;
import com.rentevan.mfstab_minop.dialog.ServerAddressDialog;
import com.rentevan.mfstab_minop.model.Menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.lst)
    ListView lst;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.txt_lable)
    TextView txt_lable;
    @BindView(R.id.itvMenu)
    IconTextView itvMenu;

    /**
     * List position of the last dialog entry tapped (2, 3 or 4). It stays 0 until one is tapped
     * and is not reset when a dialog closes, so onConfigurationChanged also checks isShowing
     * before reopening anything.
     */
    private int selectedMenu = 0;
    /**
     * These three dialog references are kept only so onConfigurationChanged can test whether the
     * dialog is still on screen and replace it.
     */
    private OpenChangePasswordDialog changePasswordDialog;
    private BasicInformationDialog aboutDialog;
    private ServerAddressDialog serverAddressDialog;
    /**
     * Sets the header text, hides the menu icon and fills the list from a name-to-icon map. Any
     * exception is printed and the list is left unfilled.
     */
    private void populateMenu() {
        try {
            txt_lable.setText("Settings");
            itvMenu.setVisibility(View.GONE);
            ArrayList<Menu> menu_list = new ArrayList<Menu>();
            // LinkedHashMap keeps insertion order, so the positions are Users 0, Transactions 1,
            // Change Password 2, Server Setting 3 and About 4. onLstItemClick and
            // onConfigurationChanged depend on these numbers, so reordering the puts changes what
            // each row does.
            LinkedHashMap<String, Integer> menus = new LinkedHashMap<String, Integer>();
            menus.put("Users", R.drawable.multiple_users_silhouette);
            menus.put("Transactions", R.drawable.transaction_1);
            menus.put("Change Password", R.drawable.house_key);
            menus.put("Server Setting", R.drawable.serversetting);
            menus.put("About", R.drawable.question);

            Set<String> menuNames = menus.keySet();
            for (String menuName : menuNames) {
                int menuIcon = menus.get(menuName);
                Menu menu = new Menu();
                menu.menuItemName = menuName;
                menu.menuItemIcon = menuIcon;
                menu_list.add(menu);
            }
            SettingsAdapter menuAdapter = new SettingsAdapter(this, menu_list);
            lst.setAdapter(menuAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds a new server dialog on each call, prefills it from the saved settings and wires its
     * buttons. The OK listener captures prefManager, which is why that variable is final.
     */
    private void showServerAddressDialog() {
        try {
            final SettingsPrefs prefManager = new SettingsPrefs(this);
            serverAddressDialog = new ServerAddressDialog(this);
            serverAddressDialog.show();
            MediaUtils.applyPressAlpha(serverAddressDialog.viewHolder.tvOk);
            MediaUtils.applyPressAlpha(serverAddressDialog.viewHolder.tvCancel);
            if (prefManager.getServerPort() != null && !prefManager.getServerPort().equals("")) {
                serverAddressDialog.viewHolder.edtServer.setText(prefManager.getServerAddress() + ":" + prefManager.getServerPort());
            } else
                serverAddressDialog.viewHolder.edtServer.setText(prefManager.getServerAddress());


            serverAddressDialog.viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    serverAddressDialog.dismiss();
                }
            });
            serverAddressDialog.viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: empty text, then a missing scheme, then nothing after
                    // "//", and only then the host. Each failure shows its own message and keeps
                    // the dialog open.
                    String serverAddress = serverAddressDialog.viewHolder.edtServer.getText().toString();
                    if (serverAddress.equals("")) {
                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                        serverAddressDialog.viewHolder.tv_error.setText("Please enter  server address");
                    } else {
                        if (serverAddress.contains("http://") || serverAddress.contains("https://")) {
                            if (serverAddress.split("//").length > 1) {
                                String strAddressWithoutPort = serverAddress.split("//")[1];
                                String[] strAddressPart = strAddressWithoutPort.split("\\.");
                                int iTestNumber = 0;
                                try {
                                    // The first dot-separated piece picks the branch. "192" parses
                                    // and sends the host to AddressValidator. A non-numeric piece
                                    // such as "myhost" fails to parse, leaves 0, and the text is
                                    // saved without validation. A text like "192:8080" has no dot,
                                    // also fails to parse, and is saved as well.
                                    iTestNumber = Integer.parseInt(strAddressPart[0]);
                                } catch (Exception ignored) {
                                }
                                if (iTestNumber != 0) {
                                    if (strAddressWithoutPort.contains(":")) {
                                        strAddressWithoutPort = strAddressWithoutPort.split(":")[0];
                                    }
                                    AddressValidator addressValidate = new AddressValidator();
                                    boolean isValidAddress = addressValidate.isValidAddress(strAddressWithoutPort);
                                    if (isValidAddress) {
                                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.GONE);
                                        // The whole typed text is stored as the address, scheme
                                        // and port included, and the separate port is cleared. The
                                        // next prefill therefore shows exactly what was saved.
                                        prefManager.setServerPort("");
                                        prefManager.setServerAddress(serverAddress);
                                        serverAddressDialog.dismiss();
                                    } else {
                                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                        serverAddressDialog.viewHolder.tv_error.setText("Please enter valid server address");
                                    }
                                } else {
                                    prefManager.setServerPort("");
                                    prefManager.setServerAddress(serverAddress);
                                    serverAddressDialog.dismiss();
                                }
                            } else {
                                serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                serverAddressDialog.viewHolder.tv_error.setText("Please enter valid server address");
                                // Only this failure also shows a toast, in addition to the inline
                                // error.
                                Toast.makeText(SettingActivity.this, "Please enter valid server address", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                            serverAddressDialog.viewHolder.tv_error.setText("Please write http:// in address");
                        }

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Android calls this in place of recreating the activity only for changes the activity
     * declares it handles, so the instance and its fields survive while the layout must be rebuilt
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again needs a new ButterKnife.bind so the fields point at the new
        // views, and populateMenu refills the new list.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        populateMenu();
        try {
            // The visible dialog is dismissed and a new one is shown so it is built under the new
            // configuration. The server dialog is refilled from the saved settings, so any unsaved
            // typing is lost.
            if (selectedMenu == 2) {
                if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                    changePasswordDialog.dismiss();
                    changePasswordDialog = new OpenChangePasswordDialog(this);
                    changePasswordDialog.show();
                }
            } else if (selectedMenu == 4) {
                if (aboutDialog != null && aboutDialog.isShowing()) {
                    aboutDialog.dismiss();
                    aboutDialog = new BasicInformationDialog(this, this);
                    aboutDialog.show();
                }
            } else if (selectedMenu == 3) {
                if (serverAddressDialog != null && serverAddressDialog.isShowing()) {
                    serverAddressDialog.dismiss();
                    showServerAddressDialog();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Registration lets EventBus deliver onMessageEvent. It is matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        populateMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnItemClick(R.id.lst)
    public void onLstItemClick(int pos) {
        Intent intent = null;
        switch (pos) {
            case 0:
                intent = new Intent(this, UserListActivity.class);
                break;
            case 1:
                intent = new Intent(this, TransactionListActivity.class);
                break;
            case 2:
                selectedMenu = 2;
                changePasswordDialog = new OpenChangePasswordDialog(this);
                changePasswordDialog.show();
                return;
            case 3:
                selectedMenu = 3;
                showServerAddressDialog();
                return;
            case 4:
                selectedMenu = 4;
                aboutDialog = new BasicInformationDialog(this, this);
                aboutDialog.show();
                return;

        }

        if (intent != null)
            startActivity(intent);
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;

        }
    }
    @Subscribe
    public void onMessageEvent(ValueHolder message) {
        switch (message.value) {
            case "activeDevice":
                break;
         case "deactiveDevice":
                 Intent intent = new Intent(this, DeviceDeactiveActivity.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 startActivity(intent);
                 finish();
                 break;
        }
    }
}
