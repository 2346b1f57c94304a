/*
 * Singleton that holds the SDK's identity and network state, runs queued probe tasks on one
 * background worker thread, and serves on-demand local network tasks. Either init or initByXid
 * must run first: it stores the application context and base host, queues an AutoInitTask, and
 * then fetches a control config from a local file or over HTTPS. parseCloudConfig applies that
 * config, and it calls start() when tasks are allowed. The worker repeatedly takes the first
 * unfinished task from taskList, runs it, reports it and drops it from the task cache.
 * localTaskApi parses a JSON request, dispatches it by type and cmd, reports the outcome, and
 * notifies the callback only on errors.
 */
package com.fensavio.transceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.command.autotask.AutoInitTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.SceneID;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.json.ControlConfig;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.local.CustomPipe;
import com.fensavio.transceiver.transceivertool.local.IcmpDetect;
import com.fensavio.transceiver.transceivertool.local.LocalDns;
import com.fensavio.transceiver.transceivertool.local.NetLatencyMonitor;
import com.fensavio.transceiver.transceivertool.local.UdpDetect;
import com.fensavio.transceiver.transceivertool.local.UploadFile;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.BaseStationManager;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LocationUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;
import com.fensavio.transceiver.transceivertool.util.NetworkChangeMonitor;
import com.fensavio.transceiver.transceivertool.util.TaskCacheManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class TransceiverManager {
    //参数
    public String openid = "";
    /**
     * getVersion returns its own literal rather than this field, so changing one does not change
     * the other.
     */
    public String version = "1.1.0.1"; //外网版本标记
    public String appid = "";
    public String xid = "";
    /**
     * This and netaccesstype are refreshed by refreshNetworkInfo, which runs on every start() and
     * after every task the worker finishes.
     */
    public String netprottype = ""; //网络制式：ipv4,ipv6，ipv4ipv6
    public String netaccesstype = ""; //网络类型：wifi/cellular/none
    public String baseUrl = ""; //下发任务域名
    public String localDns4 = null;
    public String localDns6 = null;
    public String localIp4 = null;
    public String localIp6 = null;
    public String randomUrl = null;

    //====singletone====
    private TransceiverManager()
    {
    }
    private static class TransceiverManagerInstance
    {
        /**
         * The nested holder class is initialized by the JVM only on the first getInstance call,
         * and class initialization runs once, so every caller gets this same instance.
         */
        private final static TransceiverManager INSTANCE = new TransceiverManager();
    }
    public static TransceiverManager getInstance()
    {
        return TransceiverManagerInstance.INSTANCE;
    }
    //====singletone end====

    // 内部数据
    private final String tag = "ENQSDK";
    /**
     * Stays null until init or initByXid succeeds. initByXid uses a non-null value as its repeat
     * guard, and localTaskApi rejects requests while it is null.
     */
    private Context mContext = null;
    /**
     * Finished tasks stay in the list; only their status field marks them done. The list is
     * cleared only by rebuildTaskList.
     */
    private ArrayList<TNetCommandTask> taskList = new ArrayList<TNetCommandTask>(); //任务列表
    /**
     * Starts at 0, which makes the 10-second check in rebuildTaskList pass. This class only reads
     * it.
     */
    public long lastQueryTaskCloudTime = 0; //防止频繁执行queryTaskCloud
    /**
     * Set at most once by registerCallback. The single-argument localTaskApi passes it on, and it
     * may still be null.
     */
    public VmpCallback signalPipeCallback = null; //控制信令callback句柄

    private Thread mThread = null;
    /**
     * The field is volatile so the worker thread sees stop()'s write. The worker loop checks it
     * before picking each task.
     */
    private volatile boolean runningFlag = false;

    /**
     * init switches this to MAIN_UI and initByXid to START. The current value is passed into every
     * AutoInitTask this class creates.
     */
    public String scene = SceneID.START.getSceneID();

    /**
     * ControlConfig is filled in place by parseJson. start(), stop() and localTaskApi each check
     * its flags before doing any work.
     */
    private ControlConfig controlConfig = new ControlConfig();

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    /**
     * 初始化
     * version\baseurl\scene\tgpa_openid\appid等信息
     */
    public synchronized void init(String openid, String url, Context context)
    {
        // The repeat guard needs an openid longer than one character. After an init with the
        // one-character openid "a", a second init still proceeds. A prior initByXid leaves openid
        // empty and does not block this path.
        if(this.openid.length()>1) {
            Log.i(tag,"repeat init,so quit");
            return;
        }
        if(context==null || openid==null || url==null || openid.length()==0 || url.length()==0) {
            Log.e(tag," invalid params");
            return;
        }
        // The application context is kept instead of the caller's context, so a short-lived
        // component passed in is not retained by the singleton.
        mContext = context.getApplicationContext();
        this.openid = openid;
        this.appid = mContext.getPackageName();
        this.scene = SceneID.MAIN_UI.getSceneID();

        // Splitting on "://" and keeping the last part drops any scheme. A URL with no scheme is
        // kept whole before the trailing-slash trim.
        String[] urlParts = url.split("://");
        baseUrl = urlParts[urlParts.length-1];
        if(baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0,baseUrl.length()-1);

        String exFileDir = FileUtil.getExFileDir(mContext);
        // Builds the path <external files dir>/ENQSDK/enq.log.
        String filepath = String.format("%s/%s/%s", exFileDir, "ENQSDK","enq.log");
        // The log level is set to VERBOSE only when this file is found.
        if(LogUtil.checkDebugLogFile(filepath)) {
            LogUtil.d(tag,"found log file. logfile path: "+filepath);
            LogUtil.setLevel(Log.VERBOSE);
        }

        // Reporting and the task cache are initialized before any task is queued or any config is
        // fetched, since both may be used as soon as start() runs.
        ReportBase.getInstance().init();
        TaskCacheManager.getInstance().init();
        // Only this init path writes the shared-preferences version entry; initByXid skips it.
        initBuglyShareInfo();

        //加入任务列表
        HashMap<String, String> map = new HashMap<>();
        // An index of -1 appends. This first task makes taskList non-empty, which start()
        // requires.
        addTaskList(-1,new AutoInitTask("sdk",0, "sdk", map, scene));

        String msg = String.format("init over:version=%s,url=%s,xid=%s,openid=%s,appid=%s,scene=%s",
                getVersion(), baseUrl,xid, openid,appid,scene);
        LogUtil.i(tag, msg);

        // This runs last because the file-based config path parses on this thread and may call
        // start(), which needs mContext and taskList already set. start() is synchronized, and the
        // lock this thread already holds is reentrant, so the call does not block.
        getCloudControl();
    }

    /**
     * TGPA情况下的初始化
     * version\baseurl\scene\xid\appid等信息
     */
    public synchronized void initByXid(String xid, String url, Context context)
    {
        // This path guards on the context rather than on openid, so it refuses any second call
        // after either init method has succeeded.
        if(mContext!=null) {
            Log.i(tag,"repeat init,so quit ");
            return;
        }
        // A url shorter than three characters is rejected, so an empty or near-empty host is
        // refused.
        if(context==null || xid==null || xid.length()==0 || url==null || url.length()<3) {
            Log.e(tag,"invalid params");
            return;
        }
        mContext = context.getApplicationContext();
        this.xid = xid;
        this.appid = mContext.getPackageName();
        this.scene = SceneID.START.getSceneID();

        String[] urlParts = url.split("://");
        baseUrl = urlParts[urlParts.length-1];
        if(baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0,baseUrl.length()-1);

        String exFileDir = FileUtil.getExFileDir(mContext);
        String filepath = String.format("%s/%s/%s", exFileDir, "ENQSDK","enq.log");
        if(LogUtil.checkDebugLogFile(filepath)) {
            LogUtil.d(tag,"found log file. logfile path: "+filepath);
            LogUtil.setLevel(Log.VERBOSE);
        }

        ReportBase.getInstance().init();
        TaskCacheManager.getInstance().init();

        //加入任务列表
        HashMap<String, String> map = new HashMap<>();
        addTaskList(-1,new AutoInitTask("sdk",0, "sdk", map, scene));

        String msg = String.format("init over:version=%s,url=%s,xid=%s,openid=%s,appid=%s,scene=%s",
                getVersion(), baseUrl,xid, openid,appid,scene);
        LogUtil.i(tag, msg);

        getCloudControl();
    }

    /**
     * 获取未执行的任务个数
     * @return
     */
    private int getUnExecuteTaskNum()
    {
        int unexecuteTaskNum = 0;
        for(TNetCommandTask task:taskList) { //依次取出任务
            if (task.status==TaskStatus.TODO.getKey()
                    || task.status==TaskStatus.DOING.getKey() || task.status==TaskStatus.REDO.getKey()) { //一个任务没有完成
                unexecuteTaskNum++;
            }
        }
        return unexecuteTaskNum;
    }

    /**
     * 注册控制信令回调
     */
    public synchronized void registerCallback(VmpCallback callback) {

        // The first non-null callback wins. Later callbacks, and any null one, are only logged, so
        // the earlier registration stays in place.
        if (callback != null && signalPipeCallback == null) {
            signalPipeCallback = callback;
            LogUtil.d(tag, "success");
        } else {
            String errMsg = "";
            if (callback == null) {
                errMsg = "failed,callback is null";
            } else {
                errMsg = "failed,repeat registe";
            }
            LogUtil.d(tag, errMsg);
        }
    }

    /**
     * 任务兜底机制
     */
    private void rebuildTaskList() {
        // A rebuild happens only when every task has finished, so pending work is never discarded.
        int unexecuteTaskNum = getUnExecuteTaskNum();
        if(unexecuteTaskNum>0) {
            LogUtil.d(tag, String.format(Locale.getDefault(), "failed, unexecuteTaskNum(%d) is not 0", unexecuteTaskNum));
            return;
        }

        //任务总数多于100个时，不做兜底机制
        if(taskList.size()>100) {
            LogUtil.d(tag, String.format(Locale.getDefault(), "failed, tasklist size(%d) is too long", taskList.size()));
            return;
        }

        //防止频繁查询，两次查询至少间隔10秒
        long current = System.currentTimeMillis();
        // Example: with last=5000 and current=12000, minLimit=15000 > 12000, so the rebuild is
        // skipped. With the field at 0, any current time passes.
        long minLimit = lastQueryTaskCloudTime + 10000;
        if(minLimit>current) {
            LogUtil.d(tag,String.format(Locale.getDefault(), "failed, query too frequently; last is %d, current is %d, min is %d",
                    lastQueryTaskCloudTime, current, 10000));
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // All finished tasks are dropped and a single fresh AutoInitTask is queued, so the
        // worker's pending count becomes 1 and its loop runs again.
        taskList.clear();
        taskList.add(new AutoInitTask("sdk",0, "sdk", map, scene));

        LogUtil.i(tag, "success");
    }

    /**
     * 获取sdk版本号
     * @return 版本号
     */
    public String getVersion() {
        return "1.1.0.1";
    }

    /**
     * 获取sdk版本号的code
     * @return 版本code
     */
    public int getVersionCode() {
        // A fixed code that does not follow from getVersion's string.
        return 10;
    }

    /**
     * 停止执行任务
     */
    public synchronized int stop()
    {
        // Returns -1 when the config disallows tasks. In that case no flag is cleared and no
        // listener is unregistered, so a running worker continues.
        if(!controlConfig.getTaskAvailable()) {
            LogUtil.e(tag,"sdkValidable is false");
            return -1;
        }
        //终止线程
        runningFlag = false;
        // Return codes are 0 when stopped or when no thread exists, 1 if touching the thread
        // throws, and -1 when disabled.
        if (mThread == null) {
            LogUtil.e(tag,"任务线程并没有被开启");
        } else {
            try {
                if(mThread.isAlive()) {
                    // Clearing runningFlag ends the loop after the current task. interrupt only
                    // cuts short blocking calls that respond to it, so the log may still report
                    // the thread alive.
                    mThread.interrupt(); //终止任务
                    LogUtil.e(tag,String.format("任务线程被强制终止,alive:%s,interrupt:%s",mThread.isAlive(),mThread.isInterrupted()+""));
                } else {
                    LogUtil.e(tag,"任务线程已经自动退出");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(tag,String.format("任务线程终止异常:%s",e.toString()));
                return 1;
            }
        }
        // Undoes the registrations done in start(); on the exception path these listeners stay
        // registered.
        BaseStationManager.getInstance().unregister();
        NetworkChangeMonitor.getInstance().unregister();
        return 0;
    }

    /**
     * 启动探测任务执行线程
     */
    public synchronized int start()
    {
        if(!controlConfig.getTaskAvailable()) {
            LogUtil.e(tag,"sdkValidable is false");
            return -1;
        }
        if (mThread != null) {
            LogUtil.e(tag,"mThread is not null; mThread.isAlive:"+mThread.isAlive());
        }
        else {
            LogUtil.e(tag,"mThread is null");
        }
        // These checks only pass after a successful init, since that is the only place the first
        // task is queued and the context stored.
        if(taskList.size()==0 || mContext==null || this.openid==null || this.appid==null) {
            LogUtil.e(tag,"please init first!");
            return -1;
        }

        //重新获取下经纬度位置
        LocationUtil.refreshLocation(mContext);
        BaseStationManager.getInstance().register(); //重新注册基站监听
        NetworkChangeMonitor.getInstance().register(); //重新注册网络监听
        refreshNetworkInfo();

        //启动线程
        try {
            // A new worker is created only when none is alive, so start() coming from both the
            // caller and parseCloudConfig never runs two workers. A worker still finishing its
            // task after stop() sees the flag set again and goes on. The listener registration
            // above still repeats on every call.
            runningFlag = true;
            if (mThread == null || !mThread.isAlive()) {
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //兜底机制，补充任务列表
                        rebuildTaskList();

                        // Each outer pass runs at most one task and then breaks out to recount. A
                        // task left in REDO is found again on a later pass, and the loop ends when
                        // nothing is pending or stop() clears the flag.
                        while(runningFlag && getUnExecuteTaskNum()>0) {
                            for (TNetCommandTask task:taskList) { //依次取出任务
                                if (task.status==TaskStatus.TODO.getKey()
                                        || task.status==TaskStatus.DOING.getKey() || task.status==TaskStatus.REDO.getKey()) { //找到第一个未完成的任务
                                    // When checkState, checkExecuteNum or checkParamResult fails,
                                    // executeTask is skipped, but the task is still reported and
                                    // removed from the cache below.
                                    if(task.checkState()) {//检查任务的执行状态
                                        if(task.checkExecuteNum() && task.checkParamResult()) {//检查任务的执行次数
                                            //开始执行任务
                                            task.executeTask();
                                        }
                                    }
                                    task.reportResult();//上报本次执行结果
                                    //任务完成，从任务缓存中去除
                                    TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));

                                    //重新获取网络状态
                                    refreshNetworkInfo();

                                    break;//每次只执行一个就退出循环
                                }
                            }
                        }
                    }
                },"tranceiverTask");
                mThread.start();
                String msg = "任务线程已经被开启"+mThread.getState().toString();
                LogUtil.e(tag,msg);
            }
        } catch (Exception e) {
            // The flag is reset so a failed thread creation does not leave the manager marked as
            // running.
            runningFlag = false;
            String errMsg = String.format("任务线程开启出现异常%s",e.toString());
            LogUtil.e(tag, errMsg);
            return -1;
        }
        return 0;
    }

    /**
     * 获取sdk的context
     *
     * @return 应用context
     */
    public Context getAppContext() {
        return mContext;
    }

    /**
     * 将任务添加到任务列表
     * @param index
     * @param task
     */
    public synchronized void addTaskList(int index, TNetCommandTask task)
    {
        // Index -1 appends and a positive index inserts. Index 0 or below -1 adds nothing, and a
        // positive index past the list size makes ArrayList throw IndexOutOfBoundsException.
        if(index==-1) taskList.add(task);
        else if(index >0) taskList.add(index, task);
    }

    /**
     * 刷新网络信息
     */
    public void refreshNetworkInfo()
    {
        // It reads mContext, so it depends on init having stored a context.
        netaccesstype = NetUtil.getNetworkState(mContext);
        netprottype = NetUtil.getNetworkProtocol();
    }

    private void getCloudControl() {
        // Without a context there is neither a file location nor a package name, so no config is
        // fetched.
        if(mContext==null) return;

        String exFileDir = FileUtil.getExFileDir(mContext);
        String filePath = String.format("%s/%s", exFileDir, "TGPA/.tgpacloud");
        // A control file under the external files dir takes precedence over HTTP. It is read and
        // parsed on the caller's thread, so start() can run inside init.
        if(FileUtil.checkFileExists(filePath)) {
            LogUtil.i(tag, "get gtpacloud by file");
            try {
                String controlRes = FileUtil.getStringFromFile(filePath);
                parseCloudConfig(controlRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The HTTP request runs on its own thread so init returns without waiting on the
            // network.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtil.i(tag, "get tgpacloud by http");
                        HttpUtil httpUtil = new HttpUtil();
                        // Connect and read timeouts of 3000 ms each bound how long this thread can
                        // wait.
                        httpUtil.setmConnectTimeout(3*1000);
                        httpUtil.setmReadTimeout(3*1000);

                        String pkg_name = mContext.getPackageName();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        String os_version = Build.VERSION.RELEASE;
                        int os_sdk = Build.VERSION.SDK_INT;
                        String brand = Build.BRAND;
                        // A missing package makes getPackageInfo throw NameNotFoundException,
                        // which the catch below absorbs, and no config is applied. A null
                        // versionName becomes "null" through String.valueOf.
                        String pkg_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                        String device = Build.DEVICE;

                        String url = String.format("https://%s/%s", baseUrl, "cloudctrl/cloud_ctrl");
                        // Builds a form body. The package name is inserted as is, and every device
                        // field is URL-encoded as UTF-8.
                        String data = "sdk_type=task&plat_type=Android&pkg_name="+pkg_name
                                +"&manufacturer="+URLEncoder.encode(manufacturer, "UTF-8")
                                +"&model="+URLEncoder.encode(model, "UTF-8")
                                +"&os_version="+URLEncoder.encode(os_version, "UTF-8")
                                +"&os_sdk="+os_sdk
                                +"&brand="+URLEncoder.encode(brand, "UTF-8")
                                +"&pkg_version="+URLEncoder.encode(String.valueOf(pkg_version), "UTF-8")
                                +"&device="+URLEncoder.encode(device, "UTF-8");
                        // The response goes straight to parseCloudConfig, which handles a null
                        // result by logging only.
                        String controlRes = httpUtil.postForm(url, data);
                        parseCloudConfig(controlRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },"tranceiverControl");
            thread.start();
        }
    }

    /**
     * A config that parses successfully re-initializes the task cache. start() is then called
     * whenever tasks are allowed, even if parsing failed and the flags keep their earlier values.
     */
    private void parseCloudConfig(String controlRes) {
        if(controlRes!=null) {
            LogUtil.i(tag, String.format("controlRes=%s", controlRes));
            try {
                JSONObject controlFileObj = new JSONObject(controlRes);
                if(controlConfig.parseJson(controlFileObj)) {
                    LogUtil.i(tag, "parse control config ok");
                    TaskCacheManager.getInstance().init();
                } else {
                    LogUtil.i(tag, "parse control config fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is evaluated even after a JSON exception, so a malformed response still starts
            // tasks if the config already allowed them.
            if(controlConfig.getTaskAvailable()) {
                LogUtil.i(tag, "start enq task");
                start();
            }
        } else {
            LogUtil.i(tag, "controlRes is null");
        }
    }

    public void localTaskApi(String param){
        // Uses the callback registered through registerCallback, which may be null; with null,
        // errors are logged but nobody is notified.
        localTaskApi(param, signalPipeCallback);
    }

    /**
     * 本地任务接口
     *
     * @param param       外部传入的参数
     * @param vmpCallback 使用notifySystemInfo返回原生信息
     */
    public void localTaskApi(String param, VmpCallback vmpCallback) {
        // code stays SUCCESS unless a check or an executor returns an error, or the call throws.
        // The finally block notifies the callback only for a non-zero code.
        String callbackMessage = "";
        int code = ErrorCode.SUCCESS.getKey();
        LocalTaskParam localTaskParams = new LocalTaskParam();
        try {
            LogUtil.i(tag, "src param is \n" + param);

            // Invalid JSON throws here and goes to the catch, so no report is sent for it.
            JSONObject json = new JSONObject(param);
            boolean result = localTaskParams.parseJson(json);
            // A null mContext means neither init method has succeeded.
            if (!result || mContext == null) {
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                callbackMessage = "parse params failed or has not init";
                LogUtil.i(tag, "parse params failed or has not init");
                return;
            }

            int errorCode = ErrorCode.SUCCESS.getKey();
            // Each call gets a fresh UUID, which is handed to the executor and included in the
            // report.
            String taskUuid = CosSigUtil.getUUID();
            // type is compared ignoring case, but the cmd switches are case-sensitive. A null type
            // or cmd throws NullPointerException, which becomes ERROR_PARAM_TASK_INVALID in the
            // catch.
            if (localTaskParams.type.compareToIgnoreCase("localTask") == 0) {
                if (!controlConfig.getLocalTaskAvailable()) {
                    code = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                    callbackMessage = "config func is closed";
                    LogUtil.i(tag, "localTaskApi 功能未打开");
                    return;
                }

                // Each executor gets the callback directly and returns an invoke code. SUCCESS
                // means the call was accepted, and results arrive through the callback.
                switch (localTaskParams.cmd) {
                    case "ping":
                        IcmpDetect icmpDetect = new IcmpDetect();
                        errorCode = icmpDetect.executeLocalTask(localTaskParams, taskUuid, vmpCallback);
                        break;
                    case "udp":
                        UdpDetect udpClient = new UdpDetect();
                        errorCode = udpClient.executeLocalTask(localTaskParams, taskUuid, vmpCallback);
                        break;
                    case "dns":
                        LocalDns localDns = new LocalDns();
                        errorCode = localDns.executeLocalTask(localTaskParams, taskUuid, vmpCallback);
                        break;
                    case "customepipe":
                        CustomPipe customPipe = new CustomPipe();
                        errorCode = customPipe.executeLocalTask(localTaskParams, taskUuid, vmpCallback);
                        break;
                    case "log":
                        UploadFile uploadFile = new UploadFile();
                        errorCode = uploadFile.executeLocalTask(localTaskParams, taskUuid, vmpCallback);
                        break;
                    default:
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        break;
                }
            } else if (localTaskParams.type.compareToIgnoreCase("localMonitor") == 0) {
                if (!controlConfig.getLocalMonitorAvailable()) {
                    code = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                    callbackMessage = "config func is closed";
                    LogUtil.i(tag, "localMonitorApi 功能未打开");
                    return;
                }
                switch (localTaskParams.cmd) {
                    case "ping":
                    case "icmp":
                        // Only "start" and "stop" are accepted, ignoring case. stop leaves
                        // errorCode at SUCCESS.
                        if (localTaskParams.action.compareToIgnoreCase("start") == 0) {
                            errorCode = NetLatencyMonitor.getInstance().start(localTaskParams, vmpCallback);
                        } else if (localTaskParams.action.compareToIgnoreCase("stop") == 0) {
                            NetLatencyMonitor.getInstance().stop();
                        } else {
                            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        }
                        break;
                    default:
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        break;
                }
            } else {
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            LogUtil.i(tag, String.format(Locale.getDefault(), "call localTask done:errorCode=%d", errorCode));

            // On success code stays SUCCESS, so the finally block sends nothing; the executor's
            // own callbacks are the only output.
            if (errorCode != ErrorCode.SUCCESS.getKey()) {
                code = errorCode;
                callbackMessage = String.format(Locale.getDefault(), "invokeCode is %d", errorCode);
            }

            // The report is sent for accepted and rejected commands alike. The execute fields stay
            // empty because only the invoke code is known at this point.
            HashMap<String, String> msgMap = new HashMap<>();
            msgMap.put("type", localTaskParams.type);
            msgMap.put("cmd", localTaskParams.cmd);
            msgMap.put("name", localTaskParams.name);
            msgMap.put("action", localTaskParams.action);
            msgMap.put("param", param);
            msgMap.put("taskUuid", taskUuid);
            msgMap.put("invokeCode", String.valueOf(errorCode));
            msgMap.put("executeCode", "");
            msgMap.put("executeTime", "");
            msgMap.put("executeResult", "");
            ReportBase.getInstance().report2Tdm("localTaskApi", msgMap);
        } catch (Exception e) {
            // When the param is invalid JSON, no report is sent, and the callback gets the error.
            code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            callbackMessage = e.toString();
            e.printStackTrace();
        } finally {

            // The payload is a JSON object with a single key "localTaskApi" whose value is the
            // inner JSON serialized to a string. The inner cmd is whatever LocalTaskParam holds,
            // which may be its default when parsing failed.
            if (vmpCallback != null && code != ErrorCode.SUCCESS.getKey()) {
                try {
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("code", code);
                    infoJson.put("msg", callbackMessage);
                    infoJson.put("param", param);
                    infoJson.put("cmd", localTaskParams.cmd);
                    infoJson.put("data", "");

                    JSONObject result = new JSONObject();
                    result.put("localTaskApi", infoJson.toString());
                    vmpCallback.notifySystemInfo(result.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入bugly共享信息
     */
    private void initBuglyShareInfo() {
        // A null context means this ran before init; the call from init always comes after
        // mContext is set.
        if(getAppContext() == null) {
            LogUtil.i(tag, "please init first");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Writes the SDK version under a fixed key in a private preferences file.
                        // apply() commits to disk asynchronously, and the background thread keeps
                        // this work off the caller's thread.
                        SharedPreferences sp = getAppContext().getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        String appid = "BUGLY_APP_ID_PLACEHOLDER";
                        String value = getVersion();
                        editor.putString(appid, value);
                        editor.apply();
                        LogUtil.i(tag, "write bugly shared info ok");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(tag, "write bugly shared info err");
                    }
                }
            },"transceiverBuglyShared").start();
        }
    }
}
