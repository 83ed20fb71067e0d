package lt.ixmelia.theold.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.AddNewDeviceActivity;
import lt.ixmelia.theold.activity.CaptureActivity;
import lt.ixmelia.theold.activity.ContactsActivity;
import lt.ixmelia.theold.activity.DeviceInfoActivity;
import lt.ixmelia.theold.activity.DeviceQRcodeActivity;
import lt.ixmelia.theold.activity.FollowDeviceActivity;
import lt.ixmelia.theold.activity.GroupManagerActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.MemberActivity;
import lt.ixmelia.theold.activity.SetRelationActivity;
import lt.ixmelia.theold.activity.SystemContactListActivity;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs B1-B12, each from its start in the running app against the cloud stand-in. */
@Config(qualifiers = "w360dp-h1200dp", shadows = DeviceJobsTest.PartlyWrittenImages.class)
public class DeviceJobsTest extends DeviceAppTest {
    @Test
    public void b1HomeScreenSyncListsTheWatches() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        boundWatch(W2);
        // W1 gets a name and photo, and W2 gets nothing, so W2's row is found by its id.
        saveDevice(W1, "Grandpa", photo());
        MainActivity main = (MainActivity) launch();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // the name comes with the watch's file, the SIM number with its profile: each in its own call
        waitUntil(() -> row(list, "Grandpa") != null && row(list, W2) != null && texts(row(list, "Grandpa")).contains("13900000000"));
        // The photo loads after the row is shown. A BitmapDrawable here proves the uploaded image
        // reached the row.
        waitUntil(() -> ((ImageView) row(list, "Grandpa").findViewById(R.id.img_dev)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Grandpa", text(main, R.id.text_dev_name));
        // the profile store answers an empty profile until the watch's own one came in
        waitUntil(() -> app.getMemberMap(W2) != null && app.getProfileBean(W2).getTel() != null);
        // Flag 2 is for the account that bound the watch. A follower gets 0, as B5 checks.
        assertEquals(2, app.getMemberMap(W2).get(ACC).getFlag());
        assertEquals("13900000000", app.getProfileBean(W2).getTel());
        // the profile table keeps it under the watch's id: read back as after a restart
        DevListUtil.getInstance().getProfileMap().clear();
        assertEquals(W2, app.getProfileBean(W2).getPid());
        assertEquals("13900000000", app.getProfileBean(W2).getTel());
        assertTrue(cloud.isPushBound(ME));
        assertEquals("8", SPUtils.getCssTimezone(app));
    }

    @Test
    public void b2TapMakesCurrentAndDragRegroups() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        boundWatch(W2);
        // a watch whose profile holds no SIM number
        cloud.addWatch("c6c00003", "akc00003", "QRc6c00003");
        assertTrue(HttpUtils.newInstance(app).bindDeviceByid("c6c00003", "akc00003").getStatus() == 200);
        // One group with no watches, so the drag below is what puts W1 in it.
        saveGroups("Home");
        MainActivity main = (MainActivity) launch();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // each watch's profile redraws the list when it comes in, and a redraw under a held finger ends the drag
        waitUntil(() -> row(list, "Home") != null && app.getProfileBean("c6c00003").getTel() != null
                && texts(row(list, W1)).contains("13900000000") && texts(row(list, W2)).contains("13900000000"));
        // Run out the pending redraws before touching the list, so the click and the drag are not
        // cut short.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, W2).performClick();
        assertEquals(W2, app.getCurrentId());
        assertEquals(W2, text(main, R.id.text_dev_name));

        // A long press, then W1 dropped on the Home row, files it under Home. The cloud keeps this
        // as "Home|c6c00001".
        drag(list, row(list, W1), null, row(list, "Home"), true);
        waitUntil(() -> "Home|c6c00001".equals(cloudGroups()));
        // A group's header sits above the watches it holds.
        assertTrue(row(list, "Home").getTop() < row(list, W1).getTop());
        // The watch whose profile has no SIM number shows none on its row.
        assertFalse(texts(row(list, "c6c00003")).contains("13900000000"));
    }

