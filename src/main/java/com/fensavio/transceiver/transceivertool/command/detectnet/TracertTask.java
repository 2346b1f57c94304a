/*
 * Runs a traceroute-style probe to one host and fills a result map with addresses, timings and a
 * per-hop trace string. checkParamValid must run first: it reads the host, clamps maxHops, method,
 * count and size into fields, records any replaced values in fixedParam, and defaults v4v6 and
 * sensitiveInfo. executeTask resolves the host through local DNS, keeps the first IPv4 and first
 * IPv6 address, and traces one of them with doTraceCmd. With v4v6 "all" and both families present,
 * it queues a second task for IPv6. doTraceCmd either loops system ping with a rising TTL, parsing
 * each hop's address and delay from the text, or hands the whole trace to a native call for method
 * 6.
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

public class TracertTask extends TNetCommandTask {
    /**
     * Substrings searched for in lower-cased ping output: the IPv4 and IPv6 TTL-exceeded replies,
     * and the reply fields of the first probe that reaches a host.
     */
    static final String rMatchTtlExceed4 = "time to live exceeded";
    static final String rMatchTtlExceed6 = "time exceeded: hop limit";
    static final String rMatchTtlIp = "icmp_seq=1 ttl=";

    private boolean hasDivided = false;
    /**
     * Set by checkParamValid and read by executeTask and doTraceCmd; without a prior validation
     * the host stays empty and every numeric parameter stays zero.
     */
    private String hostParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";

    private int maxHopsParam = 0;
    private int methodParam = 0;
    private int countParam = 0;
    private int sizeParam = 0;


    /**
     * Copies msg into data, so the defaults written back during validation leave the caller's map
     * untouched. Every reported key is seeded with an empty string, so it is present even if the
     * branch that sets it never runs. event_id is a fresh UUID, so the queued IPv6 copy gets its
     * own event id while sharing taskID.
     */
    public TracertTask(String name, long taskID, String type, HashMap<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        data = new HashMap<>();
        data.putAll(msg);
        result = new HashMap<>();
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("network_type", "");
        result.put("size", "");
        result.put("count", "");
        result.put("maxHops", "");
        result.put("method", "");
        result.put("trace_info", "");
        result.put("dns_resolve_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), executeTaskStart));

        String traceInfo = "";
        try {
            // These are the strings checkParamValid wrote back into data, so out-of-range inputs
            // are reported by their replacement values.
            result.put("size", data.get("size"));
            result.put("count", data.get("count"));
            result.put("method", data.get("method"));
            result.put("maxHops", data.get("maxHops"));
            result.put("domain", hostParam);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            // An empty sensitiveInfo splits into a single empty element, not an empty array.
            result.putAll(SensitiveInfoManager.getGdprInfo(sensitiveInfoParam.split(",")));
            String ipv4 = null;
            String ipv6 = null;
            long getDnsStart = System.currentTimeMillis();
            // dns_resolve_time covers only this lookup, in milliseconds.
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - getDnsStart));
            // Keeps only the first address of each family in list order. For a list [v6a, v4a,
            // v4b] this gives ipv4=v4a and ipv6=v6a. An exception from getByName ends the whole
            // task in the catch block.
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
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s"
                    , taskID, ipv4, ipv6, v4v6Param));

            // Matching ignores case, so "ALL" or "V4" also select a branch. Any other value
            // matches none, which leaves trace_info empty while the task is still marked DONE.
            if (v4v6Param.compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    traceInfo = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }
                if (ipv6 != null) {
                    // When both families resolve, this task traces IPv4 only and queues a copy
                    // with v4v6 set to v6 under the same taskID. The copy takes the v6 branch, so
                    // it never splits again. hasDivided stops a repeated run of this task from
                    // queueing a second copy.
                    if (!hasDivided) {
                        // Only IPv6 resolved, so this task traces it itself and queues no copy.
                        if (ipv4 == null) {
                            result.put("client_addr", TransceiverManager.getInstance().localIp6);
                            result.put("server_addr", ipv6);
                            result.put("local_dns", TransceiverManager.getInstance().localDns6);
                            result.put("client_iptype", "6");
                            traceInfo = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                        } else {
                            // The copy carries the clamped parameter values already written into
                            // data; only v4v6 is replaced.
                            HashMap<String, String> newTask = new HashMap<>(data);
                            newTask.put("v4v6", "v6");
                            TransceiverManager.getInstance().addTaskList(-1, new TracertTask(name, taskID, "tracert", newTask, taskScene));
                            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s", taskID, hostParam, ipv4, ipv6, v4v6Param));
                            hasDivided = true;
                        }
                    }
                }

            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                // If the host has no IPv6 address, nothing is traced and server_addr and
                // client_iptype stay empty.
                if (ipv6 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    result.put("server_addr", ipv6);
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype", "6");
                    traceInfo = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    traceInfo = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }
            }
            result.put("trace_info", traceInfo);
            // Marked DONE even when no address of the requested family was found.
            status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            // Anything thrown above lands here. Result keeps whatever fields were filled before
            // the failure.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d Fail:%s", taskID, e.toString()));

        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d End! ", taskID));
            // On success errorCode keeps whatever value it held before the run.
            result.put("event_code", String.valueOf(errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));

        }

    }

    @Override
    public boolean checkParamValid() {
        // Returns false only when data is null, "type" is missing or "host" is missing or empty.
        // Every other parameter problem is repaired rather than rejected.
        if (data == null) return false;
        if (!data.containsKey("type")) return false;
        if (data.containsKey("host") && (data.get("host") != null) && (data.get("host").length() >= 1)) {
            hostParam = data.get("host");
        } else {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        try {
            // A missing key makes parseInt receive null and throw, so absent values take the same
            // default path as unparseable ones.
            int maxHops = Integer.parseInt(data.get("maxHops"));
            // Accepted range is 1 to 32; anything else becomes 30. An input of "40" yields
            // maxHopsParam 30 and fixedParam "maxHops:30".
            if (maxHops > 32 || maxHops < 1) {
                data.put("maxHops", String.valueOf(30));
                sb.append("maxHops:30");
                maxHopsParam = 30;
            } else {
                maxHopsParam = maxHops;
            }
        } catch (Exception e) {
            data.put("maxHops", String.valueOf(30));
            sb.append("maxHops:30");
            maxHopsParam = 30;
        }
        try {
            int method = Integer.parseInt(data.get("method"));
            // Accepted range is 1 to 9, default 1. In doTraceCmd, 6 selects the native trace and 1
            // stops at the first silent hop.
            if (method > 9 || method < 1) {
                data.put("method", String.valueOf(1));
                sb.append("method:1");
                methodParam = 1;
            } else {
                methodParam = method;
            }
        } catch (Exception e) {
            data.put("method", String.valueOf(1));
            sb.append("method:1");
            methodParam = 1;
        }
        try {
            int count = Integer.parseInt(data.get("count"));
            // Accepted range is 1 to 10, default 3.
            if (count > 10 || count < 1) {
                data.put("count", String.valueOf(3));
                sb.append("count:3");
                countParam = 3;
            } else {
                countParam = count;
            }
        } catch (Exception e) {
            data.put("count", String.valueOf(3));
            sb.append("count:3");
            countParam = 3;
        }
        try {
            int size = Integer.parseInt(data.get("size"));
            // Accepted range is 1 to 1500 bytes, default 16.
            if (size > 1500 || size < 1) {
                data.put("size", String.valueOf(16));
                sb.append("size:16");
                sizeParam = 16;
            } else {
                sizeParam = size;
            }
        } catch (Exception e) {
            data.put("size", String.valueOf(16));
            sb.append("size:16");
            sizeParam = 16;
        }
        // Only a missing or null v4v6 is defaulted to "all"; any other string is kept as it is.
        if (!data.containsKey("v4v6") || (data.get("v4v6") == null))
            data.put("v4v6", "all");
        v4v6Param = data.get("v4v6");
        if (!data.containsKey("sensitiveInfo") || (data.get("sensitiveInfo") == null))
            data.put("sensitiveInfo", "");
        sensitiveInfoParam = data.get("sensitiveInfo");

        // Replacements are concatenated with no separator, for example "maxHops:30count:3". The
        // value is empty when nothing was replaced.
        result.put("fixedParam", sb.toString());

        return true;

    }

    /**
     * Builds "hop address delays;" entries, with "***" and "*" for a hop that gave no address. The
     * delays are the space-separated times from the follow-up ping.
     */
    private String doTraceCmd(String sip, int count, int size, int method, int maxHops) {
        StringBuilder sb = new StringBuilder();
        if (method != 6) {
            // TTL runs from 1 to maxHops. With maxHops 30, at most 30 hops are probed.
            for (int i = 1; i <= maxHops; i++) {
                // Each hop probe is a single 32-byte ping with TTL i. The caller's count and size
                // apply only to the follow-up ping of a hop that answered.
                String traceOutput = pingCmd(1, 32, i, sip);
                String delay, pingIp;
                // Output under three characters means ping produced almost nothing, for example
                // when the process could not start. The trace stops rather than recording empty
                // hops.
                if (traceOutput.length() < 3) {
                    LogUtil.i("ENQSDK", "调用执行ping命令异常");
                    break;
                }
                pingIp = parseIpFromPing(traceOutput);
                // Method 1 ends the trace at the first hop with no parsable address; other methods
                // record the gap and go on to the next TTL.
                if (pingIp == null || pingIp.length() == 0) {
                    pingIp = "***";
                    delay = "*";
                    if ((method == 1)) {
                        break;
                    }
                } else {
                    // The follow-up ping uses TTL 30 whatever maxHops is.
                    String pingOutput = pingCmd(count, size, 30, pingIp);
                    delay = parseDelayFromPing(pingOutput);
                }

                sb.append(String.format(Locale.getDefault(), "%d %s %s;", i, pingIp, delay));
                // The loop ends once the hop equals the target. The comparison ignores case
                // because parseIpFromPing returns lower-cased text.
                if (pingIp.compareToIgnoreCase(sip) == 0) break;
            }

        } else {
            // The native call receives a zero-filled buffer of the requested size. Its return
            // value is appended as it is, so the native code decides the trace format on this
            // path.
            byte[] msg = new byte[size];
            String res = NativeManager.getInstance().tracert(sip, msg, count, 10, 300, maxHops);
            sb.append(res);

        }
        return sb.toString();
    }

    /**
     * Runs ping, or ping6 when the address contains a colon, as an argument array with no shell.
     * Stderr lines come first in the returned text, then stdout. On an exception the partial text
     * gathered so far is returned, or an empty string if the process never started.
     */
    private String pingCmd(int count, int size, int ttl, String ip) {
        Process process = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader inReader = null;
        LineNumberReader returnData = null;
        ArrayList<String> paramList = new ArrayList<>();

        String cmd = "ping";
        if (ip.contains(":")) cmd = "ping6";
        paramList.add(cmd);
        paramList.add("-c");
        paramList.add(String.valueOf(count));
        paramList.add("-s");
        paramList.add(String.valueOf(size));
        paramList.add("-i");
        paramList.add("0.2");// 每次ping间隔
        // The deadline is count divided by five, rounded up: count 3 gives 1 second and count 10
        // gives 2.
        paramList.add("-w");
        // Overall deadline for the ping process, in seconds: one second for each five probes.
        paramList.add(String.valueOf((count + 4) / 5));// 等待的超时时间
        paramList.add("-t");
        paramList.add(String.valueOf(ttl));
        paramList.add(ip);

        try {
            process = Runtime.getRuntime().exec(paramList.toArray(new String[0]));
            // Stderr is read to its end before stdout is read.
            InputStreamReader errReader = new InputStreamReader(process.getErrorStream());
            LineNumberReader errLines = new LineNumberReader(errReader);
            String line;
            while ((line = errLines.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }


            inReader = new InputStreamReader(process.getInputStream());
            returnData = new LineNumberReader(inReader);
            while ((line = returnData.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }


        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The readers are closed and the process destroyed, whether reading finished or threw.
            try {
                if (inReader != null) {
                    inReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
                if (returnData != null) {
                    returnData.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Handles three output shapes. IPv4 TTL exceeded: the last line before the match is cut at its
     * first colon, and the second word is taken, so "from X icmp_seq=1 " gives X. IPv6 TTL
     * exceeded: the second word of that line. A reply from the host itself: the last word before
     * "icmp_seq=1 ttl=", with a trailing colon removed.
     */
    private String parseIpFromPing(String res) {
        String rip = "";
        if (res == null || res.length() <= 0) {
            rip = "";
            return rip;
        }
        String ping = res.toLowerCase();

        try {
            if (ping.contains(rMatchTtlExceed4)) { //超时
                // split takes a regex, but these match strings hold no regex metacharacters, so
                // they match literally.
                String[] exceedList = ping.split(rMatchTtlExceed4)[0].split("\n");
                if (exceedList.length > 0) {
                    rip = exceedList[exceedList.length - 1].split(":")[0].split(" ")[1];
                }
            } else if (ping.contains(rMatchTtlExceed6)) { //超时
                String[] exceedList = ping.split(rMatchTtlExceed6)[0].split("\n");
                if (exceedList.length > 0) {
                    String targetLine = exceedList[exceedList.length - 1];
                    rip = targetLine.trim().split(" ")[1];
                }
            } else if (ping.contains("time=") && ping.contains(rMatchTtlIp)) {
                String[] ttlIpList = ping.split(rMatchTtlIp)[0].split("\n");
                if (ttlIpList.length > 0) {
                    String[] spaceTargetList = ttlIpList[ttlIpList.length - 1].trim().split(" ");
                    rip = spaceTargetList[spaceTargetList.length - 1];
                    if (rip.endsWith(":")) {
                        rip = rip.substring(0, rip.length() - 1);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rip;

    }

    /**
     * Collects the time= value from each reply line, joined by spaces. Three replies timed 1.2,
     * 1.5 and 1.3 give "1.2 1.5 1.3"; with no reply lines the result is empty.
     */
    private String parseDelayFromPing(String res) {
        if (res == null || res.length() <= 0) {
            return "";
        }
        String delay = "", ping = res.toLowerCase();
        try {
            String[] lines = ping.split("\\n");
            for (String line : lines) {
                if (line.contains("icmp_seq=") && line.contains("ttl=") && line.contains("time=")) {
                    // The text after "time=" is cut at the first space, so the "ms" unit is
                    // dropped.
                    delay = String.format("%s %s", delay, line.split("time=")[1].split(" ")[0]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delay.trim();
    }
}
