/*
 * Wraps the Google Play BillingClient in one lazily created instance. getbindService builds the
 * client, connects, and then signals the listener. Query, purchase and consume requests are
 * wrapped in Runnables and passed to executeServiceRequest, which runs them at once when
 * connected, or starts a connection and runs them only if setup succeeds. Purchase updates from
 * Play go straight to the static BillingUpdatesListener. ownedItems reads unconsumed in-app
 * purchases, stores each purchased one in PayHandler keyed by purchase token, and asks PayHandler
 * to post them to the order server. PayHandler later calls consumeAsync back here. mActivity and
 * the listener are static fields shared by the single instance.
 */
package com.mellerel.forgoogle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.bcore.base.BCoreLog;

import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Callbacks into the game layer: setup finished after the first successful connection, raw
     * purchase updates, and consume results, which PayHandler reports through
     * getBillingUpdatesListener.
     */
    public  interface BillingUpdatesListener {
        void billingClientSetupFinishedCallback();
        void purchasesUpdatedCallback(BillingResult billingResult, List<Purchase> purchases);
        void consumeFinishedCallback(BillingResult BillingResult, String code);
    }
    /**
     * True only after a setup response of OK; a failed setup or a disconnect sets it back to
     * false, and executeServiceRequest reads it to decide whether to reconnect.
     */
    private boolean mIsServiceConnected;//判断是否连接服务
    private static Activity mActivity;
    private BillingClient mBillingClient;//google返回的对象，これは購入に関する操作の全てを操作できるもの
    private static BillingUpdatesListener mBillingUpdatesListener;//google购买回调接口

    private BillingManager(){
    }
private static  BillingManager mBillingManager=null;
/**
 * Creates the instance on the first call and returns that same object on every later call.
 */
