/*
 * Stand-in for the upload speed-test server: accepts HandlerUpload's POSTs, reads and drops the
 * body and answers 200. Start it on the port of the upload_url setting (strings.xml):
 *     java stubs/server/endpoint/UploadEndpoint.java 8089
 */
package endpoint;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;

public class UploadEndpoint {

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] buffer = new byte[16384];
            try (InputStream body = exchange.getRequestBody()) {
                while (body.read(buffer) != -1) {
                    // the upload is only counted by the client, so the body is dropped
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Upload endpoint listening on 127.0.0.1:" + port);
    }
}
