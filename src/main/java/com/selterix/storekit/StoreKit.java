/*
 * Singleton bridge between the app and an IabHelper billing session that reports each outcome to
 * an IStoreKitFinishListener as a JSON string whose result field holds a kResult code.
 * setMainActivity must come first, because init and every query use m_mainActivity. init then
 * creates m_helper and moves m_nStatus from None to Initializing, and the setup callback moves it
 * to Ready or back to None. getProducts, getPurchase, getAllPurchases, purchase and consume each
 * post an inventory query to the UI thread and build their reply in its callback. purchase and
 * consume then start a second asynchronous step, and a purchase finishes only after the host
 * Activity forwards its results to handleActivityResult.
 */
package com.selterix.storekit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selterix.storekit.util.IabHelper;
import com.selterix.storekit.util.IabResult;
import com.selterix.storekit.util.Inventory;
import com.selterix.storekit.util.Purchase;
import com.selterix.storekit.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreKit
{
    // 성공.
    static public final int kResult_OK  = 0;

    // 오류.
    static public final int kResult_Error = 1;

    // 상품을 찾을수 없음.
    static public final int kResult_NotExists = 100;

    // 사용자에 의해 취소됨.
    static public final int kResult_Canceled = 101;


    // 결제 요청 코드.
    static public final int kRequestCode_Purchase = 10001;


    /**
     * The status is None before init and after a failed setup, Initializing while setup runs, and
     * Ready after success. dispose returns it to None, so init can make a new helper.
     */
    static public final int kStatus_None = 0;

    /**
     * Set by init just before startSetup and kept until the setup callback replaces it with Ready
     * or None.
     */
    static public final int kStatus_Initializing = 1;

    /**
     * Set only by the successful setup callback; the query, purchase and consume methods do not
     * read m_nStatus, so reaching this state is up to the caller.
     */
    static public final int kStatus_Ready = 2;


    /**
     * Tag for this class's own android.util.Log calls, separate from LogUtil's tag.
     */
    static public final String kLogTag = "StoreKit";



    /**
     * StoreKit의 작업이 완료되었을때 통지를 수신할 Listener.
     */
    static public interface IStoreKitFinishListener
    {
        /**
         * Receives a JSON string whose integer result field is one of the kResult codes, or null
         * when building that JSON threw a JSONException.
         */
        void
        onFinished(
            String sResponse);
    }


    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private StoreKit() { }




    /**
     * Returns one of the kStatus values; the transitions are described at kStatus_None.
     */
    public int
    getStatus()
    {
        return m_nStatus;
    }

    /**
     * StoreKit을 초기화 합니다.
     * @param sAndroidLicensePublicKey 구글 플레이 개발자 콘솔로 부터 받은 애플리케이션 라이선스 키.
     */
    public boolean
    init(
        String sAndroidLicensePublicKey,
        final IStoreKitFinishListener storeKitFinishListener)
    {
        // Dereferences m_mainActivity before any check, so setMainActivity must already have been
        // called.
        Log.d(kLogTag, "UnityPlayer.currentActivity.packageName = " + m_mainActivity.getPackageName());
        // Example: two init calls in a row return true and then false, and the second does nothing
        // and never calls its listener; once a setup callback has failed, the status is None again
        // and the next init starts over.
        if (m_nStatus != kStatus_None)
            return false;

        // A failed setup resets the status to None but leaves m_helper set, so this releases that
        // earlier helper before a new one replaces it.
        dispose();

        m_nStatus = kStatus_Initializing;
        m_sPublicKey = sAndroidLicensePublicKey;
        m_helper = new IabHelper(m_mainActivity, m_sPublicKey);
        m_helper.enableDebugLogging(true);

        IabHelper.OnIabSetupFinishedListener setupFinishedListener =
            new IabHelper.OnIabSetupFinishedListener()
        {
            public void
            onIabSetupFinished(
                IabResult result)
            {
                // On failure the status drops back to None, so the caller may retry init; the
                // reply is result 1 with errMsg set to the IabResult text.
                if (result.isFailure())
                {
                    Log.e(kLogTag, "onIabSetupFinished : " + result);

                    m_nStatus = kStatus_None;

                    String sResponse = null;

                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_Error);
                        jRoot.put("errMsg", result.toString());
                        sResponse = jRoot.toString();
                    }
                    catch(JSONException e)
                    {
                    }

                    storeKitFinishListener.onFinished(sResponse);

                    return;
                }
                else
                {
                    Log.d(kLogTag, "onIabSetupFinished : Success");

                    // Ready is set before the listener runs, so getStatus already reports Ready
                    // inside onFinished.
                    m_nStatus = kStatus_Ready;

                    String sResponse = null;

                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_OK);
                        sResponse = jRoot.toString();
                    }
                    catch(JSONException e)
                    {
                    }

                    storeKitFinishListener.onFinished(sResponse);
                    return;
                }
            }
        };

        // Setup completes asynchronously: init returns true at once, and the listener is called
        // later from the callback above.
        m_helper.startSetup(setupFinishedListener);
        return true;
    }

    /**
     * StoreKit을 해제합니다.
     */
    public void
    dispose()
    {
        // Nulling m_helper makes handleActivityResult return false until the next init creates a
        // new helper.
        if (m_helper != null) { m_helper.dispose(); m_helper = null; }
        m_nStatus = kStatus_None;
    }

    /**
     * 애플리케이션에서 판매하는 특정 제품의 정보를 얻습니다.
     * @param sProductIds 정보를 요청할 제품의 Id 목록. "/"로 구분합니다.
     * @param storeKitFinishListener 정보수신의 결과를 통지받을 Listener.
     */
    public void
    getProducts(
        String sProductIds,
        final IStoreKitFinishListener storeKitFinishListener)
    {
        // The list is final because the query callback below also reads it to decide which
        // products go into the reply, in this order.
        final ArrayList<String> productIds = new ArrayList<String>();
        if (sProductIds != null)
        {
            // split drops trailing empty pieces but keeps inner ones: "a/b/" gives [a, b], "a//b"
            // gives [a, "", b] with an empty id, and a null argument leaves the list empty.
            String [] productIdList = sProductIds.split("/");
            for (String sProductId : productIdList)
                productIds.add(sProductId);
        }

        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                public void
                onQueryInventoryFinished(
                    IabResult result,
                    Inventory inventory)
                {
                    // A failed query still reaches the listener, with result 1 and errMsg set to
                    // the IabResult text, and no products field.
                    if (result.isFailure())
                    {
                        Log.e(kLogTag, "onQueryInventoryFinished : " + result.toString());

                        String sResponse = null;

                        try
                        {
                            JSONObject jRoot = new JSONObject();
                            jRoot.put("result", kResult_Error);
                            jRoot.put("errMsg", result.toString());
                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    Log.d(kLogTag, "onQueryInventoryFinished : Success.");

                    String sResponse = null;

                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_OK);

                        JSONArray jProducts = new JSONArray();
                        // Ids with no details in the inventory are skipped without an error, so
                        // for "a/b" where only b is known, the products array holds a single entry
                        // for b.
                        for (String sProductId : productIds)
                        {
                            SkuDetails product = inventory.getSkuDetails(sProductId);
                            if (product == null)
                                continue;

                            JSONObject jProduct = new JSONObject();
                            jProduct.put("productId", product.getSku());
                            jProduct.put("title", product.getTitle());
                            jProduct.put("type", product.getType());
                            jProduct.put("price", product.getPrice());
                            // The price in millionths of the currency unit, so 1.99 becomes
                            // 1990000, sent next to the formatted price string.
                            jProduct.put("priceAmountMicros", product.getPriceAmountMicros());
                            jProduct.put("priceCurrencyCode", product.getPriceCurrencyCode());

                            jProducts.put(jProduct);

                            Log.d(kLogTag, product.toString());
                        }

                        jRoot.put("products", jProducts);
                        sResponse = jRoot.toString();
                    }
                    catch(JSONException e)
                    {
                    }

                    storeKitFinishListener.onFinished(sResponse);
                    return;
                }
            };

        Runnable action =
            new Runnable()
            {
                public void run()
                {
                    // Passing true with the id list asks the helper for details of these ids,
                    // which getSkuDetails reads above; getPurchase, getAllPurchases and consume
                    // pass false and read only purchases.
                    m_helper.queryInventoryAsync(true, productIds,
                        queryInventoryFinishedListener);
                }
            };

        // runOnUiThread may be called from any thread, so getProducts returns at once and the
        // query itself starts on the UI thread.
        m_mainActivity.runOnUiThread(action);
    }

    /**
     * 특정 제품의 구매정보를 얻습니다.
     * @param sProductId 구매 정보를 요청할 제품의 Id.
     * @param storeKitFinishListener 정보수신의 결과를 통지받을 Listener.
     */
    public void
    getPurchase(
        final String sProductId,
        final IStoreKitFinishListener storeKitFinishListener)
    {
        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                public void
                onQueryInventoryFinished(
                    IabResult result,
                    Inventory inventory)
                {
                    if (result.isFailure())
                    {
                        Log.e(kLogTag, "onQueryInventoryFinished : " + result.toString());

                        String sResponse = null;

                        try
                        {
                            JSONObject jRoot = new JSONObject();
                            jRoot.put("result", kResult_Error);
                            // Unlike the error replies of getProducts and getAllPurchases, this
                            // one carries productId, so the caller can match it to the request.
                            jRoot.put("productId", sProductId);
                            jRoot.put("errMsg", result.toString());
                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    Log.d(kLogTag, "onQueryInventoryFinished : Success.");

                    Purchase purchase = inventory.getPurchase(sProductId);

                    String sResponse = null;
                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_OK);
                        jRoot.put("productId", sProductId);

                        // With no purchase, the purchase field is an empty string instead of an
                        // object, so a reader must check its type before parsing it.
                        if (purchase != null)
                        {
                            JSONObject jPurchase = new JSONObject();
                            jPurchase.put("purchaseData", purchase.getOriginalJson());
                            jPurchase.put("signature", purchase.getSignature());
                            jRoot.put("purchase", jPurchase);
                        }
                        else
                        {
                            jRoot.put("purchase", "");
                        }
                        sResponse = jRoot.toString();
                    }
                    catch(JSONException e)
                    {
                    }

                    storeKitFinishListener.onFinished(sResponse);
                    return;
                }
            };

        Runnable action =
            new Runnable()
            {
                public void run()
                {
                    // Queries purchases only; the product id is looked up in the returned
                    // inventory instead of being passed to the helper.
                    m_helper.queryInventoryAsync(false,
                        queryInventoryFinishedListener);
                }
            };

        m_mainActivity.runOnUiThread(action);
    }

    /**
     * 애플리케이션에서 판매하는 모든 제품에 대하여 구매정보를 얻습니다.
     * @param storeKitFinishListener 정보수신의 결과를 통지받을 Listener.
     */
    public void
    getAllPurchases(
        final IStoreKitFinishListener storeKitFinishListener)
    {
        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                public void
                onQueryInventoryFinished(
                    IabResult result,
                    Inventory inventory)
                {
                    if (result.isFailure())
                    {
                        Log.e(kLogTag, "onQueryInventoryFinished : " + result.toString());

                        String sResponse = null;

                        try
                        {
                            JSONObject jRoot = new JSONObject();
                            jRoot.put("result", kResult_Error);
                            jRoot.put("errMsg", result.toString());
                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    Log.d(kLogTag, "onQueryInventoryFinished : Success.");

                    String sResponse = null;
                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_OK);

                        JSONArray jPurchases = new JSONArray();
                        // Each purchase becomes an object with the raw purchase JSON and its
                        // signature; an inventory with no purchases gives an empty array, still
                        // with result 0.
                        List<Purchase> purchases = inventory.getAllPurchases();
                        for (Purchase purchase : purchases)
                        {
                            JSONObject jPurchase = new JSONObject();
                            jPurchase.put("purchaseData", purchase.getOriginalJson());
                            jPurchase.put("signature", purchase.getSignature());

                            jPurchases.put(jPurchase);
                        }

                        jRoot.put("purchases", jPurchases);
                        sResponse = jRoot.toString();
                    }
                    catch(JSONException e)
                    {
                    }

                    storeKitFinishListener.onFinished(sResponse);
                    return;
                }
            };

        Runnable action =
            new Runnable()
            {
                public void run()
                {
                    m_helper.queryInventoryAsync(false,
                        queryInventoryFinishedListener);
                }
            };

        m_mainActivity.runOnUiThread(action);
    }

    /**
     * 구매 화면을 표시하고 제품 구매를 요청합니다.
     * @param sProductId 구매할 제품의 Id.
     * @param sDeveloperPayload 임의의 문자열.
     * @param storeKitFinishListener 구매 완료 후 결과를 통지받을 Listener.
     */
    public void
    purchase(
        final String sProductId,
        final String sDeveloperPayload,
        final IStoreKitFinishListener storeKitFinishListener)
    {
        // The product is queried first so that its details can be attached to a successful
        // purchase reply.
        ArrayList<String> productIds = new ArrayList<String>();
        productIds.add(sProductId);

        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                public void
                onQueryInventoryFinished(
                    IabResult result,
                    Inventory inventory)
                {
                    if (result.isFailure())
                    {
                        String sResponse = null;

                        JSONObject jRoot = new JSONObject();
                        try
                        {
                            jRoot.put("result", kResult_Error);
                            // This branch sends only getMessage, not the full IabResult string the
                            // other error replies use.
                            jRoot.put("errMsg", result.getMessage());
                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    String sResponse = null;
                    try
                    {
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("result", kResult_OK);

                        // Looked up before the flow starts and captured by the purchase callback,
                        // which reads it only on success.
                        final SkuDetails skuDetails = inventory.getSkuDetails(sProductId);

                        IabHelper.OnIabPurchaseFinishedListener onPurchaseFinishedListener =
                            new IabHelper.OnIabPurchaseFinishedListener()
                            {
                                @Override
                                public void
                                onIabPurchaseFinished(
                                    IabResult result,
                                    Purchase purchase)
                                {
                                    // A failure maps to 1, except a user cancel, which maps to
                                    // 101; if the helper still hands over a purchase, its data and
                                    // signature are added to the reply.
                                    if (result.isFailure())
                                    {
                                        String sResponse = null;

                                        int nResult = kResult_Error;
                                        try
                                        {
                                            // -1005: 사용자가 구매를 취소함.
                                            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                                                nResult = kResult_Canceled;

                                            JSONObject jRoot = new JSONObject();
                                            jRoot.put("result", nResult);
                                            jRoot.put("productId", sProductId);
                                            jRoot.put("errMsg", result.toString());

                                            if (purchase != null)
                                            {
                                                jRoot.put("purchaseData", purchase.getOriginalJson());
                                                jRoot.put("signature", purchase.getSignature());
                                            }
                                            sResponse = jRoot.toString();
                                        }
                                        catch(JSONException e)
                                        {
                                        }

                                        storeKitFinishListener.onFinished(sResponse);
                                    }
                                    else
                                    {
                                        // The success reply is flat: purchaseData, signature and
                                        // the skuDetails JSON string sit beside result and
                                        // productId, not nested as in getPurchase.
                                        String sResponse = null;

                                        try
                                        {
                                            JSONObject jRoot = new JSONObject();
                                            jRoot.put("result", kResult_OK);
                                            jRoot.put("productId", sProductId);

                                            jRoot.put("purchaseData", purchase.getOriginalJson());
                                            jRoot.put("signature", purchase.getSignature());
                                            jRoot.put("skuDetails", skuDetails.toJsonString());

                                            sResponse = jRoot.toString();
                                        }
                                        catch(JSONException e)
                                        {
                                        }

                                        storeKitFinishListener.onFinished(sResponse);
                                    }
                                }
                            };

                        // The flow carries kRequestCode_Purchase and the caller's payload; the
                        // callback above fires only after the Activity result reaches
                        // handleActivityResult.
                        Runnable purchaseAction =
                            new Runnable()
                            {
                                public void run()
                                {
                                    m_helper.launchPurchaseFlow(m_mainActivity, sProductId,
                                        kRequestCode_Purchase, onPurchaseFinishedListener,
                                        sDeveloperPayload);
                                }
                            };

                        m_mainActivity.runOnUiThread(purchaseAction);
                    }
                    catch(JSONException e)
                    {
                        // If building the preliminary JSON throws, the purchase flow is never
                        // launched and the listener receives null.
                        storeKitFinishListener.onFinished(sResponse);
                    }
                }
            };

        Runnable action =
            new Runnable()
            {
                public void run()
                {
                    // Same detail query as getProducts, with a one-element list holding just
                    // sProductId.
                    m_helper.queryInventoryAsync(true, productIds,
                        queryInventoryFinishedListener);
                }
            };

        m_mainActivity.runOnUiThread(action);
    }

    /**
     * 특정 제품의 구매 기록을 삭제합니다. 소모성 제품이 아닌 제품은 삭제하지 마십시오.
     * @param sProductId 구매 기록을 삭제할 제품의 Id.
     * @param storeKitFinishListener 삭제 완료 후 결과를 통지받을 Listener.
     */
    public void
    consume(
        final String sProductId,
        final IStoreKitFinishListener storeKitFinishListener)
    {
        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                public void
                onQueryInventoryFinished(
                    IabResult result,
                    Inventory inventory)
                {
                    if (result.isFailure())
                    {
                        Log.e(kLogTag, "onQueryInventoryFinished : " + result.toString());

                        String sResponse = null;

                        try
                        {
                            JSONObject jRoot = new JSONObject();
                            jRoot.put("result", kResult_Error);
                            jRoot.put("productId", sProductId);
                            jRoot.put("errMsg", result.toString());
                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    Log.d(kLogTag, "onQueryInventoryFinished : Success.");

                    // A product with no recorded purchase cannot be consumed, so the reply is
                    // result 100 with productId and consumeAsync is not called.
                    Purchase purchase = inventory.getPurchase(sProductId);
                    if (purchase == null)
                    {
                        String sResponse = null;

                        try
                        {
                            JSONObject jRoot = new JSONObject();
                            jRoot.put("result", kResult_NotExists);
                            jRoot.put("productId", sProductId);

                            sResponse = jRoot.toString();
                        }
                        catch(JSONException e)
                        {
                        }

                        storeKitFinishListener.onFinished(sResponse);
                        return;
                    }

                    IabHelper.OnConsumeFinishedListener onConsumeFinishedListener =
                        new IabHelper.OnConsumeFinishedListener()
                        {
                            public void
                            onConsumeFinished(
                                Purchase purchase,
                                IabResult result)
                            {
                                // A failed consume replies with result 1, productId and the
                                // IabResult text; success replies with result 0 and productId.
                                if (result.isFailure())
                                {
                                    Log.e(kLogTag, "onConsumeFinished : " + result.toString());

                                    String sResponse = null;

                                    try
                                    {
                                        JSONObject jRoot = new JSONObject();
                                        jRoot.put("result", kResult_Error);
                                        jRoot.put("productId", sProductId);
                                        jRoot.put("errMsg", result.toString());
                                        sResponse = jRoot.toString();
                                    }
                                    catch(JSONException e)
                                    {
                                    }

                                    storeKitFinishListener.onFinished(sResponse);
                                    return;
                                }

                                Log.d(kLogTag, "onConsumeFinished : Success.");

                                String sResponse = null;
                                try
                                {
                                    JSONObject jRoot = new JSONObject();
                                    jRoot.put("result", kResult_OK);
                                    jRoot.put("productId", sProductId);
                                    sResponse = jRoot.toString();
                                }
                                catch(JSONException e)
                                {
                                }

                                storeKitFinishListener.onFinished(sResponse);
                                return;
                            }
                        };

                    // Consumes the purchase found in this same inventory, so the id checked above
                    // and the one consumed are always the same.
                    m_helper.consumeAsync(inventory.getPurchase(sProductId),
                        onConsumeFinishedListener);
                }
            };

        Runnable action =
            new Runnable()
            {
                public void run()
                {
                    m_helper.queryInventoryAsync(false,
                        queryInventoryFinishedListener);
                }
            };

        m_mainActivity.runOnUiThread(action);
    }


    public void
    setMainActivity(
        Activity activity)
    {
        // Must be called before init and before any query, since both dereference this Activity.
        m_mainActivity = activity;
    }

    /**
     * Activity.onActivityResult에 대한 중개역할을 수행합니다.
     * (이 함수의 호출이 성공되어야 구매의 최종 결과를 받을 수 있습니다.)
     */
    public boolean
    handleActivityResult(
        int requestCode,
        int resultCode,
        Intent data)
    {
        // Before init or after dispose there is no helper, so the result is reported as not
        // handled.
        if (m_helper == null)
            return false;

        return
            m_helper.handleActivityResult(requestCode, resultCode, data);
    }

    static public StoreKit
    getInstance()
    {
        // Created on the first call; later calls return the same object, which holds the status,
        // helper and Activity for the whole app.
        if (s_instance == null)
            s_instance = new StoreKit();

        return s_instance;
    }



    /**
     * Written by init, by dispose and by the setup callback.
     */
    private int m_nStatus = kStatus_None;

    private String m_sPublicKey = null;

    /**
     * Created by init and disposed and nulled by dispose or by the next init.
     */
    private IabHelper m_helper = null;

    private Activity m_mainActivity = null;

    static private StoreKit s_instance = null;
}
