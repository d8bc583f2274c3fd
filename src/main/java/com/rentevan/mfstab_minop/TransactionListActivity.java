/*
 * Lists stored transactions in a RecyclerView, loading them in pages keyed by the Id of the last
 * row held. Each load asks DatabaseHelper for rows after that Id and appends them to the list the
 * adapter shows. A load starts in onCreate, when the endless scroll listener asks for more, when
 * the static refreshHandler receives message 300, and on a "TransUpdate" EventBus event, which
 * also refreshes the pending count. isLoading is set before a load and cleared after its rows are
 * added, so scroll-triggered loads do not overlap.
 */
package com.rentevan.mfstab_minop;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.iconify.widget.IconTextView;
import com.rentevan.mfstab_minop.adapter.EndlessScrollListener;
import com.rentevan.mfstab_minop.adapter.TransactionListAdapter;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.model.clsTransactionRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransactionListActivity extends AppCompatActivity {


    @BindView(R.id.transRecyclerview)
    RecyclerView transRecyclerview;
    @BindView(R.id.txt_lable)
    TextView txt_lable;
    @BindView(R.id.txt_NoTraFnd)
    TextView txt_NoTraFnd;
    @BindView(R.id.itvMenu)
    IconTextView itvMenu;

    private DatabaseHelper dbHelper;

    private LinearLayoutManager layoutManager;

    @BindView(R.id.img_back)
    ImageView img_back;
    /**
     * The adapter holds this same list, so rows appended to it appear after notifyDataSetChanged.
     * The list and the adapter are replaced together, and only when the list is empty.
     */
    private ArrayList<clsTransactionRequest> transactions;
    private TransactionListAdapter adapter;
    @BindView(R.id.transactionCount)
    TextView transactionCount;
    /**
     * True from onPreExecute until the page is added. Only the scroll listener checks it; the
     * handler and the event start a load regardless.
     */
    private boolean isLoading = false;
    private boolean endReached = false;
    /**
     * Static so code outside the activity can post message 300 to trigger a reload. It is assigned
     * after the first load in onCreate, and each new instance replaces it.
     */
    public static Handler refreshHandler;
    private void setupRefreshHandler() {
        try {
            refreshHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        // Only what == 300 reloads. Returning false tells the Handler that the
                        // message is not fully handled, so its own handleMessage also runs.
                        if (message.what == 300) {
                            loadTransactions();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @SuppressLint("StaticFieldLeak")
    private void loadTransactions() {
    try {
        (new AsyncTask<Void, Integer, Void>() {
            private void loadPage() {
                // The cursor is 0 on the first load and otherwise the Id of the last row held. If
                // the list ends with Id 57, the query is passed 57. Rows already in the list are
                // not read again.
                int lastRecordId = 0;
                // An empty list also gets a new adapter, so a load after an empty result starts
                // from cursor 0 again.
                if (transactions == null || transactions.size() == 0) {
                    transactions = new ArrayList<clsTransactionRequest>();
                    adapter = new TransactionListAdapter(transactions, TransactionListActivity.this);
                    transRecyclerview.setAdapter(adapter);
                } else
                    lastRecordId = transactions.get(transactions.size() - 1).Id;
                ArrayList<clsTransactionRequest> currentTransactions = dbHelper.getTransactionsAfter(lastRecordId);
                // A null or empty result leaves the list unchanged, and the visibility check below
                // then decides what is shown.
                if (currentTransactions != null && currentTransactions.size() > 0) {
                    for (clsTransactionRequest trans : currentTransactions)
                        transactions.add(trans);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // The page is read and added here, on the main thread that owns the list and
                    // its adapter.
                    loadPage();
                    isLoading = false;
                    // With no rows, the empty-state text replaces the list. Otherwise the list is
                    // shown and the adapter is told to redraw.
                    if (transactions == null || transactions.size() <= 0) {
                        txt_NoTraFnd.setVisibility(View.VISIBLE);
                        transRecyclerview.setVisibility(View.GONE);
                    } else {
                        txt_NoTraFnd.setVisibility(View.GONE);
                        transRecyclerview.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                // Runs on the calling thread before the task is queued, so isLoading is already
                // true when the scroll listener next checks it.
                isLoading = true;
                super.onPreExecute();
            }


        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transiction);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        txt_lable.setText("Transactions");
        itvMenu.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transRecyclerview.setLayoutManager(layoutManager);
        dbHelper = new DatabaseHelper(this);
        // Concatenating with "" turns the numeric count into text for setText.
        transactionCount.setText("" + dbHelper.getPendingTransactionCount());
        transRecyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A page is requested only when no load is running and endReached is false.
                if (!isLoading) {
                    if (!endReached) {
                        loadTransactions();
                    }
                }
            }
        });
        // The list is still null here, so this first load creates the list and the adapter.
        // setupRefreshHandler runs afterwards.
        loadTransactions();
        setupRefreshHandler();
    }


    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered first, so no event is delivered while the activity is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    // Refreshes the count and the list when transactions were updated
    @Subscribe
    public void onMessageEvent(ValueHolder message) {
        // On "TransUpdate" the pending count is read again and a load appends any rows past the
        // current cursor. Other values are ignored.
        switch (message.value) {
            case "TransUpdate":
                transactionCount.setText("" + dbHelper.getPendingTransactionCount());
                loadTransactions();
                break;
        }
    }
}
