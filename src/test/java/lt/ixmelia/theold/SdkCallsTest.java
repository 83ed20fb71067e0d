package lt.ixmelia.theold;

import com.zendatro.API.CSSResult;
import com.zendatro.API.ServerHostTest;
import com.zendatro.csslibrary.CssHttpUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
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
}
