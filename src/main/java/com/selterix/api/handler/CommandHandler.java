package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.ThrowableMessage;

/** 클라이언트 커맨드 핸들러 */
public abstract class CommandHandler
{
	
	/** 일하고 왔을 때 성공 */
	public static final int kResult_OK = 0;
	
	/** 일하고 왔을 때 에러 */
	public static final int kResult_Error = 1;
	
	
	
	/** finish 콜백 인터페이스 */
	public interface IFinishListener
	{
		/** 명령처리가 완료되면 호출됩니다. */
		void onFinished(JsonObject response);
	}
	
	
	
	//----------------------------------------
	// public methods
	//----------------------------------------
	
	/** 처리 완료 콜백을 설정합니다. */
	public void setFinishListener(IFinishListener listener)
	{
		m_finishListener = listener;
	}
	
	
	/**
	 * 일을 시작합니다.
	 * @param jeContent - 컨텐츠
	 */
    public void run(JsonObject jeContent)
    {
    	// The null check comes before any field is set, so a rejected call leaves the handler
    	// untouched.
    	if (jeContent == null)
    	{
    		throw (new IllegalArgumentException(ThrowableMessage.argumentNull("jeContent")));
    	}
    	
    	m_jeContent = jeContent;
    	// Parsing comes first so a handler can throw on bad input before process() causes any side
    	// effects.
    	parse();
    	process();
    }
	
	
	/** 요청이 처리되었습니다. 후처리를 진행합니다. */
	protected void onFinished()
	{}
	
	
	protected abstract void process();
	
	
	protected void parse()
	{}
	
	
    protected void finish(JsonObject jeResponse)
    {
    	// The subclass hook runs before the listener sees the response. With no listener set, the
    	// response is dropped without notice.
    	onFinished();
    	if (m_finishListener != null)
    	{
    		m_finishListener.onFinished(jeResponse);
    	}
    }
    
    
    protected void finish(int nResult, String sErrorMessage)
    {
    	finish(createResponse(nResult, sErrorMessage));
    	// This log is written only after the listener has returned.
    	LogUtil.i("------------ ::: " + sErrorMessage);
    }
    
    
    
    //----------------------------------------
	// static methods
	//----------------------------------------
    
    /** JSON 응답을 생성합니다. */
    public static JsonObject createResponse(int nResult, String sErrorMessage)
    {
    	JsonObject je = new JsonObject();
    	je.addProperty("result", nResult);
    	// Gson stores a null message as JsonNull, so success responses carry "errMsg" as null.
    	je.addProperty("errMsg", sErrorMessage);
    	return (je);
    }
    
    
    /** JSON 응답 루트를 반환합니다. */
    public static JsonObject createResponse()
    {
    	return (createResponse(kResult_OK, null));
    }
	
	
	
	//----------------------------------------
	// members
	//----------------------------------------
	
    /** 처리 완료 콜백입니다. */
	protected IFinishListener m_finishListener = null;
	
	
	/** 처리할 명령 콘텐츠입니다. */
	protected JsonObject m_jeContent = null;
	
	
}