    @Test
    public void b3GroupManagerSavesTheGroups() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        // Groups are joined by "-", and a group's watches follow its name after "|". This gives
        // three groups, with Home holding W1.
        saveGroups("Home|c6c00001-Work-Park");
        MainActivity main = main();
        waitUntil(() -> app.getCurrentUserInfo().getGroupinfo() != null);
        main.findViewById(R.id.addgroup).performClick();
        GroupManagerActivity manager = next(main);
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        // One row per group: Home, Work, Park.
        waitUntil(() -> list.getChildCount() == 3);
        Dialog add = open(manager.findViewById(R.id.add_group), R.id.editText1);
        type(add, R.id.editText1, "Club");
        click(add, R.id.btn_pos);
        // Club was appended, so row 1 is still Work. It becomes Office: Home, Office, Park, Club.
        Dialog rename = open(list.getChildAt(1), R.id.editText1);
        type(rename, R.id.editText1, "Office");
        click(rename, R.id.btn_pos);
        waitUntil(() -> list.getChildCount() == 4);
        // Dragging by the handle needs no long press. Home moves below Office: Office, Home, Park,
        // Club.
        drag(list, list.getChildAt(0), list.getChildAt(0).findViewById(R.id.handle), list.getChildAt(1), false);
        // Row 2 is Park, and swiping removes it: Office, Home, Club.
        swipe(list, list.getChildAt(2));
        waitUntil(() -> list.getChildCount() == 3);
        // The groups reach the cloud only when the toolbar's right button saves and closes the
        // screen.
        manager.findViewById(R.id.toolbar_right).performClick();
        waitUntil(manager::isFinishing);
        assertEquals("Office-Home|c6c00001-Club", cloudGroups());
    }

    @Test
    public void b4BindByKeyAndByQrCodeThenSetRelation() {
        loggedIn(ME, "pwd123");
        cloud.addWatch(W1, "akc00001", "QR" + W1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.adddev).performClick();
        AddNewDeviceActivity add = next(main);
        // The watch was added with key akc00001, so akc00009 must be refused with the QR code
        // error toast.
        byId(add, W1, "akc00009");
        waitUntil(() -> toast().contains(add.getString(R.string.error_qrcode)));

        // radio0 is the QR code tab and radio1 the ID tab. The tab's views appear only after the
        // switch.
        add.findViewById(R.id.radio0).performClick();
        waitUntil(() -> add.findViewById(R.id.scan) != null);
        // Granted beforehand, as for a user who already agreed to camera use.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.scan).performClick();
        scan(add, "QR" + W1);
        // Binding by QR code asks for the watch's SIM number. The dialog is known by its et_mcc
        // field, and the number goes into editText1.
        Dialog sim = waitForDialog(R.id.et_mcc);
        type(sim, R.id.editText1, "13911112222");
        click(sim, R.id.btn_pos);
        waitUntil(add::isFinishing);
        SetRelationActivity relation = next(add);
        ((EditText) relation.findViewById(R.id.edrelation)).setText("Son");
        ((EditText) relation.findViewById(R.id.ednick)).setText("Grandpa");
        takePhoto(relation, relation.findViewById(R.id.btn_addpic));
        relation.findViewById(R.id.btn_save).performClick();
        waitUntil(relation::isFinishing);
        MainActivity after = next(relation);
        RecyclerView list = after.findViewById(R.id.recyclerview);
        // The row shows the nickname set on the relation screen and the number typed in the SIM
        // dialog.
        waitUntil(() -> row(list, "Grandpa") != null && texts(row(list, "Grandpa")).contains("13911112222"));
        assertEquals("Grandpa", text(after, R.id.text_dev_name));
        waitUntil(() -> app.getMemberMap(W1) != null);
        assertEquals("Son", app.getMemberMap(W1).get(ACC).getRelation());
        // After the upload, the device keeps the photo's reference in img_r.
        assertTrue(app.getDevice(W1).getImg_r().length() > 0);
    }

    @Test
    public void b5FollowAWatchAnotherAccountBound() {
        loggedIn(FRIEND, "pwd456");
        // FRIEND binds W1 first, so ME can only follow it.
        boundWatch(W1);
        signOut();
        loggedIn(ME, "pwd123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.adddev).performClick();
        AddNewDeviceActivity add = next(main);
        byId(add, W1, "akc00001");
        // The dialog offers to follow instead, and confirming opens the follow screen.
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        FollowDeviceActivity follow = next(add);
        // The code goes to the binder's phone, which the screen names.
        waitUntil(() -> cloud.lastCode(FRIEND) != null && text(follow, R.id.tv_msg).contains(FRIEND));
        String code = cloud.lastCode(FRIEND);
        ((EditText) follow.findViewById(R.id.et_verify_code)).setText(code.equals("111111") ? "222222" : "111111");
        follow.findViewById(R.id.next).performClick();
        waitUntil(() -> toast().contains(follow.getString(R.string.error_code)));
        ((EditText) follow.findViewById(R.id.et_verify_code)).setText(code);
        follow.findViewById(R.id.next).performClick();
        Dialog relation = waitForDialog(R.id.et_name);
        type(relation, R.id.et_name, "Niece");
        click(relation, R.id.btn_pos);
        waitUntil(follow::isFinishing);
        MainActivity after = next(follow);
        RecyclerView list = after.findViewById(R.id.recyclerview);
        waitUntil(() -> row(list, W1) != null && app.getMemberMap(W1) != null);
        // Flag 0 marks a follower, while the binder has 2 (B1).
        assertEquals(0, app.getMemberMap(W1).get(ACC).getFlag());
        assertEquals("Niece", app.getMemberMap(W1).get(ACC).getRelation());
        // ME's record of bound watches stays false for a watch it only follows.
        assertFalse(SPUtils.getIsBindDev(app, W1));
    }

    @Test
    public void b6EditTheProfileAndAFollowerCannot() {
        // follow() logs this account in, so it must exist beforehand.
        registerAccount(FRIEND, "pwd456");
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        saveGroups("Home-Work");
        follow(FRIEND, "pwd456", W1);
        // follow() ends signed out, so ME logs in again before opening the screens.
        logIn(ME, "pwd123");
        MainActivity main = main();
        DeviceInfoActivity info = deviceInfo(main);
        edit(info, R.id.device_nickname_layout, "Grandpa");
        edit(info, R.id.device_relation_layout, "Son");
        edit(info, R.id.device_health_layout, "Asthma");
        Dialog birthday = open(info.findViewById(R.id.device_birthday_layout), R.id.baby_birthday_datePicker);
        ((DatePicker) birthday.findViewById(R.id.baby_birthday_datePicker)).updateDate(1950, 4, 16);
        click(birthday, R.id.btn_pos);
        Dialog group = open(info.findViewById(R.id.device_group_layout), R.id.btn_pos);
        ListView groups = (ListView) ((ViewGroup) group.findViewById(R.id.ll_dialog_view)).getChildAt(0);
        // One item per group (Home, Work). Item 1 is Work, giving "Home-Work|c6c00001".
        waitUntil(() -> groups.getChildCount() == 2);
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        click(group, R.id.btn_pos);
        takePhoto(info, info.findViewById(R.id.device_image));
        // The photo and the group are saved by separate calls, so wait for both.
        waitUntil(() -> deviceFile(W1).contains("img_r") && "Home-Work|c6c00001".equals(cloudGroups()));
        // Name and illness may come in either order in the file.
        assertTrue(deviceFile(W1), deviceFile(W1).matches(".*Grandpa.*Asthma.*|.*Asthma.*Grandpa.*") && deviceFile(W1).contains("1950-05-16"));

        signOut();
        logIn(FRIEND, "pwd456");
        MainActivity friend = main();
        DeviceInfoActivity seen = deviceInfo(friend);
        assertEquals("Grandpa", text(seen, R.id.tv_device_nickname));
        assertEquals("Asthma", text(seen, R.id.tv_device_health));
        assertTrue(text(seen, R.id.tv_device_birthday).contains("1950"));
        // FRIEND's copy of the members still holds the relation ME gave, under ME's account.
        assertEquals("Son", app.getMemberMap(W1).get(ACC).getRelation());
        seen.findViewById(R.id.device_nickname_layout).performClick();
        // A follower cannot edit: tapping the row only shows the cannotedit toast.
        assertEquals("[" + seen.getString(R.string.cannotedit) + "]", toast());
    }

    @Test
    public void b7QrCodeDrawnFromTheCloudsCode() throws Exception {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        MainActivity main = main();
        DeviceInfoActivity info = deviceInfo(main);
        info.findViewById(R.id.device_qrcode_layout).performClick();
        DeviceQRcodeActivity qr = next(info);
        ImageView image = qr.findViewById(R.id.barcode_image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ZXing reads the drawn code back. It must hold the cloud's QR text, "QRc6c00001", not the
        // bare id.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("QR" + W1, code);
        assertTrue(text(qr, R.id.tv_pid).contains(W1) && text(qr, R.id.tv_sim_code).contains("13900000000"));
    }

    @Test
    public void b8UnbindAndUnfollowTakeTheWatchAway() throws Exception {
        loggedIn(FRIEND, "pwd456");
        boundWatch(W2);
        signOut();
        loggedIn(ME, "pwd123");
        // The reported location gives W1 a marker on the map.
        boundWatch(W1).reportLocation(31.2, 121.5, 1, 20, 80);
        // ME follows W2, which FRIEND bound, so one watch is unbound and the other unfollowed.
        follow(ME, "pwd123", W2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitUntil(() -> row(list, W1) != null && row(list, W2) != null && markers(main).contains(W1));
        row(list, W1).performClick();
        DeviceInfoActivity info = deviceInfo(main);
        assertEquals(info.getString(R.string.unbind), text(info, R.id.btn_unbind));
        click(open(info.findViewById(R.id.btn_unbind), R.id.btn_pos), R.id.btn_pos);
        waitUntil(info::isFinishing);
        // Going back to the home screen is played as pause and resume, after which the removed
        // watch must be gone from the list and the map.
        controller.pause().resume();
        waitUntil(() -> row(list, W1) == null && !markers(main).contains(W1));

        row(list, W2).performClick();
        DeviceInfoActivity followed = deviceInfo(main);
        // The same button reads "unfollow" for a followed watch.
        assertEquals(info.getString(R.string.unfollow), text(followed, R.id.btn_unbind));
        click(open(followed.findViewById(R.id.btn_unbind), R.id.btn_pos), R.id.btn_pos);
        waitUntil(followed::isFinishing);
        controller.pause().resume();
        waitUntil(() -> row(list, W2) == null);
        // Afterwards the account has no watches left in the cloud.
        assertEquals("[]", HttpUtils.newInstance(app).deviceListSync().getResp());
    }

    @Test
    public void b9RemoteShutdownThroughTheCloudOrBySms() throws Exception {
        loggedIn(ME, "pwd123");
        Watch watch = boundWatch(W1);
        MainActivity main = main();
        waitUntil(() -> app.getProfileBean(W1).getTel() != null);
        DeviceInfoActivity info = deviceInfo(main);
        shutdown(info);
        // An unpaid watch is refused with the nomoney toast.
        waitUntil(() -> toast().contains(info.getString(R.string.nomoney)));
        watch.setPaid(true);
        // before and after bracket the second send, so the deadline can be checked against both.
        long before = new Date().getTime();
        shutdown(info);
        waitUntil(() -> toast().contains(info.getString(R.string.command_sent_suc)));
        long after = new Date().getTime();
        assertEquals("[shutdown]", watch.pendingCommands().toString());
        // it may wait up to three minutes: ok_until is that time to the second
        long until = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(watch.setting("ok_until")).getTime();
        // The format drops milliseconds, so the lower bound is 179000 rather than 180000. For
        // example, sent at 12:00:00.900, the deadline reads 12:03:00.
        assertTrue(watch.setting("ok_until"), until > before + 179000 && until <= after + 180000);
        // With SMS routing on, the command goes as a text message to the watch's SIM number.
        watch.setSmsRouting(true);
        shutdown(info);
        waitUntil(() -> toast().contains(info.getString(R.string.sending_command)));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000000", sms.getDestinationAddress());
        assertEquals("POWER_OFF:NOW", sms.getText());
    }

    @Test
    public void b10MembersInvitationsAndTheirLimit() throws Exception {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        // Two invitations already exist before the home screen starts.
        for (String no : new String[]{"13700000001", "13700000002"}) {
            HttpUtils.newInstance(app).invitation(W1, "0", no);
        }
        // The contact picker reads the address book below through ContactsContract.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = main();
        // one more invited from another phone after the home screen kept the members
        waitUntil(() -> app.getMemberMap(W1) != null);
        HttpUtils.newInstance(app).invitation(W1, "0", "13700000003");
        DeviceInfoActivity info = deviceInfo(main);
        info.findViewById(R.id.device_members_layout).performClick();
        MemberActivity members = next(info);
        RecyclerView list = members.findViewById(R.id.recycler_members);
        // Four rows: the account, shown first as the main account, and three invited numbers.
        waitUntil(() -> list.getChildCount() == 4);
        assertTrue(texts(list.getChildAt(0)).contains(members.getString(R.string.main_acc)));

        Dialog invite = open(members.findViewById(R.id.btn_invite), R.id.et_tel_num);
        type(invite, R.id.et_tel_num, "13700000005");
        click(invite, R.id.btn_pos);
        waitUntil(() -> list.getChildCount() == 5 && invitations().contains("13700000005"));

        // btn_neu opens the phone's contact picker instead of taking a typed number.
        click(open(members.findViewById(R.id.btn_invite), R.id.et_tel_num), R.id.btn_neu);
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        SystemContactListActivity contacts = Robolectric.buildActivity(SystemContactListActivity.class, pick).setup().get();
        ListView people = contacts.findViewById(R.id.contact_list);
        waitUntil(() -> people.getAdapter() != null && people.getChildCount() > 1);
        // a name that starts with a sign is filed under the index bar's "#"
        assertEquals("[#]", texts(people.getChildAt(1).findViewById(R.id.alpha)));
        // Anna, 13700000006, is picked and confirmed, then her result is handed back by hand.
        people.performItemClick(people.getChildAt(0), 0, 0);
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        shadowOf(members).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        waitUntil(() -> list.getChildCount() == 6 && invitations().contains("13700000006"));

        // At six rows (the account plus five invitations) the button only shows full_invite_list.
        members.findViewById(R.id.btn_invite).performClick();
        assertEquals("[" + members.getString(R.string.full_invite_list) + "]", toast());

        // Cancelling an invitation removes its row and its entry in the cloud.
        click(open(row(list, "13700000002").findViewById(R.id.tv_edit), R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> list.getChildCount() == 5 && !invitations().contains("13700000002"));
    }

    @Test
    public void b11PhonebookEditedThenSyncedOnExit() {
        loggedIn(ME, "pwd123");
        String pid = "c1c00001";
        boundWatch(pid);
        // Entries are "2,number,name" joined by "|". The loop adds 13600001000 to 13600001014,
        // named N0 to N14, so 17 numbers in all.
        StringBuilder book = new StringBuilder("2,13700000003,Nurse|2,13700000004,Cook");
        for (int i = 0; i < 15; i++) {
            book.append("|2,1360000").append(1000 + i).append(",N").append(i);
        }
        HttpUtils.newInstance(app).editWhiteListMulti(pid, book.toString());
        BitmapUtil.saveBitmap(app, photo(), ME);
        MainActivity main = main();
        // one more added from another phone after the home screen kept the members
        waitUntil(() -> app.getMemberMap(pid) != null);
        HttpUtils.newInstance(app).editWhiteListMulti(pid, "2,13600001015,N15");
        DeviceInfoActivity info = deviceInfo(main);
        info.findViewById(R.id.device_contacts_layout).performClick();
        ContactsActivity contacts = next(info);
        RecyclerView list = contacts.findViewById(R.id.recycler_contacts);
        waitUntil(() -> list.getAdapter().getItemCount() == 19);
        // the account's own picture (saved as A6 saves it) stays on its own row as the list scrolls
        list.scrollBy(0, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View each = list.getChildAt(i);
            assertTrue(texts(each).contains(ME) || ((ImageView) each.findViewById(R.id.iv_head_img)).getDrawable() == null);
        }

        Dialog add = open(contacts.findViewById(R.id.toolbar_right), R.id.et_tel_num);
        type(add, R.id.et_name, "Niece");
        type(add, R.id.et_tel_num, "13700000001");
        click(add, R.id.btn_pos);
        // 20 rows is the limit.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        contacts.findViewById(R.id.toolbar_right).performClick();
        // At the limit the add button only shows full_contact_list.
        assertEquals("[" + contacts.getString(R.string.full_contact_list) + "]", toast());
        Dialog edit = open(row(list, "Nurse").findViewById(R.id.tv_edit), R.id.et_tel_num);
        type(edit, R.id.et_name, "Carer");
        click(edit, R.id.btn_pos);
        waitUntil(() -> row(list, "Carer") != null);
        View cook = row(list, "Cook");
        // A long press on a row asks to delete it.
        click(openBy(cook::performLongClick, R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> row(list, "Cook") == null);

        Dialog exit = open(contacts.findViewById(R.id.toolbar_left), R.id.btn_pos);
        assertTrue(texts(exit.getWindow().getDecorView()).contains(contacts.getString(R.string.constacts_changed_exit_not_save)));
        // Confirming here sends the edits, which the cloud holds below.
        click(exit, R.id.btn_pos);
        waitUntil(contacts::isFinishing);
        Map<String, String> synced = cloud.watch(pid).whiteList();
        // 17 + N15 + Niece − Cook = 18. Nurse's number is now named Carer, and Cook's number is
        // gone.
        assertEquals(Arrays.asList(18, "Carer", "Niece", null), Arrays.asList(synced.size(), synced.get("13700000003"),
                synced.get("13700000001"), synced.get("13700000004")));
        assertEquals("N15", app.getRelation(pid, "13600001015"));
    }

    @Test
    public void b12NewSimPushAsksForTheNumber() throws Exception {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        boundWatch(W2);
        saveDevice(W1, "Grandpa", null);
        saveDevice(W2, "Grandma", null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The device files must be in before a push can be matched to a watch's QR code.
        waitUntil(() -> ("QR" + W1).equals(app.getDevice(W1).getQr_code()) && ("QR" + W2).equals(app.getDevice(W2).getQr_code()));
        // each push asks for its own watch's number, the same dialog shown again for the second
        for (String[] each : new String[][]{{W1, "13922223333"}, {W2, "13977770002"}}) {
            // The watch is made current, the cloud records a new SIM, and the push is then
            // delivered.
            main.onDeviceItemClick(each[0]);
            cloud.watch(each[0]).newSim();
            deliverPushes();
            Dialog sim = waitForDialog(R.id.et_mcc);
            type(sim, R.id.editText1, each[1]);
            click(sim, R.id.btn_pos);
            waitUntil(() -> each[1].equals(SPUtils.getDeviceSimCode(app, each[0])) && !sim.isShowing());
            // The number reached the cloud under the watch's QR code.
            assertEquals(each[1], new JSONObject(HttpUtils.newInstance(app).judgeSettingIOT("QR" + each[0]).getResp()).getString("no"));
        }
        assertEquals("13922223333", SPUtils.getDeviceSimCode(app, W1));

        // the screen closed and opened again, then a watch bound by id and key (no QR code in its file):
        // the push asks on the new screen, and says that the number cannot go up
        screen.pause().stop().destroy();
        boundWatch("c6c00003");
        MainActivity again = main();
        waitUntil(() -> app.getDevice("c6c00003") != null);
        again.onDeviceItemClick("c6c00003");
        cloud.watch("c6c00003").newSim();
        deliverPushes();
        Dialog sim = waitForDialog(R.id.et_mcc);
        // The dialog belongs to the reopened screen, not to the destroyed one.
        assertEquals(again, ((ContextWrapper) sim.getContext()).getBaseContext());
        type(sim, R.id.editText1, "13977770003");
        click(sim, R.id.btn_pos);
        // With no QR code in its file, the number cannot be sent and upload_fail is shown.
        assertTrue(toast().contains(app.getString(R.string.upload_fail)));
        // No progress dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------ helpers

    /** The numbers invited to W1, as the stand-in lists them to the app. */
    private String invitations() {
        try {
            // Any failure reads as empty, so waitUntil keeps polling instead of throwing.
            return new JSONObject(HttpUtils.newInstance(app).getFamilyMember(W1).getResp()).getJSONArray("invitation").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Android's decoder answers null for an image file still being written; Robolectric's legacy one throws. */
    @Implements(BitmapFactory.class)
    public static class PartlyWrittenImages extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path) {
            return decodeFile(path, null);
        }

        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeFile(path, options);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The phone's address book (a device's data), as ContactsContract answers the app. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor throws when a row's length differs from the projection's, so these rows
            // fit only a seven-column query.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Anna", "13700000006", "Anna", 1, 0, "a1"});
            // The leading sign makes this name file under "#".
            cursor.addRow(new Object[]{2, "★Ben", "13700000007", "★Ben", 2, 0, "a2"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the view and returns the dialog it opens (not one still closing: BaseDialog closes 200 ms late). */
    private Dialog open(View trigger, int id) {
        return openBy(trigger::performClick, id);
    }

    private Dialog openBy(Runnable tap, int id) {
        // Remembering the latest dialog makes the wait below skip one that is still closing.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return waitForDialog(id);
    }

    /** A DeviceInfo row whose dialog takes a text. */
    private void edit(Activity info, int row, String value) {
        Dialog dialog = open(info.findViewById(row), R.id.editText1);
        type(dialog, R.id.editText1, value);
        click(dialog, R.id.btn_pos);
    }

    private void shutdown(Activity info) {
        click(open(info.findViewById(R.id.device_shutdown_layout), R.id.btn_pos), R.id.btn_pos);
    }

    /** The device file the stand-in holds. */
    private String deviceFile(String pid) {
        byte[] file = HttpUtils.newInstance(app).syncFromServer(pid, pid, null, 1).getResp();
        // A missing file reads as "", so contains and matches just fail and keep the wait going.
        return file == null ? "" : new String(file);
    }

    private static java.util.Set<String> markers(MainActivity main) {
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Read by reflection. Its keys are the watch ids that have a marker.
        return ReflectionHelpers.<java.util.Map<String, ?>>getField(fragment, "markerMap").keySet();
    }

    /** The toolbar's watch block opens the current watch's page. */
    private DeviceInfoActivity deviceInfo(MainActivity main) {
        main.findViewById(R.id.linearLayout_dev).performClick();
        return next(main);
    }

    /** The ID tab: the watch's ID and key typed, "next". */
    private void byId(Activity add, String pid, String key) {
        add.findViewById(R.id.radio1).performClick();
        waitUntil(() -> add.findViewById(R.id.et_devid) != null);
        ((TextInputLayout) add.findViewById(R.id.et_devid)).getEditText().setText(pid);
        ((TextInputLayout) add.findViewById(R.id.et_akey)).getEditText().setText(key);
        add.findViewById(R.id.next).performClick();
    }

    /** The camera reads the code: CaptureActivity runs as Android would and hands its result back. */
    private static void scan(Activity from, String code) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(intent).putExtra(CaptureActivity.EXTRA_CODE, code)).setup();
        // Robolectric does not run started activities, so the scan result is passed back by hand.
        shadowOf(from).receiveResult(intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
    }

    /** The photo pop-up: "take photo", and the camera app returns its picture. */
    private void takePhoto(Activity from, View trigger) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        trigger.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_1).performClick();
        Intent camera = shadowOf(from).getNextStartedActivityForResult().intent;
        // The picture comes back in the "data" extra, as a camera app returns a thumbnail.
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
    }

    private byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A device profile saved as the app saves it (SetRelation/DeviceInfo: photo upload, then the device file). */
    private void saveDevice(String pid, String name, byte[] photo) {
        Device device = new Device();
        device.setDevID(pid);
        device.setDevName(name);
        device.setQr_code("QR" + pid);
        if (photo != null) {
            try {
                device.setImg_r(new JSONObject(HttpUtils.newInstance(app).uploadFile(pid, "img_" + pid, "1", photo)[1]).getString("r"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The device file goes up only after the photo, so that it can carry img_r.
        assertTrue(HttpUtils.newInstance(app).syncToServer(pid, pid, pid, device.getUploadBuffer(), 1).getResp());
    }

    /** The account's groups saved as the app saves them (GroupManager: the user file). */
    private void saveGroups(String groups) {
        UserInfo me = new UserInfo();
        me.setAccID(ACC);
        me.setPhone(ME);
        me.setGroupinfo(groups);
        // Saved under ACC with the same id cloudGroups reads from.
        assertTrue(HttpUtils.newInstance(app).syncToServer("c2000003", ACC, ACC, me.getUploadBuffer(), 1).getResp());
    }

    /** The groups the stand-in holds in the account's user file. */
    private String cloudGroups() {
        byte[] file = HttpUtils.newInstance(app).syncFromServer("c2000003", ACC, null, 1).getResp();
        try {
            // null for a missing or unreadable file, so equality checks just keep waiting.
            return file == null ? null : new JSONObject(new String(file)).optString("groupinfo");
        } catch (Exception e) {
            return null;
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Brackets let callers match whole texts: "[Home]" matches only a view reading exactly
            // "Home".
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The row showing this text, scrolled to as a user would. */
    private static View row(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        // Position -1 checks the rows already shown without scrolling. Each position after that is
        // scrolled to and laid out first.
        for (int position = -1; position < count; position++) {
            if (position >= 0) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("[" + text + "]")) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        // No toast yet reads as "".
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    private static void touch(RecyclerView list, int action, float x, float y, long down) {
        // Every event of one gesture shares its down time. The 20 ms after each lets the list's
        // handlers run.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Long-press a row (or press the drag handle in it), move it in steps over the target row, let go. */
    private static void drag(RecyclerView list, View row, View handle, View over, boolean longPress) {
        // With a handle, x is its centre in list coordinates, with its parent's left added.
        // Without one, x is 5 px from the left edge.
        float x = handle == null ? 5 : handle.getLeft() + handle.getWidth() / 2f + ((View) handle.getParent()).getLeft();
        float y = row.getTop() + row.getHeight() / 2f;
        // 2 px past the target's middle, so the dragged row crosses it.
        float to = over.getTop() + over.getHeight() / 2f + 2;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        if (longPress) {
            // Held past the long-press timeout, so the press turns into a drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
        // Eight steps, so the list sees gradual moves instead of a jump.
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 8, down);
        }
        touch(list, MotionEvent.ACTION_UP, x, to, down);
    }

    /** Swipe a row sideways off the list. */
    private static void swipe(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, y, down);
        for (int step = 1; step <= 8; step++) {
            // Moves from 10% to 80% of the width. On a 360 px list, the finger ends at 10 + 288 =
            // 298 px.
            touch(list, MotionEvent.ACTION_MOVE, 10 + list.getWidth() * step / 10f, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.8f, y, down);
    }
}
