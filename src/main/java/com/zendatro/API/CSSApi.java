/*
 * Wraps a remote service for an Android client: signed HTTP calls (resource, control, dev,
 * account, payment), file upload and download, delta file sync, and setup of a long TCP connection
 * through TransmitCmdService. Synchronous calls go through runEngine, which gets an OAuth token
 * from either a username/password or a social identity, retries on 401, adds _sign and _tk to the
 * parameters, and uses SwichedHost to move to the next port or host when a call fails. Host
 * addresses are static fields shared by every instance. checkHostports fills them from
 * SharedPreferences while the cached list is within its TTL, or from a route server otherwise, and
 * setHosts rebuilds HOST, GET_TOKEN_HOST, DOWNHOST and PAYMENT_HOST from the chosen host and port
 * index. The static preferences must be set, by a constructor or SwichedHost.setContext, before
 * runEngine or SwichedHost.invoke runs. Async variants hand the same work to HttpAsyncManager and
 * report through the registered HttpAsyncCallBack.
 */
package com.zendatro.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendatro.JsonObj.Direct_push;
import com.zendatro.JsonObj.HostPorts;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.LongConn.TransmitCmdService;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.LongConn.process.ManageLongConnIp;
import com.zendatro.infs.BaseTcpListener;
import com.zendatro.infs.InsideCommadLisener;
import com.zendatro.infs.InsideOfTcpListener;
import com.zendatro.infs.OnChatListener;
import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.ChatPakg;
import com.zendatro.moudles.MaskBean;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;
import com.zendatro.oauth.TokenIssuer;
import com.zendatro.oauth.TokenIssuerOfSocal;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;
import com.zendatro.util.Rc4Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InsideOfTcpListener because each TransmitCmdService built here receives this object,
 * which lets the service hand back its channel marks through setFdNum_FdToken.
 */
public class CSSApi implements InsideOfTcpListener {

    /**
     * File endpoints; the single %s is filled with DOWNHOST, the file server address that setHosts
     * built from the current host and port index.
     */
    private static final String upUrl = "http://%s/up";
    private static final String logUpUrl = "http://%s/logup";
    private static final String downUrl = "http://%s/down";
    private static final String downMultiUrl = "http://%s/down_multi";

    private static final String ctrlUrl = "http://%s/ctrl/%s/%s/%s";
    private static final String resUrl = "http://%s/res/%s/%s/%s";
    /**
     * Start from LTConfig values and are replaced by setHosts whenever a host list is applied;
     * being static, a switch made for one instance changes the addresses of all instances.
     */
    private static String HOST = LTConfig.HOST;
    private static String DOWNHOST = LTConfig.DOWNHOST;
    private static String GET_TOKEN_HOST = LTConfig.GET_TOKEN_HOST;
    private static String PAYMENT_HOST = LTConfig.PAYMENT_HOST;
    private String username;
    private String apiKey;
    private String apiSecret;
    private String password;
    /**
     * Selects the credential check in runEngine: true needs username and password, false needs
     * soc_cid and soc_uid.
     */
    private boolean needUserName;
    /**
     * Social account mask sent to the social token issuer; filled lazily by getToken through
     * getAccMask, or set directly by getAccMaskOut.
     */
    private String lt_acc_mask;
    /**
     * Current long-connection service; the delegating methods below call it directly, so one of
     * the init methods must have assigned it first.
     */
    private TransmitCmdService transmitCmdService;
    private FileSocketReadyCallback fileSocketReadyCallback;
    /**
     * Chooses TokenIssuerOfSocal over TokenIssuer in getToken.
     */
    private boolean Is_SOCIAL = false;
    private String soc_cid;
    private String soc_uid;
    private String platName;
    private InsideCommadLisener commadLisener = new InsideCommadLisener() {


        @Override
        public void isOK(int connect) {

        }

    };
    private Context context;
    private HttpAsyncCallBack asyncInterface;
    /**
     * Token endpoints derived from GET_TOKEN_HOST; they are built from the LTConfig value at class
     * load and rebuilt by initAddress each time setHosts changes GET_TOKEN_HOST.
     */
    private static String GEN_TK = "http://" + GET_TOKEN_HOST + "/" + LTConfig.TK;
    private static String SOCIAL_TK = "http://" + GET_TOKEN_HOST + "/social_tk";
    /**
     * Passed unchanged to both token issuers in getToken.
     */
    private static String AUTHORIZE_URL;
    private static String ACCESS_TOKEN_ENDPOINT;
    private static String LOGIN_URL;
    /**
     * The "oauth" preferences: token state handed to the token issuers, the
     * whichHost/hostIndex/portsIndex/lastReqTimeSec values written by setWhichHost, and the
     * per-repo sync timestamps. Every constructor replaces it, so the most recently created
     * instance decides which context it comes from.
     */
    protected static SharedPreferences mSharedPreferences;
    /**
     * The "HostPorts" preferences: one JSON HostPorts per host under the keys "0", "1", …, plus
     * expireDuration in seconds.
     */
    private static SharedPreferences sharedPrefHost;
    /**
     * Host list most recently fetched from the route server.
     */
    private static ArrayList<HostPorts> hostPort;
    /**
     * Position in the host list; SwichedHost advances it and wraps it to 0 when the stored list
     * runs out.
     */
    private static int hostIndex;
    /**
     * Port position within the current host; setHosts applies the same index to the api, sso and
     * file port lists.
     */
    private static int portsIndex;
    /**
     * Seconds the cached host list stays valid, read from the host preferences.
     */
    private static int expireDuration;
    /**
     * Seconds since the epoch of the last route-server fetch.
     */
    private static long lastReqTimeSec;
    /**
     * Number of api ports of the current host; SwichedHost moves to the next host once the port
     * index reaches it.
     */
    private static int portSize;
    private static final String HOST_SP_TITLE = "HostPorts";
    /**
     * The host entry now in use; null until a host list has been applied, and SwichedHost then
     * cannot switch.
     */
    private static HostPorts currentHostPorts;
    private static final String OAUTH_SP_TITLE="oauth";

    static {
        // Builds the token URLs once when the class loads, so they exist before any host list is
        // applied.
        initAddress();
    }

    /**
     * Rebuilds both token URLs from the current GET_TOKEN_HOST; setHosts calls it because the URLs
     * are plain strings that do not follow later changes of the host.
     */
    private static void initAddress() {
        GEN_TK = "http://" + GET_TOKEN_HOST + "/" + LTConfig.TK;
        SOCIAL_TK = "http://" + GET_TOKEN_HOST + "/social_tk";
    }

    /**
     * Username/password mode; runEngine answers "1011" without any network call while either value
     * is null.
     */
    public CSSApi(Context context, String appkey, String appscr, String username, String password) {
        apiKey = appkey;
        apiSecret = appscr;
        this.username = username;
        this.password = password;
        needUserName = true;
        Is_SOCIAL = false;
        this.context = context;

        initSharedPreferences(context);
    }

    /**
     * Social-login mode; the account mask is fetched on first use in getToken from plat, soc_cid
     * and soc_uid.
     */
    public CSSApi(Context context, String appkey, String appscr, String soc_cid, String soc_uid, String plat) {
        needUserName = false;
        Is_SOCIAL = true;
        this.context = context;
        apiKey = appkey;
        apiSecret = appscr;
        this.soc_cid = soc_cid;
        this.soc_uid = soc_uid;
        this.platName = plat;
        initSharedPreferences(context);
    }

    /**
     * The oauth preferences come from the given context and the host preferences from the
     * application context; both go into static fields shared with every instance and with
     * SwichedHost.
     */
    private void initSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
        sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to 1 and is written back unchanged by setWhichHost, so this class only ever reads
     * and stores the same value.
     */
    private int gethostNumber() {
        return mSharedPreferences.getInt("whichHost", 1);
    }

