/*
 * Runs Facebook login asynchronously. process registers a listener on the shared FacebookProxy and
 * then starts login, and the command finishes only when the proxy calls back. Success answers with
 * the Facebook app id and user id. Cancel answers with result 2 and a fixed message, and an error
 * answers with result 1 and the proxy's message. Both failure paths go through finish(int,
 * String), which logs the message after notifying the listener.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.FacebookProxy;
import com.selterix.api.util.LogUtil;

/** 페이스북 로그인 명령을 처리하는 핸들러입니다. */
public class LoginWithFacebookHandler extends CommandHandler
{
	
	/** 유저가 로그인을 취소 했을 때 */
	public static final int kResult_Canceled = 2;
	
	
	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		LogUtil.i("Facebook Login");
		
		FacebookProxy proxy = FacebookProxy.getInstance();
		// The listener is set before login is called, so it is already in place when the proxy
		// reports back.
		proxy.setLoginListener(new FacebookProxy.LoginListener()
		{
		
			@Override public void onSuccess(String sFbAppId, String sFbId)
			{
				LogUtil.i(getClass().getName() + ".onSuccess");
				
				// 로그인 정보 값들 넣어서 response 만들기
		    	JsonObject res = createResponse();
		    	res.addProperty("facebookAppId", sFbAppId);
		    	res.addProperty("facebookUserId", sFbId);
		    	
		    	finish(res);
			}

			
			@Override public void onCancel()
			{
				LogUtil.i(getClass().getName() + ".onCancel");
				finish(kResult_Canceled, "user canceled.");
			}

			
			@Override public void onError(String sErrorMessage)
			{
				LogUtil.i(getClass().getName() + ".onError(" + sErrorMessage + ")");
				finish(kResult_Error, sErrorMessage);
			}
			
		});
		
		// 로그인 처리
		proxy.login();
	}
	
	
	@Override protected void onFinished()
	{
		super.onFinished();
	}
	
	
	
	//----------------------------------------
	// static members
	//----------------------------------------
	
	public static LoginWithFacebookHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static LoginWithFacebookHandler s_currentHandler = null;
	
	
}
