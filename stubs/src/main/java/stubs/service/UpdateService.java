// Stand-in for the maker's update and feedback web service: answers update checks with a fixed
// latest version and download URL, and appends feedback posts to a file.
package stubs.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateService {
	public static HttpServer start(int port, final String latestVersion, final String downloadUrl, final File feedbackFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String method = exchange.getRequestMethod();
				String path = exchange.getRequestURI().getPath();
				System.out.println(method + " " + exchange.getRequestURI());
				try {
					if (method.equals("GET") && path.equals("/update")) {
						answer(exchange, 200, "version=" + latestVersion + "\nurl=" + downloadUrl + "\n");
					} else if (method.equals("POST") && path.equals("/feedback")) {
						byte[] body = exchange.getRequestBody().readAllBytes();
						Map<String, String> fields = decodeForm(new String(body, StandardCharsets.UTF_8));
						if (isBlank(fields.get("name")) || isBlank(fields.get("comment"))) {
							answer(exchange, 200, "code=1\ndescription=Please enter your name and a comment.\n");
						} else {
							appendFeedback(feedbackFile, body);
							answer(exchange, 200, "code=0\ndescription=Thank you.\n");
						}
					} else if (method.equals("GET") && path.equals("/download")) {
						answer(exchange, 200, "The download would start here: " + downloadUrl + "\n");
					} else {
						answer(exchange, 404, "Not found\n");
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: UpdateService port latestVersion downloadUrl feedbackFile");
			System.exit(1);
		}
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("Update service on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static Map<String, String> decodeForm(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	private static synchronized void appendFeedback(File feedbackFile, byte[] body) throws IOException {
		File parent = feedbackFile.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(feedbackFile, true);
		try {
			out.write(body);
			out.write('\n');
		} finally {
			out.close();
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
