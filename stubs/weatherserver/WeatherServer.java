// Stand-in for the weather server, which can't be had here: a small HTTP server on loopback.
// GET /forecast?lat=..&lng=.. answers with the forecast of that place from a JSON data file, a list
// of {"latitude": .., "longitude": .., "forecast": {..}}; an unknown place gets 404.
// Start: java -cp target/classes:<gson jar> weatherserver.WeatherServer PORT DATA_FILE
package weatherserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WeatherServer {

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1]);
    System.out.println("Weather server on http://localhost:" + server.getAddress().getPort() + "/forecast");
  }

  /** Starts the server on the loopback address; port 0 takes a free port. */
  public static HttpServer start(int port, String dataFile) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/forecast", exchange -> answer(exchange, dataFile));
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, String dataFile) throws IOException {
    double lat = Double.NaN;
    double lng = Double.NaN;
    String query = exchange.getRequestURI().getQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
      if (kv[0].equals("lng")) lng = Double.parseDouble(kv[1]);
    }
    String body = null;
    String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
    for (JsonElement place : JsonParser.parseString(data).getAsJsonArray()) {
      if (Math.abs(place.getAsJsonObject().get("latitude").getAsDouble() - lat) < 1e-4
          && Math.abs(place.getAsJsonObject().get("longitude").getAsDouble() - lng) < 1e-4) {
        body = place.getAsJsonObject().get("forecast").toString();
      }
    }
    byte[] bytes = (body == null ? "unknown place" : body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
