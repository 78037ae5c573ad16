/*
 * Wraps the app's HTTP calls to its backend and to a coordinate conversion service, returning
 * response bodies or status codes as strings. The GET helpers use commons-httpclient and prefix
 * baseUrl to a path. Their three-argument variants first DES-encrypt a payload with Des2,
 * URL-encode it with Tools.getUrlCode, and append it together with the application name. Most
 * helpers report failure by returning null and writing a user-facing message into the shared
 * SConfig fields, so callers read those right after a null result. The POST, PUT and DELETE
 * helpers create a fresh DefaultHttpClient for each call.
 */
package com.yl.hangzhoutransport.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yl.hangzhoutransport.data.BaiduPoi;
import com.yl.hangzhoutransport.model.minbus.MicroBusInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class HttpTools {

	/**
	 * Prefix for every relative path given to httpGet and httpGet2. It is public and mutable, so
	 * changing it redirects all later backend calls.
	 */
	public static String baseUrl = "http://203.0.113.10:10900/";
	/**
	 * Sent as the application query parameter by the encrypted GET variants.
	 */
	public static String application = "trafficcenterandroid";

	/**
	 * GET请求
	 * 
	 * @param strFullURL
	 *            拼接在baseUrl后的路径及参数
	 * @return 返回网页源代码
	 */
	public static String httpGet(String strFullURL) {
		String str = null;
		// A null path skips the request and returns null without touching SConfig.
		if (strFullURL != null) {
			String fullUrl = baseUrl + strFullURL;
			Tools.Syso(fullUrl);
			HttpClient httpClient = new HttpClient();
			GetMethod getMethod = new GetMethod(fullUrl);
			// 手机标识
			getMethod.setRequestHeader("User-Agent", SConfig.ua);
			try {
				int statusCode = httpClient.executeMethod(getMethod);
				// Records every received status, not only 200, so a caller can tell outcomes apart
				// after a null return.
				SConfig.code = statusCode;
				if (statusCode == HttpStatus.SC_OK) {
					InputStream responseStream = getMethod.getResponseBodyAsStream();
					str = getData(responseStream);
					// A 200 body containing the XHTML namespace is treated as an HTML page rather
					// than data, and mapped to the no-train-info message. An empty body is mapped
					// to the generic network message.
					if(str.contains("http://www.w3.org/1999/xhtml")){
						SConfig.error = "无列车信息";
						str = null;
					}else if(str.equals("")){
						SConfig.error = "网络异常，请稍后再试.";
						str = null;
					}
				}else if (statusCode == HttpStatus.SC_NOT_FOUND) {
					InputStream responseStream = getMethod.getResponseBodyAsStream();
					// On 404 the raw body is stored in the shared static MicroBusInfo.message
					// before the no-result error is set.
					MicroBusInfo.message = getData(responseStream);
					SConfig.error = "查询无结果";
					str = null;
				}else{
					InputStream responseStream = getMethod.getResponseBodyAsStream();
					// The body is read and thrown away, draining the stream before the connection
					// is released.
					getData(responseStream);
					SConfig.error = "访问服务器失败";
					str = null;
				}
			} catch (Exception e) {
				SConfig.error = "网络异常，请稍后再试.";
				str = null;
			} finally {

				// Runs on every path, including exceptions, so the connection is always released.
				getMethod.releaseConnection();
			}
		}
		return str;
	}

	/**
	 * httpGet 不获取错误信息
	 * @param strFullURL
	 * 				拼接在服务器地址后的路径及参数
	 * @return 返回网页源代码
	 */
	public static String httpGet2(String strFullURL) {
		String str = null;
		if (strFullURL != null) {
			String fullUrl = baseUrl + strFullURL;
			HttpClient httpClient = new HttpClient();
			GetMethod getMethod = new GetMethod(fullUrl);
			// 手机标识
			getMethod.setRequestHeader("User-Agent", SConfig.ua);
			// Unlike httpGet, this sets a 10,000 ms socket read timeout and never updates
			// SConfig.code.
			getMethod.getParams().setParameter("http.socket.timeout",10000);
			try {
				int statusCode = httpClient.executeMethod(getMethod);
				if (statusCode == HttpStatus.SC_OK) {
					InputStream responseStream = getMethod.getResponseBodyAsStream();
					str = getData(responseStream);
					if(str.equals("")){
						SConfig.error = "网络异常，请稍后再试.";
						str = null;
					}
				}else{
					// On a non-200 status the error is set but the body is not read, so str stays
					// null.
					SConfig.error = "访问服务器失败";
				}
			} catch (Exception e) {
				SConfig.error = "网络异常，请稍后再试.";
				str = null;
				System.out.println("HttpGet:"+e.toString());
			} finally {

				getMethod.releaseConnection();
			}
		}
		return str;
	}
	
	/**
	 * GET请求完整URL
	 * @param strFullURL  URL
	 * @return  返回网页源代码
	 */
	public static String httpGetUrl(String strFullURL) {
		String str = null;
		// Takes an absolute URL without baseUrl, sends no User-Agent and sets no SConfig fields. A
		// non-200 status or an empty body yields null.
		String fullUrl = strFullURL;
		HttpClient httpClient = new HttpClient();
		GetMethod getMethod = new GetMethod(fullUrl);
		try {
			int statusCode = httpClient.executeMethod(getMethod);
			if (statusCode == HttpStatus.SC_OK) {
				InputStream responseStream = getMethod.getResponseBodyAsStream();
				str = getData(responseStream);
				if(str.equals("")){
					str = null;
				}
			} 
		} catch (Exception e) {
			System.out.println("HttpGet:"+e.toString());
			return null;
		} finally {
			getMethod.releaseConnection();
		}
		return str;
	}
	
	
	/**
	 * Get请求，经过3重转码
	 * 
	 * @param controllerName
	 *            请求路径
	 * @param weibo
	 *            需加密的内容
	 * @param other
	 *            其它参数
	 * @return 返回网页源代码
	 */
	public static String httpGet(String controllerName, String weibo, String other) {
		String result = null;
		// TextUtils.isEmpty covers both null and empty, and either one returns null without
		// sending a request.
		if (!TextUtils.isEmpty(weibo)) {
			String code = null;
			try {
				// Des2.encode catches its own failures and yields null, so a missing key or IV
				// does not reach the catch below.
				code = Des2.encode(weibo);
				String paramStr;
				// With no extra parameters the code goes straight after '?'; otherwise an '&'
				// separates them. Example: controller "a" and other "b=1" give
				// "a?b=1&code=...&application=trafficcenterandroid". A null other throws inside
				// the try, and the method returns null.
				if (other.equals("")) {
					paramStr = controllerName + "?" + other + "code=" + Tools.getUrlCode(code) + "&application=" + application;
				}else {
					paramStr = controllerName + "?" + other + "&code=" + Tools.getUrlCode(code) + "&application=" + application;
				}
				result = HttpTools.httpGet(paramStr);
			} catch (Exception e) {
				System.out.println("e:"+e.toString());
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * httpGet2，经过3重转码
	 * 
	 * @param controllerName
	 *            请求路径
	 * @param weibo
	 *            需加密的内容
	 * @param other
	 *            其它参数
	 * @return 返回网页源代码
	 */
	public static String httpGet2(String controllerName, String weibo, String other) {
		String result = null;
		if (!TextUtils.isEmpty(weibo)) {
			String code = null;
			try {
				code = Des2.encode(weibo);
				String paramStr;
				if (other.equals("")) {
					paramStr = controllerName + "?" + other + "code=" + Tools.getUrlCode(code) + "&application=" + application;
				}else {
					paramStr = controllerName + "?" + other + "&code=" + Tools.getUrlCode(code) + "&application=" + application;
				}
				// Same URL building as the httpGet overload, but it sends through httpGet2, so the
				// 10-second timeout applies and SConfig.code is left untouched.
				result = HttpTools.httpGet2(paramStr);
			} catch (Exception e) {
				System.out.println("e:"+e.toString());
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * 读取HTTP请求返回的数据
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */
	private static String getData(InputStream is) throws Exception {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024]; // buff用于存放循环读取的临时数据
		int rc = 0;

		try {
			// Collects the whole stream in 1024-byte chunks and decodes everything as UTF-8 only
			// once at the end. This keeps multi-byte characters intact when they are split across
			// chunk boundaries.
			while ((rc = is.read(buff)) != -1) {
				swapStream.write(buff, 0, rc);
			}
		} catch (IOException e) {
			// IO failures are rethrown as a plain Exception, with the original kept as the cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			swapStream.close();
		}

		byte[] data = swapStream.toByteArray();
		String rs = new String(data, "UTF-8");
		return rs;
	}
	
	
	/**
	 *  GPS坐标转换为百度坐标
	 * @param lon
	 * @param lat
	 * @return
	 */
	public static BaiduPoi httpGet(String lon,String lat) {
		BaiduPoi result = null;
		// A null lon returns null without sending a request.
		if (lon != null) {
			// The reply is JSON with an integer error field and Base64-encoded x and y strings,
			// which are read below.
			String fullUrl = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x="+lon+"&y="+lat;
			HttpClient httpClient = new HttpClient();
			GetMethod getMethod = new GetMethod(fullUrl);
			getMethod.getParams().setParameter("http.socket.timeout",10000);
			try {
				int statusCode = httpClient.executeMethod(getMethod);
				if (statusCode == HttpStatus.SC_OK) {
					InputStream responseStream = getMethod.getResponseBodyAsStream();
					String str = getData(responseStream);
					if (str.equals("")) {
						str = null;
					}
					// Any JSON or decoding exception inside this block is caught locally and
					// returns null.
					try {
						JSONObject js = new JSONObject(str);
						int errorcode = js.getInt("error");
						if (errorcode!=0) {
							return null;
						}else{
							String x =js.getString("x");
							String y =js.getString("y");
							Log.e("CSN", "x="+x+"       y="+y);
							// decode returns an empty string instead of throwing on bad input. An
							// empty result for either axis therefore makes the method return null,
							// even though result was already built.
							String xlon = decode(x);
							String ylat = decode(y);
							result = new BaiduPoi(xlon, ylat);
							Log.e("CSN", "xlon="+xlon+"       ylat="+ylat);
							if("".equals(xlon)){
								return null;
							}
							if("".equals(ylat)){
								return null;
							}
						}
					}catch (Exception e) {
						return null;
					}
				}else{
					// A non-200 status only logs and leaves result null.
					System.out.println("Get Method Statuscode : "+statusCode);
				}
			} catch (Exception e) {
				System.out.println("HttpGet000:"+e.toString());
			} finally {
				getMethod.releaseConnection();
			}
		}
		return result;
	}
	
	/**
	 * 解码
	 * @param data
	 * @return result
	 */
	public static String decode(String data) {
		// Starts empty so that a failed decode yields "", the signal the coordinate lookup checks
		// for. The decoded bytes are turned into text with the platform default charset.
		String result = "";
		try {
			byte[] b = Base64.decode(data);
			String s = new String(b);
			result = s;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("解析失败:" + e.toString());
		}
		return result;
	}
	
	
	/** 
     * 发送httppost请求 
     * @param  pathUrl -- 目标web服务URL 
     * @param  params 未使用
     * @param  values 第一个值作为发送的内容
     * @return 返回内容，状态码不是200时为null
     *  
     */  
    public static String httpPost2(String pathUrl,List<String> params,List<String> values){
   	 	org.apache.http.client.HttpClient  client = new DefaultHttpClient();
        HttpPost httpPost  = new HttpPost(pathUrl);

        String httpContext = null;  
        // Only the first element of values is sent as the JSON body, and params is ignored. An
        // empty list throws here, before the try, so that exception reaches the caller.
        String value = values.get(0);
        try {  
                  StringEntity entity = new StringEntity(value,HTTP.UTF_8);
                  httpPost.addHeader("Content-Type", "application/json");
                  httpPost.setEntity(entity);  
                  HttpResponse response = client.execute(httpPost);  
                  // The body is read before the status is checked. A non-200 status discards it
                  // and returns null.
                  httpContext = EntityUtils.toString(response.getEntity(), "UTF-8");  
                  if (response.getStatusLine().getStatusCode() != 200) {
                      httpContext = null;
                  }
        } catch (Exception e) {  
            e.printStackTrace();   
            System.out.println(e.toString());
            httpContext = null;
        } finally {
            // Shutting down the per-call client's connection manager releases its connections
            // whether or not the call succeeded.
            client.getConnectionManager().shutdown();
        }  
          
        return httpContext;  
   } 

    /**
     * 发送httppost请求，失败时内容存入SConfig.codeInfo
     * @param pathUrl
     * @param value
     * @return 状态码
     */
    public static String httpPost2(String pathUrl, String value){
      	 	org.apache.http.client.HttpClient  client = new DefaultHttpClient();
           HttpPost httpPost  = new HttpPost(pathUrl);
           String httpContext = null;
           String statusCode_stringContent = null;
           try {  
                     StringEntity entity = new StringEntity(value,HTTP.UTF_8);
                     httpPost.addHeader("Content-Type", "application/json");
                     httpPost.setEntity(entity);
                     
                     HttpResponse response = client.execute(httpPost);
                     response.getEntity();
                     // The body is read for every status but is kept only when the status is not
                     // 200.
                     statusCode_stringContent = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                     int statusCode=response.getStatusLine().getStatusCode();
                     if (statusCode != 200) {
						SConfig.codeInfo = null;
						SConfig.codeInfo = statusCode_stringContent;
					}
                     // Returns the status as text, not the body, for any status, and null only if
                     // an exception occurs. Example: a 400 reply returns "400", and
                     // SConfig.codeInfo holds that reply's body.
                     httpContext = Integer.toString(statusCode);
           } catch (Exception e) {  
               e.printStackTrace();   
               System.out.println(e.toString());
           } finally {
               client.getConnectionManager().shutdown();
           }  
             
           return httpContext;  
      }

	/**
	 * delete方法
	 * @param  pathUrl
	 * @return 状态码
	 *
	 */
	public static String httpDelete2(String pathUrl){
		org.apache.http.client.HttpClient  client = new DefaultHttpClient();
		HttpDelete httpDelete = new HttpDelete(pathUrl);
		String httpContext;
		try {
			// Returns the status code as text whatever its value, or null if the request throws.
			// The body is not read.
			HttpResponse response = client.execute(httpDelete);
			response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			httpContext = Integer.toString(statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			httpContext = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return httpContext;
	}

    /**
	 * put方法
	 * @param  data 发送的JSON内容
	 * @return 成功时返回内容，否则为null
	 *
	 */
	public static String httpPut3(String pathUrl,String data){
		HttpPut httpPut = new HttpPut(pathUrl.toString());
		String statusCode_stringContent = null;
		try {
			StringEntity entity = new StringEntity(data, HTTP.UTF_8);
			entity.setContentType("application/json;charset=UTF-8");  
			entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));  
			httpPut.setEntity(entity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPut);
					
			
			HttpEntity resEntity = httpResponse.getEntity();
			// The body is read into a string before the status is examined, so the error parsing
			// below can use it.
			statusCode_stringContent = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			httpClient.getConnectionManager().shutdown();
			
			// Success means 200 or 201 with an entity, and the raw body is then returned.
			if (resEntity != null && 
					((httpResponse.getStatusLine().getStatusCode() == 201)||(httpResponse.getStatusLine().getStatusCode() == 200))) {
				return	statusCode_stringContent;
			}else if (statusCode_stringContent.contains(":")) {
				String[] error = statusCode_stringContent.split(":");
				String[] error0 = error[1].split("\"");
				SConfig.error = error0[1];
				Log.e("错误代码", SConfig.error);
			}
			else{
				Log.i("login_http", "请求失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} 
		return null;
	}
	/**
	 * put方法
	 * @param  data 发送的JSON内容
	 * @return 成功时返回状态码，否则为null
	 *
	 */
	public static String httpPut2(String pathUrl,String data){
		HttpPut httpPut = new HttpPut(pathUrl.toString());
		String statusCode_stringContent = null;
		try {
			StringEntity entity = new StringEntity(data, HTTP.UTF_8);
			entity.setContentType("application/json;charset=UTF-8");  
			entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));  
			httpPut.setEntity(entity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPut);
					

			HttpEntity resEntity = httpResponse.getEntity();
			statusCode_stringContent = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			httpClient.getConnectionManager().shutdown();
			
			if (resEntity != null && 
					((httpResponse.getStatusLine().getStatusCode() == 201)||(httpResponse.getStatusLine().getStatusCode() == 200))) {
				// Same request and error parsing as httpPut3, but success returns the status text,
				// such as "201", instead of the body. A failure body without ':' is not logged.
				return Integer.toString(httpResponse.getStatusLine().getStatusCode());
			}else if (statusCode_stringContent.contains(":")) {
				String[] error = statusCode_stringContent.split(":");
				String[] error0 = error[1].split("\"");
				SConfig.error = error0[1];
				Log.e("错误代码", SConfig.error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} 
		return null;
	}

	/**
	 * 获取设备信息
	 * @param context
	 * @return JSON字符串
	 */
	public static String getDeviceInfo(Context context) {
		try{
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Builds JSON with mac and device_id keys. device_id falls back to the Wi-Fi MAC, then
			// to Settings.Secure.ANDROID_ID, whenever the earlier source is null or empty. Any
			// exception, such as a missing phone-state permission, returns null.
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}
			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
