package lt.ixmelia.theold.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.zendatro.API.CSSApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import lt.ixmelia.theold.CloudAppTest;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.AddNewDeviceActivity;
import lt.ixmelia.theold.activity.CaptureActivity;
import lt.ixmelia.theold.activity.FollowDeviceActivity;
import lt.ixmelia.theold.activity.GroupManagerActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.SetRelationActivity;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs B1-B12, each from its start in the running app against the cloud stand-in. */
@Config(qualifiers = "w360dp-h1200dp")
public class DeviceJobsTest extends CloudAppTest {
    private static final String ME = "13800000001";
    private static final String ACC = ME + "@accounts.example";
    private static final String W1 = "c6c00001";
    private static final String W2 = "c6c00002";

    @Test
    public void b1HomeScreenSyncListsTheWatches() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        boundWatch(W2);
        saveDevice(W1, "Grandpa", photo());
        MainActivity main = (MainActivity) launch();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitUntil(() -> row(list, "Grandpa") != null && row(list, W2) != null);
        assertTrue(texts(row(list, "Grandpa")).contains("13900000000"));
        waitUntil(() -> ((ImageView) row(list, "Grandpa").findViewById(R.id.img_dev)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Grandpa", text(main, R.id.text_dev_name));
        waitUntil(() -> app.getMemberMap(W2) != null && app.getProfileBean(W2) != null);
        assertEquals(2, app.getMemberMap(W2).get(ACC).getFlag());
        assertEquals("13900000000", app.getProfileBean(W2).getTel());
        assertTrue(cloud.isPushBound(ME));
        assertEquals("8", SPUtils.get(app, "cssTimezone", ""));
    }

    @Test
    public void b2TapMakesCurrentAndDragRegroups() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        boundWatch(W2);
        saveGroups("Home");
        MainActivity main = (MainActivity) launch();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitUntil(() -> row(list, W2) != null && row(list, "Home") != null);
        row(list, W2).performClick();
        assertEquals(W2, app.getCurrentId());
        assertEquals(W2, text(main, R.id.text_dev_name));

        drag(list, row(list, W1), null, row(list, "Home"), true);
        waitUntil(() -> "Home|c6c00001".equals(cloudGroups()));
        assertTrue(row(list, "Home").getTop() < row(list, W1).getTop());
    }

