/*
 * Wraps a CSSApi client in a process-wide singleton that app code uses to reach a cloud service
 * for watches. Each public method builds a parameter map or payload and forwards it to one CSSApi
 * call (control, resource, dev, account, file sync or generic HTTP), or, for other endpoints, to
 * HttpNewApi. The CSSApi is created lazily by newCSSApi. It is built either from the stored
 * username and password or from social-login ids, depending on which factory first created the
 * singleton, and the two setup methods replace it. The class also writes general settings and
 * device alarm lists to server-side files and parses them back. It also drives a MediaRecorder for
 * local audio capture.
 */
package com.zendatro.csslibrary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSLog;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.API.LTConfig;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.Test.HttpUrlCallback;
import com.zendatro.csslibrary.GeneralSetting.GS2;
import com.zendatro.csslibrary.GeneralSettingInf.GSobj;
import com.zendatro.infs.OnChatListener;
import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.MaskBean;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lt.beans.AlyPayBean;
import lt.beans.GoodsTradeBean;
import lt.beans.InviteMemberBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssHttpUtils {
	public static final String ACCOUNT_FILE_ID = "account_pt30";
	public static final String ALIAS = "alias";
	public static final String AUTO_LOC = "auto_loc";
	/**
	 * Prefix for award-target file paths: for device id "123" the path becomes "aw_123".
	 */
	private static final String AW_PREFIX = "aw_";
	public static final String BIND = "bind";
	public static final String BIND_ID = "bind_pid";
	public static final String BIND_PUSH = "bind_push_2";
	public static final String BONUS_INCRE = "bonus_incre";
	public static final String BONUS_TOP = "bonus_top";
	public static final String BonusStat = "bonus_stat";
	public static final String CHECK_FOLLOW_VAL_CODE = "check_follow_val_code";
	public static final String CMD_REPORT = "cmd_report";
	public static final String CUS_WL_MULTI = "cus_wl_multi";
	public static final String DEACTIVE = "deactive";
	/**
	 * Device type sent with most control and resource calls; a few methods pass the literal "pt30"
	 * instead, so changing this does not affect safe-zone, auto-location or Wi-Fi location
	 * requests.
	 */
	static final String DEVICE_TYPE = "pt33";
	public static final String DEVLIST = "list";
	public static final String EMEGENCY_LOC = "urgent_loc";
	public static final String FILE_TK = "file_tk";
	public static final String FOLLOW_REQ = "follow_req";
	public static final String FO_APPLY = "fo_apply";
	public static final String FO_CONFIRM = "fo_confirm";
	public static final String FO_LS = "fo_ls";
	public static final String FO_LSPER = "fo_lsper";
	public static final String FO_PERMIT = "fo_permit";
	public static final String GETRECORD = "record_manifest";
	public static final String GPS_HISTORY = "gps_history";
	public static final String GPS_LOC = "gps_loc";
	public static final String HEAD_IMG_FILE_ID = "head_image_pt30";
	public static final String HELLO_RECORD = "hello_record";
	public static final String HELLO_RECORD_LIST = "hello_record_list";
	private static final String INFO = "info";
	public static final String MEMBERS = "members";
	/**
	 * MONITOR_LOGS and MSG_LOGS hold the same value "logs", so they cannot be told apart by value.
	 */
	public static final String MONITOR_LOGS = "logs";
	public static final String MSG_LOGS = "logs";
	public static final String NORMAL_LOC = "normal_loc";
	public static final String PATCH_TID = "patch_tid";
	public static final String PROFILE = "profile";
	public static final String QR_VIEW = "qr_review";
	public static final String RECORD = "record";
	public static final String RECORD_LOC = "record_loc";
	public static final String REC_MNF_MULTI = "rec_mnf_multi";
	public static final String SEC_ZONE = "seczone";
	public static final String SHUTDOWN = "shutdown";
	public static final String SLEEP_MODE = "sleep_mode";
	public static final String SOS_RECORD = "sos_record";
	public static final String STAT_STEPS_WITH_DATE = "stat_steps_with_date";
	public static final String SZ_EVENTS = "sz_events";
	public static final String TALK_TO_WATCH = "hello_lt";
	public static final String TID_REVIEW = "tid_review";
	public static final String TIMELINE = "timeline";
	public static final String TIME_FORMAT = "time_format";
	public static final String TK_SN = "tk_sn";
	public static final String UNBIND = "unbind";
	public static final String UNBIND_PUSH = "unbind_push";
	public static final String UPDATE_ZONE = "update_zone";
	public static final String VERIFY_IOT = "verify_iot";
	public static final String VOC_METAS = "voc_metas";
	public static final String VOC_STUDY = "voc_study";
	private static final String TAG = "CssHttpUtils";
	/**
	 * The single shared instance. Whichever getInstance variant runs first decides isSocal, and
	 * later calls to either factory return that same object with its original context.
	 */
	private static CssHttpUtils httpUtils;
	/**
	 * Built lazily by newCSSApi, replaced by the two setup methods and set to null by nullCssApi;
	 * every request goes through it.
	 */
	private CSSApi mcssApi;
	/**
	 * Selects the credential source in newCSSApi: true uses appid, userid and platNmae, false
	 * reads the username and password persisted by setupUser.
	 */
	private boolean isSocal;
	/**
	 * Start as empty strings and are filled only by setupCSSApiWithUnamePsw; newCSSApi rebuilds
	 * from the persisted preference copies, not from these fields.
	 */
	private String username ="";
	private String psw ="";
	private String appid;
	private String userid;
	private String platNmae;
	/**
	 * Read from manifest metadata at construction; the public setters only affect CSSApi instances
	 * built after they are called.
	 */
	public String appKey ;
	public String appSecret ;

	/**
	 * Used together by convertToServerT; both formats use the default time zone.
	 */
	private SimpleDateFormat serverDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd"), serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
	
	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}
	public void setAppSecret(String appSecret)
	{
		this.appSecret = appSecret;
	}
	//CSS API路由器，单例模式
	private HttpNewApi httpNewApi;
	/**
	 * Context from the first getInstance call, used for shared preferences, metadata lookups and
	 * every CSSApi construction.
	 */
	private Context context;
	/**
	 * Used by getInstance: non-social mode, with app key and secret read from the "appkey" and
	 * "appsecret" manifest metadata entries.
	 */
	private CssHttpUtils(Context context) {
		this.context = context;
		this.isSocal = false;
		appKey = LTConfig.getAppMetaData(this.context,
				"appkey");
		appSecret = LTConfig.getAppMetaData(this.context,
				"appsecret");
	}
	
	/**
	 * Used by getInstance4Socal; identical to the other constructor except that the credential
	 * mode comes from the argument.
	 */
	private CssHttpUtils(Context context,boolean isSocal) {
		this.context = context;
		this.isSocal = isSocal;
		appKey = LTConfig.getAppMetaData(this.context,
				"appkey");
		appSecret = LTConfig.getAppMetaData(this.context,
				"appsecret");
	}
	
	/**
	 * Clears CSSApi's cache, persists the credentials, then replaces both the CSSApi and its
	 * HttpNewApi wrapper, so later calls use the new account. Returns the shared singleton so the
	 * call can be chained after getInstance.
	 */
	public CssHttpUtils setupCSSApiWithUnamePsw(String username, String psw) {
		CSSApi.clearCache(context);
		this.username = username;
		this.psw = psw;
		// Persisting here lets newCSSApi rebuild a client from stored credentials after nullCssApi
		// drops the current one.
		setupUser(username, psw);
		this.mcssApi = new CSSApi(context, appKey, appSecret, this.username, this.psw);
		this.httpNewApi = new HttpNewApi(mcssApi);
		return httpUtils;
	}
	
	/**
	 * Writes the username and the Base64 form of the password to the "css_sdk" preferences; commit
	 * writes synchronously. getUserPsw decodes with the same flag value, so the two must change
	 * together.
	 */
	public void setupUser(String username, String psw) {
		context.getSharedPreferences("css_sdk", Context.MODE_PRIVATE).edit()
				.putString("css_sdk_user", username).commit();
		context.getSharedPreferences("css_sdk", Context.MODE_PRIVATE)
				.edit()
				.putString(
						"css_sdk_psw",
						Base64.encodeToString(psw.getBytes(), 3691601))
				.commit();
	}
	
	/**
	 * Returns an empty string when no username has been stored.
	 */
	private String getUserName() {
		return context.getSharedPreferences("css_sdk", Context.MODE_PRIVATE)
				.getString("css_sdk_user", "");
	}

	/**
	 * Reverses setupUser: decodes the stored Base64 text with the same flags and rebuilds the
	 * string with the platform default charset, matching psw.getBytes() in setupUser.
	 */
	private String getUserPsw() {
		String pwb = context.getSharedPreferences("css_sdk", Context.MODE_PRIVATE).getString(
				"css_sdk_psw", "");
		byte[] pw = Base64.decode(pwb, 3691601);
		return new String(pw);
	}
	
	/**
	 * Social-login counterpart of setupCSSApiWithUnamePsw. The three ids are kept only in fields,
	 * not preferences, so newCSSApi can rebuild from them only while this instance lives.
	 */
	public CssHttpUtils setupCSSApiWithSocal(String appid, String userid, String platNmae) {
		CSSApi.clearCache(context);
		this.appid = appid;
		this.userid = userid;
		this.platNmae = platNmae;
		this.mcssApi = new CSSApi(context, appKey, appSecret, this.appid, this.userid, this.platNmae);
		this.httpNewApi = new HttpNewApi(mcssApi);
		return httpUtils;
	}
	
	/**
	 * Lazy accessor behind the request methods. It creates the client on first use or after
	 * nullCssApi, choosing the constructor by isSocal, and otherwise returns the existing one.
	 */
	private CSSApi newCSSApi() {
		if (mcssApi == null)
			if (isSocal)
				this.mcssApi = new CSSApi(context, appKey, appSecret, appid, userid, platNmae);
			else 
				this.mcssApi = new CSSApi(context, appKey, appSecret, getUserName(), getUserPsw());
		return mcssApi;
	}
	
	/**
	 * Lazily wraps the current CSSApi in an HttpNewApi. Callers then pass newCSSApi() through
	 * checkCssApi, so the wrapper is handed the client that exists at call time even if the
	 * wrapper predates nullCssApi.
	 */
	private HttpNewApi checkHttpNewApi() {
		if (httpNewApi == null)
			this.httpNewApi = new HttpNewApi(newCSSApi());
		return httpNewApi;
	}


	/**
	 * Creates the singleton on the first call only; the context argument of later calls is
	 * ignored.
	 */
	public static CssHttpUtils getInstance(Context context) {
		if (httpUtils == null) {
			httpUtils = new CssHttpUtils(context);
		} 
		
		return httpUtils;
	}

	/**
	 * Same as getInstance but in social mode; if getInstance ran first, this returns that
	 * non-social instance unchanged.
	 */
	public static CssHttpUtils getInstance4Socal(Context context) {
		if (httpUtils == null) {
			httpUtils = new CssHttpUtils(context,true);
		} 
		return httpUtils;
	}

	/**
	 * 寻找服务器路由
	 */
	public void checkRoutes(Context context,boolean isTest) {
		// Makes sure a client exists before the static route check runs; the check uses the
		// context argument, not the stored one.
		newCSSApi();
		CSSApi.checkHostports(context,isTest);
	}
	

	/**
	 * 描述：注册长连接回调
	 */
	public void registerTcpListener(FileSocketReadyCallback callback){
		CSSLog.w("bbs", "registerTcpListener start");
		// Builds the client if needed, then registers the callback on it.
		newCSSApi().registerLongConnectionCallback(callback);
	}
	
	/**
	 * 取消注册 长连接回调
	 */
	public void unregisterLongConnectionCallback(){
		newCSSApi().unregisterLongConnectionCallback();
	}

	/**
	 * 描述：打开TCP套接字
	 * 
	 * @throws IOException
	 */
	public void initLongConnet() throws IOException {
		// Opens the connection synchronously with argument 0 and propagates IOException to the
		// caller.
		newCSSApi().initLongConnection(0);
	}
	/**
	 * 描述：异步初始化长连接
	 */
	public void initLongConnectSyn(OnTcpInitListener onTcpInitLisntener) {
		// Unlike initLongConnet, reports the outcome through the listener instead of throwing.
		newCSSApi().initLongConnectionSyn(onTcpInitLisntener);
	}
	
	/**
	 * 重连长连接
	 * @param reBuildListner
	 * @param context
	 */
	public void reConnectLongConnectSyn(OnTcpReBuildListener reBuildListner,
			Context context){
		newCSSApi().reConnectLongConnect(reBuildListner,context);
	}

	/**
	 * 描述：关闭TCP套接字
	 * 
	 * @throws IOException
	 */
	public void stopLongConnet() throws IOException {
		newCSSApi().closeLongConnection();
	}

	/**
	 * 描述：判断TCP套接字是否关闭
	 */
	public SOCKETSTATE isLongConnetClose() {
		// Returns the client's socket state; a client is created first if none exists.
		return newCSSApi().isSocketClosed();
	}


	/**
	 * 描述：注册一个失效的回调
	 */
	public void registerCallBack(HttpAsyncCallBack httpAsyncCallBack) {
		newCSSApi().registerCallback(httpAsyncCallBack);
	}

	/**
	 * 描述：获得登录token
	 */
	public CSSResult<Integer, String> getLoginToken() {
		// Requests the login token through the account endpoint with no parameters and the
		// synchronous flag set.
		return newCSSApi().account("token", null,true);
	}

	public MaskBean getSocalLogin( String appid, String userid, String platNmae ) throws IOException {
		// The arguments reach getAccMaskOut in a different order: platform name first, then appid,
		// then userid.
		return newCSSApi().getAccMaskOut(platNmae, appid, userid);
	}
	
	/**
	 * 描述：启动实时定位
	 */
	public CSSResult<Integer, String> startLocWatch(String id, boolean isSync) {
		return newCSSApi().control(DEVICE_TYPE,id, NORMAL_LOC,
				null,isSync);
	}

	/**
	 * 描述：启动录音
	 */
	public CSSResult<Integer, String> startRecord(String id, boolean isSync) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Recording length is fixed at "10"; callers cannot change it.
		params.put("len", "10");
		return newCSSApi().control(DEVICE_TYPE, id, RECORD,
				params, isSync);
	}

	/**
	 * 描述： 启动紧急定位
	 */
	public CSSResult<Integer, String> startEmergencyLoc(String id, int len,
			boolean isSync) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The int length is sent as its decimal string, e.g. 30 becomes "30".
		params.put("len", "" + len);
		return newCSSApi().control(DEVICE_TYPE, id,
                EMEGENCY_LOC, params, isSync);
	}

	/**
	 * 描述： 设置安全区域
	 */
	public CSSResult<Integer, String> setSafeZone(String id,
			HashMap<String, String> map) {

		// Uses the literal device type "pt30" rather than DEVICE_TYPE, matching getSafeZone.
		return newCSSApi().control("pt30", id, SEC_ZONE, map,
				true);

	}

	/**
	 * Formats a millisecond timestamp as date and time joined by "T", in the form
	 * yyyy-MM-dd'T'HH:mm:ss.
	 */
	private String convertToServerT(long timestamp) {
		Date time = new Date(timestamp);
		return serverDateFormat.format(time) + "T"
				+ serverTimeFormat.format(time);
	}

	/***
	 * 描述：关闭手表
	 */
	public CSSResult<Integer, String> shutdownDevice(String id) {
		Date d = new Date();
		// The notice window ends 60 * 3 * 1000 = 180000 ms, i.e. three minutes, after the current
		// time.
		String ok_until = convertToServerT(d.getTime() + (60 * 3 * 1000));
		HashMap<String, String> noticeTime = new HashMap<String, String>();
		// up_close is always sent as "0" alongside the deadline.
		noticeTime.put("up_close", "0");
		noticeTime.put("ok_until", ok_until);
		return newCSSApi().control(DEVICE_TYPE, id, SHUTDOWN,
				noticeTime, true);
	}
	
	/**
	 * Overload without a token: sends no parameter map at all.
	 */
	public CSSResult<Integer, String> getGPSLoc(String id, boolean isSync) {
		return newCSSApi().resource(DEVICE_TYPE, id, GPS_LOC, null, isSync);
	}

	/**
	 * 描述：获得当前位置信息
	 */
	public CSSResult<Integer, String> getGPSLoc(String id, String token,
			boolean isSync) {
		HashMap<String, String> parm = new HashMap<String, String>();
		// The token is added only when non-null; otherwise the request carries an empty map.
		if (token != null)
			parm.put("token", token);
		return newCSSApi().resource(DEVICE_TYPE, id, GPS_LOC, parm,
				isSync);
	}

	public CSSResult<Integer, String> getGPSHistory(String id, String begin,
			String end, boolean isSync) {
		HashMap<String, String> parm = new HashMap<String, String>();
		// begin and end are passed through as given; no format check is done here.
		parm.put("begin", begin);
		parm.put("end", end);
		return newCSSApi().resource(DEVICE_TYPE, id, GPS_HISTORY, parm,
				isSync);
	}

	/**
	 * 查询心跳队列中的新历史
	 * */
	public CSSResult<Integer, String> getHeartBeatOfHistory(String id,
			String ts, int queueIndex, int rangeIndex) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Queue and range indexes are sent as decimal strings, and the call is always synchronous.
		params.put("ts", ts);
		params.put("queue_index", queueIndex + "");
		params.put("range_index", rangeIndex + "");
		return newCSSApi().resource(DEVICE_TYPE, id, "heart_realtime",
				params, true);

	}

	public CSSResult<Integer, String> getAudioResource(String id, String tk,
			boolean isSync) {
		HashMap<String, String> parm = new HashMap<String, String>();

		// The token is put even when null, since HashMap accepts null values.
		parm.put("token", tk);
		return newCSSApi().resource(DEVICE_TYPE, id, GETRECORD, parm,
				isSync);
	}

	// 获取家庭成员
	public CSSResult<Integer, String> getFamilyMember(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the device id under key "id" to the dev endpoint.
		params.put("id", id);
		return newCSSApi().dev(MEMBERS, params, true);
	}

	/**
	 * 描述：更新别名或设备名称
	 * 
	 * @param id 设备id，typ 别名类型，alias 输入别名
	 */
	public CSSResult<Integer, String> dev_alias(String typ, String id,
			String alias) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typ", typ);
		// The device id goes under key "pid" here, while getFamilyMember and getTID use "id".
		params.put("pid", id);
		params.put("alias", alias);
		return newCSSApi().dev("dev_alias", params, true);
	}


	/**
	 * 描述：获得安全区域
	 */
	public CSSResult<Integer, String> getSafeZone(String id) {
		return newCSSApi().resource("pt30", id, SEC_ZONE, null,
				true);
	}

	// 获取设备信息
	public CSSResult<Integer, String> getDeviceInfo(String id) {
		return newCSSApi().resource(DEVICE_TYPE, id, INFO, null,
				true);
	}



	public CSSResult<Integer, String> getTID(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return newCSSApi().dev(TID_REVIEW, params, true);
	}
	
	public CSSResult<Integer, String> getStepStateNew(String id, String dates) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The dates string is passed unchanged under key "d".
		params.put("d", dates);
		return newCSSApi().resource(DEVICE_TYPE, id,
				STAT_STEPS_WITH_DATE, params, true);
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param id
	 *            设备id
	 * @param filePath
	 *            本地文件路径
	 * @param fileId
	 *            网络存储标识
	 * @param data
	 *            上传文件的内容
	 * @param shared
	 *            共享文件或者私有文件
	 * @param toDevice
	 *            是否同步到设备
	 * @return 无返回结果，仅有返回状态
	 * */
	public CSSResult<Integer, Boolean> syncToServer(String id, String filePath,
			String fileId, byte[] data, int shared,
			boolean toDevice) {
		// Always synchronous; shared and toDevice pass straight through to CSSApi.
		return newCSSApi().syncToServer(DEVICE_TYPE, id, filePath, fileId,
				data, shared, toDevice, true);
	}

	/**
	 * 从服务器获取文件
	 * 
	 * @param id
	 *            设备id
	 * @param filePath
	 *            本地文件路径
	 * @param rawFile
	 *            源文件
	 * @param shared
	 *            共享文件或者私有文件
	 * @return 下载到的文件byte[]
	 * */
	public CSSResult<Integer, byte[]> syncFromServer(String id, String filePath,
			byte[] rawFile, int shared) {

		// Always synchronous; rawFile is forwarded as the request content.
		return newCSSApi()
				.syncFromServer(DEVICE_TYPE, id, filePath, rawFile, shared, true);
	}

	/**
	 * 描述：给云端发送push相关参数
	 * 
	 * @param channel百度推送时必要的参数
	 */
	public CSSResult<Integer, String> sendPushPara(String channel, String userId, String appId) {
		// Build.BRAND and the SDK level form ver, e.g. SDK 28 gives "28," followed by the brand.
		// args joins a provider tag, appId, channel and userId with commas.
		String os = Build.BRAND;
		String ver = Build.VERSION.SDK_INT + "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "and");
		params.put("ver", ver + "," + os);
		params.put("args", "baidu" + "," + appId + "," + channel + "," + userId);
		return newCSSApi().account(BIND_PUSH, params, true);
	}

	/**
	 * 描述：给云端发送push相关参数
	 * 
	 * @param channel极光推送时必要的参数
	 */
	public CSSResult<Integer, String> sendPushPara(String channel) {
		// Same endpoint as the three-argument overload, but uses Build.MODEL in ver and takes the
		// push app key from the JPUSH_APPKEY manifest metadata.
		String os = Build.MODEL;
		String ver = Build.VERSION.SDK_INT + "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "and");
		params.put("ver", ver + "," + os);
		// If that metadata is missing, getMetaValue returns null and string concatenation puts the
		// text "null" in that position.
		params.put("args", "jpush" + "," + getMetaValue(context, "JPUSH_APPKEY") + ","	+ channel);
		return newCSSApi().account(BIND_PUSH, params, true);
	}

	/**
	 * Returns null when context or key is null, the package is not found, metadata is absent, or
	 * the entry is not a string, because Bundle.getString returns null for other types.
	 */
	private String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	/**
	 * 描述：退出前，向服务端删除推送消息
	 */
	public CSSResult<Integer, String> unbindPush() {
		return newCSSApi().account(UNBIND_PUSH, null, true);
	}

	/**
	 * 描述：获得日记本
	 */
	public CSSResult<Integer, String> getSZEvents(String id, boolean isSync) {
		return newCSSApi().resource(DEVICE_TYPE, id, SZ_EVENTS, null, isSync);
	}

	/**
	 * 描述：历史留言
	 */
	public CSSResult<Integer, String> getRecList(String id) {
		return newCSSApi().resource(DEVICE_TYPE, id, HELLO_RECORD_LIST, null,	true);
	}

	/**
	 * 描述：绑定设备
	 * 
	 * @param deviceCode
	 */
	public CSSResult<Integer, String> bindDevice(String deviceCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Binds by device code under key "code"; bindDeviceByid instead sends pid plus sn under
		// "ak".
		params.put("code", deviceCode);
		return newCSSApi().dev(BIND, params, true);
	}

	/**
	 * 描述：绑定设备 --> by pid
	 */
	public CSSResult<Integer, String> bindDeviceByid(String pid, String sn) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		params.put("ak", sn);
		return newCSSApi().dev(BIND_ID, params, true);
	}

	/**
	 * 描述： 给设备添加号码（手表号码）
	 */
	public CSSResult<Integer, String> patchTid(String no, String qr,String pid,String sn) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("no", no);
		// qr is optional and omitted when null or empty; pid and sn (as "ak") are always sent.
		if (!TextUtils.isEmpty(qr))
			params.put("qr", qr);
		params.put("pid", pid);
		params.put("ak", sn);
		return newCSSApi().dev(PATCH_TID, params, true);
	}

	/**
	 * 描述：改变设备别名
	 * 
	 * @param parm
	 */
	public CSSResult<Integer, String> sendAlias(HashMap<String, String> parm) {
		// The caller supplies the whole parameter map unchanged.
		return newCSSApi().dev(ALIAS, parm, true);
	}

	/**
	 * 描述：删除已绑定的设备
	 * 
	 * @param deviceCode
	 */
	public CSSResult<Integer, String> unbindDevice(String deviceCode) {
		// Same request as unbindNunfollowDevice; the argument is sent as the device id.
		return unbindNunfollowDevice(deviceCode);
	}

	/**
	 * 描述：解绑或者 取消关注设备
	 * 
	 * @param deviceId
	 */
	public CSSResult<Integer, String> unbindNunfollowDevice(String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", deviceId);
		return newCSSApi().dev(UNBIND, params, true);
	}

	/**
	 * 描述：设备列表
	 */
	public CSSResult<Integer, String> deviceList(boolean isSync) {
		// Lets the caller choose sync mode; deviceListSync below fixes it to true.
		return newCSSApi().dev(DEVLIST, null, isSync);
	}

	/**
	 * 描述：设备列表
	 */
	public CSSResult<Integer, String> deviceListSync() {
		return newCSSApi().dev(DEVLIST, null, true);
	}

	public byte[] downloadFile(String id, String r, String pathDir,
			String shared) {
		return newCSSApi().downloadFile(DEVICE_TYPE, id, r, pathDir,
				shared);
	}

	public byte[] downloadFile(String id, String r, String pathDir,
			String shared, boolean overwriteTk) {
		return newCSSApi().downloadFile(DEVICE_TYPE, id, r, pathDir,
				shared, overwriteTk);
	}

	/**
	 * 描述：上传文件
	 */
	public String[] uploadFile(String id, String pathDir, String shared,
			String unused, byte[] bytes) {
		// The unused argument is not forwarded; only id, path, sharing flag and bytes reach
		// CSSApi.
		return newCSSApi().uploadFile(DEVICE_TYPE, id, pathDir, shared,
				bytes);
	}

	public String[] uploadFile(String id, String pathDir, String shared,
			String unused, byte[] bytes, String src, String usage) {
		return newCSSApi().uploadFile(DEVICE_TYPE, id, pathDir, shared,
				bytes, src, usage);
	}

	/**
	 * 描述：给手表留言
	 */
	public CSSResult<Integer, String> babyInteraction(String id, String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The message text goes under key "txt" with the hello_lt command.
		params.put("txt", text);
		return newCSSApi().control(DEVICE_TYPE, id, TALK_TO_WATCH, params,
				true);
	}

	/**
	 * 描述：查询奖励统计
	 */
	public CSSResult<Integer, String> getBonusStat(String id) {
		return newCSSApi().resource(DEVICE_TYPE, id, BonusStat, null, true);
	}

	/**
	 * 描述：增加小红花数量
	 */
	public CSSResult<Integer, String> addBonus(String id, int count) {
		HashMap<String, String> requestObj = new HashMap<String, String>();
		// The count is sent as a decimal string; addBonus and setBonusTop differ only in the
		// command name.
		requestObj.put("count", "" + count);
		return newCSSApi().control(DEVICE_TYPE, id, BONUS_INCRE, requestObj,
				true);
	}

	/**
	 * 描述：设置小红花目标
	 */
	public CSSResult<Integer, String> setBonusTop(String id, int count) {
		HashMap<String, String> requestObj = new HashMap<String, String>();
		requestObj.put("count", "" + count);
		return newCSSApi().control(DEVICE_TYPE, id, BONUS_TOP, requestObj,
				true);
	}

	/**
	 * 描述：关注请求
	 */
	public CSSResult<Integer, String> follow_req(String pid) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the pid under key "code", the same key bindDevice uses for a device code.
		params.put("code", pid);
		return newCSSApi().dev(FOLLOW_REQ, params, true);
	}

	public CSSResult<Integer, String> follow_reqById(String pid,String sn) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		params.put("ak", sn);
		return newCSSApi().dev(FOLLOW_REQ, params, true);
	}
	/**
	 * 描述：查看显示验证码
	 */
	public CSSResult<Integer, String> qr_view(String pid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", pid);
		return newCSSApi().dev(QR_VIEW, params, true);
	}

	/**
	 * 描述：检查用户输入的验证码
	 */
	public CSSResult<Integer, String> check_val_code(String pid, String phoneNum,
			String code) {
		// Device id, account number and entered code are sent as "id", "account" and "val".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", pid);
		params.put("account", phoneNum);
		params.put("val", code);
		return newCSSApi().dev(CHECK_FOLLOW_VAL_CODE, params, true);

	}

	/**
	 * 描述：设置奖励目标
	 * 
	 * @param id
	 * @param lt_key
	 * @param tar
	 */
	public CSSResult<Integer, Boolean> setAwardTarget(String id, String lt_key,
			String tar) {
		// Writes {"tar": tar} to the file at "aw_" + id, with lt_key as the file id, shared flag 1
		// and no sync to the device.
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("tar", tar);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newCSSApi().syncToServer(DEVICE_TYPE, id, AW_PREFIX + id,
				lt_key, requestObj.toString().getBytes(), 1, false, true);

	}

	/**
	 * 描述：查询奖励目标
	 * 
	 * @param String
	 *            id 设备ID
	 * @param String
	 *            lt_key 接口ID
	 */
	public CSSResult<Integer, byte[]> getAwardTarget(String id, String lt_key) {
		// Reads from the same "aw_" + id path; here the JSON {"tar": lt_key} is sent as the raw
		// file content.
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("tar", lt_key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newCSSApi().syncFromServer(DEVICE_TYPE, id, AW_PREFIX + id,
				requestObj.toString().getBytes(), 1, true);
	}

	/**
	 * 描述：设置手表时间格式
	 */
	public CSSResult<Integer, String> setTimeFormat(String deviceCode,
			String format) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The format value goes out under key "f".
		params.put("f", format);
		return newCSSApi().control(DEVICE_TYPE, deviceCode,
				TIME_FORMAT, params, true);
	}

	/**
	 * 获取手表服务器记录的时间轴
	 * @param String
	 *            pid 设备PID
	 */
	public CSSResult<Integer, String> timeline(String pid, int start,
			boolean isSync) {
		// Forwards to HttpNewApi, handing it the client newCSSApi returns at call time; the
		// wrappers below use the same pattern.
		return checkHttpNewApi().checkCssApi(newCSSApi()).timeline(pid, start, isSync);
	}
	
	public CSSResult<Integer, String> voc_metas(String id, String type, String tk) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).voc_metas(id, type, tk);
	}
	
	public CSSResult<Integer, String> voc_study(String id, String type) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).voc_study(id, type);
	}
	
	public CSSResult<Integer, String> sendWatchNum(String no, String qr) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).sendWatchNum(no, qr);
	}
	
	public CSSResult<Integer, String> sendWatchNumById(String no, String pid,String ak) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).sendWatchNumById(no, pid,ak);
	}
	
	public CSSResult<Integer, String> getSmsTk(String id, boolean isSync) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getSmsTk(id, isSync);
	}
	
	public CSSResult<Integer, String> editWhiteListMulti(String id, String params) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).editWhiteListMulti(id, params);
	}
	
	public CSSResult<Integer, String> judgeSettingIOT(String qr) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).judgeSettingIOT(qr);
	}
	
	public CSSResult<Integer, String> judgeSettingIOTById(String pid,String sn) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).judgeSettingIOTByid(pid,sn);
	}
	
	public byte[] download(DownloadParam downloadParam) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).download(downloadParam);
	}

	public byte[] downloadMultiFile(String params) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).downloadMultiFile(params);
	}
	
	public JSONObject downloadMultiTk(List<DownloadParam> downloadMultiParams) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).downloadMultiTk(downloadMultiParams);
	}
	
	public String[] upload(UploadParam uploadParam, byte[] data) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).upload(uploadParam, data);
	}

	public CSSResult<Integer, String> getChatGrp(String pid,String userId) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getchat_grp(pid ,userId);
	}
	
	public CSSResult<Integer, String> editChatGrp(String sno, String newGrp,
			ArrayList<String> addList, ArrayList<String> rmList, boolean fromTX) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).editchat_grp(sno,newGrp,addList,rmList,fromTX);
	}
	
	public CSSResult<Integer, String> setDevAvatar(String lt_key,String imgPath) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).setDevAvatar(lt_key,imgPath);
	}
	
	public CSSResult<Integer, String> getDevFriendList(String id){
		return checkHttpNewApi().checkCssApi(newCSSApi()).getcp_ls(id);
	}
	
	public CSSResult<Integer, String> setAlias2DevFriend(String id, String code, String alias) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).setDevFriendALias(id,code,alias);
	}
	public CSSResult<Integer, String> getBigFile(String pid, String target,
			String begin, String end, String usage) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getbigfile(pid,target,begin,end,usage);
	}

	public CSSResult<Integer, String> devDevFriend(String pid,
			String friendId){
		return checkHttpNewApi().checkCssApi(newCSSApi()).delDevFriendALias(pid,friendId);
	}

	/**
	 * Varargs form kept for existing callers; editsos_list takes an ArrayList and puts isBan last.
	 */
	@Deprecated
	public CSSResult<Integer, String> eidtsos_list(String id, boolean isBan, String... phones){
		return checkHttpNewApi().checkCssApi(newCSSApi()).editsos_list(id,isBan,phones);
	}

	public CSSResult<Integer, String> editsos_list(String id,
			ArrayList<String> phones, boolean isBan) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).editsos_list(id, phones, isBan);
	}

	public CSSResult<Integer, String> getsos_list(String id) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getSos_list(id);
	}

	public CSSResult<Integer, String> sendLike(String id) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).sendLike(id);
	}

	public CSSResult<Integer, String> setbif_usage(String id, String voc_study,String voc_phnum) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).setbif_usage(id, voc_study,voc_phnum);
	}

	public CSSResult<Integer, String> addFriendByApp(String id, String friendCode) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).addFriendByApp(id, friendCode);
	}

	public CSSResult<Integer, String> makePhoto(String id,boolean isFront) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).makePhoto(id,isFront);
	}

	public CSSResult<Integer, String> getValCode(String pid, String subType,
			String subAcc) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getValCode(pid, subType, subAcc);
	}

	public CSSResult<Integer, String> getRecordFileInfos(String sn, String lt_tk) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).getRecordFileInfos(sn, lt_tk);
	}

	public CSSResult<Integer, String> setDevSleepMode(String pid,String inTs,
			String outTs, String stableTs, String upFreq) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).addSleepMode(pid,
				inTs,outTs,stableTs,upFreq);
	}


	public CSSResult<Integer, String> profile(String params) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).profile(params);
	}



	/**
	 * Clears the cache and drops the client so the next request builds a fresh one. httpNewApi is
	 * kept and is handed the new client through checkCssApi.
	 */
	public void nullCssApi(Context context) {
		CSSApi.clearCache(context);
		mcssApi = null;
	}

	/**
	 * 描述：清空缓存
	 */
	public void clearCache() {
		// Clears CSSApi's cache but keeps the current client, unlike nullCssApi.
		CSSApi.clearCache(context);
	}

	public boolean isCSSApiIsNull() {
		return mcssApi == null;
	}

	// 开始录音
	public boolean startAudioRec(MediaRecorder mediaRecorder, String path) {
		// Configures the recorder in the order MediaRecorder requires: source, output format,
		// encoder, output file, then prepare and start. Any exception in these steps returns
		// false.
		try {
			// 设置音频录入源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制音频时的输出格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置录制的音频编码
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置录制音频的输出路径
			mediaRecorder.setOutputFile(path);
			try {
				// 准备录制
				mediaRecorder.prepare();
				// 开始录制
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 停止录音
	public boolean stopAudioRec(MediaRecorder mediaRecorder) {
		// Stops, then releases the recorder and returns true; a null recorder or an exception
		// returns false. After release the recorder cannot be used again.
		try {
			if (mediaRecorder != null) {
				// 停止录音
				mediaRecorder.stop();
				mediaRecorder.release();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 发送常规设置
	 */
	public CSSResult<Integer, String> putGeneralSet(String id, GSobj gsObj) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).bbsDevSetting(id, gsObj);
	}

	/**
	 * 上传设备报警内容
	 */
	public CSSResult<Integer, Boolean> devAlarm(String id, List<DevAlarm> devAlarms) throws UnsupportedEncodingException {
		
		// Joins each alarm's toString() with "|", e.g. three alarms give a|b|c. The text is
		// encoded with the "unicode" charset name and written to the "a2dalm" file with shared
		// flag 1 and device sync on.
		StringBuilder sb = new StringBuilder();
		if (devAlarms != null && devAlarms.size() >=1){
			for(int i = 0; i < devAlarms.size(); i++){
				sb.append(devAlarms.get(i).toString());
				
				if(i<(devAlarms.size()-1)){
					sb.append("|"); 
				}
			}
			return syncToServer(id, "a2dalm", "a2dalm", sb.toString().getBytes("unicode"), 1, true);
		}
		// A null or empty list still issues the write, with a body of one newline.
		return syncToServer(id, "a2dalm", "a2dalm", "\n".getBytes("unicode"), 1, true);
	}

	// 每个字符只取低 8 位
	private byte[] getByteArrays(String s) {
        // Casting a char to byte keeps only its low 8 bits: 'A' (0x41) stays 0x41, while U+00E9
        // becomes 0xE9 and U+4E2D becomes 0x2D, so text beyond that range is altered.
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        int idx = 0;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            bytes[idx++] = (byte) chars[i];
        }
        return bytes;
    }

	/**
	 * 同步设置到服务器 [{"act": "gs_rundst", "v":"12000"},{"act": "gs_sost", "v":"20"}]
	 */
	public CSSResult<Integer, Boolean> synSetting2Css(String id, List<GSobj> gss) throws JSONException {

		// Each setting becomes {"act": ..., "v": ...} in list order. The array text is turned into
		// bytes with getBytes (low 8 bits per char) and written to "gs2css" without device sync.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < gss.size(); i++) {
			GSobj gs = gss.get(i);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("act", gs.getAct());
			jsonObject.put("v", gs.getValue());
			jsonArray.put(jsonObject);
		}
		return syncToServer(id, "gs2css", "gs2css", getBytes(jsonArray.toString()), 1, false);
	}

	/**
	 * Thin alias for getByteArrays, used by synSetting2Css.
	 */
	private byte[] getBytes(String jsonString) {
		return getByteArrays(jsonString);
	}

	/**
	 * 查询服务器并同步常规设置
	 */
	public ArrayList<GSobj> synSettingFromCss(String id) throws JSONException {

		// Reads the "gs2css" file written by synSetting2Css. Any status other than 200 returns
		// null, which callers must tell apart from an empty list.
		CSSResult<Integer, byte[]> result = syncFromServer(id, "gs2css", null, 1);
		Integer status = result.getStatus();
		if (status != 200)
			return null;

		ArrayList<GSobj> gsObjList = new ArrayList<GSobj>();

		byte[] resp = result.getResp();
		// Decoded with the platform default charset, whereas synSetting2Css wrote one byte per
		// char.
		String jsonString = new String(resp);

		// An empty body yields an empty list rather than a parse error.
		if (TextUtils.isEmpty(jsonString))
			return gsObjList;

		// This one GeneralSetting is the outer instance for every setting object created in this
		// call.
		GeneralSetting gs = new GeneralSetting();
		JSONArray ja = new JSONArray(jsonString);
		JSONObject jo;
		for (int i = 0; i < ja.length(); i++) {
			jo = ja.getJSONObject(i);

			String act = jo.getString("act");
			String value = jo.getString("v");

			// Entries with an empty act or value are skipped, as are entries build cannot map, for
			// which it returns null.
			if (TextUtils.isEmpty(act) || TextUtils.isEmpty(value))
				continue;

			GSobj gSobj = build(gs, act, value);
			if (gSobj != null)
				gsObjList.add(gSobj);
		}

		return gsObjList;
	}

	/**
	 * Maps one act/value pair to a GeneralSetting inner object and returns null for unrecognised
	 * acts. Bad numbers throw NumberFormatException and comma values with too few parts throw
	 * ArrayIndexOutOfBoundsException; neither is caught here.
	 */
	private GSobj build(GeneralSetting gs, String act, String value) {
		if (act.equals("gs_sost")) {
			int level = Integer.parseInt(value);
			return gs.new GS1(act, level);

		} else if (act.equals("gs_discl")) {
			// The value has five comma parts: a flag mask, start, end, alarm and signal, e.g.
			// "5,0800am,1200pm,1400nt,2".
			String[] value2Arr = value.split(",");
			CSSLog.w("bbs", "gs2[0] =" + value2Arr[0]);
			// An unparseable first part falls back to 7, which sets all three flags.
			int week = 7;
			try {
				week = Integer.parseInt(value2Arr[0]);
			} catch (Exception e) {
			}
			String start = value2Arr[1];
			// The "am", "pm" and "nt" markers are stripped, so the example gives start "0800", end
			// "1200" and alarm "1400", with signal 2.
			start = start.contains("am") ? start.replace("am", "") : start;// 处理 hasam 异常
			String end = value2Arr[2];
			end = end.contains("pm") ? end.replace("pm", "") : end;// 处理 haspm 异常
			String alarm = value2Arr[3];
			alarm = alarm.contains("nt") ? alarm.replace("nt", "") : alarm;// 处理 hasnt 异常
			int signal = Integer.parseInt(value2Arr[4]);
			GS2 gs2 = null;
			// The three booleans follow the mask bits: bit 0 the first, bit 1 the second, bit 2
			// the third, so 5 (binary 101) gives true, false, true. Values outside 0 to 7 match no
			// case and leave gs2 null, so the entry is dropped.
			switch (week) {
			case 0://ha nt ha
				gs2 = gs.new GS2(act, start, end, alarm, signal, false, false,
						false);
				break;
			case 1:// ham nt ha
				gs2 = gs.new GS2(act, start, end, alarm, signal, true, false,
						false);
				break;
			case 2:// ha nt hapm
				gs2 = gs.new GS2(act, start, end, alarm, signal, false, true,
						false);
				break;
			case 3:// ham nt hapm
				gs2 = gs.new GS2(act, start, end, alarm, signal, true, true,
						false);
				break;
			case 4:// ha alarm ha
				gs2 = gs.new GS2(act, start, end, alarm, signal, false, false,
						true);
				break;
			case 5:// ham alarm ha
				gs2 = gs.new GS2(act, start, end, alarm, signal, true, false,
						true);
				break;
			case 6:// ha alarm hapm
				gs2 = gs.new GS2(act, start, end, alarm, signal, false, true,
						true);
				break;
			case 7:// ham alarm hapm
				gs2 = gs.new GS2(act, start, end, alarm, signal, true, true,
						true);
				break;
			}

			return gs2;

		} else if (act.equals("gs_svpw")) {
			// The value is "phone,power"; the power part must parse as an int.
			String[] value2Arr = value.split(",");
			String phone = value2Arr[0];
			int power = Integer.parseInt(value2Arr[1]);
			return gs.new GS3(act, phone, power);

		} else if (act.equals("gs_refph")) {
			// These on/off settings are true only for the integer 1; 0 or 2 give false, and
			// non-numeric text throws.
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS4(act, isOn);

		} else if (act.equals("gs_aa10s")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS5(act, isOn);

		} else if (act.equals("gs_recall")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS6(act, isOn);

		} else if (act.equals("gs_chevk")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS7(act, isOn);

		} else if (act.equals("gs_bagmute")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS8(act, isOn);

		} else if (act.equals("gs_aafrd")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS9(act, isOn);

		} else if (act.equals("gs_autoup")) {
			boolean isOn = Integer.parseInt(value) == 1 ? true : false;
			return gs.new GS10(act, isOn);

		} else if (act.equals("gs_dial")) {
			int signal = Integer.parseInt(value);
			return gs.new GS11(act, signal);

		} else if (act.equals("gs_sleep")) {
			String[] value2Arr = value.split(",");
			// The value is "start_end,noOp,switch,model". For "_0700,0,1,2", split("_") gives an
			// empty start, which becomes "0000", so the result is start "0000", end "0700", noOp
			// 0, switch on and model 2.
			String[] p0 = value2Arr[0].split("_");
			int noOp = Integer.valueOf(value2Arr[1]);
			boolean sleepSwitch = value2Arr[2].equals("1") ? true : false;
			Integer sleepModel = Integer.valueOf(value2Arr[3]);
			String start = p0[0];
			String end = p0[1];
			start = TextUtils.isEmpty(start) ? "0000" : start;
			end = TextUtils.isEmpty(end) ? "0000" : end;
			return gs.new GS12(act, start, end, noOp, sleepSwitch, sleepModel);

		} else if (act.equals("gs_rundst")) {
			int runDst = Integer.parseInt(value);
			return gs.new GS13(act, runDst);

		} else if (act.equals("gs_delbg")) {
			// gs_delbg carries no data; its value is ignored.
			return gs.new GS14(act);

		} else if (act.equals("gs_date")) {
			// Parsed as a long, so numbers beyond int range are accepted here.
			long time = Long.parseLong(value);
			return gs.new GS15(act, time);

		} else if (act.equals("gs_slud")) {
			int sludgeTime = Integer.parseInt(value);
			return gs.new GS16(act, sludgeTime);

		} else if (act.equals("gs_otaclose")) {
			// Inverted mapping: "0" yields true and any other text yields false, without parsing.
			boolean upgrade = "0".equals(value) ? true : false;
			return gs.new GS17(act, upgrade);
		}
		return null;
	}

	public CSSResult<Integer, String> findDev(String pid) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).finddev(pid);
	}

	/**
	 * 描述：获取设备报警内容
	 */
	public List<DevAlarm> getDevAlarm(String id) throws UnsupportedEncodingException {
		// Reads the "a2dalm" file written by devAlarm. A non-200 status returns null; otherwise
		// the result is a list that may be empty.
		CSSResult<Integer, byte[]> result = syncFromServer(id, "a2dalm", null, 1);
		Integer status = result.getStatus();
		byte[] resp = result.getResp();
		CSSLog.w("bbs", "status =" + status);
		if (status != 200)
			return null;

		// Decoded with the same "unicode" charset name that devAlarm uses for encoding.
		String resp2 = new String(resp, "unicode");
		CSSLog.w("bbs", "resp2 =" + resp2);

		List<DevAlarm> datas = new ArrayList<DevAlarm>();
		// The body is split on CR LF into flat fields, five per alarm: id, time, watch id, phone
		// and status.
		String[] resArr = resp2.split("\\r\\n");

		// More than five fields must be a multiple of five, e.g. 15 fields give dataCount 3, with
		// record j starting at index j*5. Exactly five fields take the single-record branch, and
		// any other count returns an empty list.
		if(resArr.length > 5
				&& resArr.length%5 == 0){

			int dataCount = resArr.length/5;
			CSSLog.w("bbs", "count =" + dataCount);

			Integer alramId = null;
			String alarmTime = null;
			Integer tid = null;
			String tel = null;
			String statuse = null;

			for(int j = 0; j < dataCount; j++){ // 每条记录有 5 个字段idx=0 时间=1 手表id=2 电话=3 状态=4

				// A "|" left from devAlarm's join is removed from the id field before parsing; the
				// single-record branch below does not do this.
				alramId = Integer.valueOf(resArr[j*5+0].contains("|") ? resArr[j*5+0].replace("|", "") : resArr[j*5+0]);
				alarmTime = resArr[j*5+1];
				tid = Integer.valueOf(resArr[j*5+2]);
				tel = resArr[j*5+3];
				statuse = resArr[j*5+4];

				// Status "1" maps to true and "0" to false; any other status drops that record.
				if("1".equals(statuse))
					datas.add(new DevAlarm(alramId, alarmTime, tid, tel, true));
				else if("0".equals(statuse))
					datas.add(new DevAlarm(alramId, alarmTime, tid, tel, false));
			}
		}else if(resArr.length == 5){
			Integer alramId = Integer.parseInt(resArr[0]);
			String alarmTime = resArr[1];
			Integer tid = Integer.parseInt(resArr[2]);
			String tel = resArr[3];
			String statuse = resArr[4];

			if("1".equals(statuse))
				datas.add(new DevAlarm(alramId, alarmTime, tid, tel, true));
			else if("0".equals(statuse))
				datas.add(new DevAlarm(alramId, alarmTime, tid, tel, false));
		}

		return datas;
	}

	/**
	 * 描述：发送消息进行聊天
	 */
	public void chat_app2app(final String from, String to, String content, OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_app2app(from, to, content, onChatListener);
	}
	/**
	 * 点赞
	 */
	public void chat_like2dev(final String id, OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_2devLike(id, onChatListener);
	}
	

	/**
	 * 群聊点赞
	 */
	public void chat_like2grp(final String id,String grp_id,OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_2grpLike(id,grp_id, onChatListener);
	}
	
	
	/**
	 * 发送消息进行群聊
	 */
	public void chat_app2group(String from, String toGroup, String content, OnChatListener onChatListener) {
		// The literal "$-1" fills the third argument of chat_app2group; the MIME variant below
		// sends the same arguments to a different method.
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_app2group(from, toGroup, "$-1", content, onChatListener);
	}
	
	public void chat_app2groupMIME(String from, String toGroup, String content, OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_app2group_MIME(from, toGroup, "$-1", content, onChatListener);
	}
	
	/**
	 * 发送消息进行 app2dev 私聊
	 */
	public void chat_app2dev(String from, String content, OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_app2dev(from, content, onChatListener);
	}
	
	public void chat_app2devMIME(String from, String content, OnChatListener onChatListener) {
		checkHttpNewApi().checkCssApi(newCSSApi()).
		chat_app2devMIME(from, content, onChatListener);
	}
	
	public void setTestCallBack(HttpUrlCallback urlCallback){
		checkHttpNewApi().checkCssApi(newCSSApi()).setTestCallBack(urlCallback);
	}
	
	/**
	 * 
	 * 在线获取聊天历史的附加服务
	 * @param String id
	 *            群组ID
	 * @throws IOException 
	 */
	public boolean getHistoryOfChat_grp(String id,int direction) throws IOException {
		// Group history puts "$-1" first and the group id second; getHistoryOfChat_dev uses the
		// reverse order, and getHistoryOfChat_acc passes both ids as given.
		return checkHttpNewApi().checkCssApi(newCSSApi()).
				getHistoryOfChat("$-1", id, direction);
	}

	/**
	 * 在线获取聊天历史的附加服务
	 * @param String id
	 *            手表ID
	 * @throws IOException 
	 */
	public void getHistoryOfChat_dev(String id,int direction) throws IOException {
		checkHttpNewApi().checkCssApi(newCSSApi()).
				getHistoryOfChat(id, "$-1", direction);
	}
	
	
	/**
	 * 在线获取聊天历史的附加服务
	 * @throws IOException 
	 * 
	 */
	public void getHistoryOfChat_acc(String from, String to,int direction) throws IOException {
		checkHttpNewApi().checkCssApi(newCSSApi()).
				getHistoryOfChat(from, to, direction);
	}
	
	//邀请家庭成员
	public CSSResult<Integer, String> inviteMemberNew(String action, String pid,
			ArrayList<InviteMemberBean> inviteMemberBeans) {
		// Phones and aliases are joined into two parallel comma lists in the same order, e.g. two
		// members give "p1,p2" and "a1,a2". An empty list sends empty strings for both.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("pid", pid);
		StringBuilder nos = new StringBuilder();
		StringBuilder alias = new StringBuilder();
		InviteMemberBean inviteMemberBean = null;
		for (int i = 0; i < inviteMemberBeans.size(); i++) {
			inviteMemberBean = inviteMemberBeans.get(i);
			nos.append(inviteMemberBean.getPhone());
			// Separators go only between elements, so there is no trailing comma.
			if(i<(inviteMemberBeans.size()-1)){
				nos.append(","); 
			}
			alias.append(inviteMemberBean.getAlias());
			if(i<(inviteMemberBeans.size()-1)){
				alias.append(","); 
			}
		}
		
		params.put("no", nos.toString());
		params.put("alias", alias.toString());
		
		return newCSSApi().dev("invite", params, true);
	}
	
	/**
	 * 邀请家庭成员
	 * @param action
	 * @param pid
	 * @param nos
	 */
	public CSSResult<Integer, String> inviteMember(String action,String pid,
			ArrayList<String> nos){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("pid", pid);
		// Same joining as inviteMemberNew but with phone numbers only and no alias parameter.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nos.size(); i++) {
			sb.append(nos.get(i));
			if(i<(nos.size()-1)){
				sb.append(","); 
			}
		}
		params.put("no", sb.toString());
		return newCSSApi().dev("invite", params, true);
	}

	/**
	 * 重置常规设置
	 * @param id
	 */
	public CSSResult<Integer, String> resetGeneralSet(String id) {
		return newCSSApi().control(DEVICE_TYPE, id,
				"reset_cfg", null, true);
	}
	/**
	 * 重启手表
	 */
	public CSSResult<Integer, String> reStartDev(String pid) {
		Date d = new Date();
		// Same three-minute deadline as shutdownDevice, with up_restart instead of up_close.
		String ok_until = convertToServerT(d.getTime() + (60 * 3 * 1000));
		HashMap<String, String> noticeTime = new HashMap<String, String>();
		noticeTime.put("up_restart", "0");
		noticeTime.put("ok_until", ok_until);
		return newCSSApi().control(DEVICE_TYPE, pid, "restart", noticeTime, true);
	}

	public CSSResult<Integer, String> delFollower(String pid, ArrayList<String> phoneNum) {
		return checkHttpNewApi().checkCssApi(newCSSApi()).remove_follow(pid, phoneNum);
	}

	public CSSResult<Integer, String> getLinkTopGoodsGroup(String pid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typ", "goods");
		// Concatenating with "" turns a null pid into the text "null" rather than a null value.
		params.put("pid", ""+pid);

		return newCSSApi().generalHttpGet("res/goods_info_01", params);
	}
	public CSSResult<Integer, String> creatGoodsTrade(String pid, GoodsTradeBean bean){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", ""+pid);
		String dataA = bean.change();
		// An empty or null result from change() returns a local result with status -1 and an empty
		// body, and no request is sent.
		if (TextUtils.isEmpty(dataA)){
			CSSResult<Integer, String> result = new CSSResult<Integer, String>();
			result.set(-1, "");
			return result;
		}
		CSSLog.w("bbs", "dataA = "+dataA);
		params.put("data", dataA);
		return newCSSApi().generalHttpPost("ctrl/create_tradeno", params);
	}
	public CSSResult<Integer, String> alipay_merchant(){
		// GET with no parameter map.
		return newCSSApi().generalHttpGet("res/alipay_merchant", null);
	}

	public CSSResult<Integer, String> alipay_sign(AlyPayBean bean){
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the order info string is sent, under key "stay".
		params.put("stay", bean.getOrderInfo());
		return newCSSApi().generalHttpPost("ctrl/alipay_sign", params);
	}

	public CSSResult<Integer, String> alipay_app_report(String dev_pid,String acc_pid,String stay_sign,
													String alipay_sign,String total_fee,String out_trade_no){
		HashMap<String, String> params = new HashMap<String, String>();
		// All six values are posted unchanged; the device pid goes under "pid" and the account
		// under "account".
		params.put("stay_sign", stay_sign);
		params.put("alipay_sign", alipay_sign);
		params.put("total_fee", total_fee);
		params.put("out_trade_no", out_trade_no);
		params.put("pid", dev_pid);
		params.put("account", acc_pid);
		return newCSSApi().generalHttpPost("ctrl/alipay_app_report", params);
	}
	
	public CSSResult<Integer, String> query_cms_status(String pid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		return newCSSApi().generalHttpGet("res/query_cms_status", params);
	}

	public CSSResult<Integer, String> trade_info_Dev(String pid, String begin_date, String end_date){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("src", "dev");
		params.put("pid", pid);
		params.put("begin_date", begin_date);
		params.put("end_date", end_date);

		return newCSSApi().generalHttpGet("res/trade_info", params);
	}

	/**
	 * Same endpoint as trade_info_Dev, with src "account" and an empty pid.
	 */
	public CSSResult<Integer, String> trade_info_ACC(String begin_date, String end_date){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("src", "account");
		params.put("pid", "");
		params.put("begin_date", begin_date);
		params.put("end_date", end_date);

		return newCSSApi().generalHttpGet("res/trade_info", params);
	}

	public CSSResult<Integer, String> getLinkTopGoodsPic(String ref) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ref", ""+ref);

		return newCSSApi().generalHttpGet("res/goods_pic", params);
	}

	public CSSResult<Integer, String> updateDevtel(String pid, String no){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", ""+pid);
		// Both values are concatenated with "", so null becomes the text "null".
		params.put("no", ""+no);
		return newCSSApi().dev("tel", params, true);
	}

	// g 为 -1 时不下发
	public CSSResult<Integer, String> setAutoLocParams(String id, int p,
													   int c, int g) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", ""+p);
		params.put("c", ""+c);
		// p and c are always sent; any g other than -1, including other negative values, is sent
		// as well.
		if(g!=-1)
			params.put("g", ""+g);
		// Uses "pt30" as the device type rather than DEVICE_TYPE, as startWifiLoc also does.
		return newCSSApi().control("pt30", id, "set_auto_loc_params",
				params, true);
	}

	public CSSResult<Integer, String> startWifiLoc(String id) {
		return newCSSApi().control("pt30", id, "wifi_loc", null, true);
	}
	
}
