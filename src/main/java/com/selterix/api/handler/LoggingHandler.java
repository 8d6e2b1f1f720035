/*
 * Sends a device-and-app log record to a fixed HTTP endpoint. run calls parse, which keeps the
 * command's content string, and then process. process gathers the package id, device id, brand,
 * model, OS version, app version name and code, locale language and country, CPU busy share and
 * free memory into a string map. It posts the map with the content through HttpRequestUtil and
 * finishes with a plain OK response. Each probe catches its own failures, so a failing probe only
 * sets its own field to "unknown".
 */
package com.selterix.api.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LoggingHandler extends CommandHandler
{

	@Override
	protected void process()
	{
		// The OK response below is built after this call returns, so it says nothing about whether
		// the send succeeded.
		HttpRequest();
		JsonObject res = createResponse();
		finish(res);
	}
	
	private void HttpRequest(){
		Map<String, String> params = new HashMap<String, String>();
        params.put("appId", ApiClient.getInstance().getActivity().getPackageName());
        params.put("udid", getUdid());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("osName", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("version", getVersionName());
        params.put("versionCode", getVersionCode());
        params.put("language", getLanguage());
        params.put("country", getCountry());
        params.put("cpuUsage", getCpuUsage());
        params.put("freeMemory", getFreeMemoryInfo());
        params.put("content", m_sContent);
        HttpRequestUtil.HttpRequest(m_sUrl, params);
	}

	private String getCpuUsage()
    {
    	String usage = "unknown";
    	Process process = null;

    	try 
    	{
    		// Runs cat through the shell and reads its stdout; only the aggregate first line of
    		// /proc/stat is parsed.
    		String[] cmd = {"/system/bin/sh", "-c", "cat /proc/stat"};
		    process = Runtime.getRuntime().exec(cmd);
		    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
		    // 첫 줄: "cpu  user nice system idle ..."
		    String columns[] = reader.readLine().split("[ ]");

	        // Splitting on single spaces turns the double space after "cpu" into an empty column.
	        // So "cpu  100 0 50 850" yields "cpu", "", "100", ..., and user sits at index 2.
	        float user = Float.parseFloat(columns[2]);
	        float nice = Float.parseFloat(columns[3]);
	        float system = Float.parseFloat(columns[4]);
	        float idle = Float.parseFloat(columns[5]);
	        
			// This is busy time as a share of user+nice+system+idle since boot. For example, 100,
			// 0, 50 and 850 give 15.0, sent as "15.0%".
			float totalUse = 100 * ((user + nice + system) / (user + nice + system + idle));

	        usage = String.valueOf(Math.floor(totalUse)) + "%";
		} 
    	catch (Exception e) 
    	{
		}
    	finally
    	{
    		// Ends the child and closes its streams, the reader's pipe among them.
    		if (process != null)
    			process.destroy();
		}

	    // Stays "unknown" when starting the command, a missing first line or a number parse
	    // throws, because the empty catch keeps the default.
	    return usage;
    }
	
	private String getFreeMemoryInfo()
	{
	    String memoryInfo = "unknown";
	    try 
	    {
	        final ActivityManager actManager = (ActivityManager)ApiClient.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	        actManager.getMemoryInfo(memInfo);

	        // Reported as available over total bytes, for example "1500000000/4000000000"; a
	        // missing service or a failing call leaves "unknown".
	        memoryInfo = memInfo.availMem + "/" + memInfo.totalMem;
	    } 
	    catch (Exception e) 
	    {
	    }

	    return (memoryInfo);
	}
	
	
	private String getUdid()
	{
	    String ret = null;
	    try 
	    {
	       final TelephonyManager tm = (TelephonyManager)ApiClient.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	       // Tries the telephony device id first. A null id falls back to the Wi-Fi MAC with the
	       // colons removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	       ret = tm.getDeviceId();
	       if(ret==null)
	       {
	    	   WifiManager mng = (WifiManager)ApiClient.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    	   WifiInfo info = mng.getConnectionInfo();
	    	   ret = info.getMacAddress().replaceAll(":", "");
	       }
	    } 
	    catch (Exception e) 
	    {
	    	// Any failure in either lookup, such as a denied permission or a null service or
	    	// address, yields "unknown".
	    	ret = "unknown";
	    }
	    return (ret);
	}

    private String getVersionName()
    {
        String ret = "unknown";
        try 
        {
            PackageInfo pi = getPackageInfo();
            // A null PackageInfo from getPackageInfo maps to "unknown" here instead of being
            // dereferenced.
            ret = (pi != null) ? pi.versionName : "unknown";
        } 
        catch (Exception e) 
        {
        }

        return  ret;
    }

    private String getVersionCode()
    {
        String ret = "unknown";
        try 
        {
            PackageInfo pi = getPackageInfo();
            ret = (pi != null) ? Integer.toString(pi.versionCode) : "unknown";
        } 
        catch (Exception e) 
        {
        }   

        return (ret);
    }
    
    private PackageInfo getPackageInfo()
    {
        PackageInfo ret = null;
        try 
        {
            PackageManager pm = ApiClient.getInstance().getActivity().getPackageManager();
            // Flags 0 asks for basic package info only. An unknown package name gives null instead
            // of an exception, and both version getters rely on that.
            ret = pm.getPackageInfo(ApiClient.getInstance().getActivity().getPackageName(), 0);
        } 
        catch (PackageManager.NameNotFoundException nnfe) 
        {
            ret = null;
        } 

        return (ret);
    }
    

    private String getLanguage()
    {
        String ret = "unknown";
        try 
        {
            // Language and country come from the activity's current configuration locale, not from
            // the JVM default locale.
            ret = ApiClient.getInstance().getActivity().getResources().getConfiguration().locale.getLanguage();
        } 
        catch (Exception e) 
        {
        }

        return (ret);
    }

    private String getCountry()
    {
        String ret = "unknown";
        try 
        {
            ret = ApiClient.getInstance().getActivity().getResources().getConfiguration().locale.getCountry();
        } 
        catch (Exception e) 
        {
        }

        return (ret);
    }

    
    
    @Override
	protected void onFinished()
	{
		super.onFinished();
	}

	private String m_sUrl = "https://logging.live.example/Log/Logging.ashx";
	private String m_sContent = "";
	
	
	@Override
	protected void parse()
	{
		// run calls this before process, so the content string is already set when HttpRequest
		// builds its map.
		m_sContent = GsonUtil.getAsString(m_jeContent, "content");
	}
	
	
	public static LoggingHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static LoggingHandler s_currentHandler = null;
}
