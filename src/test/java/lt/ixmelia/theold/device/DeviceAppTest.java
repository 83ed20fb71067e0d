package lt.ixmelia.theold.device;

import com.zendatro.API.CSSApi;

import org.json.JSONObject;

import lt.ixmelia.theold.CloudAppTest;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import static org.junit.Assert.assertTrue;

/** Accounts and watches of the device tests, set up through the app's own calls. */
public abstract class DeviceAppTest extends CloudAppTest {
    static final String ME = "13800000001";
    static final String ACC = ME + "@accounts.example";
    static final String W1 = "c6c00001";
    static final String W2 = "c6c00002";
    static final String FRIEND = "13800000002";

    void logIn(String phone, String pwd) {
        app.clean();
        // clean() runs first so no earlier account's data is left behind. The login only counts
        // when the token call answers status 200.
        assertTrue(HttpUtils.newInstance(app).SetUserInfo(phone, pwd).getToken().getStatus() == 200);
        SPUtils.storeIsLogin(app, true);
    }

    /** This account follows the watch through the app's own calls, with the code its administrator got (B5 tests the screens). */
    void follow(String phone, String pwd, String pid) {
        signOut();
        logIn(phone, pwd);
        try {
            // The key is "ak" plus the id from its third letter on: "c6c00001" gives "akc00001",
            // as the watches are added with.
            JSONObject request = new JSONObject(HttpUtils.newInstance(app).follow_req(pid, "ak" + pid.substring(2)).getResp());
            // The code is sent to the mobile number the follow request answers with, which is that
            // of the account that bound the watch.
            String code = cloud.lastCode(request.getString("mobile"));
            // A state of 0 in the answer means the code was accepted.
            assertTrue(HttpUtils.newInstance(app).check_val_code(pid, request.getString("account"), code).getResp().contains("\"state\":0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Ends signed out, so the caller must log an account in again.
        signOut();
    }

    /** What the app's sign-out does to the session before another account logs in. */
    void signOut() {
        CSSApi.clearCache(app);
        HttpUtils.newInstance(app).nullCssApi();
    }
}
