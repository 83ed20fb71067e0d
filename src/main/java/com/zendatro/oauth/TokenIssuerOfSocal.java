package com.zendatro.oauth;

import android.content.SharedPreferences;

import com.zendatro.API.CSSLog;
import com.zendatro.Test.HttpUrlCallback;

import java.io.IOException;
import java.util.Arrays;

public class TokenIssuerOfSocal {
	private SharedPreferences mSharedPreferences;
	
	private String apiKey;
	private String apiSecret;
	private String soc_uid;
	private String lt_acc_mask;
	
	/**
	 * lt_acc_mask comes before soc_uid here, and the same order is kept when calling
	 * OAuthOfSocalUtil.
	 */
	public TokenIssuerOfSocal(String apiKey, String apiSecret, String lt_acc_mask, String soc_uid,SharedPreferences sharedPreferences) {
		this.mSharedPreferences = sharedPreferences;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.soc_uid = soc_uid;
		this.lt_acc_mask = lt_acc_mask;

		CSSLog.w("TokenIssuerOfSocal", "soc_uid ="+soc_uid);
		CSSLog.w("TokenIssuerOfSocal", "lt_acc_mask ="+lt_acc_mask);
		CSSLog.w("TokenIssuerOfSocal", "apiKey ="+apiKey);


		}
	 /*
    * <p>Returns the stored token, or requests a new one when none is stored or a refresh is asked for.</p>
    *
    *@param refresh_token   if true,it will remove the old token and generate a new one. If false, token will be set from the last token(if it exists)
    @return the old or new token
    @see com.zendatro.oauth.OAuthOfSocalUtil
    */
	
	public String[] getToken(boolean refresh_token,String scope,String authorizeURL,String tokenURL,String loginURL,HttpUrlCallback hL) throws IOException {
		// Slot 0 holds the status as text and slot 1 the token. When no request is made, "200" is
		// returned with the cached token.
		String[] respon_array =new String[2];
		String[] new_token_array;
		respon_array[0]=String.valueOf(200);
        respon_array[1]=mSharedPreferences.getString("token", null);
		if(respon_array[1] == null||refresh_token==true){
	    	 // The token is cleared first, so a failed request leaves nothing stored and the next
	    	 // call requests again.
	    	 mSharedPreferences.edit().putString("token", null).commit();

			 new_token_array = new OAuthOfSocalUtil(apiKey,apiSecret,lt_acc_mask,soc_uid).getToken(scope,authorizeURL,tokenURL,loginURL,hL);

			 // A non-numeric status throws NumberFormatException.
			 int error_code = Integer.valueOf(new_token_array[0]).intValue();
		     if (error_code != 200) {
		    	 System.out.println("new_token:"+Arrays.toString(new_token_array));
		    	 return new_token_array;
		     }
		     mSharedPreferences.edit().putString("token", new_token_array[1]).commit();
		     return new_token_array;
         }
		
		return respon_array;
	

	}
}
