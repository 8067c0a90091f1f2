package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bug service, on loopback: it takes each POSTed report and keeps it in reports.
 * Start: java -cp stubs/target/classes stubs.BugReceiver PORT
 */
public class BugReceiver {
  public final List<String> reports = new ArrayList<String>();
  private final HttpServer server;

  public BugReceiver(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::receive);
    server.start();
  }

  /** The address to hand the app as -Degret.bugReportUrl. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/micro-bug.php";
  }

  public void stop() {
    server.stop(0);
  }

  private void receive(HttpExchange exchange) throws IOException {
    try (InputStream in = exchange.getRequestBody()) {
      String report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      if ("POST".equals(exchange.getRequestMethod())) {
        synchronized (reports) {
          reports.add(report);
          reports.notifyAll();
        }
      }
    }
    exchange.sendResponseHeaders(200, -1);
    exchange.close();
  }

  public static void main(String[] args) throws IOException {
    BugReceiver receiver = new BugReceiver(Integer.parseInt(args[0]));
    System.out.println("bug receiver at " + receiver.url());
  }
}
