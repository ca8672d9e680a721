/*
 * Holds, in process-wide static fields, the credentials, tokens, phone number and redirect URI
 * that Send uses when it builds and signs its requests. The setters overwrite values shared by
 * every caller, and Send reads these fields both directly and through the getters.
 */
package com.valtalin.util.sms;

public class Config {

    public static String app_id = "YOUR_189_APP_ID";		//即appid
    public static String app_secret = "YOUR_189_APP_SECRET";	//即 secret_key 
    /**
     * Empty until Send.getAccessToken stores the value parsed from a successful OAuth response.
     */
    public static String access_token ="";

    /**
     * Filled by Send.getToken and signed into each later SMS request.
     */
    public static String mToken ="";


    public static String mPhone = "";

    public static String redirect_uri = "http://verify.example/my_verify_code.php";

    public static String getAppID(){
        return app_id;
    }
    public static void setAppID(String appID){
        app_id=appID;
    }

    public static String getAppSecret(){
        return app_secret;
    }
    public static void setAppSecret(String appSecret){
        app_secret=appSecret;
    }
    public static String getAccessToken(){
        return access_token;
    }
    public static void setAccessToken(String accessToken){
        access_token=accessToken;
    }


    public static String getPhone(){
        return mPhone;
    }
    public static void setPhone(String phone){
        mPhone=phone;
    }

    public static String getRedirectUri(){
        return redirect_uri;
    }
    public static void setRedirectUri(String redirectUri){
        redirect_uri=redirectUri;
    }


    public static void setToken(String token){
        mToken=token;
    }
    public static String getToken(){
        return mToken;
    }
}
