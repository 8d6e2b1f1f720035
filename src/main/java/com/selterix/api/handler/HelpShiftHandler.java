/*
 * Opens the Helpshift FAQ screen tagged with the caller's hero and server. parse copies
 * accountHeroId and serverId from the command content. process then wraps them as custom metadata
 * and shows the FAQs on ApiClient's activity.
 */
package com.selterix.api.handler;

import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;

import java.util.HashMap;

public class HelpShiftHandler extends CommandHandler
{
	@Override
	protected void process()
	{
		HashMap<String, Object> userData = new HashMap<String, Object>();
	    userData.put("accountHeroId", m_accountHeroId);
	    userData.put("serverId", m_serverId);
		
		Metadata metadata = new Metadata(userData);

		// 커스텀 메타데이터 설정
		ApiConfig apiConfig = new ApiConfig.Builder().setCustomMetadata(metadata).build();

		// No finish call follows, so the finish listener gets no response for this command.
		Support.showFAQs(ApiClient.getInstance().getActivity(), apiConfig);
	}

	
	@Override
	protected void parse()
	{
		m_accountHeroId = GsonUtil.getAsString(m_jeContent, "accountHeroId");
		m_serverId = GsonUtil.getAsString(m_jeContent, "serverId");
	}


	private String m_accountHeroId = "";
	private String m_serverId = "";
}
