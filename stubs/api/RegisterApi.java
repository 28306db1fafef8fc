// A stand-in for the game's register API (a game's server is not rebuilt here): an HTTP
// server on localhost, pointed at by the app's setting, that gives each new name a fresh uid and refuses a name it holds.
package api;

import static org.json.JSONObject.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RegisterApi {
	public final Map<String, String> users = new ConcurrentHashMap<>();
	private final HttpServer server;

	public RegisterApi() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::register);
		server.start();
		System.setProperty("hundredtaps.api", "http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void stop() {
		server.stop(0);
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		String name = form.get("name"), uid = UUID.randomUUID().toString();
		String answer = users.putIfAbsent(name, uid) != null
				? "{\"success\":0,\"error\":2,\"error_msg\":\"User already existed\"}"
				: "{\"success\":1,\"error\":0,\"uid\":" + quote(uid) + ",\"user\":{\"name\":" + quote(name)
						+ ",\"email\":" + quote(form.get("email")) + ",\"created_at\":" + quote(new Date().toString()) + "}}";
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