    /**
     * Returns {status code, body} as strings. Each pass checks credentials, gets a token, lets
     * SwichedHost react to the token status, signs the parameters and sends the request, then lets
     * SwichedHost react to the response status. A pass ends on 200, 400 or 500, or once every
     * stored host has been tried; other codes move to the next port or host and loop.
     */
    private String[] runEngine(String verb, String path, HashMap<String, String> queryParam) {
        String[] resp = null;
        int hostNumber = gethostNumber();
        int unauthorizedCount = 0;
        while (true) {

            // Checked on every pass; a missing credential returns code "1011" at once, before any
            // token or network call.
            if (needUserName) {
                if (username == null || password == null) {
                    resp = new String[2];
                    resp[0] = "1011";
                    resp[1] = "username or password cannot be NULL";
                    return resp;
                }
            } else {
                if (TextUtils.isEmpty(soc_cid) || TextUtils.isEmpty(soc_uid)) {
                    resp = new String[2];
                    resp[0] = "1011";
                    resp[1] = "soc_cid or soc_uid cannot be NULL";
                    return resp;
                }
            }


            // Default when getToken throws: "-1" is not 200, 400 or 500, so SwichedHost treats it
            // as a failed host and rotates.
            String[] tokens = new String[]{"-1", CSSHttpUtil.CONTROL_FAIL};
            try {
                // unauthorizedCount doubles as the retry flag: 0 on the first pass, and above 0
                // after any 401, which getToken passes to the issuer as true.
                tokens = getToken(unauthorizedCount);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The map is reused across passes and packSignature writes _sign and _tk into it, so
            // both are dropped first; otherwise the next signature would be computed over the
            // previous pass's values.
            removeSignTk(queryParam);

            // Token 401s and request 401s share one counter: a token 401, then a request 401, then
            // another token 401 returns the token result on that third 401.
            if (tokens[0].equals("401")) {
                unauthorizedCount++;
                if (unauthorizedCount < 3) {
                    continue;
                } else {
                    return tokens;
                }
            }

            // With a TCP callback registered, the command service is rebuilt with the token of
            // every pass, so it holds the same token that signs the HTTP call.
            if (fileSocketReadyCallback != null) {
                TransmitCmdService.nullCmdTransmitService();
                TransmitCmdService.newInstance(tokens[1], fileSocketReadyCallback, this);
            }

            CSSLog.showLog("token  ", tokens[0] + " ");

            // Token status goes through SwichedHost first, so a token server that cannot be
            // reached rotates hosts before any signing.
            SwichedHost swichedHost1 = new SwichedHost(path, hostNumber, tokens[0]).invoke();
            if (swichedHost1.isLoopDone()) {
                return tokens;
            }
            if (swichedHost1.isSwiching()) {
                path = swichedHost1.getPath();
                continue;
            }
            // Signing happens only after the host is settled, because the path, which contains the
            // host, goes into the signature.
            queryParam = packSignature(verb, path, queryParam, tokens);

            resp = request(verb, path, queryParam);

            CSSLog.showLog("CSSAPi  ", resp[0] + " ");

            // Below three the call is simply retried with a fresh token. From the third 401 on it
            // falls through to SwichedHost, which treats 401 like any other failure and moves on
            // to the next port or host.
            if (resp[0].equals("401")) {
                unauthorizedCount++;
                if (unauthorizedCount < 3) {
                    continue;
                }
            }


            // 200, 400 and 500 break out with resp; once all hosts are exhausted loopDone returns
            // resp; any other code rewrites the path to the new host and loops.
            SwichedHost swichedHost2 = new SwichedHost(path, hostNumber, resp[0]).invoke();
            if (swichedHost2.isLoopDone()) {
                return resp;
            }
            if (swichedHost2.isSwiching()) {
                path = swichedHost2.getPath();
                continue;
            } else {
                break;
            }
        }
        return resp;
    }


    /**
     * Any verb other than "GET" is sent as POST; the code is turned into a string so callers can
     * compare it with "200" and parse it later.
     */
    private String[] request(String verb, String path, HashMap<String, String> queryParam) {
        String[] resp;
        HttpResponse httpResp;
        if (verb.equals("GET")) {
            httpResp = CSSHttpUtil.httpGet(path, queryParam, null, null);
            resp = new String[]{httpResp.getCode() + "", httpResp.getContent()};
        } else {
            httpResp = CSSHttpUtil.httpPost(path, queryParam, null, null);
            resp = new String[]{httpResp.getCode() + "", httpResp.getContent()};
        }
        return resp;
    }

    /**
     * 这里是tcp通道的注册
     *
     * @param transmitCallback
     */
    public void registerLongConnectionCallback(FileSocketReadyCallback transmitCallback) {
        // A non-null callback makes runEngine rebuild TransmitCmdService with every new token, and
        // the init methods pass it to the service they create.
        fileSocketReadyCallback = transmitCallback;

    }


    /**
     * 这里是tcp通道的注销,将fileSocketReadyCallback置为null
     **/
    public void unregisterLongConnectionCallback() {
        fileSocketReadyCallback = null;
    }

    /**
     * Listener codes: 11 when no service exists yet, 13 when closing the socket throws (the static
     * instance is then dropped), and 111 when the close succeeded. It then gets a token without
     * forcing a refresh and reuses the fdNum/fdToken saved for that token, with no age check,
     * unlike initLongConnectionSyn.
     */
    public synchronized void reConnectLongConnect(OnTcpReBuildListener onTcpReBuildListener, Context context) {

        if (transmitCmdService == null) {
            onTcpReBuildListener.OnError(11);
            return;
        }
        boolean socketStatu = true;
        try {
            transmitCmdService.closeSocket4Out();
        } catch (IOException e) {
            e.printStackTrace();
            socketStatu = false;
            onTcpReBuildListener.OnError(13);
        }

        if (socketStatu == false) {

            TransmitCmdService.nullCmdTransmitService();

        } else onTcpReBuildListener.OnWait(111);


        try {
            String[] getTokens = getToken(0);
            if (getTokens[0].equals("200")) {
                String token = getTokens[1];
                if (!TextUtils.isEmpty(token)) {
                    // Keys are the token followed by a suffix, matching what setFdNum_FdToken
                    // writes, so a saved channel is only found again with the same token.
                    SharedPreferences tempSharedPref = context.getSharedPreferences("linktoptcp", Context.MODE_PRIVATE);
                    String fdNum = tempSharedPref.getString(token + "fdNum", "");
                    String fdToken = tempSharedPref.getString(token + "fdToken", "");

                    initLongConnectNew(token, fdNum, fdToken, onTcpReBuildListener);

                } else onTcpReBuildListener.OnError(BaseTcpListener.error_rc_tokenNUll);
            } else
                onTcpReBuildListener.OnError(BaseTcpListener.error_rc_tokenNUll);

        } catch (IOException e) {
            e.printStackTrace();
            onTcpReBuildListener.OnError(BaseTcpListener.error_rc_tokenNUll);
        }

    }

    /**
     * Reports startTcp, builds a service from the saved channel marks, then reports 113 once
     * initialisation has started, or 11 when newInstance returned null; the new service also
     * replaces the field used by the delegating methods.
     */
    private void initLongConnectNew(String token, String fdNum, String fdToken, OnTcpReBuildListener onTcpReBuildListener) {


        CSSLog.w("debug", "initLongConnectNew = fdnum =" + fdNum + "   fdToken =" + fdToken);
        if (fileSocketReadyCallback == null) {
            onTcpReBuildListener.OnError(BaseTcpListener.error_fileSocketReadyCallback_null);
        }
        onTcpReBuildListener.OnWait(BaseTcpListener.startTcp);
        TransmitCmdService transmitCmdService = TransmitCmdService.newInstance(token, fdNum, fdToken, fileSocketReadyCallback, onTcpReBuildListener, this);
        this.transmitCmdService = transmitCmdService;
        if (transmitCmdService != null) {
            transmitCmdService.initializeCmdLongConn();
            onTcpReBuildListener.OnWait( 113);
        } else {
            onTcpReBuildListener.OnError(11);
        }
    }

    // 初始化长连接,会根据上次保存的通道标记(fdNum/fdToken)恢复之前的连接
    public void initLongConnectionSyn(OnTcpInitListener onTcpInitListener) {

        // The static instance is dropped first so newInstance below starts from nothing.
        TransmitCmdService.nullCmdTransmitService();
        String[] tokens = null;
        try {
            tokens = getToken(0);
        } catch (IOException e) {
            e.printStackTrace();
            onTcpInitListener.OnError(1);
            return;
        }

        // Only a 200 token status leads to a connection; 401 and every other status end with
        // OnError(1).
        if ("200".equals(tokens[0])) {

            String fdNum = "", fdToken = "";
            // Without a context, fdNum and fdToken stay empty.
            if (context != null) {
                SharedPreferences tempSharedPref = context.getSharedPreferences("linktoptcp", Context.MODE_PRIVATE);
                fdNum = tempSharedPref.getString(tokens[1] + "fdNum", "");
                fdToken = tempSharedPref.getString(tokens[1] + "fdToken", "");
                long time = tempSharedPref.getLong(tokens[1] + "time", 0);
                CSSLog.w("debug", "initLongConnect = fdnum =" + fdNum + "   fdToken =" + fdToken);
                // 130000 ms is 130 s: marks saved 100 s ago are reused, marks saved 200 s ago are
                // replaced by empty strings. A token with no saved time reads 0 and so always
                // counts as expired.
                if (System.currentTimeMillis() - time < 130000) {
                    // 仍在有效期内,沿用之前的fdNum和fdToken
                } else {
                    fdNum = "";
                    fdToken = "";
                }
            }
            CSSLog.w("debug", "initLongConnect = fdnum =" + fdNum + "   fdToken =" + fdToken);

            /*让TransmitCmdService继续对属性进行赋值*/
            transmitCmdService = TransmitCmdService.newInstance(tokens[1], fdNum, fdToken, fileSocketReadyCallback, onTcpInitListener, this);
            // The boolean from initializeCmdLongConn is not used on this path.
            transmitCmdService.initializeCmdLongConn();

            return;
        } else if ("401".equals(tokens[0])) {
            // No token refresh is attempted on 401 here, unlike initLongConnection.
            TransmitCmdService.nullCmdTransmitService();
            onTcpInitListener.OnError(1);
            return;
        } else {
            // The callback, when registered, learns of the token failure before the listener gets
            // code 1.
            if (fileSocketReadyCallback != null)
                fileSocketReadyCallback.onGetOauthTokenFailed();
            onTcpInitListener.OnError(1);
        }
    }

    // 初始化长连接,token失效(401)时强制刷新token重试一次
    public boolean initLongConnection(int retry) throws IOException {
        // Call with 0. A 401 then calls itself once with 1, which drops the static instance and
        // forces a token refresh; a second 401 reaches the failure branch, so at most two token
        // requests are made.
        if (retry > 0)
            TransmitCmdService.nullCmdTransmitService();

        String[] tokens = getToken(retry);
        CSSLog.showLog("fileSocketReadyCallback is ok ? ", (fileSocketReadyCallback == null) + "");
        if ("200".equals(tokens[0])) {
            transmitCmdService = TransmitCmdService.newInstance(tokens[1], fileSocketReadyCallback, this);
            // The result reports only whether initializeCmdLongConn succeeded for the new service.
            return transmitCmdService.initializeCmdLongConn();
        } else if ("401".equals(tokens[0]) && retry == 0) {
            return initLongConnection(1);
        } else {
            if (fileSocketReadyCallback != null)
                fileSocketReadyCallback.onGetOauthTokenFailed();
            return false;
        }
    }

    /**
     * Does nothing when no service was ever created.
     */
    public void closeLongConnection() throws IOException {
        if (transmitCmdService != null)
            transmitCmdService.closeSocket4Out();
    }

    /**
     * Needs a service created by one of the init methods.
     */
    public void closeCmdSocket() {
        transmitCmdService.closeCommandSocket();
    }

    public void closeFileSocket() {
        transmitCmdService.closeFileSocket();
    }

    /**
     * No service counts as a closed socket; otherwise the service reports the state of its command
     * socket.
     */
    public SOCKETSTATE isSocketClosed() {
        if (transmitCmdService == null)
            return SOCKETSTATE.socket_closed;
        return transmitCmdService.isCmdSocketClosed();
    }

    /**
     * The upload calls need a service, and work in order: beginFileUpload, then writeFile as many
     * times as needed, then endFileUpload.
     */
    public void beginFileUpload(UploadParam param) {
        transmitCmdService.beginFileUpload(param);
    }

    public void writeFile(byte[] fileBytes) {
        transmitCmdService.fileUpload(fileBytes);
    }

    //向服务器请求心率实时数据
    public void getHeartRealResult(String pid, String mac, int offset, int size) throws IOException {
        transmitCmdService.getHeartRealResult(pid, mac, offset, size);
    }

    //向服务器请求心率历史数据
    public void getHeartHistory(String pid, int offset, int size, boolean refresh) throws IOException {
        transmitCmdService.getHeartHistory(pid, offset, size, refresh);
    }
 
    public void endFileUpload() {
        transmitCmdService.endFileUpload();
    }

    /**
     * retry > 0 becomes the issuer's first argument, which runEngine sets after a 401. In social
     * mode the mask is fetched only while empty, so a null from getAccMask leaves it empty and it
     * is asked for again on the next call.
     */
    private String[] getToken(int retry) throws IOException {
        String[] tokens = null;
        if (Is_SOCIAL) {
            CSSLog.w("lqm", "lt_acc_mask = " + lt_acc_mask);
            if (TextUtils.isEmpty(lt_acc_mask))
                 lt_acc_mask = getAccMask(platName, soc_cid, soc_uid);

            TokenIssuerOfSocal tis_s = new TokenIssuerOfSocal(apiKey, apiSecret, lt_acc_mask, soc_uid, mSharedPreferences);
            tokens = tis_s.getToken(retry > 0, SOCIAL_TK, AUTHORIZE_URL, ACCESS_TOKEN_ENDPOINT, LOGIN_URL,null);

            // Logs the status element only, not the token.
            CSSLog.w("lqm", "token status = " + (tokens != null && tokens.length > 0 ? tokens[0] : null));
        } else {
            TokenIssuer tis = new TokenIssuer(apiKey, apiSecret, username, password, mSharedPreferences);
            tokens = tis.getToken(retry > 0, GEN_TK, AUTHORIZE_URL, ACCESS_TOKEN_ENDPOINT, LOGIN_URL,null);
        }

        return tokens;
    }

    //只针对于社交登录,获取用户的lt_acc_mask
    public String getAccMask(String plat, String soc_cid, String soc_uid) {
        this.platName = plat;
        this.soc_cid = soc_cid;
        this.soc_uid = soc_uid;

        String url = "http://" + GET_TOKEN_HOST + "/" + "social_reg";
        TreeMap<String, String> dict = new TreeMap<String, String>();
        dict.put("plat", platName);
        dict.put("soc_cid", soc_cid);
        dict.put("soc_uid", soc_uid);

        CSSLog.w(platName + "", "soc_cid =" + soc_cid);
        CSSLog.w(platName + "", "soc_uid = " + soc_uid);
        String text = Rc4Utils.doRc4(apiKey, apiSecret, dict);
        byte[] post = text.getBytes();
        CSSLog.w("s1", "s1 = " + text);
        HttpResponse httpResp;
        String[] resp = null;
        httpResp = CSSHttpUtil.httpPost(url, post);
        resp = new String[]{httpResp.getCode() + "", httpResp.getContent()};
        if (resp[0].equals("200")) {
            String content = resp[1];
            MaskBean maskBean = new Gson().fromJson(content, MaskBean.class);
            return maskBean.getLt_acc_mask();
        }
        return null;
    }

    //根据三方的 id拿到对应的 用户 lt id
    public MaskBean getAccMaskOut(String plat, String soc_cid, String soc_uid) throws IOException {
        this.platName = plat;
        this.soc_cid = soc_cid;
        this.soc_uid = soc_uid;

        String url = "http://" + GET_TOKEN_HOST + "/" + "social_reg";
        TreeMap<String, String> dict = new TreeMap<String, String>();
        dict.put("plat", platName);
        dict.put("soc_cid", soc_cid);
        dict.put("soc_uid", soc_uid);

        CSSLog.w(platName + "", "soc_cid =" + soc_cid);
        CSSLog.w(platName + "", "soc_uid =" + soc_uid);
        String text = Rc4Utils.doRc4(apiKey, apiSecret, dict);
        byte[] post = text.getBytes();
        CSSLog.w("s1", "s1 = " + text);
        String[] resp = null;

        resp = CSSHttpUtil.mHttpPost(url,post);

        CSSLog.w("wtf", "resp = " + Arrays.toString(resp));
        if (resp[0].equals("200")) {

            String content = resp[1];
            MaskBean maskBean = new Gson().fromJson(content, MaskBean.class);
            if (maskBean!=null){
                String mask = maskBean.getLt_acc_mask();
                if (!TextUtils.isEmpty(mask)){
                     lt_acc_mask = mask;
                    CSSResult<Integer, String> tokenResult = account("token", null, true);
                    if(tokenResult.getStatus() == 200){
                        maskBean.setAccToken(tokenResult.getResp());
                    }
                }
            }
            return maskBean;
        }
        return null;
    }

    /**
     * A null map is left alone; other keys are kept.
     */
    private void removeSignTk(HashMap<String, String> queryParam) {
        if (queryParam != null) {
            if (queryParam.containsKey("_sign"))
                queryParam.remove("_sign");

            if (queryParam.containsKey("_tk"))
                queryParam.remove("_tk");
        }
    }

    /**
     * The signature covers path, parameters and verb and uses the app key and secret; _sign and
     * _tk are then written into the caller's map, or into a new map when it is null, so callers
     * must use the returned map. Only "***" is logged in place of the token.
     */
    private HashMap<String, String> packSignature(String verb, String path, HashMap<String, String> queryParam, String[] tokens) {
        CSSLog.w("gz", "verb = " + verb);
        CSSLog.w("gz", "path = " + path);
        if (queryParam != null)
            CSSLog.w("gz", "dict = " + queryParam.toString());
        CSSLog.w("gz", "token = " + (tokens[1] != null ? "***" : null));

        String sign = OAuthUtil.getSignature(path, queryParam, verb, apiKey, apiSecret);
        CSSLog.w("gz", "signature = " + sign);

        if (queryParam != null) {
            queryParam.put("_sign", sign);
            queryParam.put("_tk", tokens[1]);
        } else {
            queryParam = new HashMap<String, String>();
            queryParam.put("_sign", sign);
            queryParam.put("_tk", tokens[1]);
        }
        return queryParam;
    }

    /**
     * Without a registered callback no request is made: the exception is only built, thrown and
     * printed, and the caller gets no error.
     */
    private void runAsync(String op, String verb, String path, HashMap<String, String> queryParam) {
        if (asyncInterface != null) {
            HttpAsyncManager manager = HttpAsyncManager.getInstance();
            HttpAsyncRunnable runnable = new HttpAsyncRunnable();
            runnable.setParams(op, verb, path, queryParam);
            manager.excuteAsyncAction(runnable);
        } else {
            Exception exception = new Exception("HttpAsyncCallBack is not registered");
            try {
                throw exception;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The async paths read this field when they run, so it must be set before any isSync=false
     * call.
     */
    public void registerCallback(HttpAsyncCallBack callBack) {
        asyncInterface = callBack;
    }

    /**
     * 文件发送,将文件放入发送队列
     *
     * @param chatPakg
     * @param chatListener
     */
    public void sendTcpPak_file(ChatPakg chatPakg, OnChatListener chatListener) {
        // With no long connection the listener gets OnError and nothing is queued.
        if (transmitCmdService == null) {
            chatListener.OnError();
            return;
        }
        transmitCmdService.writeChatPakg(chatPakg, chatListener);//将文件放入 发送队列,并且进行发送的控制
    }

    /**
     * 图文消息放入发送队列
     *
     * @param sno
     * @param from
     * @param startIndex
     * @return 长连接服务不存在时返回false
     */
    public boolean sendTcpPak_fileOfhIST(String sno, String from, int startIndex) throws IOException {
        // Returns false instead of throwing when no long connection exists.
        if (transmitCmdService == null) {
            return false;
        }
        return transmitCmdService.writeChatHisPakg(sno, from, startIndex);//将文件放入 发送队列,并且进行发送的控制
    }

    private void uploadExceptions() {
        String s = mSharedPreferences.getString("exceptions", "");
        if (s.equals("")) return;
    }

    /**
     * use this method to get devResources or personal infos
     *
     * @param devType
     * @param devId
     * @param operation
     * @param map
     * @param isSync
     * @return
     */
    public CSSResult<Integer, String> resource(String devType, String devId, String operation, HashMap<String, String> map, boolean isSync) {
        // A failed operation check or a null devId gives 400 without any network call. A sync call
        // parses resp[0] as the status; an async call returns 0 at once and its real result
        // arrives through onGetResult.
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(operation) || devId == null) {
            result.set(400, null);
            return result;
        }
        String path = String.format(resUrl, HOST, devType, devId, operation);
        CSSLog.w("xc", "url =" + path);
        if (isSync) {
            String[] resp = runEngine("GET", path, map);
            result.set(Integer.parseInt(resp[0]), resp[1]);
            return result;
        }
        runAsync(operation, "GET", path, map);
        result.set(0, "using async function");
        return result;
    }

    /**
     * use this method to make device Controlling
     *
     * @param devType
     * @param devId
     * @param operation
     * @param map
     * @param isSync
     * @return
     */
    public CSSResult<Integer, String> control(String devType, String devId, String operation, HashMap<String, String> map, boolean isSync) {
        // POST variant of resource; an async call returns status 0 with a null body instead of a
        // message.
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(operation) || devId == null) {
            result.set(400, null);
            return result;
        }
        String path = String.format(ctrlUrl, HOST, devType, devId, operation);
        if (isSync) {
            String[] resp = runEngine("POST", path, map);
            if (resp == null) return null;

            result.set(Integer.parseInt(resp[0]), resp[1]);
            return result;
        }
        runAsync(operation, "POST", path, map);
        result.set(0, null);
        return result;
    }

    /**
     * use this method to call a /dev operation
     *
     * @param operation
     * @param map
     * @param isSync
     * @return
     */
    public CSSResult<Integer, String> dev(String operation, HashMap<String, String> map, boolean isSync) {
        // POST to /dev/<operation> on the API host; devType and devId are not used in this URL.
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(operation)) {
            result.set(400, null);
            return result;
        }
        String path = "http://" + HOST + "/dev/" + operation;
        if (isSync) {
            String[] resp = runEngine("POST", path, map);
            result.set(Integer.parseInt(resp[0]), resp[1]);
            return result;
        }
        runAsync(operation, "POST", path, map);
        result.set(0, "using async function");
        return result;
    }

    /**
     * GET to /account/<method>; getAccMaskOut uses this with "token" to obtain the account token.
     */
    public CSSResult<Integer, String> account(String method, HashMap<String, String> map, boolean isSync) {
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(method)) {
            result.set(400, null);
            return result;

        }
        String path = "http://" + HOST + "/account/" + method;
        if (isSync) {
            String[] resp = runEngine("GET", path, map);
            CSSLog.e("lqm","" + Arrays.toString(resp));
            result.set(Integer.parseInt(resp[0]), resp[1]);
            return result;
        }
        runAsync(method, "GET", path, map);
        result.set(0, "using async function");
        return result;
    }

