/*
 * Lists the members of the current device id and lets the user invite a phone number or cancel a
 * pending invitation. initData draws the member map cached in BearApplication, and each onResume
 * asks the server again through GetMemberTask; a 200 reply replaces the cache and rebuilds the
 * list. doMemberList orders the map into one list, with invited entries after the others, and
 * derives the list's size limit. InvitationTask replies arrive in invitationResult, which updates
 * the list and the cached map and then rebuilds through doMemberList.
 */
package lt.ixmelia.theold.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import lt.ixmelia.theold.asynctask.GetMemberTask;
import lt.ixmelia.theold.asynctask.InvitationTask;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

/**
 * 功能：联系人列表
 */

public class MemberActivity extends BaseActivity implements View.OnClickListener,
        BaseViewHolder.RecyclerItemLongClickListener, GetMemberTask.OnGetMembers,
        InvitationTask.OnInvitationResult {

    private RecyclerView mRecyclerView;

    /**
     * The ordered rows given to the adapter; rebuilt by doMemberList and also read by checkNum,
     * the size check in inviteMember and the cancel handling by position.
     */
    private ArrayList<MemberBean> mList = new ArrayList<>();

    private ContactsAdapter mAdapter;

    private Button mBtnInvite;

    /**
     * The member map for currentID, keyed by account; pushed back to BearApplication through
     * updateMemberMap after each change made here.
     */
    private HashMap<String, MemberBean> currentMemberMap;
    private String currentID;

    /**
     * Number of rows placed before the invited entries, as counted in doMemberList.
     */
    private int unInvitateListSize;

    private boolean isBindDevice;

    /**
     * 获取删除指定邀请中的位置
     */
    private int deletPosition;
    /**
     * Row limit checked by inviteMember: 6, or the current list size when that is larger, as
     * recomputed in doMemberList.
     */
    private int maxMemberSzie = 6;

    private final static String TAG = "MemberActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is refetched each time the screen returns to the front, including after the
        // contact picker closes.
        getMemberFromServer();
    }

    /**
     * 从服务器获取成员列表
     */
    private void getMemberFromServer() {

        GetMemberTask task = new GetMemberTask(this, currentID);
        task.setOnGetMembers(this);
        task.execute();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        currentID = BearApplication.getInstance().getCurrentId();

        // When the stored flag says no device is bound, the invite button is hidden.
        isBindDevice = SPUtils.getIsBindDev(this,currentID);

        if(!isBindDevice){
            mBtnInvite.setVisibility(View.GONE);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ContactsAdapter(this);
        mAdapter.setItemViewType(1);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        currentMemberMap = BearApplication.getInstance().getMemberMap(currentID);
        // Cached members are shown immediately when present; otherwise the list stays empty until
        // the server replies.
        if(currentMemberMap != null && currentMemberMap.size() > 0) {
            doMemberList(currentMemberMap);
        }
    }

    /**
     * 重排数据
     */
    private void doMemberList(HashMap<String, MemberBean> memberMap) {
        LogUtils.e(TAG,"memberMap:" + memberMap);

        mList.clear();
        // Flags 0 and 2 both fill the master slot and flag 1 fills the creator slot, each keeping
        // the last such entry the iteration meets. Flag 4 is kept only when isCanEdit is false,
        // flag 3 goes to the invited list, and any other flag is dropped.
        Iterator<String> iterator = memberMap.keySet().iterator();

        MemberBean creator = null,master = null;
        ArrayList<MemberBean> slaverList = new ArrayList<>();
        ArrayList<MemberBean> invitateList = new ArrayList<>();

        while (iterator.hasNext()){
            String key = iterator.next();
            MemberBean member = memberMap.get(key);
            int flag = member.getFlag();
            if(flag == 0 || flag == 2){
                master = member;
            }else if(flag == 1){
                creator = member;
            }else if(flag == 4) {
                if (!member.isCanEdit()){
                    slaverList.add(member);
                }
            }else if(flag == 3){
                invitateList.add(member);
            }
        }

        // 重排列表位置
        mList.add(0,master);
        mList.add(1, creator);
        mList.addAll(2, slaverList);
        mList.remove(null);

        unInvitateListSize = mList.size();

        mList.addAll(unInvitateListSize,invitateList);
        mList.remove(null);

        // The limit grows with the list, so once six or more rows exist, inviteMember refuses
        // further invites, and the second argument of setUnWhiteSize cannot go below zero.
        if(mList.size() > 6){
            maxMemberSzie = mList.size();
        }else {
            maxMemberSzie = 6;
        }

        // Example: a master, a creator, two flag-4 members and one invited entry give four rows
        // before the invites, so unInvitateListSize is 4, the list holds five rows, maxMemberSzie
        // is 6 and the call is setUnWhiteSize(4, 2).
        mAdapter.setUnWhiteSize(unInvitateListSize,
                maxMemberSzie - unInvitateListSize);
        mAdapter.setList(mList);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_members);
        mBtnInvite = (Button) findViewById(R.id.btn_invite);
        mBtnInvite.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar() {

        setToolBarLeft(0, this);
        setToolBarCenter(R.string.device_members_title);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.toolbar_left) {
            this.finish();
        } else if(viewId == R.id.btn_invite){

            inviteMember();
        }
    }

    /**
     * 邀请新的成员
     */
    private void inviteMember(){
        if(mList.size() >= maxMemberSzie){
            ToastUtil.show(this,getString(R.string.full_invite_list));
            return;
        }
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.invite_phone));

        View layout_inflata = LayoutInflater.from(this)
                .inflate(R.layout.layout_add_contact, null);

        // 隐藏名字
        layout_inflata.findViewById(R.id.et_name).setVisibility(View.GONE);

        final EditText et_tel_num = (EditText) layout_inflata
                .findViewById(R.id.et_tel_num);
        CheckUtil.insertLimit(et_tel_num, 15);

        dialog.setCanceledOnTouchOutside(false);

        // The neutral button opens the contact picker with request code 1; the picked number comes
        // back through onActivityResult.
        dialog.setNeutralButton(getString(R.string.device_contacts_title),
                v -> {
                    Intent intent = new Intent(MemberActivity.this,
                            SystemContactListActivity.class);
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                });

        // The dialog closes only when checkNum returns true, so a number that is already a member
        // keeps it open. An empty field shows an error toast but still returns true, which closes
        // the dialog.
        dialog.setPositiveButton(v -> {
                    String tel = et_tel_num.getText().toString();
                    if(checkNum(tel)){
                        dialog.dismiss();
                    }
        });

        dialog.setCustomView(layout_inflata);

    }

    /**
     * Records the row position for use when the cancel reply arrives. On confirmation it shows a
     * progress dialog and sends a cancel request for the member's account; invitationResult
     * dismisses that progress dialog.
     */
    public void showDeletInvitatesDialog(final MemberBean memberBean, int position){

        deletPosition = position;

        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(getString(R.string.delete_invite_msg));

        dialog.setPositiveButton(getString(R.string.ok),
                v -> {
                    showProgressDialog(R.string.deleting,true);
                    startInvitateOrCancel(memberBean.getAccount(),InvitationTask.TYPE_INVITATE_CANCEL);
                    dialog.dismiss();
                });
    }

    /**
     * 向服务器发送邀请或取消邀请
     * @param type 1表示删除，0表示邀请
     */
    private void startInvitateOrCancel(String tel,String type){
        // The second argument is a typed or picked phone number for invites and the member's
        // account for cancellations.
        InvitationTask task = new InvitationTask(this, currentID, type, tel);
        task.setOnInvitationReuslt(this);
        task.execute();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void getMemberAccount(Context ctx, String account) {

    }

    @Override
    public void getMember(Context ctx, int responseCode, String pid, String currentUphone, HashMap<String, MemberBean> memberResultMap) {
        // Only a 200 reply with a non-null map changes anything. The map is stored in
        // BearApplication under the pid the task reports, then rendered; other response codes only
        // show a toast.
        if (responseCode == 200) {
            if(memberResultMap != null) {
                BearApplication.getInstance().updateMemberMap(pid,memberResultMap);
                currentMemberMap = memberResultMap;
                doMemberList(memberResultMap);
            }
        } else {
            ToastUtil.show(MemberActivity.this, getString(R.string.update_member_list_fail) );
        }
    }

    @Override
    public void invitationResult(int responseCode, int result, String type, HashMap<String, Boolean> hashMap, ArrayList<MemberBean> membersList) {
        // Dismissed on every reply, covering the progress dialog that the cancel path opens.
        dismissProgressDialog();
        if (responseCode == 200) {
            if(result == 0){
                if (type.equals(InvitationTask.TYPE_INVITATE)) {
                    // Builds one line per phone number in hashMap, marking each as invited or
                    // failed, and shows all the lines together in one dialog.
                    Iterator<String> iterator = hashMap.keySet().iterator();
                    StringBuffer stringBuffer = new StringBuffer();
                    while(iterator.hasNext()){
                        String phone = iterator.next();
                        boolean invited = hashMap.get(phone);
                        stringBuffer.append(getString(R.string.phone));
                        stringBuffer.append(phone);
                        stringBuffer.append(invited?getString(R.string.invite_suc):getString(R.string.incite_fail));
                        stringBuffer.append("\n");
                    }
                    showInvitattionResultDialog(stringBuffer.toString());
                    // 去掉已在列表中的成员，删除后下标不前移
                    for (int i = 0; i < membersList.size(); ) {
                        MemberBean bean = membersList.get(i);
                        String account = bean.getAccount();
                        boolean removed = false;
                        for (int j = 0; j < mList.size(); j++) {
                            if(account.equals(mList.get(j).getAccount())){
                                membersList.remove(bean);
                                removed = true;
                                break;
                            }
                        }
                        if (!removed) {
                            i++;
                        }
                    }
                    // The remaining new members are appended and shown at once, then written into
                    // currentMemberMap and the application cache. doMemberList then rebuilds mList
                    // from the map, so their final position follows their flag.
                    mList.addAll(mList.size(), membersList);
                    mList.remove(null);
                    mAdapter.setList(mList);

                    int size = membersList.size();
                    if(size != 0) {
                        for (int i = 0; i < size; i++) {
                            MemberBean bean = membersList.get(i);
                            if(bean != null)
                                currentMemberMap.put(bean.getAccount(), bean);
                        }

                        BearApplication.getInstance().updateMemberMap(currentID, currentMemberMap);
                        doMemberList(currentMemberMap);
                    }
                }
                if(type.equals(InvitationTask.TYPE_INVITATE_CANCEL)){
                    // deletPosition indexes mList as it was when the cancel dialog opened, and it
                    // is set to -1 after use so that a repeated cancel reply removes nothing more.
                    // After removal, the account is dropped from the map and the cache, and the
                    // list is rebuilt.
                    if (deletPosition != -1) {
                        MemberBean memberBean = mList.get(deletPosition);
                        mList.remove(deletPosition);
                        deletPosition = -1;

                        mAdapter.setList(mList);
                        currentMemberMap.remove(memberBean.getAccount());
                        BearApplication.getInstance().updateMemberMap(currentID, currentMemberMap);
                        doMemberList(currentMemberMap);
                    }
                }
            }else if(result == 2){
                ToastUtil.show(this,getString(R.string.phone_num_error));
            }
        } else if (responseCode == -1) {
            ToastUtil.show(MemberActivity.this, R.string.check_network);
        } else {
            ToastUtil.show(MemberActivity.this, R.string.network_busy);
        }
    }

    /**
     *显示邀请结果
     *@param invitateResult 邀请结果
     */
    private void showInvitattionResultDialog(String invitateResult){
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.invite_result));
        dialog.setMessage(invitateResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 100 is handled, whatever the requestCode. The "tel" extra goes through
        // checkNum, which sends an invitation unless the number already belongs to a member.
        if (resultCode == 100) {
            String tel = data.getStringExtra("tel");
            checkNum(tel);
        }
    }

    /**
     * 检验号码是否已是成员，否则发送邀请
     */
    private boolean checkNum(String tel){
        boolean canInvite = true;
        if (!TextUtils.isEmpty(tel)) {

            int size = mList.size();
            for (int i = 0; i < size; i++) {
                MemberBean memberBean = mList.get(i);

                // Rows with flag 3 are skipped, so a number with a pending invitation can be
                // invited again. Other rows are compared using MiscUtil.getNumber of their
                // account; a match gives a toast and returns false, and otherwise the invitation
                // is sent and true is returned.
                if(memberBean.getFlag() != 3){
                    if(tel.equals(MiscUtil.getNumber(memberBean.getAccount()))){
                        canInvite = false;
                        break;
                    }
                }
            }
            if(!canInvite){
                ToastUtil.show(this, getString(R.string.is_invite_member));
                return canInvite;
            }

            startInvitateOrCancel(tel,InvitationTask.TYPE_INVITATE);
        } else {
            ToastUtil.show(this, R.string.phone_num_error);
        }
        return canInvite;
    }
}
