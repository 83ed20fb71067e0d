/*
 * Sends account registration, SMS activation and password-reset requests as form posts. Each
 * public method gathers its fields in a TreeMap so they are joined in key order. buildParam then
 * RC4-encrypts that string under the caller's key, signs the same plaintext with HMAC-SHA1 under
 * that key, and adds the pid. The map is posted to a fixed endpoint and the method returns {status
 * code text, body}.
 */
package com.zendatro.csslibrary;

import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.CSSLog;
import com.zendatro.API.HttpResponse;
import com.zendatro.oauth.RsyncUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RegisterInterface {
	/**
	 * Every endpoint string is built from this base once, at class load, so changing HOST later
	 * does not update them.
	 */
	static String HOST="http://register.example:8102/";
	static String path= HOST+"3rd_reg";
	//忘记密码接口
	static String PSWLOST= HOST+"pwd_lost_2";
	//	设置新密码
	static String PSWNEW= HOST+"pwd_new_2";

	static String ACTIVE_SMS= HOST+"active/sms";

	private static CSSHttpUtil httpUtil;

	public RegisterInterface(){
		httpUtil = new CSSHttpUtil();
	}

	/**
	 *
	 * @param pid
	 * @param key
	 * @param account
	 * @param pwd
	 * @param val_code
	 * @return String[] respond={status,result}
	 */
	public static String[] activeAccount(String pid,String key,String account,String pwd,String val_code){
		// The sorted keys make the signed string "acc=...&code=...&pwd=...", e.g.
		// "acc=u&code=1&pwd=p".
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("acc", account);
		params.put("pwd", pwd);
		params.put("code", val_code);

		HashMap<String, String> map=buildParam(pid, key, params);

		HttpResponse res=CSSHttpUtil.httpPost(ACTIVE_SMS, map, null, null);
		String[] respond={res.getCode()+"",res.getContent()};

		CSSLog.e(respond[0],respond[1]);
		return respond;

	}

	/**
	 *
	 * @param pid
	 * @param key
	 * @param userAccount
	 * @param userMobil
	 * @param userPwd
	 * @return String[] respond={status,result}
	 */
	public static String[] register(String pid,String key,String userAccount,String userMobil,String userPwd){

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("acc", userAccount);
		// A null mobile number or password is omitted rather than sent, because a null value would
		// make joinString return null.
		if(userMobil!=null){
			params.put("mp", userMobil);
		}

		if(userPwd!=null){
			params.put("pwd", userPwd);
		}
		HashMap<String, String> map=buildParam(pid, key, params);

		HttpResponse res=CSSHttpUtil.httpPost(path, map, null, null);

		String[] respond={res.getCode()+"",res.getContent()};

		CSSLog.e(respond[0],respond[1]);

		return respond;

	}

	private static HashMap<String, String> buildParam(
			String pid,String key, TreeMap<String, String> params) {
		HashMap<String, String> map=null;

		String signature =null;
		// Every value must be non-null: joinString returns null on one, and toCharArray below
		// would then fail.
		String paramString = RegisterInterface.joinString(params, false);
		// RC4 gets the low byte of each key char, while doSign uses the key's UTF-8 bytes; the two
		// match only for ASCII keys.
		RC4 rc4=new RC4(RegisterInterface.charToByteArray(
				key.toCharArray()));
		map = new HashMap<String, String>();
		map.put("k", pid);
		// Encrypts the same unencoded parameter string that is signed below, then hex-encodes it
		// for field a.
		byte[] ba= rc4.encrypt(RegisterInterface.charToByteArray(paramString.toCharArray()));
		map.put("a", RsyncUtils.bytesToHex(ba));

		// getSignature ignores its third argument; a signing failure leaves h null.
		signature = RegisterInterface.getSignature(paramString, key, "");
		map.put("h", signature);
		map.put("v", "1");
		return map;
	}

	private static String CHARSET = "UTF-8";
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String CARRIAGE_RETURN = "\r\n";
	/**
	 * Maps each byte to a char in 0..255, reversing charToByteArray for Latin-1 text.
	 */
	static StringBuilder byteArrayToStr(byte[] str) {
		StringBuilder ret = new StringBuilder();
		for (byte b : str) {
			ret.append((char) (b & 0xff));
		}
		return ret;
	}
	// 每个字符转换为一个字节
	static byte[] charToByteArray(char[] str) {
		byte[] ret = new byte[str.length];
		for (int i = 0; i < str.length; i++) {
			// Keeps only the low eight bits, so chars above 255 lose information.
			ret[i] = (byte) str[i];
		}
		return ret;
	}

	/**
	 * 计算签名
	 *
	 * @param params
	 *            待签名的参数串
	 * @param key
	 *            指定的密钥
	 * @param secret
	 *            未使用
	 * @return 签名后的内容
	 */
	public static String getSignature(String params, String key,
									  String secret) {
		String result = null;
		try {
			result = doSign(params, key);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	private static String doSign(String data, String secret) throws Exception {
		SecretKeySpec sk = new SecretKeySpec((secret).getBytes(CHARSET), HMAC_SHA1);
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(sk);
		// Strips any CR LF pair from the hex text.
		return RsyncUtils.bytesToHex(mac.doFinal(data
				.getBytes(CHARSET))).replace(CARRIAGE_RETURN, "");
	}

	/**
	 * <p>
	 * 串连一个TreeMap<String, String>
	 * </p>
	 *
	 * @param params
	 *            请求的参数列表，有序排列
	 * @param needEncode
	 *            字符串是否编码
	 * @return 串连后的字符串,格式：parm1name=parm1value&parm2name=parm2value
	 */
	static String joinString(TreeMap<String, String> params, boolean needEncode) {
		if (params == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Iterator<Entry<String, String>> iter = params.entrySet().iterator();
		int size = params.size();
		int i = 0;
		Entry<String, String> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			// A single null value makes the whole result null rather than a partial string.
			if (entry.getValue() == null) {
				return null;
			}
			if (needEncode) {
				try {
					buf.append(String.format(
							"%s=%s",
							URLEncoder.encode(entry.getKey(), CHARSET),
							URLEncoder.encode(entry.getValue(), CHARSET)));
				} catch (UnsupportedEncodingException e) {
					// should NOT be occured
					e.printStackTrace();
				}
			} else {
				buf.append(String.format("%s=%s", entry.getKey(),
						entry.getValue()));
			}
			// Appends & only between entries, so a single entry gives "acc=x" with no separator.
			if (++i != size) {
				buf.append("&");
			}
		}
		return buf.toString();
	}
	
	
	/**
	 * 忘记密码,根据用户账号
	 * param user
	 * @return
	 */
	public static String[] requestNewPsw(String pid,String key,String user){
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Appends the mail-domain suffix, so callers pass the bare account name.
		params.put("acc", user+"@mail.example");

		HashMap<String, String> map=buildParam(pid, key, params);
		
		HttpResponse rs=CSSHttpUtil.httpPost(PSWLOST, map, null, null);
		
		return new String[]{rs.getCode()+"",rs.getContent()};
	}
	
	/**
	 * 
	 * @param key
	 * @param user
	 * @param newPsd
	 * @param code
	 * @return
	 */
	public static String[] setNewPsw(String pid,String key,String user,String newPsd,String code){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("acc", user+"@mail.example");
		// The keys sort as acc, new_pwd, val, which fixes the order of the signed string.
		params.put("new_pwd", newPsd);
		params.put("val", code);
		
		HashMap<String, String> map=buildParam(pid, key, params);
		
		HttpResponse rs=CSSHttpUtil.httpPost(PSWNEW, map, null, null);
		return new String[]{rs.getCode()+"",rs.getContent()};
	}


}
