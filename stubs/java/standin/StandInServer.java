// Stand-in for the push server and the ad server, which are not rebuilt here. It logs each
// request line and answers with the file in stubs/www/ named by the request path's last
// segment, else "OK". The app's hosts reach it through the JVM proxy setting
// http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StandInServer::answer);
		server.start();
		System.out.println("StandInServer listening on port " + server.getAddress().getPort());
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		requests.add(line);
		System.out.println("StandInServer: " + line);
		String path = exchange.getRequestURI().getPath();
		File file = new File("stubs/www", path.substring(path.lastIndexOf('/') + 1));
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath())
				: "OK".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
