/*
 * Fetches product details from StoreKit for the product list passed in the command. parse requires
 * a non-empty "products" string, and process passes it to StoreKit.getProducts, which answers
 * later with a JSON string. The callback parses that string and turns a non-object into a protocol
 * error. On result 0 it copies the products array into a fresh OK response. Any other result is
 * answered with result 1 and the StoreKit error message.
 */
package com.selterix.api.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

/** 상품 정보 요청(Products) 명령을 처리하는 핸들러입니다. */
public class StoreKitGetProductsHandler extends CommandHandler
{
	
	//----------------------------------------
	// CommandHandler overrides
	//----------------------------------------
	
	@Override protected void process()
	{
		// 상품 정보 요청
		StoreKit.getInstance().getProducts(m_sProducts, new StoreKit.IStoreKitFinishListener()
		{

			@Override public void onFinished(String sResponse)
			{
				JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
				if (jeContent == null)
				{
					finish(kResult_Error, "프로토콜 오류입니다.");
				}
				else
				{
					int nResult = GsonUtil.getAsNumber(jeContent, "result").intValue();
					if (nResult == kResult_OK)
					{
						// products 배열을 꺼낸다.
						JsonArray products = GsonUtil.getAsJsonArray(jeContent, "products");
						
						// JSON을 만든다.
						JsonObject res = createResponse();
						// Only the products array is forwarded; every other field of the StoreKit
						// reply is dropped.
						res.add("products", products);
						
						// 완료처리
						finish(res);
					}
					else
					{
						// 에러 응답을 그대로 던져준다.
						String sErrorMessage = GsonUtil.getAsString(jeContent, "errMsg");
						// Any non-zero StoreKit result collapses to kResult_Error, keeping only
						// its errMsg.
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
	
	
	private String m_sProducts = "";

	
	@Override protected void parse()
	{
		m_sProducts = GsonUtil.getAsString(m_jeContent, "products");
		
		if (StringUtil.isNullOrEmpty(m_sProducts))
		{
			throw (new RuntimeException("'products' 프로퍼티가 유효하지 않습니다."));
		}
	}
	
	
	
	//----------------------------------------
	// static members
	//----------------------------------------
	
	public static StoreKitGetProductsHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static StoreKitGetProductsHandler s_currentHandler = null;
	
	
}
