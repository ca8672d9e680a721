/*
 * Static helpers for a remote HTTP API, centred on sending verification-code SMS. getAccessToken
 * POSTs client credentials and stores the access token in Config. getToken then sends a signed GET
 * for a short-lived token, and sendSMS or sendSelfDefineSMS sign and send the message. Every
 * signature is made the same way: the parameters are joined as key=value pairs, sorted by
 * signsort, run through HMAC-SHA1 keyed with app_secret, and Base64-encoded. getToken also
 * refreshes the shared static timestamp that the send methods sign with, so it must run before
 * them. Other helpers build an XML request file for a bus-route query, send that query, and fetch
 * a weather forecast.
 */
package com.valtalin.util.sms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.json.JSONException;
import org.json.JSONObject;

public class Send {
    /**
     * timestamp starts at class-load time and is reassigned by getToken and BuildXMLDoc; the send
     * methods reuse whatever value it holds.
     */
    private static Date date = new Date();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static String timestamp = dateFormat.format(date);

    public static boolean getToken(){
        // Refreshed so the signed string and the query string carry the same time.
        timestamp = dateFormat.format(new Date());
        String sign_before = "app_id="+Config.app_id+"&access_token="+Config.access_token+"&timestamp="+timestamp;

        try {
            byte[] b = HmacSHA1Encrypt(signsort(sign_before),Config.app_secret);
            // URL-encoded because Base64 output can contain '+', '/' and '='.
            String sign=URLEncoder.encode(encryptBASE64(b),"UTF-8");

            System.out.println(sign);

            String url = "http://api.189.cn/v2/dm/randcode/token"+"?app_id="+Config.app_id+"&access_token="+Config.access_token+"&timestamp="+URLEncoder.encode(timestamp,"UTF-8")+"&sign="+sign;
            String result = HttpClientUtil.get(url);
            
            System.out.println(result);

            // An empty string from parseToken, caused by a non-JSON response or a missing "token"
            // key, makes this method return false.
            String token = parseToken(result);
            if (token!= null&& token.length() > 0)
            {
                Config.setToken(token);
                return true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

        static String parseToken(String result)
        {
            String string;
            try
            {
                // Any JSON error is caught and turned into "", which callers treat as failure.
                JSONObject  jsonO = new JSONObject(result);
                string = jsonO.getString("token");                

            } catch (JSONException e)
            {
                e.printStackTrace();
                string = "";
            }

            return string;
        }

    /**
     * Uses the client-credentials grant; only an HTTP 200 response is parsed, and only a non-empty
     * "access_token" is stored in Config.
     */
    public static boolean getAccessToken(){

        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(
                "https://oauth.api.189.cn/emp/oauth2/v2/access_token");
        try
        {
            // The initial capacity is only a hint; the list grows to hold all three parameters.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("grant_type","client_credentials"));
            nameValuePairs.add(new BasicNameValuePair("app_id",Config.getAppID()));
            nameValuePairs.add(new BasicNameValuePair("app_secret",Config.getAppSecret()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                String strResult = EntityUtils.toString(response.getEntity());
                String mAccessToken = parseAccessToken(strResult);
                if (mAccessToken!= null&& mAccessToken.length() > 0)
                {
                    Config.setAccessToken(mAccessToken);
                    return true;
                }
            }
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    static String parseAccessToken(String result)
    {
        String string;
        try
        {
            JSONObject  jsonO = new JSONObject(result);
                string = jsonO.getString("access_token");

        } catch (JSONException e)
        {
            e.printStackTrace();
            string = "";
        }

        return string;
    }


    /**
     * Stores the phone in Config, then fetches the access token and the token in that order,
     * because getToken signs with the access token; any failure returns null.
     */
    public static String sendSMS(String phone){
        String response = null;
        Config.setPhone(phone);
        if (!getAccessToken()){
            response = null;
        }
        else if (!getToken()){
            response = null;
        }
        else{
            System.out.println("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0376\ufffd\ufffd\ufffd;");

            // Signs with the timestamp that getToken just set, so the server sees the same time in
            // the signature and the token request.
            String sign_before = "app_id="+Config.app_id
                    +"&access_token="+Config.access_token
                    +"&token="+Config.getToken()
                    +"&phone="+Config.getPhone()
                    +"&url="+Config.redirect_uri
                    +"&timestamp="+timestamp;

            try {
                byte[] b=HmacSHA1Encrypt(signsort(sign_before),Config.app_secret);
                // Unlike getToken, the signature is passed on as plain Base64 without
                // URL-encoding.
                String sign=encryptBASE64(b);
                System.out.println(sign);

                String url = "http://api.189.cn/v2/dm/randcode/send";
                response = HttpClientUtil.sendSMS(url, sign, timestamp, Config.getToken(), Config.getPhone());
                System.out.println(response);

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        }
        return response;
    }
    

    /**
     * Follows the same access-token and token sequence as sendSMS, but signs a caller-supplied
     * randcode instead of the redirect URI.
     */
    public static String sendSelfDefineSMS(String phone,String randcode){
        String response = null;
        Config.setPhone(phone);
        if (!getAccessToken()){
            response = null;
        }
        else if (!getToken()){
            response = null;
        }
        else{
            System.out.println("start to sending;");
            String sign_before = "app_id="+Config.app_id
                    +"&access_token="+Config.access_token
                    +"&token="+Config.getToken()
                    +"&phone="+Config.getPhone()
                    +"&randcode="+randcode
                    +"&timestamp="+timestamp;

            try {
                byte[] b=HmacSHA1Encrypt(signsort(sign_before),Config.app_secret);
                String sign=encryptBASE64(b);

                String url = "http://api.189.cn/v2/dm/randcode/sendSms";
                response = HttpClientUtil.sendSelfSMS(url, sign, timestamp, Config.getToken(), Config.getPhone(), randcode);
                System.out.println(response);
                            
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        }
        return response;
    }

    /**
     * Returns "fail" if any Config value is empty, so an access token must already be stored. It
     * then requests a token, and sendSMS fetches a new access token and token again before
     * sending.
     */
    public static String sendSMSTO() {
        
        if ("".equals(Config.getAccessToken())||"".equals(Config.getAppID())||"".equals(Config.getAppSecret())
                ||"".equals(Config.getPhone())||"".equals(Config.getRedirectUri())){
            System.out.println("");
            return "fail";
        }
        else{
            if (!getToken()){
                System.out.println("");
                return "fail";
            }
            else {
                return sendSMS(Config.getPhone()) == null ? "fail" : "succ";
            }
        }

    }
    
    ////////////////////////////////
	public static void main(String[] args) {
	}
	
	/**
	 * Reads the response line by line and prints it to standard output; nothing is returned.
	 */
	public static void ipLocationBaidu(){
		URL url = null;
		try {
			url = new URL("");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
            URLConnection uc = url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    uc.getInputStream(), "UTF-8"));
            System.out.println("=============================");
            System.out.println("Contents of get request");
            System.out.println("=============================");
            String lines;
            while ((lines = reader.readLine()) != null) {
				lines = new String(lines.getBytes("utf-8"), "utf-8");
				System.out.println(lines);
            }
            reader.close();


        } catch (IOException e) {
        	e.printStackTrace();
        }
		
	}
	
	/**
	 * Writes the request document to req.xml in the working directory, which getBusRouteInfo
	 * reads, so this must run first. It also refreshes the shared timestamp.
	 */
	public static void BuildXMLDoc(){
		Element root = new Element("reqXML");
		 org.jdom2.Document Doc = new org.jdom2.Document(root);
		 root.addContent(new Element("appKey").setText(Config.app_id));
		 root.addContent(new Element("apiName").setText("opoi"));
		 root.addContent(new Element("apiMethod").setText("getBusRouteInfo"));
		 timestamp = dateFormat.format(new Date());
		 root.addContent(new Element("timestamp").setText(timestamp));

		 Element elements = new Element("params");
		 elements.addContent(new Element("param").setAttribute("name","city").setAttribute("value", "\ufffd\ufffd\ufffd\ufffd"));
		 elements.addContent(new Element("param").setAttribute("name","busName").setAttribute("value", ""));
		 elements.addContent(new Element("param").setAttribute("name","batch").setAttribute("value", "1"));
		 elements.addContent(new Element("param").setAttribute("name","number").setAttribute("value", "5"));
		 elements.addContent(new Element("param").setAttribute("name","resType").setAttribute("value", "xml"));
		 //加入到根元素
		 root.addContent(elements);

		 // The default XMLOutputter format is used for the file.
		 XMLOutputter XMLOut = new XMLOutputter();
		 //輸出 req.xml文件；
		 try {
			FileOutputStream out = new FileOutputStream("req.xml");
			XMLOut.output(Doc, out);
			out.close();
			System.out.println("");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("");
		}
	}
	
	/**
	 * Appends the URL-encoded contents of req.xml as the reqXml parameter and prints the response
	 * lines. It returns "" on both success and I/O failure.
	 */
	public static String getBusRouteInfo(){
		URL url = null;
		try {
			url = new URL(""
		+"http://api.189.cn/besttone/getBusRouteInfo?access_token="+Config.access_token+"&app_id="+Config.app_id+"&reqXml=");
			StringBuffer sb = new StringBuffer();
			sb.append("http://api.189.cn/besttone/getBusRouteInfo?access_token="+Config.access_token+"&app_id="+Config.app_id+"&reqXml=");
			File file = new File("req.xml");
			try {     
				System.out.println(""); 
				long leng = file.length(); 
				// The buffer length is the file size in bytes; the loop appends only the count of
				// characters each read returns, so partial reads are handled.
				char []tempchars = new char[(int) leng]; 
		        Reader reader = new InputStreamReader(new FileInputStream(file));      
		        StringBuffer xml = new StringBuffer();
		        int count;
		        while ((count = reader.read(tempchars)) != -1) {   
		        	xml.append(tempchars, 0, count);
		        }  
		        reader.close();
		        sb.append(URLEncoder.encode(xml.toString(), "UTF-8"));
		     
			}  
			catch (Exception e) {     
				// If the file cannot be read, the request still goes out with an empty reqXml
				// value.
				e.printStackTrace();
			} 
			String finalURL = sb.toString();
			System.out.println(""); 
			url = new URL(finalURL);
			System.out.println(url.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
            URLConnection uc = url.openConnection();
			uc.connect();
            System.out.println("=============================");
			
            InputStream in;
            in = uc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String lines;
            while ((lines = reader.readLine()) != null) {
				lines = new String(lines.getBytes("utf-8"), "utf-8");
				System.out.println(lines);
            }
            reader.close();
			return "";

        } catch (IOException e) {
        	e.printStackTrace();
        	return "";

        }
	}
	
	/**
	 * Returns the raw response text unchanged after printing it.
	 */
	public static String getWeather(String city_id){
		String url = "http://api.189.cn/huafeng/api/getforecast24"+"?access_token="+Config.access_token+"&app_id="+Config.app_id+ "&city_id="+city_id;
		
		String result = HttpClientUtil.get(url);	
		System.out.println(result);
		
		return result;
	}
	
	
	////////////////////////////////////////////////
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws Exception {
		String MAC_NAME = "HmacSHA1";
		String ENCODING = "UTF-8";

		byte[] data = encryptKey.getBytes(ENCODING);

		SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);

		Mac mac = Mac.getInstance(MAC_NAME);

		mac.init(secretKey);

		byte[] text = encryptText.getBytes(ENCODING);

		return mac.doFinal(text);

	}

	/**
	 * BASE64加密
	 */
	public static String encryptBASE64(byte[] key) throws Exception {
		
		// The single-argument encodeBase64 does not insert line breaks; 20 MAC bytes become a
		// 28-character string.
		return new String(Base64.encodeBase64(key));

	}
	
	/**
	 * Splits on '&' and '=', so each pair needs the form key=value with a non-empty value and no
	 * extra '&' or '='. A repeated key keeps its last value. For example,
	 * "app_id=a&access_token=b&timestamp=t" becomes "access_token=b&app_id=a&timestamp=t", because
	 * the TreeMap orders keys as strings.
	 */
	private static String signsort(String sign_before_sort){
		TreeMap<String, String> map = new TreeMap<String, String>(); 
		String sign[] = sign_before_sort.split("&");
		for(int i=0;i<sign.length;i++){
			String aign_a[]=sign[i].split("=");
			map.put(aign_a[0], aign_a[1]);
		}
		
		String sign_after_sort ="";
		for (String key : map.keySet()) {
			  if (map.get(key)!=null&&map.get(key)!="") 
			  sign_after_sort += "&"+key+"="+map.get(key);
			}	
		// Drops the leading '&' that the loop adds before the first pair.
		sign_after_sort=sign_after_sort.substring(1);
		
		return sign_after_sort;
	}
	
}
