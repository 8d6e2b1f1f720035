/*
 * Runs Google login asynchronously. process installs a listener on the shared GoogleProxy and then
 * calls login, and the response is sent only from one of the three callbacks. Success yields an OK
 * response with the Google user id. Cancel yields result 2 with "user canceled.", and an error
 * yields result 1 carrying the proxy's message.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.GoogleProxy;
import com.selterix.api.util.LogUtil;

/** 구글 로그인 명령을 처리하는 핸들러입니다. */
public class LoginWithGoogleHandler extends CommandHandler
{
	
	/** 유저가 로그인을 취소 했을 때 */
	public static final int kResult_Canceled = 2;
	
	
	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		LogUtil.i("Google Login");
		
		GoogleProxy proxy = GoogleProxy.getInstance();
		proxy.setLoginListener(new GoogleProxy.LoginListener()
		{
		
			@Override public void onSuccess(String sGoogleId)
			{
				LogUtil.i(getClass().getName() + ".onSuccess");
				
				// 로그인 정보 값들 넣어서 response 만들기
		    	JsonObject res = createResponse();
		    	res.addProperty("googleUserId", sGoogleId);
		    	
		    	finish(res);
			}

			
			@Override public void onCancel()
			{
				LogUtil.i(getClass().getName() + ".onCancel");
				// Result 2 is this class's own code, beyond the base class's OK 0 and Error 1, so
				// callers can tell a cancel from a failure.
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
	
	public static LoginWithGoogleHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static LoginWithGoogleHandler s_currentHandler = null;
	
	
}
