package com.zendatro.API;

import android.app.Application;
import android.os.Looper;

import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudStandIn;
import standin.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkTest {
    private static final String PHONE = "8613800000001";
    private CloudStandIn cloud;
    private Application context;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        LTConfig.SERVER_DOMAIN = "127.0.0.1";
        LTConfig.HOST = "127.0.0.1:" + cloud.httpPort();
        context = RuntimeEnvironment.getApplication();
        assertTrue(CSSApi.checkHostports(context, false));
        register(PHONE, "secret1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private int account(AccountInlet inlet, Runnable call) throws InterruptedException {
        final int[] result = {Integer.MIN_VALUE};
        inlet.setOnAccountResultListener(new OnAccountResultListener() {
            public void onAccountResultSuccess(int type) {
                result[0] = type;
            }

            public void onAccountResultFail(int type) {
                result[0] = 1000 + type;
            }

            public void onAccountNetError() {
                result[0] = -1000;
            }
        });
        call.run();
        for (int i = 0; i < 500 && result[0] == Integer.MIN_VALUE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private void register(String phone, String pwd) throws InterruptedException {
        AccountInlet inlet = new AccountInlet(context, 0);
        assertEquals(0, account(inlet, () -> inlet.requestRegisterCode(phone, phone, "")));
        assertEquals(0, account(inlet, () -> inlet.register(phone, cloud.lastCode(phone), pwd)));
    }

    private CSSApi api(String pwd) {
        CSSApi.clearCache(context);
        return new CSSApi(context, "app-key", "app-secret", PHONE + "@accounts.example", pwd);
    }

    @Test
    public void routeDiscoveryPointsTheSdkAtTheCloud() {
        assertEquals("127.0.0.1:" + cloud.httpPort(), CSSApi.getApiHost());
        assertEquals("127.0.0.1:" + cloud.httpPort(), CSSApi.getGetTokenHost());
        assertEquals("http://127.0.0.1:" + cloud.httpPort(), CSSApi.getHostForPayment());
    }

    @Test
    public void tokenIsIssuedForTheRightPasswordOnly() throws Exception {
        CSSResult<Integer, String> ok = api("secret1").account("token", null, true);
        assertEquals(200, (int) ok.getStatus());
        assertTrue(new JSONObject(ok.getResp()).getString("token").length() > 11);
        assertEquals(401, (int) api("wrong").account("token", null, true).getStatus());
    }

    @Test
    public void deviceFileSyncedUpComesBackDown() {
        CSSApi api = api("secret1");
        byte[] v1 = ("{\"devName\":\"grandma\",\"health\":\"" + new String(new char[300]).replace('\0', 'h') + "\"}").getBytes();
        byte[] v2 = new String(v1).replace("grandma", "grandpa").getBytes();
        assertTrue(api.syncToServer("pt33", "c6c00001", "c6c00001", "c6c00001", v1, 1, false, true).getResp());
        assertTrue(api.syncToServer("pt33", "c6c00001", "c6c00001", "c6c00001", v2, 1, false, true).getResp());

        CSSResult<Integer, byte[]> down = api.syncFromServer("pt33", "c6c00001", "c6c00001", v1, 1, true);
        assertEquals(200, (int) down.getStatus());
        assertArrayEquals(v2, down.getResp());
        assertEquals(404, (int) api.syncFromServer("pt33", "c6c00001", "other", null, 1, true).getStatus());
    }

    @Test
    public void uploadedFileDownloadsIntact() throws Exception {
        CSSApi api = api("secret1");
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        UploadParam up = new UploadParam();
        up.devType = "pt33";
        up.deviId = "c2000003";
        up.fn = PHONE;
        up.share = FileEnum.PRIVATEFILE;
        up.usage = "img";
        up.src = "0";
        String[] resp = api.upload(up, image);
        assertEquals("200", resp[0]);

        DownloadParam down = new DownloadParam();
        down.devType = "pt33";
        down.deviId = "c2000003";
        down.fn = PHONE;
        down.share = FileEnum.PRIVATEFILE;
        down.src = "0";
        down.r = new JSONObject(resp[1]).getString("r");
        assertArrayEquals(image, api.download(down));
    }

    @Test
    public void heartRateOverTheLongConnectionIsWhatTheWatchReported() throws Exception {
        Watch watch = cloud.addWatch("c6c00001", "key1", "QR-c6c00001").setPaid(true);
        CSSApi api = api("secret1");
        HashMap<String, String> on = new HashMap<>();
        on.put("on", "1");
        assertEquals(200, (int) api.control("pt33", "c6c00001", "heart_rt", on, true).getStatus());
        assertEquals(Arrays.asList("heart_rt"), watch.pendingCommands());
        watch.reportHeartRate(78);

        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
        api.registerLongConnectionCallback((FileSocketReadyCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileSocketReadyCallback.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return null;
                }));
        assertTrue(api.initLongConnection(0));
        List<String> names = new ArrayList<>();
        Object[] call;
        while ((call = calls.poll(5, TimeUnit.SECONDS)) != null && !call[0].equals("onFileSocketReady")) {
            names.add((String) call[0]);
        }
        assertEquals(Arrays.asList("onCmdSocketReady"), names);

        api.getHeartRealResult("c6c00001", "", 0, 0);
        call = calls.poll(5, TimeUnit.SECONDS);
        assertEquals("onGetPidHeart", call[0]);
        Object[] args = (Object[]) call[1];
        assertEquals(Arrays.asList(78), args[0]);
        assertEquals(4, ((String) args[1]).length());
        api.closeLongConnection();
    }
}
