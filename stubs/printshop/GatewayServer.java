/* Stand-in for the print shop's gateway, which can't be had here: a small working server on
 * localhost for POST /printshop/json/gateway.jsp. For type=printtype&cmd=getPrinttypes with a login
 * and MD5 password hash of stubs/printshop.json it answers that file's print types; else HTTP 403. */
package printshop;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONObject;

public class GatewayServer {

    public static HttpServer start(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "printshop.json")), "UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/printshop/json/gateway.jsp", exchange -> {
            HashMap<String, String> form = new HashMap<String, String>();
            for(String field: new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] pair = field.split("=", 2);
                form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            int status = 403;
            byte[] body = "Login refused or unknown command".getBytes("UTF-8");
            try {
                JSONObject args = new JSONObject(form.get("args"));
                String hash = data.getJSONObject("users").optString(args.getString("username"), null);
                if("POST".equals(exchange.getRequestMethod()) && "printtype".equals(form.get("type"))
                        && "getPrinttypes".equals(form.get("cmd")) && args.getString("password").equals(hash)) {
                    status = 200;
                    body = data.getJSONArray("printtypes").toString().getBytes("UTF-8");
                }
            }
            catch(Exception ex) {
                System.err.println(ex.getMessage());
            }
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Gateway on http://localhost:" + args[0] + "/printshop/json/gateway.jsp");
    }
}
