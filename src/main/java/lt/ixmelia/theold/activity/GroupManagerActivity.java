/*
 * Lets the user add, rename, reorder and dismiss contact groups, then uploads the list as the
 * current user's group info. The list arrives as a parcelable extra and is shown in a RecyclerView
 * whose drag and swipe gestures go through an ItemTouchHelper. The add and rename dialog edits
 * this same list in place. Every drag, dismiss, add or rename sets isInfoChange and relabels the
 * right toolbar button, so leaving asks whether to save. Saving serializes the list, stores it on
 * the application's current UserInfo and uploads it, and the save path closes the screen only
 * after a successful upload.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.GroupDrag;

import java.util.ArrayList;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.GroupManagerRecyclerAdapter;
import lt.ixmelia.theold.asynctask.AccountInfoTask;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dragview.OnStartDragListener;
import lt.ixmelia.theold.dragview.SimpleItemTouchHelperCallback;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener, BaseViewHolder.RecyclerItemClickListener {

    private static final String TAG = GroupManagerActivity.class.getSimpleName();
    /**
     * Dialog modes passed to showChangeInfoDialog; any other value falls back to the generic
     * prompt title.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_MODIFY = 1;
    private GroupManagerRecyclerAdapter adapter;
    private EditText inputEditText;
    /**
     * Set by every drag, dismiss, add or rename; back() reads it to choose between asking to save
     * and finishing at once.
     */
    private boolean isInfoChange = false;
    /**
     * The received group list: it is the adapter's data, the list the dialog edits and the list
     * uploadData serializes, so adapter positions index straight into it.
     */
    private ArrayList<GroupDrag> intentList;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);

        BearApplication.getInstance().addActivity(this);
        initToolBar();
        initView();
        initData();
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.group_mana);
        // Starts with empty text and becomes the complete label once something changes, while a
        // click on it uploads in either case.
        setToolBarRight("", this);
    }

    private void initView() {
        adapter = new GroupManagerRecyclerAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListerner(this);

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        // Gestures caught by this helper reach the adapter through the callback; onStartDrag uses
        // the same helper to begin a drag on request.
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.add_group).setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        intentList = intent.getParcelableArrayListExtra("group");
        LogUtils.e(TAG, "reveiced intentList:" + intentList.toString());
        // When the application flags an undefined group, the first received entry is dropped, so
        // it is neither shown, edited nor uploaded; the size check keeps an empty list from
        // throwing.
        if (intentList.size() > 0 && BearApplication.hasUndefinedGroup) {
            intentList.remove(0);
        }
        adapter.setData(intentList);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_left:
                back();
                break;
            case R.id.toolbar_right:
                uploadData();
                break;
            case R.id.add_group:
                // In add mode the position is ignored, and a null name leaves the input box empty.
                showChangeInfoDialog(TYPE_ADD, 0, null);
                break;
        }
    }

    /**
     * drag task begin callback
     *
     * @param viewHolder
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemDismiss(int position) {
        isInfoChange = true;
        getToolBarRightView().setText(R.string.complete);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        isInfoChange = true;
        getToolBarRightView().setText(R.string.complete);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Prefills the dialog with the clicked group's current name; position must be a valid
        // index of intentList.
        showChangeInfoDialog(TYPE_MODIFY, position, intentList.get(position).getName());
    }

    private void showChangeInfoDialog(final int type, final int clickPos, String insert) {
        int titleRes = 0;
        switch (type) {
            case TYPE_ADD:
                titleRes = R.string.addgroup;
                break;
            case TYPE_MODIFY:
                titleRes = R.string.editgroup;
                break;
            default:
                titleRes = R.string.prompt;
        }
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(titleRes);
        // initView(insert) replaces inputEditText, so the listener below reads the box of the
        // dialog just built.
        dialog.setCustomView(initView(insert));
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(view -> {
            String name = inputEditText.getText().toString();
            // An empty name closes the dialog without any change.
            if (!TextUtils.isEmpty(name)) {
                // Rejects a name equal to any existing group, including the one being renamed, so
                // confirming an unchanged rename shows the exists toast; the return skips dismiss
                // and leaves the dialog open for another try.
                for (int i = 0; i < intentList.size(); i++) {
                    if (name.equals(intentList.get(i).getName())) {
                        ToastUtil.show(GroupManagerActivity.this, R.string.group_name_exist);
                        return;
                    }
                }
                if (type == TYPE_ADD) {
                    // New groups go at the end with an empty member list.
                    intentList.add(new GroupDrag(name, new ArrayList<>()));
                } else if (type == TYPE_MODIFY) {
                    intentList.get(clickPos).setName(name);
                }
                isInfoChange = true;
                getToolBarRightView().setText(R.string.complete);
                // Hands the whole list back so the adapter shows the added or renamed row.
                adapter.setData(intentList);
            }
            dialog.dismiss();
        });
    }

    /**
     * Overload of initView that inflates the dialog's single text box and keeps it in
     * inputEditText for the positive button.
     */
    private View initView(String insert) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_edittext, null);
        inputEditText = (EditText) view.findViewById(R.id.editText1);
        if (insert != null) {
            inputEditText.setText(insert);
        }
        inputEditText.setHint(R.string.input_name);
        // Caps the name with a limit of 7 through CheckUtil.
        CheckUtil.insertLimit(inputEditText, 7);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar back button, so it also gets the save
        // prompt after a change.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (isInfoChange) {
            final BaseDialog dialog = new BaseDialog(GroupManagerActivity.this);
            dialog.setTitle(R.string.prompt);
            dialog.setMessage(R.string.info_change_save_or_exit);
            // Exit finishes without uploading, discarding the edits.
            dialog.setNegativeButton(view -> {
                GroupManagerActivity.this.finish();
                dialog.dismiss();
            });

            dialog.setPositiveButton(getString(R.string.save), view -> {
                // Save uploads first; the screen finishes only on success, so a failure leaves it
                // open with the edits intact.
                uploadData();
                dialog.dismiss();
            });
        } else {
            finish();
        }
    }

    private void uploadData() {
        showProgressDialog(R.string.waitting, false);
        // Replaces the user's stored group info with the serialized current list.
        String groupInfoFromList = Utils.getGroupInfoFromList(intentList);
        LogUtils.e(TAG, "upload groupInfo:" + groupInfoFromList);
        UserInfo currentUserInfo = BearApplication.getInstance().getCurrentUserInfo();
        // Modifies the shared current UserInfo before the upload result is known.
        currentUserInfo.setGroupinfo(groupInfoFromList);
        new AccountInfoTask(this).uploadUserData(currentUserInfo.getPhone(), currentUserInfo, new OnSyncServerResultListenner() {
            @Override
            public void onResultSuccess(SynchronizedBean result) {
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onResultFail() {
                dismissProgressDialog();
                // On failure the progress dialog closes and the screen stays, keeping the edits
                // for another attempt.
                ToastUtil.show(GroupManagerActivity.this, R.string.upload_fail);
            }
        }).execute();
    }
}
