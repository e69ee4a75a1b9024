package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's web server, which is not rebuilt here. It answers the phone's call
 * history only: GET /server/whatsapp.php?getcalls=NUMBER gives {"data":[...]}, the calls of a JSON
 * data file (an array of {"Ligou": caller, "Recebeu": receiver, "Temp": unix seconds}) that NUMBER
 * made or got. Start: java stubs/server/gameserver/GameServer.java PORT DATA_FILE
 */
public final class GameServer {
    private static final Pattern CALL = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern PARTY = Pattern.compile("\"(?:Ligou|Recebeu)\"\\s*:\\s*\"([^\"]*)\"");

    private GameServer() {
    }

    public static HttpServer start(InetSocketAddress address, Path calls) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/server/whatsapp.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = new byte[0];
            int status = 400;
            if (query != null && query.startsWith("getcalls=")) {
                String data = new String(Files.readAllBytes(calls), StandardCharsets.UTF_8);
                body = ("{\"data\":[" + callsOf(query.substring("getcalls=".length()), data) + "]}").getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The calls of the data in which number is the caller or the receiver, comma-separated. */
    static String callsOf(String number, String data) {
        StringJoiner rows = new StringJoiner(",");
        Matcher call = CALL.matcher(data);
        while (call.find()) {
            Matcher party = PARTY.matcher(call.group());
            while (party.find()) {
                if (party.group(1).equals(number)) {
                    rows.add(call.group());
                    break;
                }
            }
        }
        return rows.toString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new InetSocketAddress(Integer.parseInt(args[0])), Paths.get(args[1]));
        System.out.println("Game server stand-in on port " + server.getAddress().getPort());
    }
}
