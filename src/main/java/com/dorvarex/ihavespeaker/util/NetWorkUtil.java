/*
 * Sends form-encoded parameters to a URL with an HTTP POST and returns the response body as a
 * string, or a fixed error message when the request fails. Each call makes its own client and
 * shuts it down afterwards, so no connection state is kept between calls.
 */
package com.dorvarex.ihavespeaker.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetWorkUtil {

	/**
	 * 用post方法获取网络数据
	 */
	public static String httpPost(String url, List<NameValuePair> params){
		HttpPost httpRequest =new HttpPost(url);
		String strResult="URL有误";  
		
		
		try{
			//设置HttpPost请求参数  
            httpRequest.setEntity(new UrlEncodedFormEntity(params));  
  
            HttpClient httpClient =new DefaultHttpClient();
            try {
            //请求HttpClient，取得HttpResponse 
            HttpResponse httpResponse=httpClient.execute(httpRequest);  
            //取得返回的字符串  
            strResult =EntityUtils.toString(httpResponse.getEntity());  
            } finally {
                // Running this in finally releases the connection even when execute or reading the
                // body throws, and the exception still reaches the outer catches.
                httpClient.getConnectionManager().shutdown();
            }
         } catch (UnsupportedEncodingException e) {  
             strResult="URL有误";  
         } catch (ClientProtocolException e) {  
             // This catch must come before the IOException catch, because ClientProtocolException
             // is its subclass.
             strResult="连接失败";
         } catch (IOException e) {  
             strResult="服务器有误";            
         }
		return strResult;
	}
}