    @Test
    public void b3GroupManagerSavesTheGroups() {
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        saveGroups("Home|c6c00001-Work-Park");
        MainActivity main = main();
        waitUntil(() -> app.getCurrentUserInfo().getGroupinfo() != null);
        main.findViewById(R.id.addgroup).performClick();
        GroupManagerActivity manager = next(main);
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 3);
        manager.findViewById(R.id.add_group).performClick();
        type(waitForDialog(R.id.btn_pos), R.id.editText1, "Club");
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        list.getChildAt(1).performClick();
        type(waitForDialog(R.id.btn_pos), R.id.editText1, "Office");
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> list.getChildCount() == 4);
        drag(list, list.getChildAt(0), list.getChildAt(0).findViewById(R.id.handle), list.getChildAt(1), false);
        swipe(list, list.getChildAt(2));
        waitUntil(() -> list.getChildCount() == 3);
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
        add.findViewById(R.id.radio1).performClick();
        waitUntil(() -> add.findViewById(R.id.et_devid) != null);
        ((TextInputLayout) add.findViewById(R.id.et_devid)).getEditText().setText(W1);
        ((TextInputLayout) add.findViewById(R.id.et_akey)).getEditText().setText("akc00009");
        add.findViewById(R.id.next).performClick();
        waitUntil(() -> toast().contains(add.getString(R.string.error_qrcode)));

        add.findViewById(R.id.radio0).performClick();
        waitUntil(() -> add.findViewById(R.id.scan) != null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.scan).performClick();
        scan(add, "QR" + W1);
        Dialog sim = waitForDialog(R.id.et_mcc);
        type(sim, R.id.editText1, "13911112222");
        click(sim, R.id.btn_pos);
        waitUntil(add::isFinishing);
        SetRelationActivity relation = next(add);
        ((EditText) relation.findViewById(R.id.edrelation)).setText("Son");
        ((EditText) relation.findViewById(R.id.ednick)).setText("Grandpa");
        relation.findViewById(R.id.btn_addpic).performClick();
        takePhoto(relation);
        relation.findViewById(R.id.btn_save).performClick();
        waitUntil(relation::isFinishing);
        MainActivity after = next(relation);
        RecyclerView list = after.findViewById(R.id.recyclerview);
        waitUntil(() -> row(list, "Grandpa") != null && texts(row(list, "Grandpa")).contains("13911112222"));
        assertEquals("Grandpa", text(after, R.id.text_dev_name));
        waitUntil(() -> app.getMemberMap(W1) != null);
        assertEquals("Son", app.getMemberMap(W1).get(ACC).getRelation());
        assertTrue(app.getDevice(W1).getImg_r().length() > 0);
    }

    @Test
    public void b5FollowAWatchAnotherAccountBound() {
        loggedIn("13800000002", "pwd456");
        boundWatch(W1);
        signOut();
        loggedIn(ME, "pwd123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.adddev).performClick();
        AddNewDeviceActivity add = next(main);
        add.findViewById(R.id.radio1).performClick();
        waitUntil(() -> add.findViewById(R.id.et_devid) != null);
        ((TextInputLayout) add.findViewById(R.id.et_devid)).getEditText().setText(W1);
        ((TextInputLayout) add.findViewById(R.id.et_akey)).getEditText().setText("akc00001");
        add.findViewById(R.id.next).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        FollowDeviceActivity follow = next(add);
        waitUntil(() -> cloud.lastCode("13800000002") != null && text(follow, R.id.tv_msg).contains("13800000002"));
        String code = cloud.lastCode("13800000002");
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
        assertEquals(0, app.getMemberMap(W1).get(ACC).getFlag());
        assertEquals("Niece", app.getMemberMap(W1).get(ACC).getRelation());
        assertFalse(SPUtils.getIsBindDev(app, W1));
    }

    // ------------------------------------------------------------ helpers

    /** What the app's sign-out does to the session before another account logs in. */
    private void signOut() {
        CSSApi.clearCache(app);
        HttpUtils.newInstance(app).nullCssApi();
    }

    /** The camera reads the code: CaptureActivity runs as Android would and hands its result back. */
    private static void scan(Activity from, String code) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(intent).putExtra(CaptureActivity.EXTRA_CODE, code)).setup();
        shadowOf(from).receiveResult(intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
    }

    /** The photo pop-up: "take photo", and the camera app returns its picture. */
    private void takePhoto(Activity from) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_1).performClick();
        Intent camera = shadowOf(from).getNextStartedActivityForResult().intent;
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
        if (photo != null) {
            try {
                device.setImg_r(new JSONObject(HttpUtils.newInstance(app).uploadFile(pid, "img_" + pid, "1", photo)[1]).getString("r"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(HttpUtils.newInstance(app).syncToServer(pid, pid, pid, device.getUploadBuffer(), 1).getResp());
    }

    /** The account's groups saved as the app saves them (GroupManager: the user file). */
    private void saveGroups(String groups) {
        UserInfo me = new UserInfo();
        me.setAccID(ACC);
        me.setPhone(ME);
        me.setGroupinfo(groups);
        assertTrue(HttpUtils.newInstance(app).syncToServer("c2000003", ACC, ACC, me.getUploadBuffer(), 1).getResp());
    }

    /** The groups the stand-in holds in the account's user file. */
    private String cloudGroups() {
        byte[] file = HttpUtils.newInstance(app).syncFromServer("c2000003", ACC, null, 1).getResp();
        try {
            return file == null ? null : new JSONObject(new String(file)).optString("groupinfo");
        } catch (Exception e) {
            return null;
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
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

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("[" + text + "]")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    private static void touch(RecyclerView list, int action, float x, float y, long down) {
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Long-press a row (or press the drag handle in it), move it in steps over the target row, let go. */
    private static void drag(RecyclerView list, View row, View handle, View over, boolean longPress) {
        float x = handle == null ? 5 : handle.getLeft() + handle.getWidth() / 2f + ((View) handle.getParent()).getLeft();
        float y = row.getTop() + row.getHeight() / 2f;
        float to = over.getTop() + over.getHeight() / 2f + 2;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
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
            touch(list, MotionEvent.ACTION_MOVE, 10 + list.getWidth() * step / 10f, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.8f, y, down);
    }
}
