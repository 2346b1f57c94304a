// Stand-in for the diagnostics SDK's control and task server: HTTPS on 127.0.0.1 (a free port, a
// key made at run time). It answers cloudctrl/cloud_ctrl and enq/probe_server from the files the
// run gives it, enq/probe_redis with the address the query came from, and enq/custompipe with the
// command it got; it keeps each request.
package enqserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class EnqServer {
    /** One received request: "METHOD path?query" and its body. */
    public static class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    public final List<Request> requests = new ArrayList<Request>();
    private final HttpsServer server;
    private final File switchConfig;
    private final File taskList;

    public EnqServer(File switchConfig, File taskList) throws Exception {
        this.switchConfig = switchConfig;
        this.taskList = taskList;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(RunKey.serverContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to hand to the SDK's init, "https://127.0.0.1:port". */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requestsTo(String path) {
        List<Request> found = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(new Request(path + (query == null ? "" : "?" + query), body));
        }
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        int code = 200;
        String answer;
        try {
            if (path.equals("/cloudctrl/cloud_ctrl") && body.contains("sdk_type=")) {
                answer = read(switchConfig);
            } else if (path.equals("/enq/probe_server")) {
                JSONObject req = new JSONObject(body);
                JSONObject tasks = new JSONObject(read(taskList));
                if (!tasks.has("ip")) {
                    tasks.put("ip", client);
                }
                tasks.put("message", "scene " + req.optString("scene"));
                answer = tasks.toString();
            } else if (path.equals("/enq/probe_redis") && query != null && query.startsWith("domain=")) {
                String domain = new String(Base64.getDecoder().decode(URLDecoder.decode(query.substring(7), "UTF-8")),
                        StandardCharsets.UTF_8);
                answer = domain.isEmpty() ? "" : client;
            } else if (path.equals("/enq/custompipe")) {
                JSONObject req = new JSONObject(body);
                answer = new JSONObject().put("code", 0).put("cmdId", req.getString("cmdId"))
                        .put("openid", req.optString("openid")).put("fields", req.length()).toString();
            } else {
                code = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            code = 400;
            answer = e.toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String read(File file) throws java.io.IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