public static BillingManager getInstece(){
    if (mBillingManager==null){
        mBillingManager=new BillingManager();
    }
    return mBillingManager;
}
    public void setContext(Activity context){
        this.mActivity=context;
    }
    /**
     * Must run before any other request, because onPurchasesUpdated and the setup callback both
     * dereference mBillingUpdatesListener, which only this method assigns.
     */
    public void getbindService (Activity activity, BillingUpdatesListener listener){
        BCoreLog.d( "Creating Billing client.");
        this.mActivity = activity;
        this.mBillingUpdatesListener = listener;
        // The billing library requires enablePendingPurchases before build; setListener(this)
        // routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
                //如果实现了PurchaseUpdatedListener接口,签名为：
                // onPurchasesUpdated(BillingResult, List<Purchase>)，
                //则此value使用setListener（PurchaseUpdatedListener）方法进行设置,可修改购买状态
                .setListener(this).enablePendingPurchases()
                .build();
        BCoreLog.d( "开始设置");
        // start the connection after initializing the billing client.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Runs only when this first connection returns OK; later reconnects made by
                // executeServiceRequest run their own runnable instead of this one.
                mBillingUpdatesListener.billingClientSetupFinishedCallback();
            }
        });
    }

    /**
     * With a client present, it connects and runs executeOnSuccess only on an OK response; any
     * other code drops the runnable. With no client, it rebuilds one from mActivity and recurses
     * with null, so the runnable passed in is not carried over.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if(mBillingClient!= null){
            mBillingClient.startConnection(new BillingClientStateListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                   BCoreLog.d("连接Google Play Store成功,code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        BillingManager.this.mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }else {
                        BillingManager.this.mIsServiceConnected = false;
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect only clears the flag; the reconnect happens lazily on the next
                    // executeServiceRequest.
                    BillingManager.this.mIsServiceConnected = false;
                }
            });
        }else {
            this.mIsServiceConnected = false;
            // Depends on mActivity having been set through setContext or getbindService.
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
            startServiceConnection(null);
        }

    }

    /********获取google商品信息开始******************/
    /**获取google商品信息
     */
    public void getGoogleSkusInfo(final List<String> skuList, final SkuDetailsResponseListener listener){

        // The runnable reads mBillingClient when it runs, not when it is built, so a deferred
        // request uses the client that exists after the connection completes.
        final Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Only INAPP products are queried, so subscription ids return no details.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult BillingResult, List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(BillingResult, skuDetailsList);
                            }
                        });
            }
        };
        executeServiceRequest(queryRequest);
    }
    /********获取google商品信息结束******************/

    /**
     * 启动google支付流程进行支付
     * @param context context
     * @param skuDetails sku信息
     * @param developerPayload 开发者透传数据
     * @param roleId 游戏内的角色标识符
     */
    public void initiatePurchaseFlow(final Context context, final SkuDetails skuDetails, final String developerPayload, final  String roleId) {
        final Runnable purchaseFlowRequest = new Runnable() {

            @Override
            public void run() {
                HookUtil.doSetPayloadToBillingClient(context, mBillingClient, developerPayload);
                // developerPayload goes in as the developer id and roleId as the account id;
                // skuDetails should come from a getGoogleSkusInfo result.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setDeveloperId(developerPayload).setSkuDetails(skuDetails)
                        .setAccountId(roleId).build();
                // Launches on the static mActivity rather than the context argument, so mActivity
                // must still be a live activity.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);

    }
    /**google支付回调
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every result is forwarded unfiltered, including cancellations and errors, for which the
        // library may pass a null purchases list.
        mBillingUpdatesListener.purchasesUpdatedCallback(billingResult, purchases);
    }


    /**将商品设置为已消费状态便于重新购买
     * @param purchaseToken
     * @param code
     * @param onConsumeListener
     */
    public void consumeAsync(final String purchaseToken, final String code, final ConsumeResponseListener onConsumeListener) {
        // code is sent as the consume developer payload; the listener receives the purchase token
        // back as its second argument, and PayHandler relies on this to find its map key.
        final Runnable consumeRequest=new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setDeveloperPayload(code)
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }
    public BillingUpdatesListener getBillingUpdatesListener(){
        return mBillingUpdatesListener;
    }
    /**销毁相关
     */
    public void destroy(){
        BCoreLog.d("销毁BillingManager");
        // 反注册
        if(mBillingClient!= null) {
            if(mBillingClient.isReady()) {//链接释放
                mBillingClient.endConnection();//断开连接
                // With the client null, executeServiceRequest fails its null check and
                // startServiceConnection builds a fresh client, even though mIsServiceConnected
                // may still be true.
                mBillingClient=null;//销毁连接
            }
        }
    }

    /**
     * 查询google未消费的购买记录,保存后提交到订单接口
     */
    public void ownedItems(final String userid, final String server_id, final String channel_id, final String amount, final String device_id, final String game_role_id, final String product_name, final String custom_data, final String islose) {
        MelleRelLog.d(BillingManager.class.getSimpleName(), "ownedItems");
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases is synchronous and runs on whichever thread executeServiceRequest
                // uses, so the elapsed time is logged.
                final Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                BCoreLog.d( String.format("查询购买用时:%s ms",(System.currentTimeMillis() - time)));
                BCoreLog.d("查询购买未消费信息,code: " + purchasesResult.getResponseCode());
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase>    mPurchaseList = purchasesResult.getPurchasesList();
                    BCoreLog.d("查询购买未消费信息长度: " + mPurchaseList.size() );
                    for(int i = 0; i < mPurchaseList.size(); i++){
                        try {
                            String purchaseData = mPurchaseList.get(i).getOriginalJson();
                            String dataSignature = mPurchaseList.get(i).getSignature();
                            String purchaseToken = mPurchaseList.get(i).getPurchaseToken();
                            int purchaseState = mPurchaseList.get(i).getPurchaseState();
                            long purchaseTime = mPurchaseList.get(i).getPurchaseTime();
                            String payload = mPurchaseList.get(i).getDeveloperPayload();
                            String transaction_id = mPurchaseList.get(i).getOrderId();
                            // An empty order id is replaced by the MD5 of userid followed by
                            // purchaseTime; for example, userid "u1" and time 42 hash the string
                            // "u142".
                            if (transaction_id.isEmpty()) {
                                transaction_id = Md5.getMD5(userid + purchaseTime);
                            }
                            String productId = mPurchaseList.get(i).getSku();
                            // Only PURCHASED entries are saved; pending ones are logged with
                            // -10204 and left unconsumed, so a later query returns them again.
                            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                String osdk_conf_id = PlatformConfig.getInstance().getData("osdk_conf_id", "");
                                // The payment sdk id is read from the config map registered under
                                // the GooglePay implementation class name.
                                String payment_sdk_id = (String) SdkConfig.getInstance().getMapByName("com.mellerel.forgoogle.GooglePayMellerelImpl").get("sdk_id");
                                Map<String, String> paramMap =  PluginBase.getInstance().setParam(purchaseData,dataSignature, userid,server_id,channel_id,amount, device_id,game_role_id,product_name,payload,islose,osdk_conf_id, payment_sdk_id,productId,transaction_id);
                                // Keyed by purchase token, so querying again overwrites an entry
                                // instead of adding a duplicate.
                                PayHandler.getInstance().save(purchaseToken, paramMap);
                            } else {
                                PluginBase.getInstance().setlog("error", purchaseData+",-10204");
                            }
                        } catch (Exception e) {
                            PluginBase.getInstance().setlog("error",StringUtil.getStackMsg(e)+",-10202");
                            MelleRelLog.e(Constants.TAG,"ownedItems Exception"+ e.getLocalizedMessage());
                        }
                    }
                    if (mPurchaseList.size() == 0) {
                        PluginBase.getInstance().setlog("payenter", "mPurchaseList.size() == 0-10201");
                    }
                    // Called even when nothing was saved, so any entries queued earlier in
                    // PayHandler still get drained.
                    PayHandler.getInstance().send(MelleRelManager.getInstance().getActivity());
                } else {
                    PluginBase.getInstance().setlog("error", "response not ok" +  " code:" + purchasesResult.getResponseCode()+",-10202");
                }

            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * 控制连接状态,未连接时先连接再执行
     * @param runnable
     */
    public void executeServiceRequest(Runnable runnable) {
        // When connected, the runnable runs synchronously on the calling thread; otherwise one
        // connection attempt is made, and the runnable is lost if that setup fails.
        if (mIsServiceConnected && mBillingClient!=null) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
}
