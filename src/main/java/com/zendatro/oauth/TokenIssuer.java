/*
 * Returns a two-element array holding a status code as text and an OAuth token, caching the token
 * in SharedPreferences under the key "token". A cached token is returned with status "200" and no
 * network call. When no token is cached or a refresh is requested, a new OAuthUtil built from the
 * stored credentials fetches one. Only a fetch whose status parses to 200 is written back to the
 * cache.
 */
package com.zendatro.oauth;

import android.content.SharedPreferences;

import com.zendatro.API.CSSLog;
import com.zendatro.Test.HttpUrlCallback;

import java.util.Arrays;

public class TokenIssuer {
	private SharedPreferences mSharedPreferences;
	
	private String apiKey;
	private String apiSecret;
	private String username;
	private String password;
	
	public TokenIssuer(String apiKey, String apiSecret, String username, String password,SharedPreferences sharedPreferences ) {
		this.mSharedPreferences = sharedPreferences;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
	}
	
	public String[] getToken(boolean refresh_token,String scope,String authorizeURL,String tokenURL,String loginURL,HttpUrlCallback hL) {
		CSSLog.showLog("getToken", "authorizeUrl="+authorizeURL+"loginUrl="+loginURL);
		
		String[] respon_array =new String[2];
		String[] new_token_array;
		respon_array[0]=String.valueOf(200);
        respon_array[1]=mSharedPreferences.getString("token", null);
		if(respon_array[1] == null||refresh_token==true){
	    	 // The old token is cleared before fetching, so a failed fetch leaves the cache empty
	    	 // and the next call fetches again.
	    	 mSharedPreferences.edit().putString("token", null).commit();
	    	 
			 new_token_array = new OAuthUtil(apiKey,apiSecret,username,password).getToken(scope,authorizeURL,tokenURL,loginURL,hL);
			
			 // Element 0 must be numeric text; anything else makes Integer.valueOf throw
			 // NumberFormatException.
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
