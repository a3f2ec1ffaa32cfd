// Stand-in for the report server that compliance and analytics reports go to: a loopback HTTP
// server that answers 200 to every request and records it (path, body) for a run to read back.
// Runs point RMSettings "server_ip_port" at the address start() returns.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportServer {

    /** One request as it arrived. */
    public static class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final List<Request> mRequests = new ArrayList<Request>();
    private HttpServer mServer;

    /** Listens on a free loopback port; returns "127.0.0.1:<port>". */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (mRequests) {
                    mRequests.add(new Request(exchange.getRequestURI().getPath(), body));
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        mServer.start();
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<Request>(mRequests);
        }
    }
}
