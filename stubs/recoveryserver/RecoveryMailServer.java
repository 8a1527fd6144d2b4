/*
 * STAND-IN for the app's recovery server (the real one cannot be had). It takes the app's form POST
 * at /verify/forgetpassword.php (email, passcode, name, appname) and "sends" the mail by appending it
 * (to, subject, body with the app name and PIN) to an outbox file; it answers "Message has been sent"
 * only after that file is written. A request without a valid email gets another answer.
 *
 * Start: java stubs/recoveryserver/RecoveryMailServer.java PORT OUTBOX_FILE
 * The app then reaches it with -Drecovery.url=http://127.0.0.1:PORT/verify/forgetpassword.php
 */
package recoveryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class RecoveryMailServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Recovery stand-in on port " + server.getAddress().getPort() + ", outbox " + args[1]);
	}

	/** Starts the server on the loopback address (port 0: any free port); stop it with server.stop(0). */
	public static HttpServer start(int port, final File outbox) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/verify/forgetpassword.php", exchange -> handle(exchange, outbox));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File outbox) throws IOException {
		String answer;
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer = "Only POST";
		} else {
			Map<String, String> form = parse(exchange.getRequestBody());
			String email = form.getOrDefault("email", "");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				answer = "Invalid email";
			} else {
				synchronized (RecoveryMailServer.class) {
					try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8")) {
						out.write("To: " + email + "\nSubject: " + form.get("appname") + " password recovery\n\n"
								+ form.get("name") + ",\nthe PIN of " + form.get("appname") + " is: "
								+ form.get("passcode") + "\n.\n");
					}
				}
				answer = "Message has been sent";
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(bytes);
		}
	}

	private static Map<String, String> parse(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
