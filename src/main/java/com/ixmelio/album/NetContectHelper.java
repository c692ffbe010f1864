/*
 * Sends album account and feedback requests to one HTTP server through a Volley queue, and offers
 * device-id and connectivity helpers. Each request method writes the device id into the caller's
 * parameter map and builds a GET URL with encoded query values. It then hands both to
 * jsonRequestByGet, which may swap the server base, records the final URL and queues a
 * JsonObjectRequest that reports to the caller's listeners. The device id is cached in a static
 * field shared by all instances.
 */
package com.ixmelio.album;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class NetContectHelper {
    
    private static final String TAG = "NetContectHelper";
    
    public static final int PAGESIZE = 10;
    
    private static final String HTTP_IP = "http://www.album-server.example:82";
    
    /**
     * Every endpoint below is this base plus a path, so jsonRequestByGet can switch servers by
     * replacing HTTP_IP wherever it appears in the URL.
     */
    private static final String HTTP_BASE_WEBSITE = HTTP_IP
            + "/bottle/bottle/";
    
    private static final String HTTP_UPDATE_BINDEMAIL = HTTP_BASE_WEBSITE
            + "bindingemail";
    
    private static final String HTTP_UPDATE_PASSWORD = HTTP_BASE_WEBSITE
            + "updatepassword";
    
    private static final String HTTP_FINDPASSWORD = HTTP_BASE_WEBSITE
            + "findpassword";
    
    private static final String HTTP_ADD_FEEDBACK = HTTP_BASE_WEBSITE
            + "useradvice";
    
    /**
     * Static, so the id read by any instance's constructor is also seen by getMachineId;
     * getDeviceId may leave it empty, and getMachineId then queries again.
     */
    private static String mMachineId;
    
    private RequestQueue queue;
    private Context mContext;
    
    /**
     * Each construction makes a new Volley queue and re-reads the device id into the shared static
     * field.
     */
    public NetContectHelper(Context context) {
    	queue = Volley.newRequestQueue(context);
    	mContext=context;
    	mMachineId = getDeviceId(context);    
    }
    
    private static NetContectHelper mNetContectHelper;
    
    
    /**
     * Lazily creates one shared helper; the Context passed on the first call is kept for all later
     * requests, and contexts passed later are not used.
     */
    public static NetContectHelper getInstance(Context context) {
        if(mNetContectHelper == null){
            mNetContectHelper = new NetContectHelper(context);
        }
        return mNetContectHelper;
    }
    
    public static String getMachineId(Context context) {
    	if(mMachineId==null||"".equals(mMachineId)){
    		mMachineId=getDeviceId(context);
    		Log.e(TAG,mMachineId);
    	}
        return mMachineId;
    }
    
    /**
     * Tries the telephony device id first and falls back to Settings.Secure.ANDROID_ID when that
     * is null; if a lookup throws, the trace is printed and the value found so far (starting as
     * "") is returned.
     */
    public static String getDeviceId(Context cxt) {
        String deviceId = "";
        try {
        	TelephonyManager mTelephonyMgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = mTelephonyMgr.getDeviceId();// 获取智能设备唯一编号
            if(deviceId == null){
            	// 没有 IMEI 时改用 ANDROID_ID
            	deviceId = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
    
    private static String mHttpUrl;
    
    /**
     * Returns the URL of the last request queued by any instance, after the server override was
     * applied, or null before the first request.
     */
    public static String getCurrentRequestUrl(){
        return mHttpUrl;
    }
    
    /**
     * 绑定邮箱
     * @param params
     * @param responseListener
     * @param errorListener
     * @throws UnsupportedEncodingException
     */
    public void bindEmial(final Map<String,String> params,
    		Listener<JSONObject> responseListener,
    		ErrorListener errorListener) throws UnsupportedEncodingException {
    	// Writes into the caller's map, so the map must be mutable; the same id also goes into the
    	// query string without Uri.encode.
    	params.put("equipmentId", getMachineId(mContext));
        String url = HTTP_UPDATE_BINDEMAIL + "?equipmentId="
        		+ getMachineId(mContext)
        		+"&albumId=" + Uri.encode(params.get("albumId"))
        		+"&email=" + Uri.encode(params.get("email"))
        		+"&albumType=" + Uri.encode(params.get("albumType"));
        jsonRequestByGet(params, responseListener, errorListener, url);
    }
    
    /**
     * 修改密码
     * @param params
     * @param responseListener
     * @param errorListener
     * @throws UnsupportedEncodingException
     */
    public void modifyPassword(final Map<String,String> params,
    		Listener<JSONObject> responseListener,
    		ErrorListener errorListener) throws UnsupportedEncodingException {
    	// As in bindEmial, the id goes into both the map and the equipmentId query value.
    	params.put("equipmentId", getMachineId(mContext));
        String url = HTTP_UPDATE_PASSWORD + "?equipmentId="
        		+ getMachineId(mContext)
        		+"&albumId=" + Uri.encode(params.get("albumId"))
        		+"&password=" + Uri.encode(params.get("password"))
        		+"&albumType=" + Uri.encode(params.get("albumType"));
        jsonRequestByGet(params, responseListener, errorListener, url); 
    }
    
    /**
     * 找回密码
     * @param params
     * @param responseListener
     * @param errorListener
     * @throws UnsupportedEncodingException
     */
    public void findpassword(final Map<String,String> params,
    		Listener<JSONObject> responseListener,
    		ErrorListener errorListener) throws UnsupportedEncodingException {
    	// As in bindEmial, the id goes into both the map and the equipmentId query value.
    	params.put("equipmentId", getMachineId(mContext));
        String url = HTTP_FINDPASSWORD + "?equipmentId="
        		+ getMachineId(mContext)
        		+"&albumId=" + Uri.encode(params.get("albumId"))
        		+"&email=" + Uri.encode(params.get("email"))
        		+"&albumType=" + Uri.encode(params.get("albumType"));
        jsonRequestByGet(params, responseListener, errorListener, url); 
    }
    
    /**
     * 添加意见
     * @param params
     * @param responseListener
     * @param errorListener
     * @throws UnsupportedEncodingException
     */
    public void feedback(final Map<String,String> params,
    		Listener<JSONObject> responseListener,
    		ErrorListener errorListener) throws UnsupportedEncodingException {
    	// As in bindEmial, the id goes into both the map and the equipmentId query value.
    	params.put("equipmentId", getMachineId(mContext));
        String url = HTTP_ADD_FEEDBACK + "?equipmentId="
        		+ getMachineId(mContext)
        		+"&content=" + Uri.encode(params.get("content"))
        		+"&email=" + Uri.encode(params.get("email"))
        		+"&phone=" + Uri.encode(params.get("phone"));
        jsonRequestByGet(params, responseListener, errorListener, url); 
    }

    public void jsonRequestByGet(final Map<String,String> params, Listener<JSONObject> responseListener,
            ErrorListener errorListener, String url){
    	// With the album.server system property unset the URL is unchanged; if it is set to
    	// another base, that base replaces the default prefix and the endpoint path and query stay
    	// the same.
    	url = url.replace(HTTP_IP, System.getProperty("album.server", HTTP_IP));
    	mHttpUrl = url;
    	JSONObject jsObject=null;
    	// A null map gives no JSON body; otherwise the string map becomes a JSONObject passed to
    	// the request next to the query string.
    	if(params!=null){
    		jsObject=new JSONObject(params);
    	}
    	JsonObjectRequest jr = new JsonObjectRequest(Method.GET,
    		    url, jsObject, responseListener, errorListener); 
    	// The reply arrives asynchronously on the caller's listeners; nothing here waits for it.
    	queue.add(jr);
    	queue.start();
    }
    
    /**
     * Returns true only when an active network exists, reports isConnected and its state is
     * CONNECTED; a missing service, no active network or any exception gives false.
     */
    public static boolean checkNet(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("chectNet", "网络连接不可用");
        }
        return false;
    }
    

}
