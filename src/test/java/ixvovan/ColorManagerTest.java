/*
 * Checks ColorManager against the stub print shop gateway: loading print types for a login,
 * keeping one print type per table row, building the color map, and returning nothing on a refused
 * login or a malformed reply.
 */
package ixvovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import printshop.GatewayServer;

public class ColorManagerTest {

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system pick a free port; the gateway URL built from it is put in a
        // system property that the tests rely on for ColorManager's requests.
        int port = GatewayServer.start(0).getAddress().getPort();
        System.setProperty("ixvovan.gateway", "http://localhost:" + port + "/printshop/json/gateway.jsp");
    }

    private static ColorManager login(String password) {
        LoginManager.getInstance().setLogin("demo", password);
        // clear() makes the next lookup fetch the print types again with the credentials just set.
        ColorManager.getInstance().clear();
        return ColorManager.getInstance();
    }

    @Test
    public void loginLoadsPrintTypesAndKeepsEachRowsPrintType() {
        ColorManager cm = login("demo2026");
        List<PrintTypeInfo> types = cm.getPrintTypes();
        assertArrayEquals(new Object[] {"Screen print", "Embroidery", "Flex transfer"}, cm.getPrintTypesNames());
        assertEquals("2", types.get(1).id);
        List<ColorInfo> colors = types.get(0).colors;
        assertEquals("Black Blue Red", colors.get(0).name + " " + colors.get(1).name + " " + colors.get(2).name);
        assertEquals("0xFF0000", colors.get(2).hex_value);

        // After a clear, the first default entry goes to row 0 as the first print type; setting
        // row 2 to type 1 leaves row 1 empty, and removing row 1 moves that entry down to row 1.
        cm.addDefaultPrintType();
        cm.setPrintTypeInfo(2, 1);
        assertSame(types.get(0), cm.getPrintTypeInfo(0));
        assertNull(cm.getPrintTypeInfo(1));
        cm.removePrintTypeInfo(1);
        assertSame(types.get(1), cm.getPrintTypeInfo(1));

        HashMap<String, ColorInfo> map = cm.getColorMap();
        // One entry per print type; id "2" maps to the first Embroidery color.
        assertEquals(3, map.size());
        assertSame(types.get(1).colors.get(0), map.get("2"));
    }

    @Test
    public void wrongPasswordOrMalformedReplyGivesNoPrintTypes() throws Exception {
        // A refused login gets HTTP 403 from the gateway and yields an empty list.
        assertEquals(0, login("wrong").getPrintTypes().size());

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The second print type has no colors field; the test expects the whole list to come
            // back empty, not just that entry to be dropped.
            byte[] body = "[{\"id\":\"1\",\"name\":\"Screen print\",\"colors\":[]},{\"id\":\"2\",\"name\":\"Embroidery\"}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String gateway = System.getProperty("ixvovan.gateway");
        System.setProperty("ixvovan.gateway", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            assertEquals(0, login("demo2026").getPrintTypes().size());
        }
        finally {
            // Restored in finally so later tests reach the stub gateway again even if the
            // assertion fails.
            System.setProperty("ixvovan.gateway", gateway);
            server.stop(0);
        }
    }
}
