// Stand-in for the update feed's web server (see README.md): serves one RSS file on this machine,
// for the plug-ins' update checkers to reach through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class Feed {
	/** Answers every request, whatever the address asked for, with the rss bytes. */
	public static HttpServer serve(int port, byte[] rss) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, rss.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(rss);
			}
		});
		server.start();
		return server;
	}

	/** java -cp stubs.jar standin.Feed <rss file> <port> */
	public static void main(String[] args) throws IOException {
		serve(Integer.parseInt(args[1]), Files.readAllBytes(Paths.get(args[0])));
		System.out.println("Serving " + args[0] + " on localhost:" + args[1]);
	}
}
