/*
 * Wraps one lazily created CSSApi client in an app-wide singleton and turns each app action into a
 * single call on it. Device commands go through control, per-device reads through resource,
 * binding and membership through dev, account calls through account, and order or payment calls
 * through generalHttpGet and generalHttpPost. Most methods build a small HashMap of string
 * parameters, pass a device type with the device id and one of the action keys declared here, and
 * hand back the client's result unchanged. newInstance must run first, because it supplies the
 * Context, app key and secret that every client construction reads. The client lives until
 * nullCssApi clears it, and the next call then rebuilds it from stored credentials.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	public static final String TK_SN = "tk_sn";
	public static final String FILE_TK = "file_tk";

	/**
	 * Action keys. Each string names the action that a method below passes to control, resource,
	 * dev or account, so changing a value changes what the server is asked to do.
	 */
	public static final String GPS_LOC = "gps_loc";
	public static final String CSSTIMEZONE = "rmt_tz";
	public static final String GPS_HISTORY = "gps_history";
	public static final String NORMAL_LOC = "normal_loc";
	public static final String EMEGENCY_LOC = "urgent_loc";
	/**
	 * MONITOR_LOGS and MSG_LOGS hold the same key. getMonitorLogs and getMsgLogs tell the two log
	 * kinds apart only by the type parameter, 0 and 1.
	 */
	public static final String MONITOR_LOGS = "logs";
	public static final String MSG_LOGS = "logs";
	public static final String RECORD = "record";
	public static final String BIND = "bind";
	public static final String BIND_ID = "bind_pid";
	public static final String BIND_PUSH = "bind_push_2";
	public static final String DEACTIVE = "deactive";
	public static final String UNBIND = "unbind";
	public static final String UNBIND_PUSH = "unbind_push";
	public static final String DEVLIST = "list";
	public static final String UPDATE_ZONE = "update_zone";
	public static final String SEC_ZONE = "seczone";
	public static final String GETRECORD = "record_manifest";
	public static final String TIMELINE = "timeline";
	public static final String RECORD_LOC = "record_loc";
	public static final String STAT_STEP = "stat_steps";
	public static final String STAT_STEPS_WITH_DATE = "stat_steps_with_date";
	/**
	 * SOS_CMD and the private NON_STOP_LOC hold the same value. startSosLoc uses NON_STOP_LOC.
	 */
	public static final String SOS_CMD = "non_stop_loc";
	public static final String HELLO_RECORD = "hello_record";
	public static final String HELLO_RECORD_LIST = "hello_record_list";
	public static final String BONUS_TOP = "bonus_top";
	public static final String BONUS_INCRE = "bonus_incre";
	public static final String BonusStat = "bonus_stat";
	/**
	 * Prepended to a device id to form the identifier used by the award sync calls. For example,
	 * pid "42" gives "aw_42".
	 */
	private static final String AW_PREFIX = "aw_";
	private static final String NON_STOP_LOC = "non_stop_loc";
	private static final String CANCEL_SOS = "cancel_sos";
	private static final String INFO = "info";
	public static final String SLEEP_MODE = "sleep_mode";
	public static final String INVITE = "invite";
	public static final String PROFILE = "profile";
	public static final String MEMBERS = "members";
	public static final String AUTO_LOC = "auto_loc";
	public static final String PATCH_TID = "patch_tid";
	public static final String VERIFY_IOT = "verify_iot";
	public static final String CHECK_FOLLOW_VAL_CODE = "check_follow_val_code";
	public static final String QR_VIEW = "qr_review";
	public static final String FOLLOW_REQ = "follow_req";
	public static final String CUS_WL_MULTI = "cus_wl_multi";
	public static final String TIME_FORMAT = "time_format";
	/**
	 * The device type sent first with every control and resource call here, except fixTimezone,
	 * setAutoLocParams and startWifiLoc, which pass the literal "pt30". download and upload also
	 * stamp it onto their parameter objects.
	 */
	public static final String DEVICE_TYPE = "pt33";
	public static final String CMD_MODE = "cmd_mode";
	public static final String PWD_LOST = "pwd_lost";
	public static final String PWD_NEW = "pwd_new";
	public static final String REC_MNF_MULTI = "rec_mnf_multi";
	public static final String SOS_RECORD = "sos_record";
	public static final String SZ_EVENTS = "sz_events";
	public static final String VOC_STUDY = "voc_study";
	public static final String VOC_METAS = "voc_metas";
	public static final String SHUTDOWN = "shutdown";
	public static final String ALIAS = "alias";
	public static final String CMD_REPORT="cmd_report";
	public static final String TALK_TO_WATCH="hello_lt";
	/**
	 * The single client that every request reaches through checkCSSApi. It is null until first use
	 * or after nullCssApi, and only while it is null can SetUserInfo install new credentials.
	 */
	private CSSApi mcssApi;
	/**
	 * Shared singleton. newInstance, SetUserInfo and newCSSApi all return it, so calls can be
	 * chained.
	 */
	private static HttpUtils httpUtils;
	/**
	 * Captured from the first newInstance call only. Later calls with another Context do not
	 * replace it, yet every client construction, credential read and meta-data lookup here uses
	 * it.
	 */
	private Context context;
	/**
	 * Static, and overwritten from manifest meta-data on every newInstance call. It is read only
	 * when a CSSApi is constructed, so a new value affects only the next client built.
	 */
	private static String appkey;
	private static String appsecret;
	private FileSocketReadyCallback fileSocketReadyCallback;

	/**
	 * Private, so newInstance is the only way to get an instance. That also guarantees appkey and
	 * appsecret are assigned before any instance method can build a client.
	 */
	private HttpUtils(Context context) {
		this.context = context;
	}

	/**
	 * 在这里设置账号，密码，然后初始化一次
	 * 
	 * @param name
	 * @param pwd
	 * @return
	 */
	public HttpUtils SetUserInfo(String name, String pwd) {
		if (null == mcssApi) {
			LogUtils.wtf("SetUserInfo", "username = " + name);
			if (!name.contains("@accounts.example")) {
				name += "@accounts.example";
			}
			mcssApi = new CSSApi(context, appkey, appsecret, name, pwd);
			SPUtils.storeAccountName(context, name);
			SPUtils.storeAccountPwd(context, pwd);
		}
		return httpUtils;
	}

	/**
	 * Forces the client into existence from stored credentials without sending any request, then
	 * returns the singleton for chaining.
	 */
	public HttpUtils newCSSApi() {
		checkCSSApi();
		return httpUtils;
	}

	/**
	 * Lazy getter used by nearly every request. When no client exists it builds one from the name
	 * and password last stored through SPUtils. A request made before SetUserInfo therefore runs
	 * as whatever account was saved previously. A constructor call cannot yield null, so the
	 * result is always non-null.
	 */
	private CSSApi checkCSSApi() {

		if (mcssApi == null) {
			String accountName = SPUtils.getAccountName(context);
			String accountPwd = SPUtils.getAccountPwd(context);
			mcssApi = new CSSApi(context, appkey, appsecret, accountName, accountPwd);
		}
		return mcssApi;
	}

	private CSSApi checkCSSApi(String user, String pwd) {
		if (mcssApi == null) {
			mcssApi = new CSSApi(context, appkey, appsecret, user, pwd);
		}
		return mcssApi;
	}

	/**
	 * Creates the singleton on the first call with the given Context. The app key and secret are
	 * re-read from that call's Context every time, even when the singleton already existed.
	 */
	public static HttpUtils newInstance(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(context);
		}
		appkey = Utils.getAppMetaData(context, "appkey");
		appsecret = Utils.getAppMetaData(context, "appsecret");
		return httpUtils;
	}

	/**
	 * 网络状态结果回调
	 * 
	 * @param obser
	 */
	public void registerCallBack(HttpAsyncCallBack obser) {
		// Forwards to the current client, creating one if needed. Nothing here re-registers the
		// callback on a client rebuilt after nullCssApi, so callers must register again after a
		// reset.
		checkCSSApi().registerCallback(obser);
	}

	public void unregisterCallBack(HttpAsyncCallBack obser) {
	}

	/**
	 * 请求Token
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getToken() {
		// Account action "token" with no parameters and the final flag fixed to true.
		return checkCSSApi().account("token", null, true);
	}

	/**
	 * 开始上传正常GPS 型号.
	 * 
	 * @param pid
	 * @return 返回是否上传成功
	 */
	public CSSResult<Integer, String> startNormalLoc(String pid, boolean isAsync) {
		// Passes the caller's flag through, whereas startSosLoc and stopSosLoc fix it to true.
		return checkCSSApi().control(DEVICE_TYPE, pid, NORMAL_LOC, null, isAsync);
	}

	/**
	 * 开启搜索模式
	 *
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> startSosLoc(String pid) {
		// Paired with stopSosLoc: non_stop_loc starts the mode and cancel_sos ends it. Neither
		// call sends parameters.
		return checkCSSApi().control(DEVICE_TYPE, pid,
				NON_STOP_LOC, null, true);
	}

	/**
	 * 关闭搜索模式
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> stopSosLoc(String pid) {
		return checkCSSApi().control(DEVICE_TYPE, pid,
				CANCEL_SOS, null, true);
	}

	/**
	 * 开始录音 nike2cSS
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> startRecord(String id, int len,boolean isASync) {
		// len is sent as a decimal string, so 30 becomes "30". The caller's flag is forwarded as
		// the last argument.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("len", String.valueOf(len));
		return checkCSSApi().control(DEVICE_TYPE, id, RECORD, paramsMap, isASync);
	}

	/**
	 * 开始紧急上传定位
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> startEmergencyLoc(String id, int len, boolean isASync) {
		// Same shape as startRecord, but uses the urgent_loc action. len becomes a decimal string,
		// for example 60 becomes "60".
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("len", String.valueOf(len));
		return checkCSSApi().control(DEVICE_TYPE, id, EMEGENCY_LOC, paramsMap, isASync);
	}

	/**
	 * 设置安全区域
	 * 
	 * @param deviceid
	 * @param params
	 * @return
	 */
	public CSSResult<Integer, String> setSafeZone(String deviceid,
			HashMap<String, String> params) {
		// The zone map is passed through untouched, so the caller builds every key. getSafeZone
		// reads back the same seczone key through resource.
		return checkCSSApi()
				.control(DEVICE_TYPE, deviceid, SEC_ZONE, params, true);
	}

	/**
	 * 关机
	 * 
	 * @param device_id
	 * @return
	 */
	public CSSResult<Integer, String> shutdownDevice(String device_id) {
		
		// The deadline is 180000 ms, three minutes after now. For example, a current time of
		// 1,000,000 ms gives 1,180,000 ms, which ConvertUtil then formats as ok_until. up_close is
		// always sent as "0".
		long cur_time = new Date().getTime()+ 180000;
		// 实现关机功能
		String beforeEndTime = ConvertUtil.convertToServerT(cur_time);
		HashMap<String, String> params = new HashMap<>();
		params.put("up_close", "" + 0);
		params.put("ok_until", beforeEndTime);
		return checkCSSApi().control(DEVICE_TYPE, device_id,
				SHUTDOWN, params, true);
	}

	/**
	 * 语音学习
	 * 
	 * @param deviceid
	 * @param number
	 * @return
	 */
	public CSSResult<Integer, String> voc_study(String deviceid,String number) {
		// The number string is passed unchanged as "range" for the voc_study action.
		HashMap<String, String> params = new HashMap<>();
		params.put("range", number);
		return checkCSSApi().control(DEVICE_TYPE, deviceid,
				VOC_STUDY, params, true);
	}

	/**
	 * 获取GPS定位
	 * 
	 * @param deviceid
	 * @return
	 */
	public CSSResult<Integer, String> getGPSLoc(String deviceid, boolean isAsync) {
		// No parameters are sent. The overload below adds a token, and both forward the caller's
		// flag.
		return checkCSSApi().resource(DEVICE_TYPE, deviceid, GPS_LOC, null, isAsync);
	}

	/**
	 * 获取GPS定位
	 * 
	 * @param deviceid
	 * @param uuid
	 * @return
	 */
	public CSSResult<Integer, String> getGPSLoc(String deviceid, String uuid,
			boolean isAsync) {
		// The caller's uuid travels under the key "token".
		HashMap<String, String> map = new HashMap<>();
		map.put("token", uuid);
		return checkCSSApi().resource(DEVICE_TYPE, deviceid, GPS_LOC, map, isAsync);
	}

	/**
	 * 获取GPS历史位置
	 * 
	 * @param deviceid
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getGPSHistory(String deviceid,
			String beginTime, String endTime, boolean isAsync) {
		// begin and end are sent exactly as given. Their format is whatever the caller supplies,
		// and nothing here checks their order.
		HashMap<String, String> resourceParams = new HashMap<String, String>();
		resourceParams.put("begin", beginTime);
		resourceParams.put("end", endTime);

		return checkCSSApi().resource(DEVICE_TYPE, deviceid,
				GPS_HISTORY, resourceParams, isAsync);
	}

	/**
	 * 获取监听与对话历史
	 * 
	 * @param deviceid
	 * @param isSyn
	 * @return
	 */
	public CSSResult<Integer, String> timeline(String deviceid, int start,
			boolean isSyn) {
		// start is sent as a decimal string, for example 20 becomes "20". The flag named isSyn
		// fills the same argument slot that other methods call isAsync.
		HashMap<String, String> params = new HashMap<>();
		params.put("start", start + "");
		return checkCSSApi().resource(DEVICE_TYPE, deviceid,
				TIMELINE, params, isSyn);
	}

	/**
	 * 手表发送录音信息的tk到服务器
	 * 
	 * @param deviceid
	 * @param isSyn
	 * @return
	 */
	public CSSResult<Integer, String> getAudioResource(String deviceid,
			String tk, boolean isSyn) {
		CSSApi cssApi = checkCSSApi();
		if (cssApi == null && !isSyn) {
			return null;
		}
		// The tk value travels under "token" with the record_manifest action.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("token", tk);
		cssApi = checkCSSApi();
		return cssApi.resource(DEVICE_TYPE, deviceid, GETRECORD,
				paramsMap, isSyn);
	}

	/**
	 * 发送二维码或编号，用于绑定目标设备；NIke2cSS
	 * 
	 * @param id
	 * @param qr
	 * @param mcc
	 *            :移动国家代码
	 * @param mnc
	 *            :移动用户的编号
	 * @return
	 */
	public CSSResult<Integer, String> sendWatchNum(String id, String qr,
			String mcc, String mnc) {
		// Sends the number as "no" and the code as "qr" under patch_tid. The five-argument
		// overload uses the same action but sends pid and ak instead of qr.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("no", id);
		paramsMap.put("qr", qr);
		return checkCSSApi().dev(PATCH_TID, paramsMap, true);
	}

	/**
	 * 发送设备产品ID和AK，用于绑定设备
	 * 
	 * @param no
	 * @param pid
	 * @param ak
	 * @return
	 */
	public CSSResult<Integer, String> sendWatchNum(String no, String pid,
			String ak, String mcc, String mnc) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("no", no);
		paramsMap.put("pid", pid);
		paramsMap.put("ak", ak);
		return checkCSSApi().dev(PATCH_TID, paramsMap, true);
	}

	/**
	 * 
	 * @param device_id
	 * @param isSyn
	 * @return
	 */
	public CSSResult<Integer, String> getSmsTk(String device_id, boolean isSyn) {
		// Reads the tk_sn resource with no parameters, forwarding the caller's flag.
		CSSApi cssApi = checkCSSApi();
		if (cssApi == null && !isSyn) {
			return null;
		}
		return cssApi.resource(DEVICE_TYPE, device_id, TK_SN, null, isSyn);
	}

	/**
	 * 更新白名单
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> updateWhiteList(String deviceId) {
		// update_zone with fn=whitelist. updateZone uses the same action with fn=attend, and the
		// fn value alone tells them apart.
		HashMap<String, String> params = new HashMap<>();
		params.put("fn", "whitelist");
		return checkCSSApi().control(DEVICE_TYPE, deviceId,
				UPDATE_ZONE, params, true);
	}

	/**
	 * 修改联系人
	 * 
	 * @param device_id
	 * @param parama
	 * @return
	 */
	public CSSResult<Integer, String> editWhiteListMulti(String device_id,
			String parama) {
		// The whole contact payload is one string under "params". Nothing here builds or checks
		// it.
		HashMap<String, String> params = new HashMap<>();
		params.put("params", parama);
		return checkCSSApi().control(DEVICE_TYPE,
				device_id, CUS_WL_MULTI, params, true);
	}

	/**
	 * 判断设备的产品ID和二维码是否匹配
	 * 
	 * @param qr
	 * @return
	 */
	public CSSResult<Integer, String> judgeSettingIOT(String qr) {
		// Both overloads use verify_iot. This one sends only qr; the other sends pid and ak.
		HashMap<String, String> params = new HashMap<>();
		params.put("qr", qr);
		return checkCSSApi().dev(VERIFY_IOT, params, true);
	}

	/**
	 * 判断设备的产品ID和账号是否匹配
	 * 
	 * @param pid
	 * @param ak
	 * @return
	 */
	public CSSResult<Integer, String> judgeSettingIOT(String pid,
			String ak) {
		HashMap<String, String> params = new HashMap<>();
		params.put("pid", pid);
		params.put("ak", ak);
		return checkCSSApi().dev(VERIFY_IOT, params, true);
	}

	/**
	 * 获取设备成员信息
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> getFamilyMember(String pid) {
		// The device id is sent as "id" under the dev action members.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("id", pid);
		return checkCSSApi().dev(MEMBERS, paramsMap, true);
	}

	/**
	 * 获取消息日志
	 * 
	 * @param pid
	 * @param start
	 * @return
	 */
	public CSSResult<Integer, String> getMsgLogs(String pid, int start) {
		// type "1" selects message logs. The start value is sent under the key "id", not "start".
		HashMap<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(1));
		params.put("id", String.valueOf(start));
		return checkCSSApi().resource(DEVICE_TYPE, pid, MSG_LOGS, params, true);
	}

	/**
	 * 获取监护日志
	 * 
	 * @param pid
	 * @param id
	 * @return
	 */
	public CSSResult<Integer, String> getMonitorLogs(String pid, int id) {

		// type "0" selects monitor logs. id is sent as a decimal string.
		HashMap<String, String> params = new HashMap<>();
		LogUtils.e("id  getMonitorLogs ", id +"");
		params.put("type", String.valueOf(0));
		params.put("id", String.valueOf(id));
		return checkCSSApi().resource(DEVICE_TYPE, pid, MONITOR_LOGS, params, true);
	}

	/**
	 * 获取安全区域
	 * 
	 * @param deviceid
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getSafeZone(String deviceid) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceid, SEC_ZONE, null, true);
	}

	/**
	 * 获取设备信息2
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> getDeviceInfo(String pid) {
		// Reads the info resource with no parameters.
		return checkCSSApi().resource(DEVICE_TYPE, pid, INFO, null, true);
	}

	/**
	 * 获取步数
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> getStepState(String pid) {
		return checkCSSApi().resource(DEVICE_TYPE, pid, STAT_STEP, null, true);
	}

	/**
	 * 获取步数和前一天的步数
	 * 
	 * @param pid
	 * @param editTime
	 * @return
	 */
	public CSSResult<Integer, String> getStepStateNew(String pid,
			String editTime) {
		// editTime is sent as "d". Its date format is whatever the caller passes.
		HashMap<String, String> params = new HashMap<>();
		params.put("d", editTime);
		return checkCSSApi().resource(DEVICE_TYPE, pid,
				STAT_STEPS_WITH_DATE, params, true);
	}

	/**
	 * 上传目标的每日数据
	 * 
	 * @param pid
	 * @param fileIdentifier
	 * @param localFile
	 * @return
	 */
	public CSSResult<Integer, Boolean> syncToServer(String pid,
			String fileIdentifier, String localFile, byte[] data, int userId) {
		// The last two arguments are fixed to false and true, so callers cannot change them.
		return checkCSSApi().syncToServer(DEVICE_TYPE, pid,
				fileIdentifier, localFile, data, userId, false, true);
	}

	/**
	 * 下载目标的每日数据
	 * 
	 * @param pid
	 * @param fileIdentifier
	 * @param cacheResult
	 * @return
	 */
	public CSSResult<Integer, byte[]> syncFromServer(String pid,
			String fileIdentifier, byte[] cacheResult, int userId) {
		// cacheResult and userId are forwarded unchanged, with the last flag fixed to true.
		return checkCSSApi().syncFromServer(DEVICE_TYPE, pid,
				fileIdentifier, cacheResult, userId, true);
	}

	/**
	 * 推送设备信息
	 * 
	 * @param params
	 * @return
	 */
	public CSSResult<Integer, String> sendPushPara(HashMap<String, String> params) {
		// Unlike nearly every other method, this does not create a client. It returns null when
		// none exists yet, so callers must handle a null result.
		if (null == mcssApi) {
			return null;
		}
		return checkCSSApi().account(BIND_PUSH,
				params, true);
	}

	/**
	 * 推送设备信息
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> sendPushPara(String registrationId) {
		CSSApi cssApi = checkCSSApi();
		if (null == cssApi) {
			return null;
		}
		// Builds the registration fields. os is "and". ver joins the SDK level and model with a
		// comma, so SDK 29 on model X gives "29,X". args joins the literal push tag, the app key
		// read from meta-data JPUSH_APPKEY and the registration id with commas.
		String model = Build.MODEL;
		int osVersion = Build.VERSION.SDK_INT;
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("os", "and");
		paramsMap.put("ver", "" + osVersion + "," + model);
		String jpushAppKey = Utils.getAppMetaData(context, "JPUSH_APPKEY");
		paramsMap.put("args", "jpush," + jpushAppKey + "," + registrationId);
		Log.wtf("sendPushPara", "jpush_appkey = " + jpushAppKey + "   registerId ="
				+ registrationId);
		return checkCSSApi().account(BIND_PUSH,
				paramsMap, true);
	}

	public CSSResult<Integer, String> sendPushParaGCM(String JPUSH_APPKEY) {
		CSSApi cssApi = checkCSSApi();
		if (null == cssApi) {
			return null;
		}
		// Sends bind_push_2 with an empty parameter map.
		HashMap<String, String> paramsMap = new HashMap<>();
		return checkCSSApi().account(BIND_PUSH,
				paramsMap, true);
	}

	/**
	 * 注销设备信息
	 * 
	 * @param params
	 * @return
	 */
	public CSSResult<Integer, String> unbindPush(HashMap<String, String> params) {
		// Sends unbind_push with a null parameter map.
		return checkCSSApi().account(
				UNBIND_PUSH, null, true);
	}

	/**
	 * 获取云端时区值
	 * 
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getCSStimezone() {
		// Account action rmt_tz with no parameters.
		return checkCSSApi().account(
				CSSTIMEZONE, null, true);
	}

	/**
	 * 获取安全区域日志内容
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getSZEvents(String pid,boolean isAsyn) {
		CSSApi cssApi = checkCSSApi();
		if (cssApi == null && !isAsyn) {
			return null;
		}
		// Forwards the caller's flag to the sz_events read, with no parameters.
		return cssApi.resource(DEVICE_TYPE, pid, SZ_EVENTS, null, isAsyn);
	}

	/**
	 * 获取聊天录音日志内容
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getRecList(String pid) {
		return checkCSSApi().resource(DEVICE_TYPE, pid, HELLO_RECORD_LIST, null, true);
	}

	/**
	 * 绑定NIke2CSS设备
	 * 
	 * @param params
	 * @return
	 */
	public CSSResult<Integer, String> bindDevice(HashMap<String, String> params) {
		// The caller's map goes out as-is under bind. bindDeviceByid instead uses bind_pid and
		// builds pid and ak itself.
		return checkCSSApi().dev(BIND, params, true);
	}

	public CSSResult<Integer, String> bindDeviceByid(String pid, String ak) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pid", pid);
		paramsMap.put("ak", ak);
		return checkCSSApi().dev(BIND_ID, paramsMap, true);
	}

	/**
	 * 修改设备昵称
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> sendAlias(HashMap<String, String> params) {
		// Uses the dev action alias with the caller's map. setDeviceNike2cSS instead uses
		// "dev_alias" and builds pid, typ and alias itself.
		return checkCSSApi().dev(ALIAS, params, true);
	}

	/**
	 * 删除NIke2CSS设备
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> unbindDevice(String pid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", pid);
		// Sends the device id as "id" under unbind.
		return checkCSSApi().dev(UNBIND, params, true);
	}

	/**
	 * 查询设备列表
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> deviceList() {
		// Differs from deviceListSync only in the final flag: false here, true there.
		return checkCSSApi().dev(DEVLIST, null, false);
	}

	/**
	 * 查询设备列表 同步
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> deviceListSync() {
		return checkCSSApi().dev(DEVLIST, null, true);
	}

	/**
	 * 下载录音文件，同步方法。nike2cSS
	 * 
	 * @param pid
	 * @param fileReceipt
	 * @param fileName
	 * @param share
	 * @return
	 */
	public byte[] downloadFile(String pid, String fileReceipt,
			String fileName, String share) {
		// Returns the raw bytes directly rather than a CSSResult.
		return checkCSSApi().downloadFile(DEVICE_TYPE, pid,
				fileReceipt, fileName, share);
	}

	public byte[] download(DownloadParam downloadParam) {
		// Overwrites devType on the caller's object before passing it on, so that object keeps
		// DEVICE_TYPE afterwards whatever it held before.
		downloadParam.devType = DEVICE_TYPE;
		return checkCSSApi().download(downloadParam);
	}

	/**
	 * 下载多文件
	 * 
	 * @return
	 */
	public byte[] downloadMultiFile(String apram) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// The whole multi-file request is one string under "params".
		paramsMap.put("params", apram);

		return checkCSSApi().downloadMultiFile(paramsMap);
	}

	/**
	 * 下载多文件
	 * 
	 * @return
	 */
	public JSONObject downloadMultiTk(List<DownloadParam> download) {
		// The list is passed through unchanged, and the client's JSONObject is returned as-is.
		return checkCSSApi().downloadMultiFileTK(download);
	}

	/**
	 * 上传录音我文件，同步方法。nike2cSS
	 * 
	 * @param pid
	 * @param fileName
	 *            文件名
	 * @param share
	 * @param file
	 * @return
	 */
	public String[] uploadFile(String pid, String fileName, String share,
			byte[] file) {
		// Returns whatever string array the client's uploadFile produces.
		return checkCSSApi().uploadFile(DEVICE_TYPE, pid, fileName,
				share, file);
	}

	public String[] upload(UploadParam uploadParam, byte[] file) {
		// Like download, this overwrites devType on the caller's UploadParam before uploading.
		uploadParam.devType = DEVICE_TYPE;
		return checkCSSApi().upload(uploadParam, file); 
	}


	/**
	 * 获取录音的叠列表。nike2cSS
	 * 
	 * @param pid
	 * @param param
	 * @return
	 */
	public CSSResult<Integer, String> getRecordFileInfos(String pid,
			String param) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// The request string is sent as "params" under rec_mnf_multi.
		paramsMap.put("params", param);
		return checkCSSApi().resource(DEVICE_TYPE, pid,
				REC_MNF_MULTI, paramsMap, true);
	}

	/**
	 * 向设备发送聊天的文字信息 nike2cSS
	 * 
	 * @param pid
	 * @param text
	 * @return
	 */
	public CSSResult<Integer, String> babyInteraction(String pid, String text) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// The text is sent as "txt" under the hello_lt action.
		paramsMap.put("txt", text);
		return checkCSSApi().control(DEVICE_TYPE, pid,
				TALK_TO_WATCH, paramsMap, true);
	}

	/**
	 * 获取对战积分
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> getBonusStat(String pid) {
		return checkCSSApi().resource(DEVICE_TYPE, pid, BonusStat, null, true);
	}

	/**
	 * 增加对战积分
	 * 
	 * @param pid
	 * @param count
	 * @return
	 */
	public CSSResult<Integer, String> addBonus(String pid, int count) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// Both addBonus and setBonusTop send their number under "count". Only the action key,
		// bonus_incre or bonus_top, tells an increment from a set.
		paramsMap.put("count", String.valueOf(count));
		return checkCSSApi().control(DEVICE_TYPE, pid,
				BONUS_INCRE, paramsMap, true);
	}

	/**
	 * 修改对战积分
	 * 
	 * @param pid
	 * @param score
	 * @return
	 */
	public CSSResult<Integer, String> setBonusTop(String pid, int score) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("count", String.valueOf(score));
		return checkCSSApi().control(DEVICE_TYPE, pid,
				BONUS_TOP, paramsMap, true);
	}

	/**
	 * 主动绑定设备
	 * 
	 * @param qr_code
	 * @return
	 */
	public CSSResult<Integer, String> follow_req(String qr_code) {
		HashMap<String, String> params = new HashMap<>();
		// Sends the scanned code as "code". The two-argument overload uses the same follow_req
		// action with pid and ak.
		params.put("code", qr_code);
		return checkCSSApi().dev(FOLLOW_REQ, params, true);
	}

	public CSSResult<Integer, String> follow_req(String pid, String ak) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pid", pid);
		paramsMap.put("ak", ak);
		return checkCSSApi().dev(FOLLOW_REQ, paramsMap, true);
	}

	/**
	 * 获取二维码
	 * 
	 * @param device_id
	 * @return
	 */
	public CSSResult<Integer, String> qr_view(String device_id) {
		HashMap<String, String> params = new HashMap<>();
		// Sends the device id as "id" under qr_review.
		params.put("id", device_id);
		return checkCSSApi().dev(QR_VIEW, params, true);
	}

	/**
	 * 校验关注验证码
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> check_val_code(String device_id,
			String phone, String checkCode) {
		HashMap<String, String> params = new HashMap<>();
		// Sends device id, account and code as id, account and val.
		params.put("id", device_id);
		params.put("account", phone);
		params.put("val", checkCode);
		return checkCSSApi().dev(CHECK_FOLLOW_VAL_CODE, params,
				true);
	}

	/**
	 * 重置密码
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> applyNewPwd() {
		// pwd_lost with no parameters. resetPsw follows it with the received value and the new
		// password.
		return checkCSSApi().account(PWD_LOST, null, true);
	}

	/**
	 * 重置密码
	 * 
	 * @param phone
	 * @param number
	 * @param psw
	 * @return
	 */
	public CSSResult<Integer, String> resetPsw(String phone, String number,
			String psw) {
		// The verification value goes as "val" and the new password as "pwd" under pwd_new.
		HashMap<String, String> params = new HashMap<>();
		params.put("val", number);
		params.put("pwd", psw);
		return checkCSSApi().account(PWD_NEW, params, true);
	}

	/**
	 * 设置当天的锻炼目标
	 * 
	 * @param pid
	 * @param fileIdentifier
	 * @param target
	 * @return
	 */
	public CSSResult<Integer, Boolean> setAwardTarget(String pid,
			String fileIdentifier, String target) {
		// The same target string is stored under both "tar" and "award". JSONObject.put with a
		// non-null key and a String value does not throw, so the catch only satisfies the checked
		// signature.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", target);
			jsonObject.put("award", target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// airId fills the slot that syncToServer above names fileIdentifier, and the caller's
		// fileIdentifier fills the localFile slot. The user id is fixed at 1.
		String airId = AW_PREFIX + pid;
		return checkCSSApi().syncToServer(DEVICE_TYPE, pid, airId,
				fileIdentifier, jsonObject.toString().getBytes(), 1, false,
				true);
	}

	/**
	 * 获取服务器上的火力值
	 * 
	 * @param pid
	 * @param fileIdentifier
	 * @return
	 */
	public CSSResult<Integer, byte[]> getAwardTarget(String pid,
			String fileIdentifier) {
		// The cache argument is JSON {"tar": fileIdentifier}, encoded with the platform default
		// charset.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", fileIdentifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String airId = AW_PREFIX + pid;
		return checkCSSApi().syncFromServer(DEVICE_TYPE, pid, airId,
				jsonObject.toString().getBytes(), 1, true);
	}

	/**
	 * 上传总火力值，已消耗的火力值数，火力值之和，红包梳理
	 * 
	 * @param pid
	 * @param awardTotal
	 * @param awardCount
	 * @param awardInfo
	 * @return
	 */
	public CSSResult<Integer, Boolean> setAwardInfo(String pid,
			float awardTotal, float awardCount, String awardInfo) {
		// JSONObject.put throws for NaN or infinite floats. Because all three puts share one try,
		// a NaN awardTotal skips every later field, the exception is only printed, and "{}" is
		// uploaded.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("total", awardTotal);
			jsonObject.put("count", awardCount);
			jsonObject.put("award", awardInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String airId = AW_PREFIX + pid;
		// The localFile slot is fixed to "awardInfo", and the user id to 1.
		return checkCSSApi().syncToServer(DEVICE_TYPE, pid, airId, "awardInfo", jsonObject.toString().getBytes(), 1, false, true);
	}

	/**
	 * 获取总火力值，已消耗的火力值数，火力值之和，红包梳理
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, byte[]> getAwardInfo(String pid,
			float awardTotal, float awardCount, String awardInfo) {
		// Builds the same JSON as setAwardInfo, with the same NaN behaviour, but passes it as the
		// cache argument of syncFromServer.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("total", awardTotal);
			jsonObject.put("count", awardCount);
			jsonObject.put("award", awardInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String airId = AW_PREFIX + pid;
		return checkCSSApi().syncFromServer(DEVICE_TYPE, pid, airId, jsonObject.toString().getBytes(), 1, true);
	}


	/**
	 * 设置时间格式
	 * 
	 * @param pid
	 * @param format
	 * @return
	 */
	public CSSResult<Integer, String> setTimeFormat(String pid, String format) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// Sends the format string as "f" under time_format.
		paramsMap.put("f", format);
		return checkCSSApi().control(DEVICE_TYPE, pid,
				TIME_FORMAT, paramsMap, true);
	}

	/**
	 * Only drops the reference and calls nothing on the old client. The next request rebuilds from
	 * stored credentials unless SetUserInfo runs first.
	 */
	public void nullCssApi() {
		mcssApi = null;
	}

	public boolean isCSSApiIsNull() {
		return null == mcssApi;
	}

	/**
	 * 上课时间、休假日期
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> updateZone(String pid) {

		HashMap<String, String> params = new HashMap<>();
		// fn=attend selects the attendance schedule. Unlike updateWhiteList, the final flag here
		// is false.
		params.put("fn", "attend");
		return checkCSSApi().control(DEVICE_TYPE, pid,
				UPDATE_ZONE, params, false);
	}

	/**
	 * 获取个人信息;nike2cSS
	 * 
	 * @param mPidParams
	 * @return
	 */
	public CSSResult<Integer, String> getProfile(String mPidParams) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// The profile request string is passed as "params" under the dev action profile.
		paramsMap.put("params", mPidParams);
		return checkCSSApi().dev(PROFILE, paramsMap, true);
	}

	/**
	 * 发送邀请
	 * 
	 * @param pid
	 * @param action
	 * @param no
	 * @return
	 */
	public CSSResult<Integer, String> invitation(String pid, String action,
			String no) {
		// Sends action, pid and no, all three exactly as the caller gives them.
		HashMap<String, String> params = new HashMap<>();
		params.put("action", action);
		params.put("pid", pid);
		params.put("no", no);
		return checkCSSApi().dev(INVITE, params, true);
	}

	/**
	 * 修改睡眠模式的参数设置。
	 * 
	 * @param id设备ID
	 * @param in_ts设置开始时间
	 * @param out_ts设置结束时间
	 * @param stable_ts时间间隔
	 * @param up_freq
	 *            上传频率
	 * @return
	 */
	public CSSResult<Integer, String> addSleepMode(String id,
			String in_ts, String out_ts, String stable_ts, String up_freq) {
		// All four values are passed as given strings. Nothing here checks that in_ts comes before
		// out_ts.
		HashMap<String, String> params = new HashMap<>();
		params.put("in_ts", in_ts);
		params.put("out_ts", out_ts);
		params.put("stable_ts", stable_ts);
		params.put("up_freq", up_freq);
		return checkCSSApi().control(DEVICE_TYPE, id,
				SLEEP_MODE, params, true);
	}

	/**
	 * 设定音频输出的音量大小
	 * 
	 * @param pid
	 * @param ccmd
	 *            音量设定值
	 * @return
	 */
	public CSSResult<Integer, String> volumeControl(String pid, String ccmd) {

		// Uses the literal action "volume" with the value under "vo".
		HashMap<String, String> params = new HashMap<>();
		params.put("vo", ccmd);
		return checkCSSApi().control(DEVICE_TYPE, pid,
				"volume", params, true);
	}

	/**
	 * 云端创建交易单号并返回保存
	 * 
	 * @param pid
	 * @param account
	 * @param info
	 * @return
	 */
	public CSSResult<Integer, String> create_tradeno(String pid,
			String account, String info) {
		// Posts info as "data" together with pid to the path ctrl/create_tradeno.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("data", info);
		paramsMap.put("pid", pid);
		return checkCSSApi()
				.generalHttpPost("ctrl/create_tradeno", paramsMap);
	}

	/**
	 * 获取预付款内容
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> alipay_merchant() {
		// GET to res/alipay_merchant with no parameters.
		return checkCSSApi().generalHttpGet("res/alipay_merchant",
				null);
	}

	/**
	 * 获取商品信息
	 * 
	 * @param pid
	 * @param goods_id
	 * @return
	 */
	public CSSResult<Integer, String> goods_info(String pid, String goods_id) {
		// goods_id is sent under the key "typ", together with pid.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("typ", goods_id);
		paramsMap.put("pid", pid);
		return checkCSSApi().generalHttpGet("res/goods_info_01",
				paramsMap);
	}

	/**
	 * 获取已提交的订单
	 * 
	 * @param account
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> trade_info(String account, String pid,
			String begin_date, String end_date) {
		// The account is sent under the key "src". The dates pass through in whatever format the
		// caller uses.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("src", account);
		paramsMap.put("pid", pid);
		paramsMap.put("begin_date", begin_date);
		paramsMap.put("end_date", end_date);
		return checkCSSApi().generalHttpGet("res/trade_info",
				paramsMap);
	}

	/**
	 * 查询当前设备服务是否开通
	 * 
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> query_cms_status(String pid) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// GET to res/query_cms_status with only pid.
		paramsMap.put("pid", pid);
		return checkCSSApi().generalHttpGet("res/query_cms_status",
				paramsMap);
	}

	/**
	 * 向云端获取预付款内容
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> alipay_sign(String stay) {
		// Posts the stay value to ctrl/alipay_sign.
		HashMap<String, String> params = new HashMap<>();
		params.put("stay", stay);
		return checkCSSApi().generalHttpPost("ctrl/alipay_sign",
				params);
	}

	/**
	 * 向云端汇报生成签名后的支付宝服务数据
	 * 
	 * @param pid
	 * @param acount
	 * @param session
	 * @param alipay_sign
	 * @param total_fee
	 *            消费总额
	 * @param out_trade_no
	 * @return
	 */
	public CSSResult<Integer, String> alipay_app_report(String pid,
			String acount, String session, String alipay_sign,
			String total_fee, String out_trade_no) {
		// session is sent under "stay_sign". The remaining values go under their own names, with
		// acount sent as "account".
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("stay_sign", session);
		paramsMap.put("alipay_sign", alipay_sign);
		paramsMap.put("total_fee", total_fee);
		paramsMap.put("out_trade_no", out_trade_no);
		paramsMap.put("pid", pid);
		paramsMap.put("account", acount);
		return checkCSSApi().generalHttpPost("ctrl/alipay_app_report",
				paramsMap);
	}

	/**
	 * 切换命令模式
	 * 
	 * @param id
	 * @param mode
	 * @param probe
	 * @return
	 */
	public CSSResult<Integer, String> setDeviceMode(String id, String mode,
			int probe) {
		// probe is sent as a decimal string, for example 1 becomes "1".
		HashMap<String, String> params = new HashMap<>();
		params.put("id", id);
		params.put("mode", mode);
		params.put("probe", "" + probe);
		return checkCSSApi().dev(CMD_MODE, params, true);
	}

	/**
	 * 修改设备昵称
	 * 
	 * @param pid
	 * @param valueType
	 * @param alias
	 * @return
	 */
	public CSSResult<Integer, String> setDeviceNike2cSS(
			String pid, String valueType, String alias) {
		// Uses the literal dev action "dev_alias", not the ALIAS constant that sendAlias uses.
		HashMap<String, String> params = new HashMap<>();
		params.put("pid", pid);
		params.put("typ", valueType);
		params.put("alias", alias);
		return checkCSSApi().dev("dev_alias", params, true);
	}

	/**
	 * 下载图片
	 * 
	 * @return
	 */
	public byte[] downImg(String ref) {
		// Returns the raw bytes fetched for the given reference.
		return checkCSSApi().downloadPaymentInfo(ref);
	}

	public void getHEARTrt(String pid, String mac,
			int offset, int size) throws IOException {
		// Returns nothing to the caller. Any IOException thrown by the client propagates.
		checkCSSApi().getHeartRealResult(pid, mac,
				offset, size);
	}

	/**
	 *
	 * @param id
	 * @param day
	 * @param day_length
	 * @param isYear
	 * @throws IOException
	 */
	public void getHEARThis(String id, int day, int day_length, boolean isYear)
			throws IOException {
		// Returns nothing. The four arguments are forwarded unchanged, and IOException propagates.
		checkCSSApi().getHeartHistory(id, day, day_length, isYear);
	}

	public void registLongConnCallback(FileSocketReadyCallback fileSocketReadyCallback) {
		// Forwards the callback straight to the current client, creating one if needed.
		checkCSSApi().registerLongConnectionCallback(fileSocketReadyCallback);
	}

	public void initLongConn() throws IOException {
		// Opens the long connection with the argument 0. An IOException propagates to the caller.
		checkCSSApi().initLongConnection(0);
	}
	public void reConnectLongConnect(OnTcpReBuildListener onTcpReBuildListener, Context context){
		// Uses the Context passed in here, not the one stored in this singleton.
		checkCSSApi().reConnectLongConnect(onTcpReBuildListener, context);
	}
	public void stopTCP() throws IOException {
		// Closes the long connection, then the command socket, then the file socket. If an earlier
		// close throws IOException, the later ones do not run.
		checkCSSApi().closeLongConnection();
		checkCSSApi().closeCmdSocket();
		checkCSSApi().closeFileSocket();
	}

	public CSSResult<Integer, String> sendheart(String pid, boolean open) {
		HashMap<String, String> params = new HashMap<>();
		// true sends on "1" and false sends "0", under the action heart_rt.
		if (open) {
			params.put("on", "1");
		} else {
			params.put("on", "0");
		}
		return checkCSSApi().control(DEVICE_TYPE, pid, "heart_rt", params,true);
	}

	public CSSResult<Integer, String> sendhbset(String pid, boolean swt, String rate,
												String mb, String me, String exh, String exl) {
		HashMap<String, String> params = new HashMap<>();
		// swt becomes "1" or "0". The five value strings are passed unchanged under set_hrm.
		if (swt) {
			params.put("swt","1");
		} else {
			params.put("swt","0");
		}
		params.put("rate",rate);
		params.put("mb",mb);
		params.put("me",me);
		params.put("exh",exh);
		params.put("exl",exl);
		return checkCSSApi().control(DEVICE_TYPE, pid, "set_hrm", params,true);
	}
	/**
	 *
	 * @param pid
	 * @param timezone
	 * @return
	 */
	public CSSResult<Integer, String> fixTimezone(String pid,int timezone){
		HashMap<String,String> params=new HashMap<>();
		// The offset is sent as a decimal string, so -5 becomes "-5", with device type "pt30" and
		// action tz_fix.
		params.put("new_tz",""+timezone);
		return checkCSSApi().control("pt30",pid,"tz_fix",params,true);
	}

	public CSSResult<Integer, String> setAutoLocParams(String pid,
													   int isGps,int autoReportTime,int isgpsReportTime){
		HashMap<String,String> params=new HashMap<>();
		params.put("p", isGps+"");
		params.put("c", autoReportTime+"");
		// -1 means leave "g" out. For example, (1, 300, -1) sends only p=1 and c=300, while (1,
		// 300, 60) also sends g=60.
		if(isgpsReportTime != -1) {
			params.put("g", isgpsReportTime+"");
		}
		return checkCSSApi().control("pt30",pid,"set_auto_loc_params",params,true);
	}

	/**
	 *实时定位
	 * @param pid
	 * @return
	 */
	public CSSResult<Integer, String> startWifiLoc(String pid){
		// Uses device type "pt30" and action wifi_loc, with no parameters.
		return checkCSSApi().control("pt30",pid,"wifi_loc",null,true);
	}
}
