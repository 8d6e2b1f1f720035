/*
 * Sends one Adjust event for the command's token. parse reads locationId, token and value, and
 * rejects a null or empty token. process then builds the event and, when value is non-empty,
 * attaches it as a partner parameter. When locationId is "revenue", it also sets value as JPY
 * revenue. Finally it tracks the event and finishes with an OK response.
 */
package com.selterix.api.handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonObject;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

public class SendTrackingHandler extends CommandHandler
{

	@Override
	protected void process()
	{
		AdjustEvent event = new AdjustEvent(m_sToken);
		
		if(!StringUtil.isNullOrEmpty(m_sValue)){
			
			LogUtil.i(m_sLocationId + "!!!!!!!!!!!!!!!!!!!!!!");
			if("revenue".equals(m_sLocationId)){
				LogUtil.i(m_sToken + " !!!!!!!!!!!@@ " + m_sLocationId);
				
				// value must parse as a decimal number here; for example, "480" becomes 480.0 JPY.
				// A non-numeric value throws NumberFormatException out of process before anything
				// is tracked.
				event.setRevenue(Double.parseDouble(m_sValue), "JPY");
				LogUtil.i("m_sLocationId OK");
			}
			event.addPartnerParameter("value", m_sValue);
		}
		
		Adjust.trackEvent(event);
		
		// 왔던길을 다시 되돌아간다.
		JsonObject res = createResponse();
		finish(res);
		
		s_currentHandler = this;
	}


	@Override
	protected void onFinished()
	{
		super.onFinished();
		
		s_currentHandler = null;
	}
	
	
	private String m_sLocationId = null;
	private String m_sToken = null;
	private String m_sValue = null;

	@Override
	protected void parse()
	{
		m_sLocationId = GsonUtil.getAsString(m_jeContent, "locationId");
		m_sToken = GsonUtil.getAsString(m_jeContent, "token");
		m_sValue = GsonUtil.getAsString(m_jeContent, "value");
		
		if (StringUtil.isNullOrEmpty(m_sToken))
		{
			throw (new RuntimeException("'token' 프로퍼티가 유효하지 않습니다."));
		}
	}
	
	
	public static SendTrackingHandler getCurrentHandler()
	{
		return (s_currentHandler);
	}
	
	
	private static SendTrackingHandler s_currentHandler = null;
	

}
