package lt.ixmelia.theold;

import com.zendatro.API.CSSResult;
import com.zendatro.API.ServerHostTest;
import com.zendatro.csslibrary.CssHttpUtils;

import lt.ixmelia.theold.utils.HttpUtils;
import standin.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** G1: the SDK's own calls that no screen uses, against the stand-in. */
public class SdkCallsTest extends CloudAppTest {

    @Test
    public void serverHostTestAndCssHttpUtilsReachTheStandIn() {
        // ServerHostTest's main prints, from a thread of its own, the host list of LTConfig's route servers
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ServerHostTest.main(new String[0]);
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
        assertNotEquals(trade, new JSONObject(http.create_tradeno("c6c00001", "8613800000001", "{\"goods\":1}").getResp()).getString("out_trade_no"));
        assertEquals(200, (int) http.alipay_app_report("c6c00001", "8613800000001", "stay", "signed", "10", trade).getStatus());
        JSONArray trades = new JSONArray(http.trade_info("dev", "c6c00001", "2026-01-01", "2026-12-31").getResp());
        assertEquals(trade + " 1", trades.getJSONObject(0).getString("out_trade_no") + " " + trades.getJSONObject(0).getString("arr"));
        assertEquals("1", new JSONObject(http.query_cms_status("c6c00001").getResp()).getString("arr"));
        watch.setPaid(true);
        assertEquals("0", new JSONObject(http.query_cms_status("c6c00001").getResp()).getString("arr"));
    }
}
