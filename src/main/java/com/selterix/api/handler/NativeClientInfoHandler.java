package com.selterix.api.handler;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

import java.util.Locale;

/** "kCommand.NativeClientInfo" 명령을 처리하는 핸들러입니다. */
public class NativeClientInfoHandler extends CommandHandler
{
	
	/** 플랫폼 Id */
	public static final int kPlatformId = 1;
	
	
	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		LogUtil.i("NativeClientInfo");
		
		// 패키지 정보를 얻는다.
		PackageInfo pi = null;
		try
		{
			pi = ApiClient.getInstance().getActivity().getPackageManager().getPackageInfo(ApiClient.getInstance().getActivity().getPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// Returning right after the error keeps pi from being used while null.
			finish(kResult_Error, "get package info failed.");
			return;
		}
		
		// 버전 정보 값들 넣어서 response 만들기
    	JsonObject res = createResponse();
    	res.addProperty("platformId", kPlatformId);
    	// versionName and versionCode are read from the installed package at run time.
    	res.addProperty("versionName", pi.versionName); // bundled APK에 세팅된 versionName을 넣어야 합니다.
    	res.addProperty("buildNo", pi.versionCode);     // bundled APK에 세팅된 versionCode를 넣어야 합니다.
    	// The language comes from the JVM default locale, not the resource configuration.
    	res.addProperty("language", Locale.getDefault().getLanguage());
    	
		// 완료처리
		finish(res);
	}
	
	
	@Override protected void onFinished()
	{
		super.onFinished();
	}
	
	
	
	//----------------------------------------
	// static members
	//----------------------------------------
	
	public static NativeClientInfoHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static NativeClientInfoHandler s_currentHandler = null;
	
	
}