    /**
     * generaHttp Get
     *
     * @param method
     * @param map
     * @return
     */
    public CSSResult<Integer, String> generalHttpGet(String method, HashMap<String, String> map) {
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(method)) {
            result.set(400, null);
            return result;

        }
        if (!PAYMENT_HOST.startsWith("http")) {
            PAYMENT_HOST = "http://" + PAYMENT_HOST;
        }

        String path = PAYMENT_HOST + "/" + method;
        String[] resp = runEngine("GET", path, map);
        result.set(Integer.parseInt(resp[0]), resp[1]);
        return result;
    }

    /**
     * generaHttp Post
     *
     * @param method
     * @param map
     * @return
     */
    public CSSResult<Integer, String> generalHttpPost(String method, HashMap<String, String> map) {
        // Same as generalHttpGet but sent as POST through runEngine.
        CSSResult<Integer, String> result = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(method)) {
            result.set(400, null);
            return result;
        }
        if (!PAYMENT_HOST.startsWith("http")) {
            PAYMENT_HOST = "http://" + PAYMENT_HOST;
        }
        String path = PAYMENT_HOST + "/" + method;
        String[] resp = runEngine("POST", path, map);
        result.set(Integer.parseInt(resp[0]), resp[1]);
        return result;
    }

    /**
     * @param devType  设备类型
     * @param devId    设备id
     * @param filePath 本地文件路径
     * @param fileId   网络存储标识
     * @param rawFile  源文件
     * @param shared   共享文件或者私有文件
     * @param isSync   同步采用同步操作，异步采用异步操作
     * @return 上传结果
     */
    public CSSResult<Integer, Boolean> syncToServer(String devType, String devId, String filePath,
                                                    String fileId, byte[] rawFile, int shared, boolean toDevice, boolean isSync) {
        // A null fileId gives 404 at once. The async path passes filePath to the builder's fileId
        // and fileId to alias and returns status 0. The sync path runs syncto_req with repo and
        // share, then afterSyncReq finishes the transfer and fills in result.
        CSSResult<Integer, Boolean> result = new CSSResult<Integer, Boolean>();
        if (fileId == null) {
            result.set(404, false);
            return result;
        }
        //异步上传
        if (!isSync) {
            result.set(0, false);
            if (asyncInterface != null) {
                HttpAsyncManager manager = HttpAsyncManager.getInstance();
                RunSyncMethodRunnable runnable = new RunSyncMethodRunnable.Builder(this, asyncInterface, "syncTo")
                        .devType(devType)
                        .devId(devId)
                        .fileId(filePath)
                        .alias(fileId)
                        .toDevice(toDevice)
                        .rawFile(rawFile)
                        .share(shared)
                        .build();
                manager.excuteAsyncAction(runnable);

            } else {
                Exception exception = new Exception("HttpAsyncCallBack is not registered");
                try {
                    throw exception;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        //同步上传
        HashMap<String, String> param = new HashMap<String, String>();
        // Checked after the async branch, so only sync calls reject an empty path, with 400.
        if (filePath == null || filePath.equals("")) {
            result.set(400, false);
            return result;
        }
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("repo", filePath);
        queryParam.put("share", String.valueOf(shared));
        String[] resp = runEngine("POST", String.format(ctrlUrl, HOST, devType, devId, "syncto_req"), queryParam);//向服务器发送 同步请求 维护版本
        CSSLog.showLog("syncto  " + resp[0], "" + resp[1]);
        afterSyncReq(devType, devId, filePath, rawFile, result, param, resp, fileId, toDevice, shared);
        return result;
    }

    private void afterSyncReq(String devType, String devId, String filePath, byte[] rawFile,
                              CSSResult<Integer, Boolean> result,
                              HashMap<String, String> param, String[] resp, String fileId, boolean toDevice, int shared) {
        CSSLog.w("afterSyncReq", "resp = " + Arrays.toString(resp));
        // Any status other than 200 is stored with false and the second step is skipped.
        if (!(resp[0].equals("200") && !resp[0].equals("fail"))) {
            result.set(Integer.parseInt(resp[0]), false);
            return;
        }
        String syncToken = null;
        // tk is read first; bs, r and md5 become the signature map for produce_asm. A missing tk
        // leaves syncToken null, which gives 400 below.
        if (resp[1] != null) {
            try {
                JSONObject jsonObject = new JSONObject(resp[1]);
                syncToken = jsonObject.getString("tk");
                CSSLog.showLog("jsonObject.getString(bs", "" + jsonObject.getString("bs"));
                param.put("bs", jsonObject.getString("bs"));
                param.put("r", jsonObject.getString("r"));
                param.put("md5", jsonObject.getString("md5"));//服务器返回的签名
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (syncToken == null || syncToken.equals("")) {
            result.set(400, false);
            return;
        }

        // Only "200" counts as success; any other status must be numeric, because it is parsed
        // into the result.
        String status = syncToDone(devType, devId, filePath, fileId, rawFile, param, syncToken, shared, toDevice);
        if (status.equals("200")) {
            result.set(200, true);
        } else {
            result.set(Integer.parseInt(status), false);
        }
    }

    /**
     * fs holds the base64 of the delta built by RsyncUtils.produce_asm from the local bytes and
     * the bs/r/md5 signature from syncto_req; with no bytes fs is empty. 2dev is "1" or "0" from
     * toDevice. Returns the status string of syncto_done.
     */
    private String syncToDone(String devType, String devId, String filePath, String fileId,
                              byte[] rawFile, HashMap<String, String> signature, String tk, int shared, boolean toDevice) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("repo", filePath);
        params.put("token", tk);
        String fs = "";
        if (rawFile != null) {  //生成 ems 并进行 base64编码 然后进行 上传
            fs = MiscUtil.encodeBase64(RsyncUtils.produce_asm(rawFile, signature));
        }
        params.put("fs", fs);
        params.put("alias", fileId);
        params.put("share", String.valueOf(shared));
        if (toDevice) {
            params.put("2dev", "1");
        } else {
            params.put("2dev", "0");
        }
        String[] resp = runEngine("POST", String.format(ctrlUrl, HOST, devType, devId, "syncto_done"), params);
        if (resp[1] != null) {
            try {
                JSONObject jsonObject = new JSONObject(resp[1]);
                //time stamp
                String ts = jsonObject.getString("ts");
                // The server timestamp is stored under "timeStamp" plus the repo path, the key
                // syncFromServer reads.
                mSharedPreferences.edit().putString("timeStamp" + filePath, ts).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp[0];
    }

    /**
     * 从服务器下载资源
     *
     * @param devType
     * @param devId
     * @param filePath
     * @param rawFile
     * @param share
     * @param isSync
     * @return
     */
    public CSSResult<Integer, byte[]> syncFromServer(String devType, String devId, String filePath, byte[] rawFile, int share, boolean isSync) {
        // Async calls return status 0 with null data at once. Sync calls send a signature of the
        // local bytes with syncfrom_req, decode the server delta from fs and rebuild the file from
        // the local bytes.
        CSSResult<Integer, byte[]> result = new CSSResult<Integer, byte[]>();
        if (!isSync) {//异步操作发送http请求
            result.set(0, null);
            if (asyncInterface != null) {
                HttpAsyncManager manager = HttpAsyncManager.getInstance();
                RunSyncMethodRunnable runnable = new RunSyncMethodRunnable.Builder(this, asyncInterface, "syncFrom")
                        .devType(devType)
                        .devId(devId)
                        .fileId(filePath)
                        .rawFile(rawFile)
                        .share(share)
                        .build();
                manager.excuteAsyncAction(runnable);

            } else {
                Exception exception = new Exception("HttpAsyncCallBack is not registered");
                try {
                    throw exception;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        //同步操作
        String timeStamp = mSharedPreferences.getString("timeStamp" + filePath, "0");
        int ts = Integer.valueOf(timeStamp);

        String repo = filePath;
        if (repo == null || repo.equals("")) {
            result.set(404, null);
            return result;
        }
        // A null local file is treated as empty, so the block size below is 0.
        if (rawFile == null) {
            rawFile = new byte[0];
        }
        // Block size is a third of the local length: 300 bytes gives 100. generateNewFile gets the
        // same expression, so signing and rebuilding use one block size.
        HashMap<String, String> param = RsyncUtils.gen_hashmap(repo, rawFile, rawFile.length / 3, share);
        String[] resp = runEngine("POST", String.format(ctrlUrl, HOST, devType, devId, "syncfrom_req"), param);//向服务器请求, 你要更新的文件,生成一份自己ems的 签名值,上传到服务器,服务器会返回一份 服务器的 签名值,用来做差异服务器的签名与你签名的不同,而服务器通过你的签名 得出你的文件与 服务器上的版本 签名不同,只把不同的1字节替换掉上次吧,就完成了文件的差异更新
        // Failure statuses come back with null data.
        if (!resp[0].equals("200"))//获取失败了
        {
            result.set(Integer.parseInt(resp[0]), null);
            return result;
        }
        CSSLog.showLog("syncFromServer  " + resp[0], "" + resp[1]);
        JSONObject jresp = null;
        String fs = null;
        // Both repo and fs must be present; a missing key gives 400.
        try {
            jresp = new JSONObject(resp[1]);
            repo = jresp.getString("repo");
            fs = jresp.getString("fs");
        } catch (JSONException e) {
            e.printStackTrace();
            result.set(400, null);
            return result;
        }
        if (fs == null) {
            result.set(400, null);
            return result;
        }
        // The decoded delta is applied to the local bytes, and the rebuilt bytes are returned with
        // the 200 status.
        byte[] data = MiscUtil.decodeBase64(fs);//srever返回码,是base64加密的,先解一层base64
        rawFile = RsyncUtils.generateNewFile(rawFile, data, rawFile.length / 3);
        result.set(Integer.parseInt(resp[0]), rawFile);
        return result;
    }

    /**
     * Asks for a file_tk resource synchronously; returns the raw JSON body on 200 and null
     * otherwise, so callers still have to read tk (and by) out of it.
     */
    private String getFileToken(String devType, String devId, HashMap<String, String> map) {
        String operation = "file_tk";
        CSSResult<Integer, String> tkResp = resource(devType, devId, operation, map, true);
        CSSLog.showLog("msg ", tkResp.getStatus() + "");
        if (tkResp.getStatus() != 200) {
            return null;
        }
        return tkResp.getResp();
    }

    public String[] uploadFile(String devType,//设备类型
                               String devId,//设备ID
                               String pathDir,//要上传的目录名
                               String shared,//是否共享
                               byte[] binFile//要上传的文件，byte数组
    ) {
        // m "0" asks for an upload token, and the download methods use "1"; fn and share describe
        // the target file.
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("fn", pathDir);
        queryParam.put("share", shared);
        queryParam.put("m", "0");
        String fileToken = getFileToken(devType, devId, queryParam);
        String[] resp = null;
        // No token means null is returned instead of {code, body}.
        if (fileToken == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(fileToken);
            fileToken = jsonObject.getString("tk");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        CSSLog.showLog("fileToken ", fileToken);
        if (fileToken != null) {
            // The file bytes go to /up on DOWNHOST with the token as the only query parameter.
            String urlPath = String.format(upUrl, DOWNHOST) + "?tk=" + fileToken;
            HttpResponse httpResp = CSSHttpUtil.httpPost(urlPath, binFile);
            resp = new String[]{httpResp.getCode() + "", httpResp.getContent()};
        }
        return resp;
    }

    /**
     * Synchronized form that also reads by from the token body and adds src, usage and by to the
     * URL; by stays "" when the body has no by.
     */
    public synchronized String[] uploadFile(String devType, String devId, String pathDir, String shared, byte[] binFile, String src, String usage) {
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("fn", pathDir);
        queryParam.put("share", shared);
        queryParam.put("m", "0");
        String fileToken = getFileToken(devType, devId, queryParam);
        String[] resp = null;
        if (fileToken == null) {
            return null;
        }
        String by = "";
        try {
            JSONObject jsonObject = new JSONObject(fileToken);
            fileToken = jsonObject.getString("tk");
            by = jsonObject.getString("by");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CSSLog.showLog("fileToken ", fileToken);
        if (fileToken != null) {
            String urlPath = String.format(upUrl, DOWNHOST) + "?tk=" + fileToken + "&src=" + src + "&usage=" + usage + "&by=" + by;
            System.out.print("path = " + urlPath);
            HttpResponse httpResp = CSSHttpUtil.httpPost(urlPath, binFile);
            resp = new String[]{httpResp.getCode() + "", httpResp.getContent()};
        }
        return resp;
    }


    /**
     * m selects upload ("0") or download ("1"); r is sent only when given. Returns null on a
     * non-200 status and also when the body is not JSON.
     */
    public JSONObject getFileTK(String devType, String devId, String pathDir, String m, String r, String shared) {
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("fn", pathDir);
        queryParam.put("share", shared);
        queryParam.put("m", m);
        if (r != null) {
            queryParam.put("r", r);
        }
        String fileToken = getFileToken(devType, devId, queryParam);
        if (fileToken == null) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(fileToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Map-based upload. optString gives "" for a missing key, so tk and by are always added, maybe
     * empty, while usage and src are added only when set. With no token it returns {"-1", null}.
     */
    public String[] upload(UploadParam uploadParam, byte[] raw) {
        String shared = uploadParam.share == FileEnum.SHAREDFILE ? "1" : "0";


        HashMap<String, String> queryParam;
        JSONObject jsonObject = getFileTK(uploadParam.devType, uploadParam.deviId,
                uploadParam.fn, "0", null, shared);
        if (jsonObject == null) {
            return new String[]{"-1", null};
        }
        String tk = jsonObject.optString("tk");
        String by = jsonObject.optString("by");

        String urlPath = String.format(upUrl, DOWNHOST);
        queryParam = new HashMap<String, String>();
        if (tk != null) {
            queryParam.put("tk", tk);
        }
        if (by != null) {
            queryParam.put("by", by);
        }
        if (uploadParam.usage != null) {
            queryParam.put("usage", uploadParam.usage);
        }
        if (uploadParam.src != null) {
            queryParam.put("src", uploadParam.src);
        }
        urlPath += "?" + MiscUtil.joinString(queryParam, false);

        HttpResponse httpResp = CSSHttpUtil.httpPost(urlPath, raw);

        return new String[]{httpResp.getCode() + "", httpResp.getContent()};
    }


    /**
     * Identical to upload except that the bytes go to /logup.
     */
    public String[] logUpload(UploadParam uploadParam, byte[] raw) {
        String shared = uploadParam.share == FileEnum.SHAREDFILE ? "1" : "0";


        HashMap<String, String> queryParam;
        JSONObject jsonObject = getFileTK(uploadParam.devType, uploadParam.deviId, uploadParam.fn, "0", null, shared);
        if (jsonObject == null) {
            return new String[]{"-1", null};
        }
        String tk = jsonObject.optString("tk");
        String by = jsonObject.optString("by");

        String urlPath = String.format(logUpUrl, DOWNHOST);
        queryParam = new HashMap<String, String>();
        if (tk != null) {
            queryParam.put("tk", tk);
        }
        if (by != null) {
            queryParam.put("by", by);
        }
        if (uploadParam.usage != null) {
            queryParam.put("usage", uploadParam.usage);
        }
        if (uploadParam.src != null) {
            queryParam.put("src", uploadParam.src);
        }
        urlPath += "?" + MiscUtil.joinString(queryParam, false);

        HttpResponse httpResp = CSSHttpUtil.httpPost(urlPath, raw);

        return new String[]{httpResp.getCode() + "", httpResp.getContent()};
    }

    /**
     * Download token with m "1" and file id r, then a GET of /down with tk and r; returns the
     * bytes from the response, or null when no token was issued.
     */
    public byte[] downloadFile(String devType,
                               String devId,
                               String r,//file identity
                               String pathDir,
                               String shared) {
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("fn", pathDir);
        queryParam.put("share", shared);
        queryParam.put("m", "1");
        queryParam.put("r", r);
        String fileToken = getFileToken(devType, devId, queryParam);
        if (fileToken == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(fileToken);
            fileToken = jsonObject.getString("tk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CSSLog.showLog("fileToken ", fileToken);
        if (fileToken != null) {
            String urlPath = String.format(downUrl, DOWNHOST) + "?tk="
                    + fileToken + "&r=" + r;
            HttpResponse httpResp = CSSHttpUtil.httpGet(urlPath);
            return httpResp.getFile();
        }
        return null;
    }

    /**
     * Adds src=0 and the by value from the token body to the download URL.
     */
    public byte[] downloadFile(String devType, String devId, String r, String pathDir, String shared, boolean sbb) {
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("fn", pathDir);
        queryParam.put("share", shared);
        queryParam.put("m", "1");
        queryParam.put("r", r);
        String fileToken = getFileToken(devType, devId, queryParam);
        if (fileToken == null) {
            return null;
        }
        String by = "";
        try {
            JSONObject jsonObject = new JSONObject(fileToken);
            fileToken = jsonObject.getString("tk");
            by = jsonObject.getString("by");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CSSLog.showLog("fileToken ", fileToken);
        if (fileToken != null) {
            String urlPath = String.format(downUrl, DOWNHOST) + "?tk="
                    + fileToken + "&r=" + r + "&src=0&by=" + by;
            HttpResponse httpResp = CSSHttpUtil.httpGet(urlPath);
            return httpResp.getFile();
        }
        return null;
    }

    /**
     * Map-based download; r is always put into the query map, and tk and by are present as well,
     * maybe empty.
     */
    public byte[] download(DownloadParam downloadParam) {
        if (downloadParam == null) {
            return null;
        }
        HashMap<String, String> queryParam;
        String shared = downloadParam.share == FileEnum.SHAREDFILE ? "1" : "0";

        JSONObject jsonObject = getFileTK(downloadParam.devType, downloadParam.deviId, downloadParam.fn, "1", downloadParam.r, shared);
        if (jsonObject == null) {
            return null;
        }
        String tk = jsonObject.optString("tk");
        String by = jsonObject.optString("by");

        String urlPath = String.format(downUrl, DOWNHOST);
        queryParam = new HashMap<String, String>();
        if (tk != null) {
            queryParam.put("tk", tk);
        }
        if (by != null) {
            queryParam.put("by", by);
        }
        if (downloadParam.src != null) {
            queryParam.put("src", downloadParam.src);
        }
        queryParam.put("r", downloadParam.r);
        urlPath += "?" + MiscUtil.joinString(queryParam, false);

        HttpResponse httpResp = CSSHttpUtil.httpGet(urlPath);

        return httpResp.getFile();
    }


    /*
     * get multi-file token from server
     *
     */
    private String getFileTokenMulti(String devType, String devId, HashMap<String, String> map) {
        String operation = "filetk_multi";
        CSSResult<Integer, String> tkResp = resource(devType, devId, operation, map, true);
        CSSLog.showLog("msg ", tkResp.getStatus() + "");
        if (tkResp.getStatus() != 200) {
            return null;
        }
        return tkResp.getResp();
    }


    /**
     * All files are sent under the device of the first entry. Each entry becomes "fn,share,1,r"
     * and entries are joined by "|": shared "a" with r1 and private "b" with r2 give
     * "a,1,1,r1|b,0,1,r2". An empty list returns null.
     */
    public JSONObject downloadMultiFileTK(List<DownloadParam> downloadParamList) {

        if (downloadParamList.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        String devType = downloadParamList.get(0).devType;
        String devId = downloadParamList.get(0).deviId;
        int size = downloadParamList.size();

        for (DownloadParam downloadParam : downloadParamList) {
            i++;
            String shared = downloadParam.share == FileEnum.SHAREDFILE ? "1" : "0";
            sb.append(downloadParam.fn).append(",")
                    .append(shared).append(",")
                    .append("1").append(",")
                    .append(downloadParam.r);
            if (i != size)
                sb.append("|");
        }
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("params", sb.toString());
        String fileToken = getFileTokenMulti(devType, devId, queryParam);
        JSONObject jsonObject = null;
        if (fileToken == null) {
            return null;
        }
        try {
            jsonObject = new JSONObject(fileToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The query is taken from the caller as it is; only the host part is filled in here.
     */
    public byte[] downloadMultiFile(HashMap<String, String> queryParam) {
        String urlPath = String.format(downMultiUrl, DOWNHOST) + "?" + MiscUtil.joinString(queryParam, false);
        HttpResponse httpResp = CSSHttpUtil.httpGet(urlPath);
        return httpResp.getFile();
    }


    /**
     * Adds the scheme to PAYMENT_HOST just as the generalHttp methods do, then GETs /down with ref
     * set to the given value.
     */
    public byte[] downloadPaymentInfo(String token) {
        if (!PAYMENT_HOST.startsWith("http")) {
            PAYMENT_HOST = "http://" + PAYMENT_HOST;
        }
        String urlPath = PAYMENT_HOST + "/down";
        HashMap<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("ref", token);
        urlPath += "?" + MiscUtil.joinString(queryParam, false);
        HttpResponse httpResp = CSSHttpUtil.httpGet(urlPath);
        return httpResp.getFile();
    }


    /**
     * On Android, a null value in putString removes the key, so the stored token is gone after
     * this.
     */
    public static void clearCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", null).commit();
    }

    /**
     * Reads the entry at the current hostIndex. Gson returns null for the "" default, so both a
     * missing entry and an entry without a pay section raise the NullPointerException caught here
     * and give false.
     */
    public static boolean checkPayHost(SharedPreferences sharedPrefHost) {
        boolean ishave = true;
        String hostStr = sharedPrefHost.getString(hostIndex + "", "");

        HostPorts ports = new Gson().fromJson(hostStr, HostPorts.class);
        try {
            ports.getPay().getHost();
        } catch (NullPointerException e) {
            ishave = false;
        }
        return ishave;
    }

    /**
     * 如果当前Host列表还有效，则直接返回true, 否则去服务器拉取Hosts列表
     *
     * @param context
     * @return
     */
    public static boolean checkHostports(Context context, boolean dirAvailable) {

        // Direct mode skips the host lists and sets up direct push with the address from LTConfig
        // and the fixed port and TTL given here.
        if (dirAvailable) {
            ArrayList<Integer> directPorts = new ArrayList<Integer>();
            directPorts.add(25712);
            Direct_push direct_push = new Direct_push();
            direct_push.setHost(LTConfig.SETVER_IP_ADDR);//ip
            direct_push.setPorts(directPorts);
            direct_push.setTtl(88640);
            ManageLongConnIp.getInstance().initDirect_push(context, direct_push);
            return true;
        } else {

            // Indices are reset first, so checkPayHost below looks at the entry for host 0 and not
            // at the restored index.
            initHostPortIndex();
            long nowTimeSec = (System.currentTimeMillis()) / 1000;

            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);//从这个sp里去取最后一次请求以及状态

            SharedPreferences sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE, Context.MODE_PRIVATE);
            expireDuration = sharedPrefHost.getInt("expireDuration", 0);

            lastReqTimeSec = sharedPref.getLong("lastReqTimeSec", 0);//得到上次的请求时间戳

            // Ages are in seconds: lastReqTimeSec 1000 with expireDuration 600 reuses the cache at
            // 1500 (500 ≤ 600) and fetches again at 1700. The expiry comes from the host
            // preferences, the time from the oauth preferences written by setWhichHost.
            if ((nowTimeSec - lastReqTimeSec) <= expireDuration && checkPayHost(sharedPrefHost)) { //如果当前时间戳,  减去上次的请求时间戳,小于等于了地址的有效时间,就用上次请求的地址,否则从重起求一次
                hostIndex = sharedPref.getInt("hostIndex", 0);
                portsIndex = sharedPref.getInt("portsIndex", 0);
                // The restored indices select the stored JSON; getHostFromLocalSrc makes it the
                // current host and rebuilds every address.
                HostPorts hostPorts = getHostFromLocalSrc(sharedPrefHost.getString(hostIndex + "", ""));

                Direct_push direct_push = hostPorts.getDirect_push();
                // direct_push is the same object hostPorts returns, so setting the host here
                // changes what is passed to ManageLongConnIp; a missing direct-push host falls
                // back to the API host.
                if (direct_push.getHost() == null) {
                    hostPorts.getDirect_push().setHost(hostPorts.getApi().getHost());
                }
                ManageLongConnIp.getInstance().initDirect_push(context, direct_push);
                return true;
            } else {
                // Stale or incomplete cache: fetch a new list; when that fails the method returns
                // false and the addresses stay as they were.
                if (getHostsFromRoutes(context)) {
                    if (currentHostPorts.getDirect_push().getHost() == null) {
                        currentHostPorts.getDirect_push().setHost(currentHostPorts.getApi().getHost());
                    }
                    ManageLongConnIp.getInstance().initDirect_push(context, currentHostPorts.getDirect_push());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Clears the in-memory position, TTL and timestamp so an earlier selection cannot leak into
     * this check.
     */
    private static void initHostPortIndex() {
        hostIndex = 0;
        portsIndex = 0;
        expireDuration = 0;
        lastReqTimeSec = 0;
        portSize = 0;
    }

    /**
     * An unknown host, a JSON error or an empty list gives false and leaves the stored lists
     * untouched. On success the fetch time is recorded in memory only (setWhichHost persists it
     * later), the list is stored, and the entry at hostIndex, 0 after initHostPortIndex, is
     * applied.
     */
    public static boolean getHostsFromRoutes(Context context) {
        ArrayList<String> hosts = null;
        try {
            hosts = ServerHostHanlder.getIpAddressFromServer();
            CSSLog.showLog("getHostsFromRoutes_FromServer", "" + hosts);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (hosts == null) {
            return false;
        }
        try {
            hostPort = ServerHostHanlder.getHostPort(hosts);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (hostPort.size() == 0) {
            return false;
        }
        lastReqTimeSec = (System.currentTimeMillis()) / 1000;
        storeDataToLocalSP(context);
        intRoutesHost();
        return true;
    }

    /**
     * Each host is stored under its list index as a string. expireDuration is written on every
     * pass, so the last host's API TTL wins: TTLs 300 then 600 store 600.
     */
    private static void storeDataToLocalSP(Context context) {

        SharedPreferences sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json;
        for (int index = 0; index < hostPort.size(); index++) {
            json = gson.toJson(hostPort.get(index));
            CSSLog.showLog("storeDataToLocalSp", json);
            sharedPrefHost.edit().putString(index + "", json).commit();
            sharedPrefHost.edit().putInt("expireDuration", hostPort.get(index).getApi().getTtl()).commit();
        }
    }

    /**
     * Applies the fetched entry at hostIndex, so hostIndex must be inside the list.
     */
    private static void intRoutesHost() {
        currentHostPorts = hostPort.get(hostIndex);
        setHosts(currentHostPorts);
    }

    /**
     * Parses the JSON, makes it the current host and rebuilds the static addresses from it.
     */
    public static HostPorts getHostFromLocalSrc(String hostsStrSrc) {
        Gson gson = new Gson();
        currentHostPorts = gson.fromJson(hostsStrSrc, HostPorts.class);
        setHosts(currentHostPorts);
        return currentHostPorts;
    }

    /**
     * portsIndex is clamped to the API port count: 3 ports with index 5 gives 2. The same index
     * picks the api, sso and file ports, so those lists need at least as many entries: host "h"
     * with api [80,81], sso [90,91], file [70,71] and index 1 gives HOST h:81, GET_TOKEN_HOST
     * h:91, DOWNHOST h:71. PAYMENT_HOST is taken as stored, without the scheme.
     */
    private static synchronized void setHosts(HostPorts currentHost) {
        String hostName = currentHost.getApi().getHost();
        PAYMENT_HOST = currentHost.getPay().getHost();

        portSize = currentHost.getApi().getPorts().size();
        if (portsIndex >= portSize)
            portsIndex = portSize - 1;

        HOST = hostName + ":" + currentHost.getApi().getPorts().get(portsIndex);
        GET_TOKEN_HOST = hostName + ":" + currentHost.getSso().getPorts().get(portsIndex);
        DOWNHOST = hostName + ":" + currentHost.getFile().getPorts().get(portsIndex);
        initAddress();
        CSSLog.showLog("", "HOST:----" + HOST + "  GET_TOKEN_HOST  " + GET_TOKEN_HOST);
    }

    public static String getGetTokenHost() {
        return GET_TOKEN_HOST;
    }

    public static String getApiHost() {
        return HOST;
    }

    public static String getHostForPayment() {
        return PAYMENT_HOST;
    }

    /**
     * One retry decision per response: invoke either keeps the host and records it, or advances
     * the static port or host position and rewrites the path for the next pass.
     */
    public static class SwichedHost {
        private boolean switching;
        private String path;
        private int hostNumber;
        private String responseCode;
        private int portIndexInner;

        public SwichedHost(String path, int hostNumber, String responseCode) {
            this.path = path;
            this.hostNumber = hostNumber;
            this.responseCode = responseCode;
            // Snapshot of the global port index at construction; invoke advances this copy and
            // then writes it back.
            this.portIndexInner = portsIndex;
        }

        /**
         * Set once every stored host has been tried; runEngine then returns the last result
         * instead of looping.
         */
        private boolean loopDone;
        private Context context;

        public boolean isSwiching() {
            return switching;
        }

        public String getPath() {
            return path;
        }

        public boolean isLoopDone() {
            return loopDone;
        }

        /**
         * Replaces the static preferences too, so invoke and setWhichHost can work without a
         * CSSApi having been constructed.
         */
        public void setContext(Context context) {
            this.context = context;

            mSharedPreferences = context.getApplicationContext().getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
            sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE, Context.MODE_PRIVATE);
        }

        public SwichedHost invoke() {
            // 200, 400 and 500 count as the server having been reached, so the current host is
            // kept and persisted; any other code, including "-1" and 401, counts as a failed host.
            if (!responseCode.equals("200")
                    && !responseCode.equals("400")
                    && !responseCode.equals("500")) {

                CSSLog.showLog("", "SwichedHost:----" + portsIndex);  //请求失败之后,去找新的主机地址,已更新全局域名 也可以继续使用
                String currentHostAddress = HOST;
                // With portSize 2 and portsIndex 1 the copy becomes 2, equals the size, and the
                // next stored host is loaded starting at port 0.
                portIndexInner += 1;
                if (portIndexInner == portSize) {
                    //当前主机的端口已全部尝试,切换到下一个主机
                    hostIndex += 1;
                    portsIndex = 0;
                    portIndexInner = 0;
                    String hostInfo = sharedPrefHost.getString(hostIndex + "", null); // hostIndex 累加 继续使用新的 域名,如果没完整的了,  hostIndex就置0 ,再从头开始
                    // No entry at the new index means every stored host was tried: the index wraps
                    // to 0, loopDone is set and the position is persisted.
                    if (hostInfo == null) {
                        hostIndex = 0;
                        loopDone = true;
                        setWhichHost(hostNumber);
                        return this;
                    } else getHostFromLocalSrc(hostInfo);
                }
                portsIndex = portIndexInner;

                // No host entry was ever applied, so nothing can be switched; switching stays
                // false and runEngine goes on with the unchanged path.
                if (currentHostPorts == null) return this;

                setHosts(currentHostPorts);

                // Only the HOST part of the path changes, so the same operation URL now points at
                // the new port or host.
                path = path.replaceAll(currentHostAddress, HOST);
                switching = true;
                return this;
            }
            setWhichHost(hostNumber);
            switching = false;
            return this;

        }
    }

    /**
     * Persists the host choice, indices and fetch time to the oauth preferences with four separate
     * commits; checkHostports restores hostIndex and portsIndex from them and tests lastReqTimeSec
     * against the TTL.
     */
    private static void setWhichHost(int hostNumber) {
        mSharedPreferences.edit().putInt("whichHost", hostNumber).commit();
        mSharedPreferences.edit().putInt("hostIndex", hostIndex).commit();
        mSharedPreferences.edit().putInt("portsIndex", portsIndex).commit();
        mSharedPreferences.edit().putLong("lastReqTimeSec", lastReqTimeSec).commit();
    }

    @Override
    public synchronized void setFdNum_FdToken(String token,String fdNum, String fdToken) {
        CSSLog.w("debug", "setFdNum_FdToken token =" + token);
        CSSLog.w("debug", "setFdNum_FdToken fdNum =" + fdNum);
        CSSLog.w("debug", "setFdNum_FdToken fdToken =" + fdToken);
        SharedPreferences tempSharedPref = context.getSharedPreferences("linktoptcp", Context.MODE_PRIVATE);

        SharedPreferences.Editor tempEditor = tempSharedPref.edit();
        long timeStamp = System.currentTimeMillis();

        tempEditor.putLong(token+"time", timeStamp);
        tempEditor.putString(token+"fdNum", fdNum);
        tempEditor.putString(token+"fdToken", fdToken);
        tempEditor.commit();
    }


    /**
     * Runs on the HttpAsyncManager worker: the same runEngine loop as a sync call, with the
     * numeric status and body passed, together with the operation name, to the callback read at
     * run time.
     */
    private class HttpAsyncRunnable implements Runnable {
        String op;
        String verb;
        String path;
        HashMap<String, String> queryParam;

        public void setParams(String op, String verb, String path,
                              HashMap<String, String> queryParam) {
            this.op = op;
            this.verb = verb;
            this.path = path;
            this.queryParam = queryParam;
        }

        @Override
        public void run() {
            final String[] resp = runEngine(verb, path, queryParam);
            CSSResult<Integer, String> result = new CSSResult<Integer, String>();
            CSSLog.showLog("async Result", resp[0] + " ");
            result.set(Integer.parseInt(resp[0]), resp[1]);
            asyncInterface.onGetResult(op, result);
        }
    }


}
