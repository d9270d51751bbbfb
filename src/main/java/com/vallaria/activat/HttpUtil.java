/*
 * Sends one HTTP request with a UTF-8 body and JSON headers and returns the whole response body as
 * a UTF-8 string, or null on any failure.
 */
package com.vallaria.activat;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpUtil {
	/**
	 * Milliseconds: connect uses it once and read uses it doubled, giving 10 and 20 seconds.
	 */
	static int timeout=10000;
public static String http(String url, String method, String postData,String UA) {
	URL mURL;
	String responseText = null; 
	OutputStreamWriter out;
	try {
		mURL=new URL(url);
		HttpURLConnection httpConn = (HttpURLConnection) mURL.openConnection(); 		
		httpConn.setReadTimeout(timeout+timeout); 
		httpConn.setConnectTimeout(timeout);
		// setFollowRedirects is static, so it changes the default for every HttpURLConnection in
		// the process.
		HttpURLConnection.setFollowRedirects(true);
		httpConn.setRequestMethod(method);
		httpConn.setRequestProperty("content-type", "application/json");
		httpConn.setRequestProperty("Accept", "application/json");
		httpConn.setRequestProperty("User-Agent",UA);
		httpConn.setDoInput(true);
	    //写入POST数据 
		httpConn.setDoOutput(true);
		String a="UTF-8";
        out = new OutputStreamWriter (httpConn.getOutputStream(),a);
        String s1=postData;
        out.write(s1);
        out.flush();
        out.close();
        
		//获取返回的数据
		InputStream is = httpConn.getInputStream(); 
		List<Byte> tmpStream = new ArrayList<Byte>(); 
		byte tmpByte;
		while((tmpByte=(byte) is.read())!=-1) { 
			tmpStream.add(tmpByte); 
		} 					
		is.close();  
		httpConn.disconnect();
		// An empty body makes toByteArray return null, the String constructor then throws, and the
		// catch leaves responseText null.
		responseText = new String(toByteArray(tmpStream), "UTF-8"); 
		long mmss=Long.valueOf(responseText.getBytes().length)/1000;
	} catch (MalformedURLException mae) {					
		Log.i("sd", "mae   "+mae);					
	} catch (Exception e) {					
		Log.i("sd", "e   "+e);
		
	}
	return responseText;
}
	/**
	 * Copies the collected bytes in order, returning null instead of an empty array when the list
	 * is empty.
	 */
	private static byte[] toByteArray(List<Byte> list) {
	int i = list.size(); 
	if(i>0) { 
		byte[] bArray = new byte[i];
		for(int j=0;j<i ;j++) { 
			bArray[j] = list.get(j); 
		} 			
		return bArray; 
	} else { 
		return null; 
	} 
}
}
