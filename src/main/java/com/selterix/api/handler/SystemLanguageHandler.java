/*
 * Answers at once, with no asynchronous step, with the app's serviceCode integer resource and the
 * device's current default language.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

import java.util.Locale;

import jp.selterix.flyfflegacy.R;

public class SystemLanguageHandler extends CommandHandler {

    private static SystemLanguageHandler s_currentHandler = null;

    protected void process() {
        LogUtil.i("SystemLanguageHandler");

        JsonObject res = CommandHandler.createResponse();
        res.addProperty("serviceCode", ApiClient.getInstance().getActivity().getApplicationContext().getResources().getInteger(R.integer.serviceCode));
        // getLanguage returns only the language code, such as "ja", without any region part.
        res.addProperty("SystemLanguage",Locale.getDefault().getLanguage());
        finish(res);
    }

    protected void onFinished() {
        super.onFinished();
    }

    public static SystemLanguageHandler getCurrentHandler() {
        return s_currentHandler;
    }
}
