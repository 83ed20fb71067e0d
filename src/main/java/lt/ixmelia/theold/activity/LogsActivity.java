/*
 * Shows the current id's system messages from a local database, refreshes that database from the
 * server, and lets the user select and delete messages or open a message's recorded location on a
 * map. onCreate fills the list from the database before the download starts, and every download
 * outcome reloads from the database again, so the list is drawn only from stored rows. An edit
 * flag, switched by the toolbar's right button, changes that button's label, shows the delete
 * button and blocks pull-to-refresh while it is set.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.LogsSystemMsgAdapter;
import lt.ixmelia.theold.asynctask.DownloadSystemMsgTask;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.db.SystemMsgDBManager;
import lt.ixmelia.theold.interf.OnDownloadSystemMsgListener;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.PinnedSectionListView;
import lt.ixmelia.theold.view.ScrollSwipeRefreshLayout;

public class LogsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PinnedSectionListView refreshListView;

    private ArrayList<SystemMsg> list = new ArrayList<>();

    private LogsSystemMsgAdapter mAdapter;

    private Button btn_del;

    private ImageView ivEmptyPrompt;

    private ScrollSwipeRefreshLayout swipLayout;

    /**
     * True while the list is in edit mode; set by startEdit, cleared by cancelEdit, and read by
     * the refresh listener and by the toolbar's right button.
     */
    private boolean iseditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        initToolbar();
        // initView must run before getDataFromDb, which calls setDataList on the adapter that
        // initView creates.
        initView();
        getDataFromDb();
        getSystemMsgData();
    }

    private void getSystemMsgData(){
        // Fail, empty and success all end in getDataFromDb, so whatever the outcome the screen is
        // redrawn from the database for the current id.
        DownloadSystemMsgTask task = new DownloadSystemMsgTask(this, BearApplication.getInstance().getCurrentId(), new OnDownloadSystemMsgListener() {
            @Override
            public void onDownloadSystemMsgFail(int recode) {
                getDataFromDb();
            }

            @Override
            public void onDownloadSystemMsgEmpty() {
                getDataFromDb();
            }

            @Override
            public void onDownloadSystemMsgSuc() {
                getDataFromDb();
            }
        });
        task.execute();
    }

    private void getDataFromDb() {
        SystemMsgDBManager dbManager = new SystemMsgDBManager(this);
        // The query result replaces list, and onItemClick indexes this same field, so tap
        // positions refer to what was last handed to the adapter. A null or empty result shows the
        // empty-state image instead.
        list = dbManager.querySystemMsg(BearApplication.getInstance().getCurrentId());
        mAdapter.setDataList(list);

        if(list != null && list.size() != 0){
            ivEmptyPrompt.setVisibility(View.GONE);
        }else {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar(){
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.notify_msg);
        setToolBarRight(R.string.edit, this);
    }

    private void initView() {
        refreshListView = (PinnedSectionListView) findViewById(R.id.pinnedSectionListView);
        refreshListView.setOnItemClickListener(this);
        ivEmptyPrompt = (ImageView) findViewById(R.id.iv_empty_prompt);
        ivEmptyPrompt.setImageResource(R.drawable.img_not_locate_logs);
        btn_del = findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);

        refreshListView.setTextFilterEnabled(true);
        refreshListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        swipLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The spinner is stopped at once rather than after the download; the reload comes later
        // through the task's listener.
        swipLayout.setOnRefreshListener(() -> {
                if (swipLayout.isRefreshing()) {
                    swipLayout.setRefreshing(false);
                }
                if (iseditor) {
                    // 当列表在编辑模式时，不允许下拉刷新
                    return;
                }
                getSystemMsgData();
        });

        mAdapter = new LogsSystemMsgAdapter(this);
        refreshListView.setAdapter(mAdapter);
    }



    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.toolbar_left) {
            finish();
        }else if(vId == R.id.toolbar_right){
            if (iseditor) {
                cancelEdit();
            } else {
                // Edit mode is refused with a toast when there are no messages to edit.
                if(list == null || list.size() == 0) {
                    ToastUtil.show(this, R.string.no_edit_message);
                    return;
                }

                startEdit();
            }
        }else if(vId == R.id.btn_del){
            // The adapter performs the deletion, and its callback leaves edit mode, restoring the
            // Edit label and hiding the delete button.
            mAdapter.deleteMsg(object -> cancelEdit());
        }
    }

    private void startEdit(){
        iseditor = true;
        mAdapter.editMsg();
        setToolBarRight(R.string.cancel, this);
        btn_del.setVisibility(View.VISIBLE);
    }

    private void cancelEdit(){
        iseditor = false;
        mAdapter.cancelEditMsg();
        setToolBarRight(R.string.edit, this);
        btn_del.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The location is looked up by the message's token and device id. The map screen opens
        // only when a record exists and neither coordinate is NaN; otherwise the tap does nothing.
        // The bean travels under the "bean" key that LogsMapActivity reads.
        SystemMsg msg = list.get(position);
        LocationHistory dbManager = new LocationHistory(this);
        LocBean bean = dbManager.queryLocBean(msg.getToken(), msg.getDevid());
        if(bean != null && !Double.isNaN(bean.getLatitude()) && !Double.isNaN(bean.getLongitude())){
            startActivity(new Intent(this, LogsMapActivity.class).putExtra("bean", bean));
        }
    }
}
