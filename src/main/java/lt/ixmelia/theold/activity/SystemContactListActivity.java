/*
 * Lists the device's phone contacts so the user can pick one to invite. onCreate builds the
 * toolbar and views, then starts an asynchronous query on the contacts provider's phone rows.
 * MyAsyncQueryHandler turns the returned cursor into one ContactBean per contact, stores them in
 * list, and hands them to the adapter and the alphabetic fast-scroll bar, or shows the empty-list
 * text if there are none. Tapping a row builds a confirmation dialog whose positive button returns
 * the number to the caller as result code 100 with a "tel" extra and closes the screen.
 */
package lt.ixmelia.theold.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.SystemContactListAdapter;
import lt.ixmelia.theold.bean.ContactBean;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.view.QuickAlphabeticBar;
import lt.ixmelia.theold.view.SlidingLinearLayout;

/**
 * 获取系统联系人
 */
public class SystemContactListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView contactList;
    /**
     * Filled only by onQueryComplete. It is both the adapter's data and the list onItemClick reads
     * by position, so the two stay index-aligned. It stays null until a non-empty query result
     * arrives.
     */
    private ArrayList<ContactBean> list;
    /**
     * Keyed by the provider's contact id and used only to skip further phone rows of a contact
     * already added.
     */
    private HashMap<Integer, ContactBean> contactIdMap;
    private SystemContactListAdapter adapter;
    private QuickAlphabeticBar alphabeticBar;
    private MyAsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
    private TextView tvEmptyList;
    private SlidingLinearLayout slidingview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_contact_list);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        // initView must run before initContent, because it creates asyncQueryHandler, which
        // initContent uses to start the query.
        initView();
        initContent();
    }

    private void initContent() {
        // Phone data rows hold one stored number each, so a contact with several numbers yields
        // several rows. The order of the projection below fixes the column indexes 1 to 6 that
        // onQueryComplete reads, so any added or reordered column must be mirrored there.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 查询的字段
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        // 按照sortKey升序查詢
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");

    }

    private void initView() {
        slidingview = (SlidingLinearLayout) findViewById(R.id.slidingview);
        contactList = (ListView) findViewById(R.id.contact_list);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        tvEmptyList = (TextView) findViewById(R.id.tv_empty_list);
        contactList.setOnItemClickListener(this);
        asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
    }

    private void setAdapter(List<ContactBean> list) {
        // The adapter also receives the alphabetic bar, which is then wired to the list and made
        // visible. This runs only once the query has produced at least one contact.
        adapter = new SystemContactListAdapter(this, list, alphabeticBar);
        contactList.setAdapter(adapter);
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactList);
        // Passes the bar's current measured height back to the bar.
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.device_contacts_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes list directly, which works because the adapter was built from this same
        // list.
        ContactBean contactBean = list.get(position);
        String desplayName = contactBean.getDesplayName();
        String phoneNum = contactBean.getPhoneNum();
        BaseDialog commitDialog = new BaseDialog(this);
        commitDialog.setTitle(R.string.prompt);
        commitDialog.setMessage(getString(R.string.u_will_invite) + desplayName + "(" + phoneNum + getString(R.string.be_u_member));
        commitDialog.setPositiveButton(v -> {
            commitDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("tel", phoneNum);
            // The caller receives result code 100 and reads the chosen number from the "tel"
            // extra.
            setResult(100, intent);
            finish();
        });
        commitDialog.setNegativeButton(v -> commitDialog.dismiss());
    }


    // 其中对于查询字段，可以根据实际需求进行增删查询字段
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor skips building the adapter and shows the empty-list view
            // instead.
            if (null != cursor && cursor.getCount() > 0) {
                contactIdMap = new HashMap<>();
                list = new ArrayList<>();
                cursor.moveToFirst(); // 游标移动到第一项
                // Columns are read by their place in the projection; column 0, the row _ID, is
                // never read.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Rows arrive sorted by sort key, so only the first phone row seen for a
                    // contact is kept. For example, if contact 7 has two numbers, the second row
                    // finds 7 already in contactIdMap and is dropped.
                    if (!contactIdMap.containsKey(contactId)) {
                        // 创建联系人对象
                        ContactBean contact = new ContactBean();
                        contact.setDesplayName(name);
                        contact.setPhoneNum(number);
                        contact.setSortKey(sortKey);
                        contact.setPhotoId(photoId);
                        contact.setLookUpKey(lookUpKey);
                        list.add(contact);
                        contactIdMap.put(contactId, contact);
                    }
                }
                if (list.size() > 0) {
                    setAdapter(list);
                } else {
                    slidingview.setVisibility(View.GONE);
                    tvEmptyList.setVisibility(View.VISIBLE);
                }

            } else {
                slidingview.setVisibility(View.GONE);
                tvEmptyList.setVisibility(View.VISIBLE);
            }
            super.onQueryComplete(token, cookie, cursor);
        }

    }
}
