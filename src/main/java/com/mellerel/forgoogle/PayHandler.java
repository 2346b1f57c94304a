/*
 * Holds purchase records keyed by purchase token and posts them to the order server on a dedicated
 * HandlerThread. save adds records (from BillingManager.ownedItems), and send posts a message that
 * makes the worker loop sendData until the map is empty. Each pass posts one record synchronously.
 * On status 1 it removes the record and asks BillingManager to consume the token with the record's
 * order_id. On any other result it raises a retry counter kept in the record under "number", and
 * drops the record once that counter exceeds 5.
 */
package com.mellerel.forgoogle;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.elvano.bcore.base.BCoreLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandler {
    public static PayHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder class; the JVM creates mInstance, and so starts the worker thread, on the first
     * getInstance call.
     */
    public static class InstanceImpl {
        private static final PayHandler mInstance = new PayHandler();
    }

    private PayHandler() {
        maps = new HashMap<String, Map<String, String>>();
        init();
    }

    private void init() {
        mHttpApi = new MelleRelHttpApi();
        //线程
        HandlerThread mThread = new HandlerThread("payHandler");
        mThread.start();
        //子线程
        mHandler = new Handler(mThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only MESSAGE_SEND is handled; each one starts a full drain of maps on the worker
                // thread.
                if (MESSAGE_SEND == msg.what) {
                    sendOrder();
                }
            }
        };
    }
    private Context mContext;
    private Handler mHandler;
    private MelleRelHttpApi mHttpApi;
    private Map<String, Map<String, String>> maps;
    private final int MESSAGE_SEND = 1;
    /**
     * @param key 购买token,
     * @param value 购买map
     */
    public void save(String key, Map<String, String> value) {
        // Saving an existing token replaces its record, and the new map has no "number", so its
        // retry count starts over.
        maps.put(key ,value);
    }

    public void send(Context context) {
        mContext = context.getApplicationContext();
        // Several send calls queue several drain passes; a pass that finds maps empty returns at
        // once.
        Message msg = Message.obtain(mHandler, MESSAGE_SEND);
        msg.sendToTarget();
    }

    /**
     * Recurses after every sendData until maps is empty, so a failing record is retried right
     * away. With one record that always fails, pass k reads a count of k-1, and the seventh post
     * is followed by removal.
     */
    private void sendOrder() {

        if (!allowSend()) {
            return;
        }
        sendData();
        sendOrder();
    }

    private void sendData() {
        // HashMap iteration order decides which record is "first", so the same failing record can
        // be picked on consecutive passes.
        Iterator<Map.Entry<String, Map<String, String>>> iterator = maps.entrySet().iterator();
        if (!iterator.hasNext()) {
            return;
        }
        Map.Entry<String, Map<String, String>> entry = iterator.next();
        String key = entry.getKey();
        //购买信息
        Map<String, String> value = entry.getValue();
        //接口地址
        String url = MelleRelUrlManager.getInstance().getOrderUrl();
        //发送次数
        int num = 0;
        String numStr = value.get("number");
        if (!TextUtils.isEmpty(numStr))
            num = Integer.parseInt(numStr);
        JSONObject json = null;
        // The counter is removed before posting so it is not sent to the server, and it is put
        // back only on failure.
        value.remove("number");

        // The single order URL is used when it is set; otherwise the list of URLs from
        // getOrderUrls is used.
        if (!TextUtils.isEmpty(url))
            json = mHttpApi.sendSync(MelleRelHttpApi.MelleRelHttpMethod.POST, url, value);
        else {
            String[] urls = MelleRelUrlManager.getInstance().getOrderUrls();
            json = mHttpApi.sendSync(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, value);
        }

        // A missing reply counts as a failed post, so it is retried up to the same limit.
        if (json == null){
            PluginBase.getInstance().setlog("error", "json result == null" + ",-10205");
        }
        //发送成功后去获取返回值确认是否是商品，以及google消费
        int  status = -1;
        String msg = null;
        //发送成功后去获取返回值
        if (json != null) try {
            msg = json.getString("msg");
            status = json.getInt("status");
        } catch (JSONException e) {
            PluginBase.getInstance().setlog("error", StringUtil.getStackMsg(e) +",-10205");
            e.printStackTrace();
            // For a parse failure, the exception class and message replace msg in the failure log
            // below.
            msg =e.getClass()+e.getMessage();
        }
        //处理返回数据
        if (1 != status) {
            if (num > 5) {
                //删除对应数据
                maps.remove(key);
                return;   //超过5次
            }
            //发送失败后把发送次数加一
            num = num + 1;
            value.put("number", num + "");
            maps.put(key, value);
            MelleRelLog.e(Constants.TAG,"json result error:"+status+","+msg);
            PluginBase.getInstance().setlog("error", "json result error:" + status + "," + msg + ",-10202");
            return;
        }
        //发送成功调用消费方法
        // Taken off the queue before the asynchronous consume, so the next pass does not post it again.
        maps.remove(key);
        // On OK the listener removes the token again, which only matters if ownedItems saved that
        // token again while the consume was in flight.
        BillingManager.getInstece().consumeAsync(key, value.get("order_id"), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult BillingResult, String code) {
                BCoreLog.d(String.format("code = %s ,msg = %s ,purchaseToken = %s", BillingResult.getResponseCode(), BillingResult.getDebugMessage(), code));
                if (BillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //成功删除数据
                    maps.remove(code);
                }else {
                    PluginBase.getInstance().setlog("error",  BillingResult.getDebugMessage() + ",-10202");
                }
                // The listener comes from BillingManager's static field, so getbindService must
                // have run earlier.
                BillingManager.getInstece().getBillingUpdatesListener().consumeFinishedCallback(BillingResult, code);
            }
        });
    }

    /**
     * Returns false only when no records remain, which ends the sendOrder recursion.
     */
    private boolean allowSend() {
        if (maps.isEmpty()) {
            MelleRelLog.d(Constants.TAG,"maps is empty");
            return false;
        }

        return true;
    }
}
