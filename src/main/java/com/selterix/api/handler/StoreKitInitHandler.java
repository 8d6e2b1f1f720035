/*
 * Initializes StoreKit billing with a public key and reports whether it worked. The constructor
 * keeps the activity, and parse requires a non-empty "publicKey". process first hands the activity
 * to StoreKit and then calls init with the key. The init callback parses StoreKit's JSON reply. A
 * non-object becomes a protocol error, result 0 becomes a bare OK response, and any other result
 * becomes result 1 with StoreKit's errMsg.
 */
package com.selterix.api.handler;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

/** "Init" 명령을 처리하는 핸들러입니다. */
public class StoreKitInitHandler extends CommandHandler
{
	

	/**
	 * The activity is stored here instead of being read from ApiClient, and it is handed to
	 * StoreKit each time process runs.
	 */
	public StoreKitInitHandler(Activity activity)
	{
		m_activity = activity;
	}

	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		LogUtil.i("---------------------- StoreKitInit_handler");
		
		// Set before init so that StoreKit already has its activity when initialization starts.
		StoreKit.getInstance().setMainActivity(m_activity);
		
		StoreKit.getInstance().init(m_sPublicKey, new StoreKit.IStoreKitFinishListener()
		{

			@Override public void onFinished(String sResponse)
			{
				// JsonParser.parse throws JsonSyntaxException on malformed text, so such a reply
				// leaves this callback as an exception instead of taking the protocol-error
				// branch.
				JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
				if (jeContent == null)
				{
					finish(kResult_Error, "프로토콜 오류입니다.");
				}
				else
				{
					LogUtil.i("---------------------- StoreKitInit_handler_Ing");
					int nResult = GsonUtil.getAsNumber(jeContent, "result").intValue();
					if (nResult == kResult_OK)
					{
						LogUtil.i("---------------------- StoreKitInit_handler_Result==0");
						
						// JSON을 만든다.
						JsonObject res = createResponse();
						
						// 완료처리
						finish(res);
					}
					else
					{
						LogUtil.i("---------------------- StoreKitInit_handler_result==Error");
						// 에러 응답을 그대로 던져준다.
						String sErrorMessage = GsonUtil.getAsString(jeContent, "errMsg");
						finish(kResult_Error, sErrorMessage);
					}
				}
			}
		});
	}

	
	@Override protected void onFinished()
	{
		super.onFinished();
	}
	
	
	private String m_sPublicKey = "";
	private Activity m_activity = null;
	
	@Override protected void parse()
	{
		m_sPublicKey = GsonUtil.getAsString(m_jeContent, "publicKey");
		
		if (StringUtil.isNullOrEmpty(m_sPublicKey))
		{
			throw (new RuntimeException("'publicKey' 프로퍼티가 유효하지 않습니다."));
		}
	}
	
	
	
	//----------------------------------------
	// static members
	//----------------------------------------
	
	public static StoreKitInitHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static StoreKitInitHandler s_currentHandler = null;
	
	
}
