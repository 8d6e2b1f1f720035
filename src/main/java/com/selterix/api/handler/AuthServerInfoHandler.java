/*
 * Answers the auth-server-info command synchronously. process builds an OK response with three
 * kinds of values: the fixed platform id, the gate server API URL string, and the serviceCode and
 * serviceMode integers read from the app's resources. It then logs the response and hands it to
 * finish, which passes it to the finish listener.
 */
package com.selterix.api.handler;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

public class AuthServerInfoHandler extends CommandHandler
{
	
	/** 플랫폼 Id */
	public static final int kPlatformId = 1;
	
	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		LogUtil.i("AuthServerInfo");
    	
    	JsonObject res = createResponse();
    	res.addProperty("platformId", kPlatformId);
    	
    	// Resources are reached through the application context of the activity held by ApiClient,
    	// so that activity has to be available before this command runs.
    	Activity act = ApiClient.getInstance().getActivity();
    	res.addProperty("gateServerApiUrl", act.getApplicationContext().getResources().getString(jp.selterix.flyfflegacy.R.string.gateServerApiUrl));

    	res.addProperty("serviceCode", act.getApplicationContext().getResources().getInteger(jp.selterix.flyfflegacy.R.integer.serviceCode));
    	res.addProperty("serviceMode", act.getApplicationContext().getResources().getInteger(jp.selterix.flyfflegacy.R.integer.serviceMode));

    	LogUtil.i(res.toString());
    	
    	finish(res);
	}
	
	
	@Override protected void onFinished()
	{
		super.onFinished();
	}
	
	
	
	//----------------------------------------
	// static members
	//----------------------------------------
	
	public static AuthServerInfoHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static AuthServerInfoHandler s_currentHandler = null;
	
	
}
