// Stand-in for the certificates of the diagnostics servers: a key pair made at run time with the
// JDK's keytool for the given loopback names, which this run's HTTPS clients are set to trust.
package enqserver;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class RunKey {
    private static KeyStore trusted;

    private RunKey() {
    }

    /** A server context for a new key valid for 127.0.0.1, localhost and dnsNames; the run trusts it. */
    public static synchronized SSLContext serverContext(String... dnsNames) throws Exception {
        char[] pass = UUID.randomUUID().toString().toCharArray();
        File store = File.createTempFile("enq-key", ".p12");
        store.delete();
        store.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String name : dnsNames) {
            san.append(",dns:").append(name);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "enq", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=localhost", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, new SecureRandom());
        trust(keys.getCertificate("enq"));
        return server;
    }

    private static void trust(java.security.cert.Certificate cert) throws Exception {
        if (trusted == null) {
            trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
        }
        trusted.setCertificateEntry("enq" + trusted.size(), cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), new SecureRandom());
        // Setting the default replaces the JDK's own trust store for the run, so HTTPS clients on
        // the default context trust only certificates made here, not the public certificate
        // authorities.
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }
}
