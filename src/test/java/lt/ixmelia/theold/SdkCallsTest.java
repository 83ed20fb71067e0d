package lt.ixmelia.theold;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.API.LTConfig;
import com.zendatro.API.ServerHostTest;
import com.zendatro.JsonObj.Direct_push;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.LongConn.process.ManageLongConnIp;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.infs.OnTcpInitListener;

import lt.ixmelia.theold.utils.HttpUtils;
import standin.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** G1: the SDK's own calls that no screen uses, against the stand-in. */
public class SdkCallsTest extends CloudAppTest {

    @Test
    public void serverHostTestAndCssHttpUtilsReachTheStandIn() {
        // ServerHostTest's main prints, from a thread of its own, the host list of LTConfig's route servers
        PrintStream console = System.out;
        // The printing thread writes into this buffer. The real System.out is restored in finally
        // even if the wait fails.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ServerHostTest.main(new String[0]);
            // "}]" closes the printed host list, so its appearance means the other thread has
            // finished printing.
            waitUntil(() -> printed.toString().contains("}]"));
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(), printed.toString().contains("[HostPorts{api=127.0.0.1[" + cloud.httpPort()
                + "], direct_push=127.0.0.1[" + cloud.tcpPort() + "]}]"));

        // README's example: the account's device list through CssHttpUtils
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        CssHttpUtils css = CssHttpUtils.getInstance(app).setupCSSApiWithUnamePsw("8613800000001", "pw123456");
        CSSResult<Integer, String> list = css.deviceListSync();
        assertEquals(200, (int) list.getStatus());
        assertEquals("[{\"id\":\"c6c00001\",\"p\":1}]", list.getResp());
    }

    @Test
    public void billingCallsAnswerUnpaidAndPayNothing() throws Exception {
        loggedIn("8613800000001", "pw123456");
        Watch watch = boundWatch("c6c00001");
        HttpUtils http = HttpUtils.newInstance(app);
        assertEquals(200, (int) http.goods_info("c6c00001", "goods").getStatus());
        String trade = new JSONObject(http.create_tradeno("c6c00001", "8613800000001", "{\"goods\":1}").getResp()).getString("out_trade_no");
        // Each create_tradeno call must hand out a fresh trade number.
        assertNotEquals(trade, new JSONObject(http.create_tradeno("c6c00001", "8613800000001", "{\"goods\":1}").getResp()).getString("out_trade_no"));
        assertEquals(200, (int) http.alipay_app_report("c6c00001", "8613800000001", "stay", "signed", "10", trade).getStatus());
        JSONArray trades = new JSONArray(http.trade_info("dev", "c6c00001", "2026-01-01", "2026-12-31").getResp());
        assertEquals(trade + " 1", trades.getJSONObject(0).getString("out_trade_no") + " " + trades.getJSONObject(0).getString("arr"));
        // "1" while the watch is unpaid, "0" once it is paid.
        assertEquals("1", new JSONObject(http.query_cms_status("c6c00001").getResp()).getString("arr"));
        watch.setPaid(true);
        assertEquals("0", new JSONObject(http.query_cms_status("c6c00001").getResp()).getString("arr"));
    }

    @Test
    public void billingCallsReachAPayHostListedWithoutAScheme() throws Exception {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        // The pay host carries its port but no scheme.
        CSSApi.getHostFromLocalSrc(hosts("127.0.0.1:" + cloud.httpPort(), cloud.httpPort()));
        // a POST first, before any GET on the pay host
        assertTrue(new JSONObject(HttpUtils.newInstance(app).create_tradeno("c6c00001", "8613800000001", "{\"goods\":1}").getResp())
                .has("out_trade_no"));
    }

    @Test
    public void aCallToAHostThatNoLongerAnswersMovesToTheNextListedHost() throws Exception {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        int closed = closedPort();
        String first = hosts("127.0.0.1:" + closed, closed);
        app.getSharedPreferences("HostPorts", 0).edit().putString("0", first)
                .putString("1", hosts("127.0.0.1:" + cloud.httpPort(), cloud.httpPort(), closed)).commit();
        CSSApi.getHostFromLocalSrc(first);
        assertEquals("[{\"id\":\"c6c00001\",\"p\":1}]", api().dev("list", null, true).getResp());
    }

    @Test
    public void anAsyncSyncToStoresTheFileUnderItsDevice() throws Exception {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        CSSApi api = api();
        // The async result arrives on another thread, so the list must be safe to append to from
        // it.
        List<CSSResult<Integer, Boolean>> done = new CopyOnWriteArrayList<>();
        api.registerCallback(new HttpAsyncCallBack() {
            public void onGetResult(String funcId, CSSResult<Integer, String> result) {
            }

            public void onGetSyncFromResult(String funcId, CSSResult<Integer, byte[]> result) {
            }

            public void onGetSyncToResult(String funcId, CSSResult<Integer, Boolean> result) {
                done.add(result);
            }
        });
        api.syncToServer("pt33", "c6c00001", "steps_c6c00001", "steps", "1200".getBytes(), 1, false, false);
        // Wait for the upload callback before reading back, or the read could run ahead of the
        // store.
        waitUntil(() -> !done.isEmpty());
        assertArrayEquals("1200".getBytes(), api.syncFromServer("pt33", "c6c00001", "steps_c6c00001", null, 1, true).getResp());
    }

    @Test
    public void longConnectionFailuresReachTheCaller() throws Exception {
        loggedIn("8613800000001", "pw123456");
        CSSApi api = api();
        int closed = closedPort();
        Direct_push direct = new Direct_push();
        direct.setHost("127.0.0.1");
        direct.setPorts(new ArrayList<>(Arrays.asList(closed)));
        ManageLongConnIp.getInstance().initDirect_push(app, direct);
        // The only direct-push port is closed, so opening the long connection fails and reports a
        // closed socket.
        assertFalse(api.initLongConnection(0));
        assertEquals(SOCKETSTATE.cmd_socket_closed, api.isSocketClosed());

        // no callback registered, and the token host no longer answers: the listener hears the error
        CSSApi.clearCache(app);
        CSSApi.getHostFromLocalSrc(hosts("127.0.0.1:" + closed, closed));
        // Single-element array so the anonymous listener can write the code back. It is read right
        // after initLongConnectionSyn returns.
        int[] error = {0};
        api.initLongConnectionSyn(new OnTcpInitListener() {
            public void OnComplete() {
            }

            public void OnError(int code) {
                error[0] = code;
            }

            public void OnNext() {
            }
        });
        // Code 1 is the error the listener is expected to receive.
        assertEquals(1, error[0]);
    }

    private CSSApi api() {
        // The app key and secret come from the app's manifest meta-data.
        return new CSSApi(app, LTConfig.getAppMetaData(app, "appkey"), LTConfig.getAppMetaData(app, "appsecret"),
                "8613800000001", "pw123456");
    }

    /** A route list entry: api, token, file and pay on 127.0.0.1 at these ports, the long connection the stand-in's. */
    private String hosts(String payHost, int... ports) throws Exception {
        JSONArray list = new JSONArray();
        for (int port : ports) {
            list.put(port);
        }
        JSONObject host = new JSONObject().put("host", "127.0.0.1").put("ports", list).put("ttl", 3600);
        // api, sso and file share one host object. Only pay uses payHost.
        return new JSONObject().put("api", host).put("sso", host).put("file", host)
                .put("pay", new JSONObject().put("host", payHost).put("ports", list).put("ttl", 3600))
                .put("direct_push", new JSONObject().put("host", "127.0.0.1").put("ports", new JSONArray().put(cloud.tcpPort())))
                .toString();
    }

    /**
     * The port was free when bound and is closed again on return, so connections to it are refused
     * unless something else takes it meanwhile.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
