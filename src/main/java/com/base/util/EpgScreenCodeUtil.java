package com.base.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class EpgScreenCodeUtil {
	private static final String EPG_LOG_TAG = "EpgScreenCodeUtil";
	
	// 返回响应内容中最后一个 "http://" 起的部分，没有时返回 ""
	public static String fetchLastHttpUrl(String getUrl){
		
		String jsonResult="";
		String lastUrl="";
        try {
        	Log.i(EpgScreenCodeUtil.EPG_LOG_TAG, "get() url = " + getUrl);
            
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpRequest =new HttpGet(getUrl);
            HttpResponse response = httpclient.execute(httpRequest);
            
            Log.i(EpgScreenCodeUtil.EPG_LOG_TAG, "get() StatusCode = " + response.getStatusLine().getStatusCode()); 
            if(response.getStatusLine().getStatusCode()==200)
            {
        		InputStream is= response.getEntity().getContent();
                BufferedReader in=new BufferedReader(new InputStreamReader(is,"utf-8"));
                StringBuffer sb=new StringBuffer();
                String line="";
                // Lines are joined with no separator, so text split across lines in the body comes
                // back as one piece.
                while((line=in.readLine())!=null){
                	sb.append(line);
                }
				is.close();
				jsonResult=sb.toString();
				Log.i(EpgScreenCodeUtil.EPG_LOG_TAG, "get() jsonResult = " + jsonResult);
				if(!TextUtils.isEmpty(jsonResult) && jsonResult.contains("http://")){
					lastUrl = jsonResult.substring(jsonResult.lastIndexOf("http://"));
					Log.i(EpgScreenCodeUtil.EPG_LOG_TAG, "get() jsonResult = " + lastUrl);
				}
            }
        }catch (Exception e) {
        	Log.e(EpgScreenCodeUtil.EPG_LOG_TAG, "e " + e.toString());
        }
        return lastUrl;
	}

}
