/*
 * Runs one in-app purchase command as a chain of asynchronous steps, each started from the
 * previous step's callback. First parse checks the request fields, then process checks that
 * StoreKit is ready. GetPurchase then looks for a pending purchase of the product; if one is
 * found, it is reported to the server and consumed by PreConsume. Purchase then buys the product,
 * sends its data and signature to the server, and on acceptance calls Consume, which finishes with
 * the purchase details. Failures end the command through finish with kResult_Error, or with
 * kResult_Canceled when the user cancels.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

public class StoreKitPurchaseHandler extends CommandHandler implements HttpRequestUtil.IFinishListener {
    /**
     * Sent as "storeType" in both server requests.
     */
    public final static int kStoreType = 1;
    /**
     * Result code returned by process when StoreKit's status is anything other than Ready.
     */
    public final static int kResult_StoreKitNotReady = 3;
    /**
     * A purchase cancel is passed back to the caller as result 101. A pending purchase that is no
     * longer owned when it is consumed is treated like success.
     */
    public final static int kResult_Canceled = 101;

    /**
     * Server "cmd" for a new purchase. The next constant is the cmd for reporting a pending
     * purchase found before buying.
     */
    public final static String kPurchase = "Purchase";
    public final static String kPurchaseExceptionalLog = "PurchaseExceptionalLog";

    public final static boolean kDebug = false;

    private static StoreKitPurchaseHandler s_currentHandler = null;

    /**
     * parse sets these request fields once and the later callbacks read them. parse rejects empty
     * strings and zero ids, so no server request carries those values.
     */
    private String m_sUrl = "";
    private String m_userAccessToken = "";
    private int m_nServerId = 0;
    private int m_nAccountHeroId = 0;
    private String m_sProductId = "";
    private String m_sDeveloperPayload = "";
    private String m_sSkuDetails = "";

    /**
     * GetPurchase clears these and refills them from a pending purchase. Purchase then overwrites
     * them with the new purchase, so Consume returns the new purchase's values.
     */
    private String m_sSignature = "";
    private String m_sPurchaseData = "";

    @Override
    protected void process() {
        LogUtil.i("---------------------- StoreKit_PurchaseHandler_process_STart");
        // Any status other than Ready ends the command with kResult_StoreKitNotReady, and the store
        // is never queried.
        if (StoreKit.getInstance().getStatus() != StoreKit.kStatus_Ready) {
            LogUtil.i("---------------------- StoreKit_PurchaseHandler_process");
            finish(kResult_StoreKitNotReady, "StoreKit is not ready.");
        }
        else {
            LogUtil.i("---------------------- StoreKit_PurchaseHandler_process_GetPurchase()");
            GetPurchase();
        }
    }

    /**
     * Implements the handler's own HttpRequestUtil listener, ignoring the result and the response.
     * The requests in this class register their own anonymous listeners instead.
     */
    public void onCompleted(int nResult, String sResponse) {
        super.onFinished();
    }

    // A pending purchase is reported to the server and consumed before a new purchase starts.
    private void GetPurchase() {

        // The store reply is JSON with a "result" and, when a purchase is still held, a nested
        // "purchase" object.
        StoreKit.getInstance().getPurchase(m_sProductId, new StoreKit.IStoreKitFinishListener(){
            public void onFinished(String sResponse) {
                // A reply that is not a JSON object ends the command with kResult_Error before any
                // field is read.
                final JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                if (jeContent == null) {
                    finish(kResult_Error, "프로토콜 오류입니다.");
                    return;
                }

                int nResult = GsonUtil.getAsNumber(jeContent, "result").intValue();
                if (nResult == StoreKit.kResult_OK) {
                    // The fields are cleared first so that a reply without a "purchase" object
                    // leaves both empty, and control goes to Purchase instead of reusing earlier
                    // values.
                    m_sSignature = "";
                    m_sPurchaseData = "";
                    if(jeContent.has("purchase")&& jeContent.get("purchase").isJsonObject()){
                        JsonObject purchase = GsonUtil.getAsJsonObject(jeContent.get("purchase"));
                        m_sSignature = GsonUtil.getAsString(purchase, "signature");
                        m_sPurchaseData = GsonUtil.getAsString(purchase, "purchaseData");
                    }


                    // Both values must be non-empty to count as a pending purchase. For example, a
                    // "purchase" object with a signature but an empty purchaseData skips the
                    // report and goes straight to Purchase.
                    if(!StringUtil.isNullOrEmpty(m_sSignature) && !StringUtil.isNullOrEmpty(m_sPurchaseData))
                    {
                        JsonObject params = new JsonObject();
                        // Unlike the Purchase request, this report sends no logId.
                        params.addProperty("cmd", kPurchaseExceptionalLog);
                        params.addProperty("userAccessToken", m_userAccessToken);
                        params.addProperty("accountHeroId", m_nAccountHeroId);
                        params.addProperty("storeType", kStoreType);
                        params.addProperty("serverId", m_nServerId);
                        params.addProperty("purchaseData", m_sPurchaseData);
                        params.addProperty("signature", m_sSignature);

                        HttpRequestUtil util = new HttpRequestUtil();
                        util.setFinishListener(new HttpRequestUtil.IFinishListener() {
                            public void onCompleted(int nResult, String sResponse) {
                                // On a transport failure the raw response text becomes the error
                                // message.
                                if (nResult == HttpRequestUtil.kResult_Error) {
                                    JsonObject res = CommandHandler.createResponse(kResult_Error, sResponse);
                                    finish(res);
                                    return;
                                }

                                final JsonObject response = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                                int nRet = GsonUtil.getAsNumber(response, "result").intValue();

                                // Server result 0 means accepted. Only then does PreConsume run,
                                // so a pending purchase the server rejected is never consumed
                                // here.
                                if (nRet != 0) {
                                    String sErrorMsg = GsonUtil.getAsString(response, "errMsg");
                                    JsonObject res = CommandHandler.createResponse(kResult_Error, sErrorMsg);
                                    finish(res);
                                    return;
                                }
                                else
                                    PreConsume();
                            }
                        });
                        // The request completes asynchronously, and the command finishes only from
                        // the listener above.
                        util.HttpRequestWithHandler(m_sUrl, params);
                    }
                    else
                        Purchase();
                } else {
                    JsonObject res = CommandHandler.createResponse(kResult_Error, GsonUtil.getAsString(jeContent, "errMsg"));
                    finish(res);
                }
            }
        });

    }

    /**
     * Consumes the reported pending purchase so the product can be bought again. Both kResult_OK
     * and kResult_NotExists lead on to Purchase.
     */
    private void PreConsume() {        
        try {
            StoreKit.getInstance().consume(m_sProductId, new StoreKit.IStoreKitFinishListener(){
                public void onFinished(String sResponse) {
                    final JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                    if (jeContent == null) {
                        finish(kResult_Error, "프로토콜 오류입니다.");
                        return;
                    }

                    int nResult = GsonUtil.getAsNumber(jeContent, "result").intValue();
                    GsonUtil.getAsString(jeContent, "productId");

                    if (nResult == StoreKit.kResult_OK) {
                        Purchase();
                    }
                    else if (nResult == StoreKit.kResult_NotExists) {
                        Purchase();
                    }
                    else {
                        JsonObject res = CommandHandler.createResponse(kResult_Error, GsonUtil.getAsString(jeContent, "errMsg"));
                        finish(res);
                    }
                }
            });
        } catch (Exception e) {
            finish(kResult_Error, "StoreKitPurchase_PreConsume_Faild");
            return;
        }
    }

    private void Purchase() {
        try {
            // Cleared so that a failed or cancelled purchase does not keep skuDetails from an
            // earlier run.
            m_sSkuDetails = "";
            // The developer payload passed to the store is the same value sent to the server and
            // returned to the caller as "logId".
            StoreKit.getInstance().purchase(m_sProductId, m_sDeveloperPayload, new StoreKit.IStoreKitFinishListener() {
                public void onFinished(String sResponse) {
                    final JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                    if (jeContent == null) {
                        finish(kResult_Error, "프로토콜 오류입니다.");
                        return;
                    }

                    int nResult = GsonUtil.getAsNumber(jeContent, "result").intValue();
                    if (nResult == StoreKit.kResult_OK) {
                        // A purchase reply carries these fields at its top level, unlike the
                        // nested "purchase" object in the getPurchase reply.
                        m_sSignature = GsonUtil.getAsString(jeContent, "signature");
                        m_sPurchaseData = GsonUtil.getAsString(jeContent, "purchaseData");
                        m_sSkuDetails = GsonUtil.getAsString(jeContent, "skuDetails");

                        JsonObject params = new JsonObject();
                        params.addProperty("cmd", kPurchase);
                        params.addProperty("userAccessToken", m_userAccessToken);
                        params.addProperty("storeType", kStoreType);
                        params.addProperty("serverId", m_nServerId);
                        params.addProperty("accountHeroId", m_nAccountHeroId);
                        params.addProperty("logId", m_sDeveloperPayload);
                        params.addProperty("purchaseData", m_sPurchaseData);
                        params.addProperty("signature", m_sSignature);

                        HttpRequestUtil util = new HttpRequestUtil();
                        util.setFinishListener(new HttpRequestUtil.IFinishListener() {
                            public void onCompleted(int nResult, String sResponse) {
                                if (nResult == HttpRequestUtil.kResult_Error) {
                                    JsonObject res = CommandHandler.createResponse(kResult_Error, sResponse);
                                    finish(res);
                                    return;
                                }

                                final JsonObject response = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                                int nRet = GsonUtil.getAsNumber(response, "result").intValue();


                                // A non-zero server result finishes with the server's errMsg, and
                                // the purchase is left unconsumed. Result 0 moves on to Consume.
                                if (nRet != 0) {
                                    String sErrorMsg = GsonUtil.getAsString(response, "errMsg");
                                    JsonObject res = CommandHandler.createResponse(kResult_Error, sErrorMsg);
                                    finish(res);
                                    return;
                                }
                                else
                                    Consume();
                            }
                        });
                        util.HttpRequestWithHandler(m_sUrl, params);
                    }
                    else if (nResult == kResult_Canceled) {
                        JsonObject res = CommandHandler.createResponse(kResult_Canceled, GsonUtil.getAsString(jeContent, "errMsg"));
                        finish(res);
                    }
                    else {
                        LogUtil.i("sSignature@@@@@@@@@@@@@@@@@@@@@@@@@@" + "결제실패 : " + m_sSignature);
                        JsonObject res = CommandHandler.createResponse(kResult_Error, GsonUtil.getAsString(jeContent, "errMsg"));
                        finish(res);
                    }
                }
            });
        } catch (Exception e) {
            finish(kResult_Error, "StoreKitPurchase_Faild");
            return;
        }
    }

    /**
     * Final step after the server accepts the purchase. As long as the consume reply parses as a
     * JSON object, the command succeeds whatever that reply's result is.
     */
    private void Consume() {
        try{
            StoreKit.getInstance().consume(m_sProductId, new StoreKit.IStoreKitFinishListener() {
                public void onFinished(String sResponse) {
                    final JsonObject jeContent = GsonUtil.getAsJsonObject(new JsonParser().parse(sResponse));
                    if (jeContent == null) {
                        finish(kResult_Error, "프로토콜 오류입니다.");
                        return;
                    }

                    // The stored signature is returned under the key "dataSignature", not
                    // "signature".
                    JsonObject res = CommandHandler.createResponse();
                    res.addProperty("logId", m_sDeveloperPayload);
                    res.addProperty("purchaseData", m_sPurchaseData);
                    res.addProperty("dataSignature", m_sSignature);
                    res.addProperty("skuDetails", m_sSkuDetails);
                    finish(res);
                }
            });
        } catch (Exception e) {
            finish(kResult_Error, "StoreKitInit_Faild");
            return;
        }
    }

    protected void onFinished() {
        super.onFinished();
    }

    /**
     * Checks run in order and stop at the first invalid field with a RuntimeException. For
     * example, a request missing productId fails before url is read.
     */
    protected void parse() {
        m_sProductId = GsonUtil.getAsString(this.m_jeContent, "productId");
        if (StringUtil.isNullOrEmpty(m_sProductId)) throw new RuntimeException("'productId' 프로퍼티가 유효하지 않습니다.");

        m_sUrl = GsonUtil.getAsString(this.m_jeContent, "url");
        if (StringUtil.isNullOrEmpty(m_sUrl)) throw new RuntimeException("'url' 프로퍼티가 유효하지 않습니다.");

        m_sDeveloperPayload = GsonUtil.getAsString(this.m_jeContent, "developerPayload");
        if (StringUtil.isNullOrEmpty(m_sDeveloperPayload)) throw new RuntimeException("'developerPayload' 프로퍼티가 유효하지 않습니다.");

        m_userAccessToken = GsonUtil.getAsString(this.m_jeContent, "userAccessToken");
        if (StringUtil.isNullOrEmpty(m_userAccessToken)) throw new RuntimeException("'userAccessToken' 프로퍼티가 유효하지 않습니다.");

        // An id of 0 is rejected, so serverId and accountHeroId must both be non-zero.
        m_nServerId = GsonUtil.getAsNumber(this.m_jeContent, "serverId").intValue();
        if (m_nServerId == 0) throw new RuntimeException("'serverId' 프로퍼티가 유효하지 않습니다.");

        m_nAccountHeroId = GsonUtil.getAsNumber(this.m_jeContent, "accountHeroId").intValue();
        if (m_nAccountHeroId == 0) throw new RuntimeException("'accountHeroId' 프로퍼티가 유효하지 않습니다.");

    }

    public static StoreKitPurchaseHandler getCurrentHandler() {
        return s_currentHandler;
    }
}
