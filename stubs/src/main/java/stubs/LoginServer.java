/*
 * Serves every path on the caller's loopback port; check reads userID and token from the decoded
 * query, parseQuery skips pairs with nothing before '=', and a repeated key keeps its last value.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's login server, on loopback: the check's GET ?userID=…&token=… answers
 * {"state":1,"data":{"channelID":…}} when both are non-empty, {"state":0} otherwise.
 * Start: java -cp stubs/target/classes stubs.LoginServer PORT
 */
public class LoginServer {
  public static final String CHANNEL_ID = "185";
  private final HttpServer server;

  public LoginServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::check);
    server.start();
  }

  /** The address to hand the app as -Dsysdk.loginCheckUrl. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/openGame/getSglyqhefUserLoginStatus.htm";
  }

  public void stop() {
    server.stop(0);
  }

  private void check(HttpExchange exchange) throws IOException {
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String userID = query.getOrDefault("userID", "");
    String token = query.getOrDefault("token", "");
    String answer = userID.isEmpty() || token.isEmpty() ? "{\"state\":0}"
        : "{\"state\":1,\"data\":{\"channelID\":\"" + CHANNEL_ID + "\"}}";
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  static Map<String, String> parseQuery(String raw) {
    Map<String, String> query = new HashMap<String, String>();
    if (raw == null) {
      return query;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  public static void main(String[] args) throws IOException {
    LoginServer server = new LoginServer(Integer.parseInt(args[0]));
    System.out.println("login server at " + server.url());
  }
}
