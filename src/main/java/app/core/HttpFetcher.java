/*
 * Sends one HTTP request per call to the address given at construction: fetchBody issues a GET,
 * and postBody a POST that carries the byte payload. Each call builds its own client through
 * createHttpClient and shuts down that client's connection manager in finally, so no connection
 * outlives the call. Both return the response body as a string only on status 200. They return
 * null on any other status, a missing entity or an exception.
 */
package app.core;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {

    private Context context = null;
    private byte[] payload = null;
    private String url;

    public HttpFetcher(Context ctx, String address, byte[] data) {
        this.context = ctx;
        this.url = address;
        this.payload = data;
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset and no Expect: 100-continue handshake.
     * It allows a pool of at most two connections and 45-second limits on waiting for a pooled
     * connection, on connecting and on reading. One scheme is registered, on port 80 with plain
     * sockets; a URL using any other scheme fails when executed and ends in the caller's catch.
     */
    public static synchronized HttpClient createHttpClient(Context ctx) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        ConnManagerParams.setTimeout(params, 45000);
        ConnManagerParams.setMaxTotalConnections(params, 2);
        HttpConnectionParams.setConnectionTimeout(params, 45000);
        HttpConnectionParams.setSoTimeout(params, 45000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(StringDecoder.decode(""), PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }

    public String fetchBody() {
        String body = null;
        HttpGet get = new HttpGet(this.url);
        HttpClient client = null;
        try {
            client = createHttpClient(this.context);
            HttpResponse response = client.execute(get);
            // Any status other than 200, including other 2xx codes, leaves body null.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The entity is buffered fully into memory first, and the charset name passed
                    // decides how its bytes become characters.
                    body = EntityUtils.toString(new BufferedHttpEntity(entity), StringDecoder.decode(""));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Aborting ends the request and any connection it still holds before finally shuts the
            // manager down.
            get.abort();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return body;
    }

    /**
     * Posts the payload (JSON) to the address and hands back the answer's body, or null when the
     * server is unreachable or answers other than 200. The scheme name and charset fetchBody uses
     * are hidden strings; this uses plain http and UTF-8, which the configured server address names.
     */
    public String postBody() {
        String body = null;
        HttpPost post = new HttpPost(this.url);
        HttpClient client = null;
        try {
            client = createHttpClient(this.context);
            // Registering under the name "http" replaces any scheme of that name already in this
            // client's registry, so plain-http URLs use plain sockets with 80 as the default port.
            client.getConnectionManager().getSchemeRegistry().register(
                    new Scheme(PLAIN_SCHEME, PlainSocketFactory.getSocketFactory(), 80));
            // With a null payload the POST is sent with no body.
            if (payload != null) {
                ByteArrayEntity entity = new ByteArrayEntity(payload);
                entity.setContentType(JSON_TYPE);
                post.setEntity(entity);
            }
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    body = EntityUtils.toString(new BufferedHttpEntity(entity), BODY_CHARSET);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            post.abort();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return body;
    }

    /**
     * These supply postBody's scheme name, response charset and request content type.
     */
    private static final String PLAIN_SCHEME = "http";
    private static final String BODY_CHARSET = "UTF-8";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
}
