/*
 * A plain stand-in for the app's score and version servers, not the real ones. It keeps the
 * scores it is sent in memory and answers from them, in the XML the app reads.
 */
package com.pellator.flagsoftheworld.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	private static final int PAGE_SIZE = 10;

	private record Score(int score, String name) {}

	private final HttpServer server;
	private final int version;
	// Scores for each "quizType:continents", highest first.
	private final Map<String, List<Score>> scores = new HashMap<>();

	public StandInServer(int port, int version) {
		this.version = version;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Requests come through the proxy setting with absolute URIs; the context matches their path.
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (path.endsWith("/regist_ranking")) {
				List<Score> list = scoresOf(query);
				int score = Integer.parseInt(query.get("score"));
				int rank = 0;
				while (rank < list.size() && list.get(rank).score() > score) {
					rank++;
				}
				list.add(rank, new Score(score, query.getOrDefault("name", "")));
				body = "<ranking>" + (rank + 1) + "</ranking>";
			} else if (path.endsWith("/lastpage")) {
				int count = scoresOf(query).size();
				body = "<lastpage>" + (count + PAGE_SIZE - 1) / PAGE_SIZE + "</lastpage>";
			} else if (path.endsWith("/highscores")) {
				List<Score> list = scoresOf(query);
				int pageNo = Integer.parseInt(query.get("pageNo"));
				if (pageNo < 1) {
					throw new NumberFormatException("pageNo " + pageNo);
				}
				int start = (pageNo - 1) * PAGE_SIZE;
				StringBuilder sb = new StringBuilder("<highscores><start>" + (start + 1) + "</start>");
				for (int i = start; i < Math.min(start + PAGE_SIZE, list.size()); i++) {
					Score s = list.get(i);
					sb.append("<record>\n<score>").append(s.score()).append("</score>\n<name>")
							.append(escape(URLEncoder.encode(s.name(), StandardCharsets.UTF_8)))
							.append("</name>\n</record>");
				}
				body = sb.append("</highscores>").toString();
			} else if (path.endsWith("/version")) {
				body = "<version>" + version + "</version>";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (IllegalArgumentException e) {
			// A bad or missing number, or a bad %-escape.
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private List<Score> scoresOf(Map<String, String> query) {
		int quizType = Integer.parseInt(query.get("quizType"));
		int continents = Integer.parseInt(query.get("continents"));
		return scores.computeIfAbsent(quizType + ":" + continents, k -> new ArrayList<>());
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		new StandInServer(port, version).start();
		System.out.println("StandInServer listening on http://127.0.0.1:" + port + "/ (version " + version + ")");
	}
}
