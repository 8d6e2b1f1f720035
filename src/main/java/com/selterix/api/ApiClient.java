/*
 * Bridges string commands from the Unity side to native handlers. init must run first with an
 * Activity: it stores the Activity and starts the Facebook and Google proxies, which read it back
 * through getActivity. request parses a JSON string and picks a CommandHandler by its cmd
 * property. It gives the handler a listener that wraps the result with a per-request token and
 * sends it to a named Unity object and method, then runs the handler and returns that token.
 * onActivityResult offers activity results to the Facebook proxy and then the Google proxy.
 */
package com.selterix.api;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.handler.AuthServerInfoHandler;
import com.selterix.api.handler.CommandHandler;
import com.selterix.api.handler.HelpShiftHandler;
import com.selterix.api.handler.LoggingHandler;
import com.selterix.api.handler.LoginWithFacebookHandler;
import com.selterix.api.handler.LoginWithGoogleHandler;
import com.selterix.api.handler.NativeClientInfoHandler;
import com.selterix.api.handler.SendTrackingHandler;
import com.selterix.api.handler.StoreKitGetProductsHandler;
import com.selterix.api.handler.StoreKitInitHandler;
import com.selterix.api.handler.StoreKitPurchaseHandler;
import com.selterix.api.handler.SystemLanguageHandler;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.api.util.ThrowableMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ApiClient {

    private ApiClient() {

    }


    public JSONObject getPlayerInfoContent() {
        return m_joPlayerInfoContent;
    }

    public void setPlayerInfoContent(final JSONObject jsonObject) {
        m_joPlayerInfoContent = jsonObject;
    }


    public Activity getActivity() { return m_activity; }


    /**
     * Pre-increments, so the first token is 1 and each call returns one more than the previous
     * one; init does not reset the counter.
     */
    private long generateAsyncToken() {
        return ++m_lnAsyncToken;
    }



    public void init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(ThrowableMessage.argumentNull("activity"));
        }


        // The guard makes a second call keep the first Activity and skip SDK setup.
        if (!m_bInitialized) {

            // Must be stored before the proxy init calls below, since both read the Activity back
            // through ApiClient.getInstance().getActivity().
            m_activity = activity;


            /* 페이스북 SDK 초기화 */
            FacebookProxy.getInstance().initSDK("YOUR_FACEBOOK_APP_ID");


            /* 구글 SDK 초기화 */
            GoogleProxy.getInstance().initSDK();



            m_bInitialized = true;
        }
    }


    /**
     * Returns true at the first proxy that claims the result; Facebook is asked before Google, so
     * a result both would accept reaches Facebook only.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (FacebookProxy.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (GoogleProxy.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return false;
    }



    /**
     * Always reports the back press as unhandled.
     */
    public boolean onBackPressed() {
        return false;
    }


    /**
     * The returned token is the same value later sent as asyncToken in the Unity message, so the
     * caller can match replies to requests.
     */
    public long request(String sContent, final String sListenerObject, final String sListenerMethod) {
        /* 프로토콜 해석 */

        final JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sContent));

        // Throws when the parsed content is not a JSON object, for example a JSON array; the cmd
        // check below throws when the property is missing or empty.
        if(jeContent == null) {
            throw new RuntimeException("프로토콜 오류입니다.");
        }
        String sCmd = GsonUtil.getAsString(jeContent, "cmd");
        if(StringUtil.isNullOrEmpty(sCmd)) {
            throw new RuntimeException("'cmd' 프로퍼티가 유효하지 않습니다.");
        }


        /* 핸들러 생성 */

        CommandHandler handler = null;
        // Names match exactly and case-sensitively; only StoreKitInit receives the stored
        // Activity, so it depends on init having run.
        switch(sCmd) {
            case "LoginWithFacebook":
                handler = new LoginWithFacebookHandler();
                break;
            case "LoginWithGoogle":
                handler = new LoginWithGoogleHandler();
                break;
            case "StoreKitInit":
                handler = new StoreKitInitHandler(m_activity);
                break;
            case "StoreKitGetProducts":
                handler = new StoreKitGetProductsHandler();
                break;
            case "StoreKitPurchase":
                handler = new StoreKitPurchaseHandler();
                break;
            case "Logging":
                handler = new LoggingHandler();
                break;
            case "SendTracking":
                handler = new SendTrackingHandler();
                break;
            case "NativeClientInfo":
                handler = new NativeClientInfoHandler();
                break;
            case "HelpShift":
                handler = new HelpShiftHandler();
                break;
            case "AuthServerInfo":
                handler = new AuthServerInfoHandler();
                break;
            case "SystemLanguage":
                handler = new SystemLanguageHandler();
                break;
        }

        // Unknown commands leave handler null and end here, before any token is consumed.
        if (handler == null) {
            throw new RuntimeException("커맨드가 존재하지 않습니다.");
        }



        // The token is drawn before the listener is attached so the closure captures it; after two
        // earlier requests this one gets 3 and later sends asyncToken 3.
        final long lnAsyncToken = this.generateAsyncToken();
        handler.setFinishListener(new CommandHandler.IFinishListener() {
            @Override
            public void onFinished(JsonObject jeContent) {
                // With no listener object or method the result is dropped without any message.
                if (StringUtil.isNullOrEmpty(sListenerObject) || StringUtil.isNullOrEmpty(sListenerMethod)) {

                } else {
                    JsonObject jeRes = new JsonObject();

                    jeRes.addProperty("asyncToken", lnAsyncToken);
                    // content holds the handler result serialized to a string, so Unity receives
                    // nested JSON text such as {"asyncToken":3,"content":"{...}"}.
                    jeRes.addProperty("content", jeContent.toString());


                    UnityPlayer.UnitySendMessage(sListenerObject, sListenerMethod, jeRes.toString());
                }
            }
        });
        // The listener is set before run, so a handler that finishes synchronously inside run
        // still reaches Unity before the token is returned.
        handler.run(jeContent);


        return lnAsyncToken;

    }


    /**
     * The constructor is private, so this lazily created instance is the only one callers can
     * obtain.
     */
    public static ApiClient getInstance() {
        if(s_instance == null) {
            s_instance = new ApiClient();
        }

        return s_instance;
    }


    private static ApiClient s_instance = null;

    private boolean m_bInitialized = false;
    private Activity m_activity = null;

    private long m_lnAsyncToken = 0;

    private JSONObject m_joPlayerInfoContent = null;

}
