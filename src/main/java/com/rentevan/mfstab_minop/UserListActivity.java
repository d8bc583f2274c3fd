/*
 * Shows locally stored users in a scrolling list with search, select-all and delete, plus a count
 * of local employees and of enrolled users against the license limit. Rows come from
 * DatabaseHelper.getEmployeeList into the users list, which is the same ArrayList the
 * UserListAdapter draws from, so the load methods change it in place and then notify the adapter.
 * loadUsers appends the next page after the last loaded id or, while the search box has text,
 * replaces the list with search results; refreshUsers reloads from scratch. Outside code drives
 * the screen through the static uiHandler (codes 100, 200, 300) and EventBus ValueHolder strings.
 * Select-all and delete are gated by LicenseManager.verifyLicense before they act on the adapter's
 * selectedIds.
 */
package com.rentevan.mfstab_minop;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.engine.GarneTorException;
import com.joanzapata.iconify.widget.IconTextView;
import com.rentevan.mfstab_minop.adapter.EndlessScrollListener;
import com.rentevan.mfstab_minop.adapter.UserListAdapter;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.dialog.DeleteDialog;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserListActivity extends AppCompatActivity {

    @BindView(R.id.userRecyclerview)
    RecyclerView userRecyclerview;


    @BindView(R.id.txt_lable)
    TextView txt_lable;
    @BindView(R.id.txt_NoUserFnd)
    TextView txt_NoUserFnd;
    @BindView(R.id.itvMenu)
    IconTextView itvMenu;
    @BindView(R.id.img_back)
    ImageView img_back;
    /**
     * Public and static so code outside this activity can post to it; each onCreate replaces it
     * with a handler bound to the newest instance.
     */
    public static Handler uiHandler;

    @BindView(R.id.edtEmpID_search)
    EditText edtEmpID_search;

    @BindView(R.id.userCount)
    TextView userCount;
    @BindView(R.id.enrolluserCount)
    TextView enrolluserCount;
    @BindView(R.id.btn_selectAll)
    TextView btn_selectAll;
    @BindView(R.id.btn_delete)
    TextView btn_delete;
    @BindView(R.id.lin_delete)
    public LinearLayout lin_delete;
    
    /**
     * Only read by onLoadMore; while both flags are false every load-more callback runs loadUsers.
     */
    private boolean isLoading = false;
    private boolean isComplete = false;
    /**
     * Shared with the adapter from onCreate onward, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep drawing the old list.
     */
    private ArrayList<RegisterDataModel> users;
    public UserListAdapter userAdapter;
    private DatabaseHelper userRepository;
    /**
     * Mirrors the select-all button label; loadUsers reads it to select newly appended rows, and
     * it is handed to DeleteDialog.
     */
    public boolean allSelected=false;

    private LicNotFoundDialog licenseDialog;
    DeleteDialog deleteDialog;

    private void initHandler() {
        try {
            // Built in onCreate, so the handler runs on the main thread's looper and may touch
            // views directly.
            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        if (message.what == 100) {
                            // a single record was changed: replace it and redraw its row
                            RegisterDataModel record = (RegisterDataModel) message.obj;
                            if (userAdapter != null && record != null) {
                                // Relies on selectedPosition being the index of the row the record
                                // came from; with selectedPosition 3, users[3] is replaced and
                                // only row 3 is redrawn.
                                users.set(userAdapter.selectedPosition, record);
                                userAdapter.notifyItemChanged(userAdapter.selectedPosition);
                            }
                        } else if (message.what == 200) {
                            // reload the whole list
                            btn_selectAll.setText(getResources().getString(R.string.selectAll));
                            allSelected = false;
                            // Selection is reset first because refreshUsers refills the list and
                            // its rows would no longer match the old selection.
                            refreshUsers();
                        } else if (message.what == 300) {
                            // selection changed: update the select-all button label
                            boolean allSelect=true;

                            // Scans the adapter's list and stops at the first unselected row; with
                            // 5 users and one unselected the label becomes Select All, and an
                            // empty list leaves allSelect true so the label becomes Deselect All.
                            for (RegisterDataModel user:userAdapter.users)
                            {
                                if (user.isSelected==false){allSelect=false;break;}
                            }

                            if (allSelect==false) {
                                btn_selectAll.setText(getResources().getString(R.string.selectAll));
                                allSelected = false;
                            }
                            else{
                                btn_selectAll.setText(getResources().getString(R.string.DeselectAll));
                                allSelected = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the next page while the search box is blank, otherwise replaces the list with
     * matches, then shows either the list with its delete bar or the no-user text; all exceptions
     * are printed and swallowed.
     */
    private void loadUsers()
    {
        try {
            // The id of the last loaded record is passed to getEmployeeList so the next call
            // continues after it; 0 is used when nothing is loaded yet.
            int id=0;
            if(users!=null&& users.size()!=0){
                id=users.get(users.size()-1).id;
            }

            // Blank or whitespace-only text takes the append path; any other text clears the list
            // and queries mode 1 with the trimmed text and id 0.
            if(edtEmpID_search.getText().toString().trim().equalsIgnoreCase("")||edtEmpID_search.getText().toString()==null){
                ArrayList<RegisterDataModel> dbUsers=userRepository.getEmployeeList(2,"",id);
                if (dbUsers!=null && dbUsers.size()>0){
                    for (RegisterDataModel user:dbUsers) {
                        users.add(user);
                    }
                }
            }else {
                users.clear();
                ArrayList<RegisterDataModel> dbUsers=userRepository.getEmployeeList(1,edtEmpID_search.getText().toString().trim(),0);
                // A null result throws here and is caught by the outer handler after the list was
                // already cleared.
                users.addAll(dbUsers);
            }

            try {
                    if (users!=null&&users.size()>0) {
                        txt_NoUserFnd.setVisibility(View.GONE);
                        userRecyclerview.setVisibility(View.VISIBLE);
                        lin_delete.setVisibility(View.VISIBLE);

                        // Posting defers the notify to a later main-loop message, since loadUsers
                        // can run from the scroll listener while RecyclerView is scrolling and
                        // notifying then is refused.
                        Handler handler = new Handler();
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                userAdapter.notifyDataSetChanged();
                            }
                        });

                        // Keeps the select-all state true for rows that just arrived with a new
                        // page.
                        if(allSelected==true){
                            userAdapter.selectAll();
                        }
                        
                    } else {
                        txt_NoUserFnd.setVisibility(View.VISIBLE);
                        userRecyclerview.setVisibility(View.GONE);
                        lin_delete.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Drops the adapter's selection and reloads every row with mode 3; unlike loadUsers it does
     * not reapply select-all, so callers reset allSelected and the label first.
     */
    public void refreshUsers() {
        userAdapter.selectedIds=new ArrayList<>();
        if(users==null) {
            users = new ArrayList<>();
        }
        users.clear();
        ArrayList<RegisterDataModel> dbUsers = userRepository.getEmployeeList(3, "", 0);
        users.addAll(dbUsers);
        try {
            if (users!=null&&users.size()>0) {

                txt_NoUserFnd.setVisibility(View.GONE);
                userRecyclerview.setVisibility(View.VISIBLE);
                lin_delete.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        userAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                txt_NoUserFnd.setVisibility(View.VISIBLE);
                userRecyclerview.setVisibility(View.GONE);
                lin_delete.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the adapter's selection before leaving, the same as the back image does.
        userAdapter.selectedIds=new ArrayList<>();
        super.onBackPressed();
    }

    @OnClick({R.id.btn_selectAll, R.id.btn_delete, R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_selectAll:
                try {
                    // Select-all and delete share this gate. A verifyLicense error opens the
                    // license dialog, unless engine.LastError contains "1125", in which case the
                    // action continues. A missing engine or garnetor also opens the dialog.
                    String error = LicenseManager.verifyLicense(this);
                    // An empty string from verifyLicense means the check passed; any other text is
                    // shown in the dialog.
                    if (!error.equals("")) {
                        if (LicenseManager.engine.LastError.contains("1125")) {

                        } else {
                            userAdapter.selectedIds = new ArrayList<>();
                            licenseDialog = new LicNotFoundDialog(this);
                            licenseDialog.show();
                            licenseDialog.viewHolder.tvDesc.setText(error);
                            return;
                        }
                    }
                    // Runs even when verifyLicense passed, so a missing engine still blocks the
                    // action.
                    if (LicenseManager.engine == null || LicenseManager.engine.garnetor == null) {
                        licenseDialog = new LicNotFoundDialog(this);
                        licenseDialog.show();
                        return;
                    }

                    try {

                        // The current button label, not allSelected, decides whether this click
                        // selects or deselects all.
                        if(btn_selectAll.getText().toString().equals(getResources().getString(R.string.selectAll))){
                            userAdapter.selectAll();
                            allSelected =true;
                            btn_selectAll.setText(getResources().getString(R.string.DeselectAll));
                        }else {
                            userAdapter.deselectAll();
                            btn_selectAll.setText(getResources().getString(R.string.selectAll));
                            allSelected =false;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On failure only the flag is reset; the label keeps whatever text it had.
                        allSelected =false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_delete:
                try {
                    String error = LicenseManager.verifyLicense(this);
                    if (!error.equals("")) {
                        if (LicenseManager.engine.LastError.contains("1125")) {
                        } else {
                            userAdapter.selectedIds = new ArrayList<>();
                            licenseDialog = new LicNotFoundDialog(this);
                            licenseDialog.show();
                            licenseDialog.viewHolder.tvDesc.setText(error);
                            return;
                        }
                    }

                    if (LicenseManager.engine == null || LicenseManager.engine.garnetor == null) {
                        licenseDialog = new LicNotFoundDialog(this);
                        licenseDialog.show();
                        return;
                    }

                    // The dialog opens only with at least one selected id; it receives the
                    // adapter, select-all state and search field so it can act on the current
                    // view.
                    if(userAdapter.selectedIds!=null && userAdapter.selectedIds.size()>0) {
                        deleteDialog = new DeleteDialog(this,userAdapter,allSelected,edtEmpID_search);
                        deleteDialog.show();
                    }else {
                        Toast.makeText(this, "Please Select atleast one record to delete", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_back:
                userAdapter.selectedIds = new ArrayList<>();
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only an open delete dialog is rebuilt; it is dismissed first so a single dialog
            // remains, and the new one is built from the current selection state.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                deleteDialog=new DeleteDialog(this,userAdapter,allSelected,edtEmpID_search);
                deleteDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        // Keeps the keyboard hidden on entry even though the search field can take focus.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The autofill call exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // Needed for onMessageEvent to receive events; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        licenseDialog = new LicNotFoundDialog(this);

        txt_lable.setText("Users");
        itvMenu.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userRecyclerview.setLayoutManager(layoutManager);
        userRepository = new DatabaseHelper(this);
        // The list must exist before the adapter is built so both share the same instance.
        users = new ArrayList<>();
        userAdapter = new UserListAdapter(users, this);
        userRecyclerview.setAdapter(userAdapter);

        // Each load-more callback from the scroll listener pulls another page through loadUsers.
        userRecyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (isLoading||isComplete){
                    return;
                }else {
                    loadUsers();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
        });

        loadUsers();

        // Set up after the first load; loadUsers does not use uiHandler, so the order does not
        // matter for that call.
        initHandler();
        ///set count
        try{
            // Local count comes from the database; the enrolled count is shown as enrolled/max
            // from the engine, or 0/0 without one; a GarneTorException leaves the local count
            // already set.
            userCount.setText(userRepository.getEmployeeCount()+"");
            if (LicenseManager.engine!=null && LicenseManager.engine.garnetor!=null) {
                enrolluserCount.setText(LicenseManager.engine.garnetor.getUserCount() + "/" + LicenseManager.engine.garnetor.getLicenseInfo().maxUsers);
            }else {
                enrolluserCount.setText("0" + "/" + "0");
            }
        }catch (GarneTorException e){e.printStackTrace();}

        edtEmpID_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke drops the current selection; clearing the box reloads
                // everything, any other text reruns the search through loadUsers.
                userAdapter.selectedIds = new ArrayList<>();

                if (s.toString().length() == 0) {
                    btn_selectAll.setText(getResources().getString(R.string.selectAll));
                    allSelected =false;
                    refreshUsers();

                } else {
                    userAdapter.selectedIds = new ArrayList<>();
                    btn_selectAll.setText(getResources().getString(R.string.selectAll));
                    allSelected = false;
                    loadUsers();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }


    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches an activity being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts to app-wide ValueHolder strings; unknown values are ignored.
     */
    @Subscribe
    public void onMessageEvent(ValueHolder valueHolder) {
        switch (valueHolder.value) {
            case "deactiveDevice":
                Intent deactiveDeviceActivityIntent = new Intent(this,DeviceDeactiveActivity.class);
                // NEW_TASK with CLEAR_TASK removes this and every other activity in the task, so
                // back cannot return here.
                deactiveDeviceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(deactiveDeviceActivityIntent);
                finish();
                break;
            case "downloadUpdate":
                try {
                    // After a download the selection is reset and both counts refreshed before the
                    // list is reloaded.
                    btn_selectAll.setText(getResources().getString(R.string.selectAll));
                    allSelected = false;
                    userCount.setText(userRepository.getEmployeeCount()+"");
                    if (LicenseManager.engine!=null && LicenseManager.engine.garnetor!=null) {
                        enrolluserCount.setText(LicenseManager.engine.garnetor.getUserCount() + "/" + LicenseManager.engine.garnetor.getLicenseInfo().maxUsers);
                    }else {
                        enrolluserCount.setText("0" + "/" + "0");
                    }
                }catch (GarneTorException e){e.printStackTrace();}
                loadUsers();
                break;
            case "updateUser":
                // Visibility is decided from the list as it is before the reload below, which sets
                // it again from the new result.
                if(users!=null && users.size()>0){
                    lin_delete.setVisibility(View.VISIBLE);
                    userRecyclerview.setVisibility(View.VISIBLE);
                    txt_NoUserFnd.setVisibility(View.GONE);
                }else {
                    lin_delete.setVisibility(View.GONE);
                    txt_NoUserFnd.setVisibility(View.VISIBLE);
                    userRecyclerview.setVisibility(View.GONE);
                }
                btn_selectAll.setText(getResources().getString(R.string.selectAll));
                allSelected = false;

                try {
                    userCount.setText(userRepository.getEmployeeCount()+"");
                    if (LicenseManager.engine!=null && LicenseManager.engine.garnetor!=null) {
                        enrolluserCount.setText(LicenseManager.engine.garnetor.getUserCount() + "/" + LicenseManager.engine.garnetor.getLicenseInfo().maxUsers);
                    }else {
                        enrolluserCount.setText("0" + "/" + "0");
                    }
                } catch (GarneTorException e) {e.printStackTrace();}
                loadUsers();
                break;
        }
    }

    @Override
    protected void onResume() {
        try {
            // Retries license setup only when the engine or its garnetor is missing; the returned
            // error text is ignored here and any exception is logged.
            if (LicenseManager.engine == null || LicenseManager.engine.garnetor == null) {
                LicenseManager.verifyLicense(this);
            }
        } catch (Exception ex) {
            try {
                AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + ex);
                ex.toString();
            } catch (Exception e) {e.printStackTrace();}
        }

        super.onResume();
    }

}
