/*
 * Runs a ping probe against one host and records the outcome as strings in the inherited result
 * map. checkParamValid must run before executeTask, because it validates the host, fills default
 * values and copies them into the param fields that executeTask reads. executeTask resolves the
 * host through local DNS and keeps the first IPv4 and the first IPv6 address. Depending on v4v6 it
 * pings one of them through doPingCmd; in "all" mode with both families present, it pings IPv4
 * itself and queues a copy of itself with v4v6 set to "v6". doPingCmd either calls the native ping
 * or runs the system ping/ping6 process and parses its text output.
 */
package com.fensavio.transceiver.transceivertool.command.detectnet;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;
import com.fensavio.transceiver.transceivertool.util.SensitiveInfoManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PingTask extends TNetCommandTask {
    /**
     * Set once this instance has queued its IPv6 companion task; nothing resets it.
     */
    private boolean hasDivided = false;
    /**
     * These param fields keep their empty or zero values until checkParamValid fills them from
     * data, so executeTask depends on that call coming first.
     */
    private String hostParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private String methodParam = "";
    private int countParam = 0;
    private int durationParam = 0;
    private int sizeParam = 0;
    /**
     * * 创建一个ping探测任务
     * @param task_msg 任务中带的参数
     * @param taskID 任务ID
     */
    public PingTask(String name,long taskID, String type, HashMap<String, String> task_msg,String taskScene) {
        this.name=name;
        this.taskScene=taskScene;
        this.taskID=taskID;
        this.type=type;
        // data is a fresh copy of task_msg, so the defaults that checkParamValid writes into data
        // never reach the caller's map.
        this.data = new HashMap<>();
        this.data.putAll(task_msg);
        // Every reported key is pre-seeded with "" so a report carries the full key set even when
        // a branch skips the ping or an exception cuts the run short.
        this.result = new HashMap<>();
        this.result.put("taskScene",taskScene);
        this.result.put("taskid",String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type",name);
        this.result.put("client_type","");
        this.result.put("client_iptype","");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns","");
        this.result.put("domain", "");
        this.result.put("network_type","");
        this.result.put("ttl","");
        this.result.put("send_pkg","");
        this.result.put("rece_pkg","");
        this.result.put("min_rtt","");
        this.result.put("max_rtt","");
        this.result.put("avg_rtt","");
        this.result.put("pkg_loss_rate","");
        this.result.put("dns_resolve_time", "");
        this.result.put("event_code","");
        this.result.put("event_total_time","");
    }
    /**
     * 主要执行逻辑 探测主机网络信息
     */
    @Override
    public void executeTask() {
        String ipv4 = null,ipv6 = null;
        long executeTaskEnd,executeTaskStart,getDnsStart; //执行任务开始结束时间
        // Start of the whole run, measured up to the finally block and reported as
        // event_total_time.
        executeTaskStart=System.currentTimeMillis();
        LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Begin: msg=%s,startTimeStamp=%d",this.taskID, this.data.toString(), executeTaskStart));

        try {
            this.result.put("domain",hostParam);
            this.result.put("send_size", String.valueOf(sizeParam));
            this.result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_type",TransceiverManager.getInstance().netprottype);
            // The GDPR lookup gets the sensitiveInfo value split on commas, e.g. "a,b" becomes
            // ["a","b"].
            this.result.putAll(SensitiveInfoManager.getGdprInfo(sensitiveInfoParam.split(",")));
            //解析主机ip并保存
            getDnsStart=System.currentTimeMillis();
            // Only the local DNS lookup falls inside dns_resolve_time; the address sorting and the
            // ping itself are not included.
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
            this.result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis()-getDnsStart));

            // Only the first address of each family is kept. For example, for [a4, b6, c4] ipv4
            // becomes a4, ipv6 becomes b6, and c4 is ignored.
            for (int i = 0; i < ipList.size(); i++) {
                if (InetAddress.getByName(ipList.get(i)) instanceof  Inet6Address) {
                    if (ipv6 == null)    ipv6 = ipList.get(i);
                } else if (InetAddress.getByName(ipList.get(i)) instanceof Inet4Address){
                    if (ipv4 == null)    ipv4 = ipList.get(i);
                }
            }
            LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",this.taskID,ipv4,ipv6,this.v4v6Param));
            //按ipv4 ipv6优先级决策执行
            if (this.v4v6Param.compareToIgnoreCase("all") == 0) {  //v4优先且有ipv4
                if (ipv4 != null) {
                    this.result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr",ipv4);  //探测主机的ipv4地址
                    this.result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype","4");
                    this.errorCode = doPingCmd(ipv4,this.durationParam,this.countParam,this.sizeParam,this.methodParam);   //探测主机的ipv4地址
                }
                // hasDivided stops a second v6 task from being queued if executeTask runs again on
                // this instance.
                if(ipv6 != null && !this.hasDivided){
                    // With no IPv4 address, this task probes IPv6 itself, but only when the
                    // reported protocol type contains "6"; otherwise it records
                    // ERROR_NETSTACK_UNSUPPORT without pinging.
                    if(ipv4 == null){
                        this.result.put("client_addr",TransceiverManager.getInstance().localIp6);
                        this.result.put("server_addr",ipv6);  //探测主机的ipv6地址
                        this.result.put("local_dns",TransceiverManager.getInstance().localDns6);
                        this.result.put("client_iptype","6");
                        if(TransceiverManager.getInstance().netprottype.contains("6")) {
                            this.errorCode = doPingCmd(ipv6,this.durationParam,this.countParam,this.sizeParam,this.methodParam);           //执行ping命令
                        }else {
                            this.errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                        }
                    }else{ //拆分任务 同时探测ipv4 和 ipv6
                        // add new task to detect ipv6
                        HashMap<String, String> newTask = new HashMap<>(this.data);
                        newTask.put("v4v6","v6");
                        TransceiverManager.getInstance().addTaskList(-1,new PingTask(this.name,this.taskID,"ping", newTask,this.taskScene));

                        LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s",this.taskID,this.hostParam,ipv4,ipv6,this.data.get("v4v6")));
                        this.hasDivided = true;
                    }
                }
            }else if (this.v4v6Param.compareToIgnoreCase("v6") == 0) {  //只探测ipv6
                // In v6-only mode a host without an IPv6 address is not pinged, errorCode is left
                // unchanged and the task still ends as DONE.
                if(ipv6 != null){
                    this.result.put("client_addr",TransceiverManager.getInstance().localIp6);
                    this.result.put("server_addr",ipv6);  //探测主机的ipv6地址
                    this.result.put("local_dns",TransceiverManager.getInstance().localDns6);
                    this.result.put("client_iptype","6");
                    if(TransceiverManager.getInstance().netprottype.contains("6")) {
                        this.errorCode = doPingCmd(ipv6,this.durationParam,this.countParam,this.sizeParam,this.methodParam);           //执行ping命令
                    }else {
                        this.errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                    }
                }
            }else if (this.v4v6Param.compareToIgnoreCase("v4") == 0) {  //只探测ipv4
                // A v4v6 value other than all, v6 or v4 matches none of these branches, so nothing
                // is pinged.
                if (ipv4 != null) {
                    this.result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr",ipv4);  //探测主机的ipv4地址
                    this.result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype","4");
                    this.errorCode = doPingCmd(ipv4,this.durationParam,this.countParam,this.sizeParam,this.methodParam);   //探测主机的ipv4地址
                }
            }
            // DONE means only that no exception escaped; a failed ping shows up through errorCode
            // in event_code, not through status.
            this.status = TaskStatus.DONE.getKey();  //任务完成

        } catch (Exception e) {
            // This catches anything thrown above, such as a failed DNS lookup or address parse,
            // and replaces any earlier error code with ERROR_TASK_FAIL_UNKNOWN.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Fail:%s",this.taskID,e.toString()));
        }finally {
            LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d End! ",this.taskID));
            // The finally block writes event_code and event_total_time on both the success path
            // and the failure path.
            this.result.put("event_code", String.valueOf(this.errorCode));
            executeTaskEnd=System.currentTimeMillis();
            this.result.put("event_total_time",String.valueOf(executeTaskEnd-executeTaskStart));
        }
    }
    /**
     * * 验证参数是否正常，并填充默认值
     * @return 正常true 错误false
     */
    @Override
    public boolean checkParamValid() {
        boolean res = false;
        // do/while(false) lets each failed check break straight to the return with res still
        // false.
        do{
            if(this.data==null){
                break;
            }
            // A task map without a "type" key is rejected, whatever its value.
            if(!this.data.containsKey("type")){
                break;
            }
            // host is the only field that must be supplied: a non-null value of length at least 1,
            // with no further format check.
            if(this.data.containsKey("host") && this.data.get("host") != null && this.data.get("host").length() >= 1){ //检验host参数
                this.hostParam = this.data.get("host");
            }else{
                break; //必填参数不合法
            }
            // Collects a note for each numeric field that was replaced by its default; the notes
            // are joined with no separator, e.g. "count:3size:16".
            StringBuilder stringBuilder = new StringBuilder();
            //parse, check and fill default count value
            try {
                // A missing or non-numeric count throws (parseInt of null throws
                // NumberFormatException), and the catch applies the same default as the
                // out-of-range branch. For example "0", "500" and "abc" all become 3.
                int param =Integer.parseInt(this.data.get("count"));
                if(param <= 200 && param >= 1){
                    this.countParam = param;
                }else {
                    // Defaults are written back into data, so the IPv6 companion task, which
                    // copies data, inherits the corrected values.
                    this.data.put("count",String.valueOf(3));
                    stringBuilder.append("count:3");
                    this.countParam =3;
                }
            }
            catch (Exception e){
                this.data.put("count",String.valueOf(3));
                stringBuilder.append("count:3");
                this.countParam =3;
            }
            //parse, check and fill default duration value
            try {
                // duration must be between 1 and 40; anything else, including a missing value,
                // becomes 20.
                int param =Integer.parseInt(this.data.get("duration"));
                if(param <= 40 && param >= 1){
                    this.durationParam = param;
                }else {
                    this.data.put("duration",String.valueOf(20));
                    stringBuilder.append("duration:20");
                    this.durationParam =20;
                }
            }
            catch (Exception e){
                this.data.put("duration",String.valueOf(20));
                stringBuilder.append("duration:20");
                this.durationParam =20;
            }
            //parse, check and fill default size value
            try {
                // size must be between 16 and 1500; anything else, including a missing value,
                // becomes 16.
                int param =Integer.parseInt(this.data.get("size"));
                if(param <= 1500 && param >= 16){
                    this.sizeParam = param;
                }else {
                    this.data.put("size",String.valueOf(16));
                    stringBuilder.append("size:16");
                    this.sizeParam =16;
                }
            }
            catch (Exception e){
                this.data.put("size",String.valueOf(16));
                stringBuilder.append("size:16");
                this.sizeParam =16;
            }
            //parse, and fill default v4v6 value
            if(this.data.containsKey("v4v6") && this.data.get("v4v6") != null){
            }else {
                // A missing or null v4v6 means "all", which pings IPv4 and spins off an IPv6 task
                // when both addresses exist.
                this.data.put("v4v6","all");
            }
            this.v4v6Param = this.data.get("v4v6");
            //parse, and fill default sensitiveInfo value
            if(this.data.containsKey("sensitiveInfo") && this.data.get("sensitiveInfo") != null){
            }else {
                this.data.put("sensitiveInfo","");
            }
            this.sensitiveInfoParam = this.data.get("sensitiveInfo");
            //parse, and fill default method value
            if(this.data.containsKey("method") && this.data.get("method") != null){
            }else {
                // The default is "system"; doPingCmd treats every value other than "native" as a
                // request for the system ping command.
                this.data.put("method","system");
            }
            this.methodParam = this.data.get("method");

            // fixedParam holds the default notes; it is "" when every numeric value was accepted
            // as given.
            this.result.put("fixedParam",stringBuilder.toString());

            res = true;
        }while (false);

        return res;
    }

    /**
     * * 解析ping命令输出的统计信息
     * @param res 命令返回内容
     *
     * Returns HashMap<String,String>
     *     send_pkg 发送包个数
     *     rece_pkg 接收包个数
     *     min_rtt 最小延迟
     *     max_rtt 最大延迟
     *     avg_rtt 平均延迟
     *     pkg_loss_rate 丢包率
     *     ttl
      */
    private HashMap<String,String> parseDetailFromPing(String res){
        // Every key starts as "", so anything that cannot be parsed is reported as an empty
        // string.
        HashMap<String,String> info = new HashMap<>();
        info.put("pkg_loss_rate","");
        info.put("min_rtt","");
        info.put("avg_rtt","");
        info.put("max_rtt","");
        info.put("send_pkg","");
        info.put("rece_pkg","");
        info.put("ttl","");
        if(res != null && res.length() > 0){
            // The text is lowercased so that labels such as "TTL" and "Statistics" match the
            // lowercase search strings.
            String ping = res.toLowerCase();
            // A single try covers all steps, so a parse failure stops the remaining steps. For
            // example, an unparsable ttl leaves the rtt and loss fields at "".
            try {
                //ttl
                if(ping.contains("ttl")){
                    // The first occurrence of "ttl" is used: the value runs from the next "=" up
                    // to the following space. For example "ttl=49 time=55.7" gives 49.
                    String ttlStr = ping.substring(ping.indexOf("ttl"));
                    ttlStr = ttlStr.substring(ttlStr.indexOf("=")+1);
                    info.put("ttl",String.valueOf(Integer.parseInt(ttlStr.split(" ")[0])));
                }
                //rtt
                if(ping.contains("rtt")) {
                    String rttStr = ping.substring(ping.indexOf("rtt"));

                    // The +2 skips both "=" and the space after it. For example "=
                    // 73.433/119.949/292.552/19.664 ms" gives min 73.433, avg 119.949 and max
                    // 292.552; the fourth value is ignored.
                    rttStr = rttStr.substring(rttStr.indexOf("=") + 2);
                    String[] tempArray;
                    tempArray = rttStr.split("/");
                    info.put("min_rtt",String.valueOf(Float.parseFloat(tempArray[0])));
                    info.put("avg_rtt",String.valueOf(Float.parseFloat(tempArray[1])));
                    info.put("max_rtt",String.valueOf(Float.parseFloat(tempArray[2])));
                }
                float sendPkg=0,recePkg=0,errPkgnum=0,pkgLossRate=0;
                String[] tempArray;
                //--- <host> ping statistics ---
                //100 packets transmitted, 98 received, 2% packet loss, time 99307ms
                //rtt min/avg/max/mdev = 73.433/119.949/292.552/19.664 ms
                //单行统计
                if(ping.contains("statistics")) {
                    // Takes the line right after the one holding "statistics", which is the
                    // packets-transmitted summary line.
                    String statStr = ping.substring(ping.indexOf("statistics"));//跳过-----
                    statStr = statStr.substring(statStr.indexOf("\n") + 1);//跳过第一行
                    statStr = statStr.substring(0,statStr.indexOf("\n")); //第二行PING包统计信息取出
                    tempArray = statStr.split(","); //按','分割
                    // Float.parseFloat trims surrounding spaces, so " 98 " parses as 98. The loss
                    // part is cut at "%", e.g. " 2% packet loss" gives 2.
                    for(String str:tempArray){
                        if(str.contains("packets transmitted")){
                            sendPkg = Float.parseFloat(str.substring(0, str.indexOf("packets transmitted")));
                        }else if(str.contains("received")){
                            recePkg = Float.parseFloat(str.substring(0, str.indexOf("received")));
                        }else if(str.contains("errors")){
                            errPkgnum = Float.parseFloat(str.substring(0, str.indexOf("errors")));
                        }else if(str.contains("packet loss")){
                            pkgLossRate = Float.parseFloat(str.substring(0, str.indexOf("%")));
                        }
                    }
                }
                //提取包丢失等信息
                if(ping.contains("100%") && !ping.contains("exceed")){
                    info.put("pkg_loss_rate",String.valueOf(pkgLossRate));
                    info.put("send_pkg",String.valueOf(sendPkg));
                    info.put("rece_pkg",String.valueOf(recePkg));
                }else if(sendPkg != 0){
                    info.put("pkg_loss_rate",String.valueOf(100f * (sendPkg - recePkg) / sendPkg));
                    info.put("send_pkg",String.valueOf(sendPkg));
                    info.put("rece_pkg",String.valueOf(recePkg));
                }else if(pkgLossRate == 0f && errPkgnum+recePkg != 0){
                    info.put("pkg_loss_rate",String.valueOf(100f * errPkgnum / (errPkgnum + recePkg)));
                    info.put("send_pkg",String.valueOf(errPkgnum+recePkg));
                    info.put("rece_pkg",String.valueOf(recePkg));
                }else{
                    // Here only the loss rate is written; if no statistics line was found it stays
                    // at its initial 0 and reads "0.0".
                    info.put("pkg_loss_rate",String.valueOf(pkgLossRate));
                }
            } catch (Exception e) {
                LogUtil.e("ENQSDK",e.toString());
            }
        }
        return info;
    }

    /**
     * * 解析ping命令输出的逐包信息
     * @param res 命令返回内容
     *
     * Returns
     *      info
     *      空列表 解析失败
     *      具体时间 单位ms  TTL超时-1  请求超时-2
      */
    private ArrayList<String> parseStepInfoFromPing(String res){
        // Entries follow the order of the output lines. A line that matches none of the three
        // patterns adds nothing, so the list can be shorter than the number of packets sent.
        ArrayList<String> info = new ArrayList<>();
        if(res != null && res.length() > 0){
            String ping = res.toLowerCase();
            try {
                //64 bytes from <ip> (<ip>): icmp_seq=1 ttl=49 time=55.7 ms
                //from <ip> (<ip>) icmp_seq=2 Time to live exceeded
                //Request timeout for icmp_seq 15
                String[] pingList = ping.split("\n");
                for (String r : pingList) {
                    if (r.contains("ttl") && r.contains("icmp_seq") && r.contains("time=") && r.contains(" ")) {
                        // For a reply line the value is the text between "time=" and the next
                        // space, e.g. "time=55.7 ms" gives "55.7".
                        r = r.split("time=")[1];
                        r = r.split(" ")[0];
                        info.add(r);
                    } else if (r.contains("icmp_seq") && r.contains("exceed")) {
                        info.add("-1");
                    } else if (r.contains("icmp_seq") && r.contains("timeout")) {
                        info.add("-2");
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ENQSDK",e.toString());
            }
        }
        return info;
    }
    /**
     * * 执行ping命令
     * args:
     * ip 探测IP地址
     * duration ping命令的最长执行时间
     * count 发送次数
     * size ping包大小
     * method ping方法
     * Returns int 错误码
     */
    private int doPingCmd(String ip,int duration,int count,int size,String method){
        // The result is SUCCESS unless reading the ping output throws; the contents of the output
        // do not change it.
        int err = ErrorCode.SUCCESS.getKey();

        if(method.compareToIgnoreCase("native") == 0){
            try {
                String field_delimiter = ";";
                // Each ";"-separated field of the native result stands for one packet sent.
                String nativeResult = NativeManager.getInstance().ping(ip,new byte[size],count,10,200);
                String[] pingList=nativeResult.split(field_delimiter);
                int sendPkg=0,recePkg=0;
                float minRtt=0,maxRtt=0,avgRtt=0,tempRtt;
                for (String s:pingList) {
                    // Every field counts as sent, but an empty field or "-1.000" counts as lost.
                    // String.split drops trailing empty fields, so a trailing ";" adds no packet.
                    sendPkg += 1;
                    if(s==null || s.length()<1 || s.compareToIgnoreCase("-1.000")==0){
                        continue;
                    }
                    tempRtt=Float.parseFloat(s);
                    if(tempRtt>maxRtt){
                        maxRtt=tempRtt;
                    }
                    // minRtt starts at 0 and uses 0 to mean unset, so the first RTT received sets
                    // it. For example "12.5;-1.000;8.0" gives 3 sent, 2 received, min 8.0, max
                    // 12.5, avg 10.25 and a loss of about 33.33.
                    if(minRtt==0||tempRtt<minRtt){
                        minRtt=tempRtt;
                    }
                    avgRtt += tempRtt;
                    recePkg += 1;
                }
                // raw_info lists the native fields with commas inside brackets, e.g.
                // "[12.5,-1.000,8.0]"; the native path reports no ttl and records "na".
                this.result.put("raw_info",String.format("[%s]",nativeResult.replaceAll(field_delimiter, ",")));
                this.result.put("ttl","na");
                this.result.put("send_pkg", String.valueOf(sendPkg));
                this.result.put("rece_pkg", String.valueOf(recePkg));
                this.result.put("min_rtt", String.valueOf(minRtt));
                this.result.put("max_rtt", String.valueOf(maxRtt));
                // With no replies, avg_rtt keeps its "" default rather than dividing by zero.
                if(recePkg!=0)
                    this.result.put("avg_rtt", String.valueOf(avgRtt/recePkg));
                if(sendPkg!=0)
                    this.result.put("pkg_loss_rate", String.valueOf((float)(sendPkg-recePkg)/sendPkg*100.0f));
            }
            catch (Exception e){
                e.printStackTrace();
                err = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            }

        }else {

            InputStreamReader iResult = null;
            Process process = null;
            LineNumberReader returnData = null;
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<String> pingOptions = new ArrayList<String>();
            String command = "ping";
            // A ':' marks an IPv6 literal, which is sent to ping6 instead of ping.
            if(ip.contains(":")){
                command = "ping6";
            }
            pingOptions.add(command);
            pingOptions.add("-c");
            pingOptions.add(String.valueOf(count));
            pingOptions.add("-s");
            pingOptions.add(String.valueOf(size));
            // -i 0.2 spaces the packets 0.2 s apart, and -w uses duration as the overall deadline
            // in seconds, so a large count can end early when the deadline is reached.
            pingOptions.add("-i");
            pingOptions.add("0.2");
            pingOptions.add("-w");
            pingOptions.add(String.valueOf(duration));
            pingOptions.add(ip);
            try {

                process = Runtime.getRuntime().exec(pingOptions.toArray(new String[0]));
                // stderr is read to its end before stdout, so any error text comes first in the
                // buffer that the parsers receive.
                returnData = new LineNumberReader(new InputStreamReader(process.getErrorStream()));
                String perror;
                while( (perror=returnData.readLine())!= null ) {
                    stringBuilder.append(perror);
                    stringBuilder.append("\n");
                }
                iResult = new InputStreamReader(process.getInputStream());
                returnData = new LineNumberReader(iResult);
                String pResult;
                while( (pResult=returnData.readLine())!= null ) {
                    stringBuilder.append(pResult);
                    stringBuilder.append("\n");
                }
                // The exit status of the process is not checked; SUCCESS here means only that both
                // streams were read without an exception.
                err = ErrorCode.SUCCESS.getKey();
            } catch (Exception e) {
                err = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
                e.printStackTrace();
                LogUtil.e("ENQSDK",e.toString());
            } finally {
                // Streams are closed and the process destroyed on both paths; a failure while
                // closing is only printed.
                try {
                    if (iResult != null) {
                        iResult.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    if (returnData != null) {
                        returnData.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            LogUtil.v("ENQSDK", String.format("ping result:%s ",stringBuilder.toString()));
            // Parsing runs even after a read failure; with an empty buffer every detail field
            // stays "" and raw_info becomes "[]".
            HashMap<String, String> detail = parseDetailFromPing(stringBuilder.toString());
            ArrayList<String> stepsList =  parseStepInfoFromPing(stringBuilder.toString()); //解析ping输出
            // raw_info holds the per-packet values in order, e.g. "[55.7, -2, 56.1]", where -1
            // marks a TTL-exceeded packet and -2 a timed-out one.
            this.result.put("raw_info",stepsList.toString());
            this.result.put("ttl",detail.get("ttl"));
            this.result.put("send_pkg",detail.get("send_pkg"));
            this.result.put("rece_pkg",detail.get("rece_pkg"));
            this.result.put("min_rtt",detail.get("min_rtt"));
            this.result.put("max_rtt",detail.get("max_rtt"));
            this.result.put("avg_rtt",detail.get("avg_rtt"));
            this.result.put("pkg_loss_rate",detail.get("pkg_loss_rate"));

        }
        return err;
    }

}
