/*
 * Shows the contact whitelist of the current device, lets the user add, edit and delete editable
 * entries, and sends the queued changes to a server. Members come from the application's cached
 * map when the screen is created and from GetMemberTask on every resume. doMemberList orders them
 * as master, family, fixed entries and then editable entries, and hands the list and its limits to
 * ContactsAdapter. Each edit changes mList at once and queues a MemberBean with an action in
 * syncList. EditWhiteListTask sends that queue, and a 200 reply in editResult applies it to
 * currentMemberMap. Leaving with a non-empty queue opens a dialog that offers to quit or to sync
 * and then exit.
 */
package lt.ixmelia.theold.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.ContactsAdapter;
import lt.ixmelia.theold.asynctask.EditWhiteListTask;
import lt.ixmelia.theold.asynctask.GetMemberTask;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class ContactsActivity extends BaseActivity implements View.OnClickListener,
        BaseViewHolder.RecyclerItemLongClickListener, GetMemberTask.OnGetMembers
        , EditWhiteListTask.OnCallBackResult {
    private static final String TAG = ContactsActivity.class.getSimpleName();
    private ContactsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set by startSyncList and read in editResult to choose between finishing and rebuilding the
     * list after a successful sync.
     */
    private boolean isExit;
    /**
     * mList is the displayed order; syncList holds unsent changes, each tagged with ACTION_UPDATE
     * or ACTION_DELETE.
     */
    private ArrayList<MemberBean> mList, syncList;
    /**
     * editResult removes and puts entries under getAccount(), so the entries it writes are keyed
     * by account.
     */
    private HashMap<String, MemberBean> currentMemberMap;
    /**
     * Device ID taken from the application in initData; both network tasks and the cached map are
     * scoped by it.
     */
    private String currentID;
    /**
     * 白名单之前的固定成员人数
     */
    private int unWhiteSize;

    /**
     * 白名单列表的最大数量，至少20个
     */
    private int maxSize;

    /**
     * The lists are created here so they are non-null before any callback or click reads them.
     */
    public ContactsActivity() {
        mList = new ArrayList<>();
        syncList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        // initView must run before initData, which configures mRecyclerView; initData also sets
        // currentID before onResume starts the first fetch.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded from the server each time the screen
        // returns; the reply arrives in getMember.
        getMemberFromServer();
    }

    /**
     * 联网请求获取成员信息
     */
    private void getMemberFromServer() {
        GetMemberTask task = new GetMemberTask(this, currentID);
        task.setOnGetMembers(this);
        task.execute();
    }

    private void initData() {
        currentID = BearApplication.getInstance().getCurrentId();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ContactsAdapter(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // A cached map is shown at once, before the server reply; otherwise an empty map is made
        // so editResult can put and remove without a null check.
        currentMemberMap = BearApplication.getInstance().getMemberMap(currentID);
        if (currentMemberMap != null && currentMemberMap.size() > 0) {
            doMemberList(currentMemberMap);
        } else {
            currentMemberMap = new HashMap<String, MemberBean>();
        }
    }

    /**
     * Flags 0 and 2 go to master and flag 1 to family, with the last such entry seen winning; flag
     * 4 is split by isCanEdit; any other flag is dropped.
     */
    private void doMemberList(HashMap<String, MemberBean> currentMemberMap) {
        mList.clear();
        Iterator<String> iterator = currentMemberMap.keySet().iterator();
        MemberBean master = null;
        MemberBean family = null;
        ArrayList<MemberBean> allOldMemberList = new ArrayList<MemberBean>();
        ArrayList<MemberBean> allNewMemberList = new ArrayList<MemberBean>();
        while (iterator.hasNext()) {
            MemberBean mb = currentMemberMap.get(iterator.next());
            int flag = mb.getFlag();
            switch (flag) {
                case 0:
                case 2:
                    master = mb;
                    break;
                case 1:
                    family = mb;
                    break;
                case 4:
                    if (!mb.isCanEdit()) {
                        allOldMemberList.add(mb);
                    } else {
                        allNewMemberList.add(mb);
                    }
                    break;
            }
        }

        //保证allNewMemberList 中没有主号、家庭号及allOldMemberList 的号码
        if (allNewMemberList.size() != 0) {
            for (int i = 0; i < allNewMemberList.size(); i++) {
                MemberBean memberBean = allNewMemberList.get(i);
                String tel = MiscUtil.getNumber(memberBean.getAccount());
                if (master != null && MiscUtil.getNumber(master.getAccount()).equals(tel)) {
                    allNewMemberList.remove(i);
                    i = -1;
                    continue;
                }
                if (family != null && MiscUtil.getNumber(family.getAccount()).equals(tel)) {
                    allNewMemberList.remove(i);
                    i = -1;
                    continue;
                }
                int allOldSize = allOldMemberList.size();
                if (allOldSize != 0)
                    for (int j = 0; j < allOldSize; j++) {
                        MemberBean memberBeans = allOldMemberList.get(j);
                        String tels = MiscUtil.getNumber(memberBeans.getAccount());
                        // The break leaves only the inner loop; i = -1 then makes the outer loop
                        // restart from the first element.
                        if (tels.equals(tel)) {
                            allNewMemberList.remove(i);
                            i = -1;
                            break;
                        }
                    }
            }
        }

        // master and family are inserted even when null; ArrayList.remove(Object) drops only the
        // first null, so each of the two remove(null) calls clears at most one placeholder.
        mList.add(0, master);
        mList.add(1, family);
        mList.addAll(2, allOldMemberList);
        mList.remove(null);
        // Number of fixed entries at the top of the list, counted before editable entries are
        // appended.
        unWhiteSize = mList.size();
        mList.addAll(mList.size(), allNewMemberList);
        mList.remove(null);

        // The limit is the list size or 20, whichever is larger: 23 members give 23, 5 give 20.
        // With 3 fixed entries and a limit of 20 the adapter is told 17 editable slots.
        if(mList.size()>20){
            maxSize = mList.size();
        }else{
            maxSize =20;
        }

        mAdapter.setUnWhiteSize(unWhiteSize,maxSize-unWhiteSize);
        mAdapter.setList(mList);

    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_contacts);
        View btn_sync_list = findViewById(R.id.btn_sync_list);
        btn_sync_list.setOnClickListener(this);
    }


    /**
     * Both toolbar sides pass this activity as listener, so their taps arrive in onClick under
     * toolbar_left and toolbar_right.
     */
    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.device_contacts_title);
        setToolBarRight(R.string.add, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right:
                addContact();
                break;
            case R.id.toolbar_left:
                // Leaving with unsent changes asks first; with an empty queue the screen closes
                // directly.
                if (syncList.size() != 0) {
                    showExistDialog();
                } else {
                    finish();
                }
                break;
            case R.id.btn_sync_list:
                startSyncList(false);
                break;
        }
    }

    private void showExistDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.constacts_changed_exit_not_save);
        // Quit finishes without sending, so the queued changes are dropped with the activity.
        dialog.setNegativeButton(getString(R.string.quit), v -> {
            finish();
            dialog.dismiss();
        });

        dialog.setPositiveButton(getString(R.string.sync), v -> {
            // Passing true makes editResult finish the activity once the sync succeeds.
            startSyncList(true);
            dialog.dismiss();
        });
    }

    /**
     * 执行联网同步白名单
     */
    private void startSyncList(boolean exit) {
        isExit = exit;
        // An empty queue only shows a toast and starts no request; isExit is still updated before
        // this return.
        if (syncList.size() == 0) {
            ToastUtil.show(this, R.string.contacts_data_is_new);
            return;
        }
        // The progress dialog is closed in editResult, whatever the status.
        showProgressDialog(R.string.syncing, true);
        EditWhiteListTask task = new EditWhiteListTask(this, currentID);
        task.setParams(syncList);
        task.setOnCallBackResult(this);
        task.execute();
    }

    protected void addContact() {
        // Some device types are refused outright; otherwise only devices reporting SUPPORT_CALLING
        // or SUPPORT_ALL may add contacts.
        if (PidJudgeUtils.isAnHuiTel(currentID) || PidJudgeUtils.isPT33(currentID)) {
            ToastUtil.show(this, R.string.no_support_contact);
            return;
        }
        int support = BearApplication.getInstance().getDeviceSupport(currentID);
        if (support != PidJudgeUtils.SUPPORT_CALLING && support != PidJudgeUtils.SUPPORT_ALL) {
            ToastUtil.show(this, R.string.no_support_contact);
            return;
        }

        // Adding is allowed only while the list is below maxSize, so a list of 20 with a limit of
        // 20 shows the full-list toast.
        if (mList.size() < maxSize) {
            // A null member and index -1 select add mode; -1 matches no list position, so the name
            // check covers every entry.
            showEditMembersDialog(getString(R.string.add), null, -1);
        } else {
            ToastUtil.show(this, R.string.full_contact_list);
        }
    }

    /**
     * memberBean null means add, otherwise edit; index is the edited entry's position in mList,
     * skipped when checking for a duplicate name.
     */
    public void showEditMembersDialog(final String posText, final MemberBean memberBean, final int index) {
        BaseDialog dialog = new BaseDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
        final EditText et_name = view.findViewById(R.id.et_name);
        final EditText et_tel_num = view.findViewById(R.id.et_tel_num);
        final EditText idCCode = view.findViewById(R.id.ccode_contacts);
        idCCode.setText("");

        CheckUtil.insertLimit(et_name, 7);
        CheckUtil.insertLimit(et_tel_num, 15);

        if (memberBean != null) {// 是修改成员操作
            dialog.setTitle(R.string.change_member_info);
            et_name.setText(memberBean.getRelation());
            et_tel_num.setText(memberBean.getAccount());
        } else {// 是新增成员操作
            dialog.setTitle(R.string.add_to_contacts);
        }

        dialog.setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss());

        dialog.setPositiveButton(posText, v -> {
            // 首先获取输入的亲情号和对应的名称
            String name = et_name.getText().toString();
            String ccode = idCCode.getText().toString();
            String phoneNumerTxt = et_tel_num.getText().toString();
            // The stored number is the country code field followed by the typed number, e.g. "+1"
            // and "2345" give "+12345".
            String phoneNumber = ccode + phoneNumerTxt;
            // 昵称输入有非法字符

            if (CheckUtil.isCharIllegal(name)) {
                ToastUtil.show(getBaseContext(), R.string.illegal_char_try_again);
                return;
            }

            if (name.length() == 0) {
                ToastUtil.show(getBaseContext(), R.string.nickname_can_not_be_empty);
                return;
            }

            // 亲情号码长度至少3位
            if (phoneNumber.length() < 3) {
                ToastUtil.show(getBaseContext(), R.string.phone_num_error);
                return;
            }
            SPUtils.setContantsCCode(this, ccode);
            boolean accountChange = true;
            // Listed numbers are normalised with MiscUtil.getNumber before comparing, the typed
            // number is not. Same number and name reports an existing member, a known number in
            // add mode reports an existing phone, and a name used at another position reports an
            // existing name.
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                String lastRelation = mList.get(i).getRelation();
                String lastId = MiscUtil.getNumber(mList.get(i).getAccount());
                if (phoneNumber.equals(lastId) && name.equals(lastRelation)) {
                    ToastUtil.show(getBaseContext(), R.string.exist_member);
                    return;
                }
                if (memberBean == null && phoneNumber.equals(lastId)) {
                    ToastUtil.show(getBaseContext(), R.string.exist_phone);
                    return;
                }
                if (i != index && name.equals(lastRelation)) {
                    ToastUtil.show(getBaseContext(), R.string.exist_name);
                    return;
                }
            }
            if (memberBean != null) {
                String account = memberBean.getAccount();
                // An edit that changes nothing closes the dialog without queuing anything.
                if (account.equals(phoneNumber)
                        && memberBean.getRelation().equals(name)) {
                    dialog.dismiss();
                    return;
                } else if (account.equals(phoneNumber)) {
                    // Only the name changed: the old entry is not queued for deletion, because the
                    // new entry under the same account overwrites it in editResult.
                    accountChange = false;
                }
            } else {
                accountChange = true;
            }
            // Entries made here are always editable, flag 4 and marked for update.
            MemberBean member = new MemberBean();
            member.setRelation(name);
            member.setAccount(phoneNumber);
            member.setCanEdit(true);
            member.setFlag(4);
            member.setAction(EditWhiteListTask.ACTION_UPDATE);

            // In add mode memberBean is null and, unless the list holds a null, nothing is
            // removed; the new entry is appended, so an edited contact moves to the end.
            mList.remove(memberBean);
            mList.add(member);

            // A changed number queues the old entry as a delete so editResult drops its old
            // account key from the map.
            if (memberBean != null && accountChange) {
                memberBean.setAction(EditWhiteListTask.ACTION_DELETE);
                syncList.add(memberBean);
            }

            syncList.add(member);

            dialog.dismiss();
            // maxSize is not recomputed here; it changes only in doMemberList and on delete.
            mAdapter.setList(mList);
        });
        dialog.setCustomView(view);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        MemberBean member = mList.get(position);
        // Fixed entries ignore long clicks, so only contacts added through this screen can be
        // deleted.
        if (!member.isCanEdit()) {
            return;
        }
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        // Concatenating "" turns a null relation into the text "null" instead of passing null to
        // format.
        dialog.setMessage(String.format(getString(R.string.del_from_contacts), member.getRelation() + ""));
        dialog.setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss());
        dialog.setPositiveButton(getString(R.string.delete), v -> {
            // An entry already queued in this session is simply taken out of the queue, so nothing
            // about it is sent; otherwise a delete is queued.
            if (syncList.contains(member)) {
                syncList.remove(member);
            } else {
                member.setAction(EditWhiteListTask.ACTION_DELETE);
                syncList.add(member);
            }
            mList.remove(member);
            // Recomputed after removal so the limit shrinks back toward 20, e.g. 23 entries minus
            // one give 22.
            maxSize = Math.max(mList.size(), 20);
            mAdapter.setList(mList);
            dialog.dismiss();
        });
    }

    /**
     * 从服务器获取回来的成员 集合
     */
    @Override
    public void getMember(Context context, int code, String pID, String account, HashMap<String, MemberBean> memberMap) {
        // On 200 with a map the reply is cached in the application under pID and the list is
        // rebuilt from it; syncList is left as it is. Any other code only shows a toast.
        if (code == 200) {
            // 保存到前台中global.instance中
            if (memberMap != null) {
                BearApplication.getInstance().updateMemberMap(pID, memberMap);
                currentMemberMap = memberMap;
                doMemberList(memberMap);
            }
        } else {
            ToastUtil.show(this, getString(R.string.update_member_list_fail));
        }
    }

    /**
     * 设备添加白名单接口返回结果
     */
    @Override
    public void editResult(int status, String response) {
        dismissProgressDialog();
        LogUtils.wtf(TAG, "status:" + status + " resp:" + response);
        if (status == 200) {
            int size = syncList.size();
            // The queue is applied in order: deletes remove the account key, everything else is
            // put under its account. Changing a number from A to B queues [A delete, B update],
            // leaving B and no A.
            for (int i = 0; i < size; i++) {
                MemberBean member = syncList.get(i);
                if (member.getAction() == EditWhiteListTask.ACTION_DELETE) {
                    currentMemberMap.remove(syncList.get(i).getAccount());
                } else {
                    currentMemberMap.put(member.getAccount(), member);
                }
            }
            // Clearing the queue stops the back button and toolbar from prompting again.
            syncList.clear();
            BearApplication.getInstance().updateMemberMap(currentID, currentMemberMap);
            if (isExit) {
                finish();
            } else {
                doMemberList(currentMemberMap);
            }
        } else {
            // On failure the queue is kept, so a later sync resends the same changes.
            ToastUtil.show(getBaseContext(), R.string.sync_fail);
        }

    }

    @Override
    public void getMemberAccount(Context context, String resp) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsent changes shows the dialog; super.onKeyDown is not called in that case,
        // so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && syncList.size() != 0) {
            showExistDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
