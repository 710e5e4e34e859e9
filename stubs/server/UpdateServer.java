/*
 * Stand-in for the update web service (Tablighat.asmx), which can't be reached from here: answers
 * SOAP 1.1 calls of CheckForNewVersion(appid) and GetNewVersion(appid) from the table of apps it is
 * started with. Plain Java, no dependencies:
 *   java stubs/server/UpdateServer.java PORT APPID,VERSION,LINK [APPID,VERSION,LINK ...]
 * CheckForNewVersion answers the published version ("0" when it is 0, none published),
 * GetNewVersion the link; an app id not in the table gets "-10".
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    public static final String PATH = "/WebServiceMobile/Tablighat.asmx";
    private static final Pattern APP_ID = Pattern.compile("<(?:\\w+:)?appid[^>]*>\\s*(-?\\d+)\\s*<");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /** Starts the service on 127.0.0.1 (port 0: any free port); each app is "id,version,link". */
    public static HttpServer start(int port, String... apps) throws IOException {
        Map<String, String[]> table = new HashMap<>();
        for (String app : apps) {
            String[] row = app.split(",", 3);
            table.put(row[0], row);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            String method = action.substring(action.lastIndexOf('/') + 1);
            Matcher id = APP_ID.matcher(body);
            String[] row = id.find() ? table.get(id.group(1)) : null;
            String answer;
            int status = 200;
            if (method.equals("CheckForNewVersion") || method.equals("GetNewVersion")) {
                String result = row == null ? "-10" : method.equals("GetNewVersion") ? row[2] : row[1];
                answer = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + escape(result) + "</" + method + "Result></" + method + "Response>";
            } else {
                status = 500;
                answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown action "
                        + escape(action) + "</faultstring></soap:Fault>";
            }
            byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        return server;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
