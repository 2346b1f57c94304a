/*
 * Runs one network probe task that fetches a byte range of at most 200 bytes from an HTTP(S) URL
 * with GET or POST, and records timings, addresses, response details and an MD5 of the returned
 * bytes into the inherited result map. checkParamValid must run first: it validates the inherited
 * data map and copies its values into the private fields that executeTask reads, which otherwise
 * keep their empty defaults. executeTask fills the common report keys, checks the range, then
 * hands off to getPartRange or postPartRange, which write their measurements straight into result
 * and set errorCode if the request fails. readRange fills the fixed-size buffer those two return,
 * and generateHeaderMap turns the headInfo JSON into request headers.
 */
package com.fensavio.transceiver.transceivertool.command.detectnet;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.SensitiveInfoManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBoceTask extends TNetCommandTask {

    /**
     * 上报参数
     */
    private String methodParam = "";
    private String md5Param = "";
    private String urlParam = "";
    private String headInfoParam = "";
    private String extraInfoParam = "";
    private String srcFileTotalParam = "";
    private String srcNwsInfoParam = "";
    private String sensitiveInfoParam = "";
    /**
     * Inclusive byte offsets of the requested range; checkParamValid admits 0 to 200 for each, and
     * executeTask further requires end minus start to lie between 0 and 199.
     */
    private int rangeStartParam = 0;
    private int rangeEndParam = 0;

    /**
     * Copies msg, so defaults later added by checkParamValid do not touch the caller's map. Seeds
     * every report key with an empty string, so lookups such as result.get("dst_httpcode") return
     * "" rather than null when a request fails before setting them.
     */
    public HttpBoceTask(String name, long taskID, String type, HashMap<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;

        this.data = new HashMap<String, String>();
        this.data.putAll(msg);

        this.result = new HashMap<String, String>();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        // A fresh identifier is drawn for each task instance, so two tasks with the same taskID
        // still report distinct event ids.
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain_url", "");
        this.result.put("file_range", "");
        this.result.put("method", "");
        this.result.put("src_md5", "");
        this.result.put("src_filesize", "");
        this.result.put("src_filetotal", "");
        this.result.put("src_nwsinfo", "");
        this.result.put("dst_md5", "");
        this.result.put("dst_filesize", "");
        this.result.put("dst_location", "");
        this.result.put("dst_filetotal", "");
        this.result.put("dst_nwsinfo", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("connect_time", "");
        this.result.put("download_time", "");
        this.result.put("dst_httpcode", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(),"TaskId=%d Begin: msg=%s,start"
                + "TimeStamp=%d", taskID, data.toString(), executeTaskStart));
        try {

            //领域基础参数
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("server_addr", "");
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("domain_url", urlParam);
            // Reports the requested range as start-end, e.g. 10-59; src_filesize below is the
            // inclusive length, 59 - 10 + 1 = 50.
            result.put("file_range", String.format(Locale.getDefault(),"%d-%d",rangeStartParam,rangeEndParam));
            result.put("method", methodParam);
            result.put("src_md5", md5Param);
            result.put("src_filesize", String.valueOf(rangeEndParam - rangeStartParam + 1));
            result.put("src_filetotal", srcFileTotalParam);
            result.put("src_nwsinfo", srcNwsInfoParam);
            result.put("dst_md5", "");
            result.put("dst_filesize", "");
            result.put("dst_location", "");
            result.put("dst_filetotal", "");
            result.put("dst_nwsinfo", "");
            // Splits the comma-separated sensitiveInfo list, which checkParamValid defaults to "",
            // and merges whatever SensitiveInfoManager returns, so its keys may overwrite ones set
            // above.
            result.putAll(SensitiveInfoManager.getGdprInfo(sensitiveInfoParam.split(",")));
            result.put("dns_resolve_time", "");
            result.put("connect_time", "");
            result.put("download_time", "");
            result.put("client_addr", TransceiverManager.getInstance().localIp4);

            // Allows at most 200 bytes: start 0 with end 199 gives a difference of 199 and passes,
            // while end 200 gives 200 and fails, as does any end below start, e.g. 10-5. The early
            // return still runs the finally block, so event_code and the total time are recorded.
            if (!(rangeEndParam - rangeStartParam >= 0 && rangeEndParam - rangeStartParam
                    <= 199)) {
                //range error
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),"TaskId=%d Failed: response "
                        + "range error", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            String md5Http;

            HashMap<String, String> headInfoMap = generateHeaderMap(headInfoParam);

            // The method match ignores case, so GET and Post both select a branch; any other value
            // fails as an invalid task.
            if (methodParam.compareToIgnoreCase("get") == 0) {

                byte[] resp = getPartRange(urlParam, rangeStartParam, rangeEndParam, headInfoMap);
                // 仅在206部分响应时计算md5
                if (result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                    // The md5 covers the whole needLength buffer. It is read until full or until
                    // the body ends, and any byte past the end stays zero.
                    md5Http = CosSigUtil.md5(resp);
                } else {
                    // -1 marks that no digest was taken, including when the request threw before
                    // dst_httpcode was set and it kept its empty-string seed.
                    md5Http = "-1";
                }

            } else if (methodParam.compareToIgnoreCase("post") == 0) {

                byte[] resp = postPartRange(urlParam, rangeStartParam, rangeEndParam, headInfoMap,
                        extraInfoParam);
                // 仅在206部分响应时计算md5
                if (result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                    md5Http = CosSigUtil.md5(resp);
                } else {
                    md5Http = "-1";
                }

            } else {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),"TaskId=%d Failed: unsupport "
                        + "method", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            result.put("dst_md5", md5Http);

            //网络类型
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);

            // Status becomes DONE even when the request helper caught an exception; in that case
            // only errorCode, and through it event_code, carries the HTTP failure.
            status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            // Any exception thrown here rather than inside the helpers, for example from
            // SensitiveInfoManager, marks the task failed with the unknown-failure code.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();

            LogUtil.e("ENQSDK", String.format(Locale.getDefault(),"TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(),"TaskId=%d End! ", taskID));

            // Runs on every exit path, including the early returns, so event_code and
            // event_total_time are always written; the total is in milliseconds from the start of
            // executeTask.
            result.put("event_code",  String.valueOf(errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));
        }

    }

    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        // Only the presence of type is checked; its value is not used by this class.
        if (!this.data.containsKey("type")) {
            return false;
        }

        //check method
        if (!this.data.containsKey("method") || this.data.get("method") == null || this.data.get(
                "method").length() < 2) {
            return false;
        }
        methodParam = this.data.get("method");

        //check file_md5
        if (!this.data.containsKey("md5") || this.data.get("md5") == null || this.data.get(
                "md5").length() != 32) {
            return false;
        }
        // Only the length of 32 is checked, not which characters the md5 contains.
        md5Param = this.data.get("md5");

        //check url
        if (!this.data.containsKey("url") || this.data.get("url") == null || this.data.get(
                "url").length() < 1) {
            return false;
        }
        if (!(this.data.get("url").toLowerCase().startsWith("http://") || this.data.get("url").toLowerCase().startsWith("https://"))) {
            return false;
        }
        urlParam = this.data.get("url");

        //check range_start
        try {
            // A missing rangeStart makes parseInt throw on null, which the catch turns into false;
            // values outside 0 to 200, such as 201 or -1, are also rejected.
            int start = Integer.parseInt(this.data.get("rangeStart"));
            if (start > 200 || start < 0) {
                return false;
            }
            rangeStartParam = start;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //check range_end
        try {
            // Same bounds as the start; the two values are not compared here, since that ordering
            // check happens in executeTask.
            int end = Integer.parseInt(this.data.get("rangeEnd"));
            if (end > 200 || end < 0) {
                return false;
            }
            rangeEndParam = end;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //check head_info
        if (!this.data.containsKey("headInfo")) {
            // Unlike the keys below, headInfo has no default and must be present, but its text is
            // not validated here; generateHeaderMap tolerates text that is not JSON.
            return false;
        } else {
            headInfoParam = this.data.get("headInfo");
        }

        //check extra_info
        if (!this.data.containsKey("extraInfo")) {
            this.data.put("extraInfo", "");
        }
        extraInfoParam = this.data.get("extraInfo");

        //check srcFileTotal
        if (!this.data.containsKey("srcFileTotal")) {
            this.data.put("srcFileTotal", "");
        }
        srcFileTotalParam = this.data.get("srcFileTotal");

        //check srcNwsInfo
        if (!this.data.containsKey("srcNwsInfo")) {
            this.data.put("srcNwsInfo", "");
        }
        srcNwsInfoParam = this.data.get("srcNwsInfo");

        //check sensitiveInfo
        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
            // sensitiveInfo is also defaulted when present with a null value, so the split in
            // executeTask always has a string.
            this.data.put("sensitiveInfo", "");
        }
        sensitiveInfoParam = this.data.get("sensitiveInfo");

        return true;
    }

    /**
     * Parses headerJson as a JSON object and copies each key whose value is not JSON null. On a
     * parse error it logs and returns the entries collected so far, so malformed text such as ""
     * yields no extra headers.
     */
    private HashMap<String, String> generateHeaderMap(String headerJson) {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(headerJson);
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext()) {
                String key = it.next();
                if (!jsonObject.isNull(key)) {
                    headerMap.put(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
        }

        return headerMap;
    }

    private byte[] getPartRange(String url, int begin, int end, HashMap<String, String> headerMap) {
        // Caps the buffer at 200 bytes; e.g. begin 0 and end 49 give 50. The buffer starts
        // zero-filled and is returned even if the request fails, so callers see zeros for any byte
        // not read.
        int needLength = end - begin + 1;
        if (needLength > 200) {
            needLength = 200;
        }

        byte[] buffer = new byte[needLength];

        InputStream in = null;
        HttpURLConnection urlConnection = null;

        try {
            URL urlObject = new URL(url);

            // Resolves the host once only to time the DNS lookup; the address is just logged, and
            // the connection does its own resolution.
            long dnsStart = System.currentTimeMillis();
            LogUtil.v("ENQSDK", InetAddress.getByName(urlObject.getHost()).toString());
            this.result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis()-dnsStart));

            urlConnection =
                    (HttpURLConnection) urlObject.openConnection();
            // Timeouts are in milliseconds: 1 second to connect and 3 seconds for each read.
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(3000);

            for (String keyItem : headerMap.keySet()) {
                 urlConnection.setRequestProperty(keyItem, headerMap.get(keyItem));
            }

            // Set after the caller's headers, so it replaces any Range given in headInfo.
            // Locale.US keeps the digits ASCII, e.g. begin 0 and end 99 give bytes=0-99.
            urlConnection.setRequestProperty("Range",
                    String.format(Locale.US,"bytes=%d-%d", begin, end));

            // Resolves the host again to report the server address; an address containing ':' is
            // IPv6, which switches client_addr to localIp6 instead of the IPv4 value set in
            // executeTask.
            InetAddress serverAddr = InetAddress.getByName(urlConnection.getURL().getHost());
            this.result.put("server_addr", serverAddr.getHostAddress());
            if (serverAddr.getHostAddress().contains(":")) {
                this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
            } else {
                this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            }

            long connectStart = System.currentTimeMillis();
            urlConnection.connect();
            this.result.put("connect_time", String.valueOf(System.currentTimeMillis()-connectStart));

            long downloadStart = System.currentTimeMillis();
            LogUtil.v("ENQSDK", String.valueOf(downloadStart));

            // getContentLength returns -1 when the length is unknown, and that value is reported
            // as is.
            int respLength = urlConnection.getContentLength();
            this.result.put("dst_filesize", String.valueOf(respLength));
            this.result.put("dst_location", urlConnection.getURL().toExternalForm());
            // getResponseCode sends the request if needed and reads the status line; executeTask
            // compares this string with 206 to decide whether to hash.
            this.result.put("dst_httpcode", String.valueOf(urlConnection.getResponseCode()));

            // The raw Content-Range value becomes dst_filetotal only when the header is present;
            // otherwise the empty value from executeTask stays.
            if (urlConnection.getHeaderFields().containsKey("content-range")) {
                this.result.put("dst_filetotal", String.valueOf(urlConnection.getHeaderField("content-range")));
            }

            if (urlConnection.getHeaderFields().containsKey("x-nws-log-uuid")) {
                this.result.put("dst_nwsinfo", String.valueOf(urlConnection.getHeaderField("x-nws-log-uuid")));
            }


            in = new BufferedInputStream(urlConnection.getInputStream());
            // The byte count from readRange is only logged; the returned buffer is the result
            // either way.
            LogUtil.v("ENQSDK" , String.valueOf(readRange(in, buffer)));

            this.result.put("download_time",
                    String.valueOf(System.currentTimeMillis() - downloadStart));

            // The finally block closes the stream as well, which covers paths that throw before
            // this line.
            in.close();

        } catch (Exception e) {

            LogUtil.e("ENQSDK", e.toString());
            // Any failure, from a malformed URL to a timeout, sets errorCode but leaves status to
            // executeTask, and timings not yet reached stay empty.
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return buffer;
    }

    /**
     * Same contract as getPartRange, with extraInfo sent as the POST body.
     */
    private byte[] postPartRange(String url, int begin, int end, HashMap<String, String> headerMap, String extraInfo) {
        // Same 200-byte cap and zero-filled buffer as getPartRange.
        int needLength = end - begin + 1;
        if (needLength > 200) {
            needLength = 200;
        }

        byte[] buffer = new byte[needLength];

        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL urlObject = new URL(url);

            long dnsStart = System.currentTimeMillis();
            LogUtil.v("ENQSDK", InetAddress.getByName(urlObject.getHost()).toString());
            this.result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis()-dnsStart));

            urlConnection =
                    (HttpURLConnection) urlObject.openConnection();
            urlConnection.setConnectTimeout(1000);
            // The read timeout here is 1000 ms, against 3000 ms for GET.
            urlConnection.setReadTimeout(1000);

            for (String keyItem : headerMap.keySet()) {
                urlConnection.setRequestProperty(keyItem, headerMap.get(keyItem));
            }

            urlConnection.setRequestProperty("Range",
                    String.format(Locale.US,"bytes=%d-%d", begin, end));

            // All four settings must precede connect(), after which HttpURLConnection rejects such
            // changes.
            urlConnection.setRequestMethod("POST");    //设置以POST方式
            urlConnection.setDoOutput(true);    //打开写入属性
            urlConnection.setDoInput(true);    //打开读取属性
            urlConnection.setUseCaches(false);    //关闭缓存

            long connectStart = System.currentTimeMillis();
            urlConnection.connect();
            this.result.put("connect_time", String.valueOf(System.currentTimeMillis()-connectStart));

            long downloadStart = System.currentTimeMillis();
            LogUtil.v("ENQSDK", String.valueOf(downloadStart));

            //写入请求体
            OutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            // getBytes uses the platform default charset. The body is written after connect and
            // before getContentLength, because reading response data ends the request phase.
            out.write(extraInfo.getBytes());
            out.flush();
            out.close();

            // Unlike GET, Content-Range and x-nws-log-uuid are not read, so dst_filetotal and
            // dst_nwsinfo keep the empty values from executeTask.
            int respLength = urlConnection.getContentLength();
            this.result.put("dst_filesize", String.valueOf(respLength));
            this.result.put("dst_location", urlConnection.getURL().toExternalForm());
            this.result.put("dst_httpcode", String.valueOf(urlConnection.getResponseCode()));

            in = new BufferedInputStream(urlConnection.getInputStream());
            LogUtil.v("ENQSDK",String.valueOf(readRange(in, buffer)));
            in.close();

            this.result.put("download_time",
                    String.valueOf(System.currentTimeMillis() - downloadStart));

            // The server address is resolved only after the download, so any earlier failure
            // leaves server_addr empty.
            InetAddress serverAddr = InetAddress.getByName(urlConnection.getURL().getHost());
            // client_addr keeps the IPv4 value set in executeTask.
            this.result.put("server_addr", serverAddr.getHostAddress());

        } catch (Exception e) {

            LogUtil.e("ENQSDK", e.toString());
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return buffer;
    }

    /**
     * Reads until the buffer is full or the stream ends, and returns the number of bytes read.
     */
    private static int readRange(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        int n;
        // With a 200-byte buffer, reads of 120 and then 80 stop at 200 without a further read; a
        // body ending after 150 bytes returns 150 and leaves the last 50 bytes zero.
        while (read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) != -1) {
            read += n;
        }
        return read;
    }
}
