/*
 * Puts a wrapper between https callers and the JDK's own https connection, so that a request asks
 * for chunked streaming only once it writes a body. install registers a stream handler factory for
 * the whole JVM a single time; the factory answers for https alone and returns null for any other
 * protocol, which leaves those to the JDK's handlers. openConnection rebuilds each URL against a
 * base made before the factory existed, opens the JDK's connection from it, and wraps that in
 * Connection, which holds the chunk length back until getOutputStream.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's https handler. Android's connection ignores chunked streaming mode on a request
 * without a body; the JDK's then insists on writing one ("cannot write to a URLConnection if
 * doOutput=false"). This handler hands every call to the JDK's connection and applies streaming
 * mode only when a body is written.
 */
public final class HttpsHandler extends URLStreamHandler {
    /**
     * URL.setURLStreamHandlerFactory throws an Error once a factory is already set, so this flag,
     * read and written under the class lock, keeps a second install from reaching it; an install
     * that fails leaves it false.
     */
    private static boolean installed = false;
    private final URL jdkBase;

    private HttpsHandler(URL jdkBase) {
        this.jdkBase = jdkBase;
    }

    public static synchronized void install() {
        if (installed) return;
        try {
            // Must be built before setURLStreamHandlerFactory: made afterwards it would get this
            // class's handler, and openConnection would loop back into itself.
            URL jdkBase = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsHandler(jdkBase) : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        installed = true;
    }

    /**
     * Opening the JDK's connection does not connect it; the wrapper forwards connect and the other
     * calls to it.
     */
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // A URL made against jdkBase keeps the JDK's own handler.
        return new Connection(url, (HttpsURLConnection) new URL(jdkBase, url.toExternalForm()).openConnection());
    }

    private static final class Connection extends HttpsURLConnection {
        private final HttpsURLConnection jdk;
        /**
         * -1 means no chunked streaming was asked for; any value from 0 up is handed to the JDK,
         * which uses its default chunk size for 0.
         */
        private int chunkLength = -1;

        /**
         * super(url) is given the caller's URL, so getURL on the wrapper reports that URL rather
         * than the one rebuilt against jdkBase.
         */
        Connection(URL url, HttpsURLConnection jdk) {
            super(url);
            this.jdk = jdk;
        }

        /**
         * Only records the length: a request that never calls getOutputStream, such as a GET,
         * leaves the JDK's connection without streaming mode and so never trips its output check.
         */
        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public OutputStream getOutputStream() throws IOException {
            // Applied just before the body stream is opened, while the JDK still accepts streaming
            // mode; setChunkedStreamingMode(4096) followed by a POST body streams in 4096-byte
            // chunks.
            if (chunkLength >= 0) jdk.setChunkedStreamingMode(chunkLength);
            return jdk.getOutputStream();
        }
        @Override public void connect() throws IOException { jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public String getCipherSuite() { return jdk.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return jdk.getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return jdk.getServerCertificates(); }
        @Override public void setSSLSocketFactory(SSLSocketFactory factory) { jdk.setSSLSocketFactory(factory); }
        @Override public void setHostnameVerifier(HostnameVerifier verifier) { jdk.setHostnameVerifier(verifier); }
        @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
        @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
        @Override public int getContentLength() { return jdk.getContentLength(); }
        @Override public String getContentType() { return jdk.getContentType(); }
        @Override public String getContentEncoding() { return jdk.getContentEncoding(); }
        @Override public void setRequestMethod(String method) throws ProtocolException { jdk.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
        @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jdk.getDoOutput(); }
        @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
        @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
    }
}
