// Stand-in for the object storage service that the diagnostics SDK's cos-put uploads go to: HTTPS on
// 127.0.0.1:443 for the bucket host names the run maps to loopback (jdk.net.hosts.file). It keeps
// each object it receives and answers 200, or 403 when the Authorization signature is not one the
// run issued.
package enqserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CosServer {
    /** Objects received, by path ("/destName"). */
    public final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
    private final Set<String> signatures = new HashSet<String>();
    private final HttpsServer server;

    /** hosts: certificate names, such as "*.cos.region.myqcloud.com". */
    public CosServer(String... hosts) throws Exception {
        HttpsConfigurator tls = new HttpsConfigurator(RunKey.serverContext(hosts));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(tls);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A new signature that this server will accept. */
    public synchronized String issueSignature() {
        String sig = "q-sign-" + UUID.randomUUID();
        signatures.add(sig);
        return sig;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        int code;
        synchronized (this) {
            if (!"PUT".equals(ex.getRequestMethod())) {
                code = 405;
            } else if (!signatures.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
                code = 403;
            } else {
                objects.put(ex.getRequestURI().getPath(), body);
                code = 200;
            }
        }
        System.out.println("COS " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body.length + " bytes -> " + code);
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }
}
