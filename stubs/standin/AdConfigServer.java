package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad configuration server behind app.core.AdSyncManager and
 * app.core.DeviceReporter (its real address is hidden in the code). It listens on 127.0.0.1 on a
 * free port; point the app at it with the server address setting (the preference "server_address"
 * in app_prefs, or the string ads_server_address) set to {@link #getAddress()}.
 * POST /config answers with the configuration JSON it was given (its format: AdSyncManager);
 * POST /report keeps the device report and answers {"country": COUNTRY}.
 */
public final class AdConfigServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final String config;
    private final String country;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private AdConfigServer(String config, String country) throws IOException {
        this.config = config;
        this.country = country;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                answer(exchange, AdConfigServer.this.config);
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(readBody(exchange));
                answer(exchange, "{\"country\":\"" + AdConfigServer.this.country + "\"}");
            }
        });
    }

    /** Starts a server that serves the configuration and names the country in answer to reports. */
    public static AdConfigServer start(String config, String country) throws IOException {
        AdConfigServer configServer = new AdConfigServer(config, country);
        configServer.server.start();
        return configServer;
    }

    /** The address to set as the app's server address, e.g. http://127.0.0.1:41234. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The device reports received so far, as sent. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        return new String(body.toByteArray(), UTF8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
