// Stand-in for the hosts the diagnostics tasks probe, on 127.0.0.1 with free ports: a UDP echo, a
// TCP echo and an HTTP server that answers byte ranges of the content the run gives it with 206.
package enqserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class ProbeTargets {
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final HttpServer http;
    private final byte[] content;

    public ProbeTargets(byte[] content) throws Exception {
        this.content = content;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, 0));
        tcp = new ServerSocket(0, 10, lo);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::range);
        http.start();
        daemon(this::udpEcho);
        daemon(this::tcpAccept);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** "http://127.0.0.1:port/file" */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/file";
    }

    public void stop() throws Exception {
        udp.close();
        tcp.close();
        http.stop(0);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "enq-probe-target");
        t.setDaemon(true);
        t.start();
    }

    private void udpEcho() {
        byte[] buf = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void tcpAccept() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                daemon(() -> tcpEcho(s));
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void tcpEcho(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (Exception ignored) {
        }
    }

    private void range(HttpExchange ex) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] out = content;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only a single "first-last" or "first-" range is read here, while HTTP servers also
            // take suffix ranges such as "-500" and lists of ranges.
            String[] se = range.substring(6).split("-");
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 ? Math.min(Integer.parseInt(se[1].trim()), content.length - 1) : content.length - 1;
            if (start > end) {
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            out = Arrays.copyOfRange(content, start, end + 1);
            code = 206;
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        }
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
