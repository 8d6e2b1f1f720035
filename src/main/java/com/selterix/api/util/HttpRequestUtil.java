package com.selterix.api.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to the game's servers on a background thread. HttpRequest sends a form and forgets it;
 * HttpRequestWithHandler sends JSON and hands the outcome to its listener on the caller's looper.
 */
public class HttpRequestUtil
{
    /** 성공: 서버가 200으로 응답함 */
    public static final int kResult_OK = 0;

    /** 실패: 연결 오류 또는 200이 아닌 응답 */
    public static final int kResult_Error = 1;

    private static final int kTimeoutMillis = 15000;


    /** 요청 완료 콜백 인터페이스 */
    public interface IFinishListener
    {
        /**
         * nResult is kResult_OK with the response body, or kResult_Error with the error text.
         */
        void onCompleted(int nResult, String sResponse);
    }


    public void
    setFinishListener(
        IFinishListener listener)
    {
        m_finishListener = listener;
    }


    /**
     * Sends params as a form-encoded POST on a background thread. The outcome is only logged.
     */
    public static void
    HttpRequest(
        final String                sUrl,
        final Map<String, String>   params)
    {
        final String sBody = toFormBody(params);

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    post(sUrl, "application/x-www-form-urlencoded; charset=UTF-8", sBody);
                }
                catch (IOException e)
                {
                    LogUtil.w("HttpRequest failed : " + sUrl, e);
                }
            }
        }).start();
    }


    /**
     * Sends params as a JSON POST on a background thread. The listener is called on the looper of
     * the thread that made this call.
     */
    public void
    HttpRequestWithHandler(
        final String        sUrl,
        final JsonObject    params)
    {
        final Handler handler = new Handler(Looper.myLooper());
        final IFinishListener listener = m_finishListener;
        final String sBody = params.toString();

        new Thread(new Runnable()
        {
            public void run()
            {
                int nResult;
                String sResponse;
                try
                {
                    sResponse = post(sUrl, "application/json; charset=UTF-8", sBody);
                    nResult = kResult_OK;
                }
                catch (IOException e)
                {
                    sResponse = e.toString();
                    nResult = kResult_Error;
                }

                final int nFinalResult = nResult;
                final String sFinalResponse = sResponse;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onCompleted(nFinalResult, sFinalResponse);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Returns the response body of a 200 answer; anything else throws IOException.
     */
    private static String
    post(
        String sUrl,
        String sContentType,
        String sBody) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(sUrl).openConnection();
        try
        {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(kTimeoutMillis);
            conn.setReadTimeout(kTimeoutMillis);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", sContentType);

            OutputStream out = conn.getOutputStream();
            out.write(sBody.getBytes("UTF-8"));
            out.close();

            int nCode = conn.getResponseCode();
            if (nCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + nCode + " " + conn.getResponseMessage());
            }

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; )
            {
                buffer.write(chunk, 0, n);
            }
            in.close();

            return buffer.toString("UTF-8");
        }
        finally
        {
            conn.disconnect();
        }
    }


    private static String
    toFormBody(
        Map<String, String> params)
    {
        StringBuilder sBuffer = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (sBuffer.length() > 0)
                    sBuffer.append('&');

                sBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sBuffer.append('=');
                sBuffer.append(URLEncoder.encode(StringUtil.nullToEmpty(entry.getValue()), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }

        return sBuffer.toString();
    }


    private IFinishListener m_finishListener = null;
}
