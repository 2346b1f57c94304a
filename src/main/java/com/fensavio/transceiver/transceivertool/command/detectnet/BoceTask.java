/*
 * Runs a UDP or TCP probe against a host and records timings in the task's result map.
 * checkParamValid must run first, because it validates the incoming message and fills the private
 * fields that executeTask reads. executeTask resolves the host through local DNS, keeps the first
 * IPv4 and first IPv6 address, and sends packets through NetUtil to one address chosen by the v4v6
 * setting. It then turns the returned timing lines into counts, totals and averages. In "all"
 * mode, when both address families resolve, it probes IPv4 itself and queues a copy of the task
 * with v4v6 set to "v6" on TransceiverManager.
 */
package com.fensavio.transceiver.transceivertool.command.detectnet;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;
import com.fensavio.transceiver.transceivertool.util.SensitiveInfoManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BoceTask extends TNetCommandTask {
    /**
     * Set once this object has queued its IPv6 copy. The copy starts with this flag false, but its
     * v4v6 is "v6", so it takes the v6-only branch and never divides again.
     */
    private boolean hasDivided = false;
    /**
     * Filled by checkParamValid. With these empty defaults, an executeTask run before validation
     * matches no v4v6 branch, sends nothing and reports ERROR_NETSTACK_UNSUPPORT.
     */
    private String methodParam = "";
    private String hostParam = "";
    private String contentParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    /**
     * After validation the port is in 1..65535 and the count is in 1..100.
     */
    private int portParam = 0;
    private int countParam = 0;

    public BoceTask(String name,
                    long taskID,
                    String type,
                    HashMap<String, String> msg,
                    String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        // Copies the message so that the defaults checkParamValid writes into data do not change
        // the caller's map.
        this.data.putAll(msg);
        this.result = new HashMap<>();

        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(this.taskID));
        // Each constructed task gets a fresh event id, so the queued IPv6 copy reports under a new
        // event_id but the same taskid.
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", this.name);

        // Every result key is pre-seeded with an empty string, so a probe that never reaches a
        // field still reports that key.
        this.result.put("client_type", "");
        this.result.put("client_iptype", ""); //IP类型  4 / 6
        this.result.put("client_addr", "");    //终端本机地址
        this.result.put("server_addr", "");    //服务器地址
        this.result.put("local_dns", "");      //本地DNS
        this.result.put("domain", "");         //域名
        this.result.put("protocol", "");       //协议名称
        this.result.put("port", "");           //端口号

        this.result.put("network_type", "");    //网络接入类型

        this.result.put("send_pkg", "");      //发送包数目
        this.result.put("rece_pkg", "");      //收包数目
        this.result.put("send_pkg_total_time", ""); //发包总耗时
        this.result.put("rece_pkg_total_time", "");       //收包总耗时
        this.result.put("send_pkg_avg_time", "");      //平均发包耗时
        this.result.put("rece_pkg_avg_time", "");       //平均收包耗时
        this.result.put("dns_resolve_time", ""); //DNS解析耗时
        this.result.put("connect_time", ""); //连接耗时
        this.result.put("event_code", "");      //错误码
        this.result.put("event_total_time", "");      //事件总耗时
    }

    @Override
    public void executeTask() {
        // Taken before any work, so event_total_time includes the DNS lookup and the sends.
        long executeTaskStart = System.currentTimeMillis();
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID,
                this.data.toString(), executeTaskStart));
        try {
            this.result.put("domain", this.data.get("host"));

            this.result.put("protocol", this.data.get("method"));
            this.result.put("port", this.data.get("port"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_type", TransceiverManager.getInstance().netprottype);


            //处理敏感信息
            this.result.putAll(SensitiveInfoManager.getGdprInfo(sensitiveInfoParam.split(",")));

            // Each stays null when DNS returns no address of that family.
            String ipv4 = null;
            String ipv6 = null;
            // Only the lookup itself is timed for dns_resolve_time.
            long dnsStart = System.currentTimeMillis();
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
            this.result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsStart));

            // Keeps the first address of each family in the order DNS returned them. Entries that
            // are neither IPv4 nor IPv6 are skipped.
            for (int i = 0; i < ipList.size(); i++) {
                if (InetAddress.getByName(ipList.get(i)) instanceof Inet6Address) {
                    if (ipv6 == null) {
                        ipv6 = ipList.get(i);
                    }
                } else if (InetAddress.getByName(ipList.get(i)) instanceof Inet4Address) {
                    if (ipv4 == null) {
                        ipv4 = ipList.get(i);
                    }
                }
            }

            // Starts empty, so any path that sends nothing falls through to the else branch below
            // and gets ERROR_NETSTACK_UNSUPPORT.
            ArrayList<String> boceResult = new ArrayList<>();
            // The comparison ignores case. Any v4v6 value other than all, v6 or v4 matches no
            // branch and sends nothing.
            if (this.v4v6Param.compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    // Only "UDP" or "TCP", in any case, sends. Another three-letter method leaves
                    // boceResult empty.
                    if (this.methodParam.compareToIgnoreCase("UDP") == 0) {
                        boceResult = NetUtil.sendUDPClient(ipv4, this.portParam, this.countParam, this.contentParam);
                    } else if (this.methodParam.compareToIgnoreCase("TCP") == 0) {
                        boceResult = NetUtil.sendTCPClient(ipv4, this.portParam, this.countParam, this.contentParam);
                    }
                }
                // In "all" mode, IPv6 is probed here only when no IPv4 address exists. Otherwise
                // the IPv6 half goes to a separate queued task.
                if (ipv6 != null && !this.hasDivided) {
                    if (ipv4 == null) {
                        this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        this.result.put("server_addr", ipv6);
                        this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        this.result.put("client_iptype", "6");
                        // The IPv6 send happens only when the client protocol type contains "6".
                        // Without it the address fields are filled, nothing is sent, and the task
                        // ends with ERROR_NETSTACK_UNSUPPORT.
                        if (TransceiverManager.getInstance().netprottype.contains("6")) {
                            if (this.methodParam.compareToIgnoreCase("UDP") == 0) {
                                boceResult = NetUtil.sendUDPClient(ipv6, this.portParam, this.countParam, this.contentParam);
                            } else if (this.methodParam.compareToIgnoreCase("TCP") == 0) {
                                boceResult = NetUtil.sendTCPClient(ipv6, this.portParam, this.countParam, this.contentParam);
                            }
                        }
                    } else {
                        // data already holds the normalized count, content and defaults, so the
                        // copy skips re-defaulting. Only v4v6 changes, which routes the copy to
                        // the v6 branch.
                        HashMap<String, String> newTask = new HashMap<>(this.data);
                        newTask.put("v4v6", "v6");
                        TransceiverManager.getInstance().addTaskList(-1,
                                new BoceTask(this.name, this.taskID, "boce", newTask, this.taskScene));
                        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Host %s has v6 ip,so auto add a new task ipv4=%s,ipv6=%s,v4v6=%s", this.taskID,
                                this.hostParam, ipv4, ipv6, this.v4v6Param));
                        // Set after queuing, so running executeTask again on this object does not
                        // queue a second copy.
                        this.hasDivided = true;
                    }
                }
            } else if (this.v4v6Param.compareToIgnoreCase("v6") == 0) {
                if (ipv6 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    this.result.put("server_addr", ipv6);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    this.result.put("client_iptype", "6");

                    if (TransceiverManager.getInstance().netprottype.contains("6")) {
                        if (this.methodParam.compareToIgnoreCase("UDP") == 0) {
                            boceResult = NetUtil.sendUDPClient(ipv6, this.portParam, this.countParam, this.contentParam);
                        } else if (this.methodParam.compareToIgnoreCase("TCP") == 0) {
                            boceResult = NetUtil.sendTCPClient(ipv6, this.portParam, this.countParam, this.contentParam);
                        }
                    }
                }
            } else if (this.v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    if (this.methodParam.compareToIgnoreCase("UDP") == 0) {
                        boceResult = NetUtil.sendUDPClient(ipv4, this.portParam, this.countParam, this.contentParam);
                    } else if (this.methodParam.compareToIgnoreCase("TCP") == 0) {
                        boceResult = NetUtil.sendTCPClient(ipv4, this.portParam, this.countParam, this.contentParam);
                    }
                }
            }

            float totalSend = 0, totalReceive = 0;
            int sendPkg = 0, receivePkg = 0;
            // The first entry is the connect time. A result with only that entry still counts as
            // SUCCESS and leaves the packet fields empty.
            if (boceResult.size() >= 1) {
                // 第一行为连接时间
                this.result.put("connect_time", boceResult.get(0));
                // 送收数据耗时

                if (boceResult.size() > 1) {
                    // Each later entry reads "send;receive". A receive of "-1" counts the packet
                    // as sent but not received. For example, ["12", "3;5", "4;-1"] gives send_pkg 2,
                    // rece_pkg 1, send_pkg_total_time 7.0, send_pkg_avg_time 3.5 and
                    // rece_pkg_avg_time 5.0.
                    for (int i = 1; i < boceResult.size(); i++) {
                        // Each entry must hold a ';'. An entry without one makes index 1 throw,
                        // and a non-numeric part makes parseFloat throw. Both are caught below,
                        // and the task is marked FAILED.
                        String sendItem = boceResult.get(i).split(";")[0];
                        String receiveItem = boceResult.get(i).split(";")[1];
                        sendPkg++;
                        totalSend += Float.parseFloat(sendItem);
                        // Only the exact string "-1" marks a lost reply. Every other value is
                        // added to the receive total.
                        if (receiveItem.compareToIgnoreCase("-1") != 0) {
                            totalReceive += Float.parseFloat(receiveItem);
                            receivePkg++;
                        }
                    }
                    this.result.put("send_pkg", String.valueOf(sendPkg));
                    this.result.put("rece_pkg", String.valueOf(receivePkg));
                    this.result.put("send_pkg_total_time", String.valueOf(totalSend));
                    this.result.put("rece_pkg_total_time", String.valueOf(totalReceive));
                    if (sendPkg > 0) {
                        this.result.put("send_pkg_avg_time", String.valueOf(totalSend / sendPkg));
                    } else {
                        this.result.put("send_pkg_avg_time", "0");
                    }
                    // receivePkg can be 0 when every reply is "-1", for example ["9", "2;-1"]. The
                    // average is then written as "0" instead of dividing 0.0 by 0, which would
                    // give NaN.
                    if (receivePkg > 0) {
                        this.result.put("rece_pkg_avg_time", String.valueOf(totalReceive / receivePkg));
                    } else {
                        this.result.put("rece_pkg_avg_time", "0");
                    }
                }

                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else {
                // Empty means nothing was sent. Possible causes: no address of the requested
                // family, an unknown method or v4v6 value, no IPv6 stack, or an empty return from
                // NetUtil.
                this.errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
            }
            // Status is DONE even when the error code says nothing was sent. FAILED is reserved
            // for exceptions.
            this.status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Any exception from resolving, parsing addresses, sending or parsing timings lands
            // here.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Fail:%s", this.taskID,
                    e.toString()));
        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d End!", this.taskID));
            // Written in finally, so event_code and event_total_time are filled on success, on
            // error codes and on exceptions.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Required: a "type" key, a method of exactly three characters, a non-empty host and a
        // port in 1..65535. count, content, v4v6 and sensitiveInfo get defaults instead of failing
        // validation.
        boolean isValid;
        if (this.data == null) {
            isValid = false;
        } else if (!this.data.containsKey("type")) {
            isValid = false;
        } else if (!this.data.containsKey("method") || this.data.get("method") == null || this.data.get("method").length() != 3) {
            isValid = false;
        } else {
            // methodParam and hostParam are set before the port check, so they keep these values
            // even when validation then returns false.
            this.methodParam = this.data.get("method");
            if (!this.data.containsKey("host") || this.data.get("host") == null || this.data.get("host").length() < 1) {
                isValid = false;
            } else {
                this.hostParam = this.data.get("host");

                try {
                    // A missing port gives parseInt a null, which throws NumberFormatException and
                    // returns false.
                    int port = Integer.parseInt(this.data.get("port"));
                    if (port > 65535 || port < 1) {
                        return false;
                    }
                    this.portParam = port;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // Collects every default applied, with no separator between them. For example, a
                // bad count and missing content give "count:3content:boce" in fixedParam.
                StringBuilder sb = new StringBuilder();
                try {
                    int count = Integer.parseInt(this.data.get("count"));
                    // A count outside 1..100, such as "250", or one that cannot be parsed becomes
                    // 3. It is also written back into data so the queued IPv6 copy inherits it.
                    if (count > 100 || count < 1) {
                        this.data.put("count", String.valueOf(3));
                        sb.append("count:3");
                        this.countParam = 3;
                    } else {
                        this.countParam = count;
                    }
                } catch (Exception e) {
                    this.data.put("count", String.valueOf(3));
                    sb.append("count:3");
                    this.countParam = 3;
                }

                this.contentParam = this.data.get("content");
                // Content must be 1 to 128 characters. Otherwise it is replaced with "boce" in
                // both the field and data.
                if (!this.data.containsKey("content") || this.data.get("content") == null || this.data.get("content").length() > 128 || this.data.get("content").length() < 1) {
                    this.data.put("content", "boce");
                    sb.append("content:boce");
                    this.contentParam = "boce";
                }

                this.v4v6Param = this.data.get("v4v6");
                // v4v6 is only defaulted when absent or null. Other values pass through, and
                // executeTask then sends nothing for them.
                if (!this.data.containsKey("v4v6") || this.data.get("v4v6") == null) {
                    this.data.put("v4v6", "all");
                    this.v4v6Param = "all";
                }

                this.sensitiveInfoParam = this.data.get("sensitiveInfo");
                // An empty default still works in executeTask, which splits this value on commas
                // to choose the sensitive fields to add.
                if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
                    this.data.put("sensitiveInfo", "");
                    this.sensitiveInfoParam = "";
                }

                // fixedParam is written only when validation reaches this point, so invalid tasks
                // lack the key.
                this.result.put("fixedParam", sb.toString());

                isValid = true;
            }
        }

        return isValid;
    }
}
