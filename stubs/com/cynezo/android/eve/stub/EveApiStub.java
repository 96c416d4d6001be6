/*
 * A stand-in for EVE's XML API, which can't be reached here. It answers the pages that the app
 * POSTs from the XML files under stubs/data (one made-up account: see stubs/data/keys.xml), and the
 * GETs of character portraits, corporation logos (plain solid-colour PNGs) and the message of the
 * day, on every path of every port it is started on.
 */
package com.cynezo.android.eve.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class EveApiStub {
	/** The data files, read by path from the project root. */
	private static final Path DATA = Paths.get("stubs", "data");

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern TIME = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
	private static final Pattern CURRENT_TIME = Pattern.compile("<currentTime>(.*?)</currentTime>");
	private static final Pattern KEY = Pattern.compile("keyID=\"(\\d+)\" vCode=\"([^\"]+)\"");
	private static final Pattern ROW = Pattern.compile("\\s*<row\\b[^>]*?(?:/>|>.*?</row>)", Pattern.DOTALL);
	private static final Pattern ROW_ID = Pattern.compile("(?:messageID|notificationID|characterID)=\"(\\d+)\"");
	private static final Pattern IMAGE = Pattern.compile(".*/(?:Character|Corporation)/(\\d+)_(\\d+)\\.\\w+");

	/** Pages that answer without a key; a key given to them is still checked. */
	private static final List<String> PUBLIC = Arrays.asList("/server/ServerStatus", "/eve/SkillTree",
			"/eve/RefTypes", "/eve/CharacterName", "/eve/CharacterInfo", "/corp/CorporationSheet");

	private final HttpServer server;

	private EveApiStub(HttpServer server) {
		this.server = server;
	}

	/** Starts a stand-in on the loopback port (0 picks a free one); stop it with {@link #stop()}. */
	public static EveApiStub start(int port) throws IOException {
		return start("127.0.0.1", port);
	}

	/** Starts a stand-in on the port of this (loopback) address. */
	public static EveApiStub start(String address, int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", EveApiStub::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "eve-api-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return new EveApiStub(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts a stand-in on each port given (default 8080) and runs until killed. */
	public static void main(String[] args) throws IOException {
		for (String port : args.length == 0 ? new String[] { "8080" } : args) {
			System.out.println("EVE API stand-in on http://127.0.0.1:" + start(Integer.parseInt(port)).getPort());
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher image = IMAGE.matcher(path);
		byte[] body;
		String type;
		if (image.matches()) {
			body = image(Long.parseLong(image.group(1)), Integer.parseInt(image.group(2)));
			type = "image/png";
		} else if (path.endsWith("/motd.asp")) {
			body = Files.readAllBytes(DATA.resolve("motd.txt"));
			type = "text/plain; charset=utf-8";
		} else if (path.endsWith(".xml.aspx")) {
			String page = path.substring(0, path.length() - ".xml.aspx".length());
			page = page.substring(Math.max(0, page.lastIndexOf('/', page.lastIndexOf('/') - 1)));
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			String xml = answer(page, params);
			body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else {
			body = null;
			type = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The page's document for these parameters, an API error document, or null for no such page. */
	private static String answer(String page, Map<String, String> params) throws IOException {
		String keyID = params.containsKey("keyID") ? params.get("keyID") : params.get("userID");
		String vCode = params.containsKey("vCode") ? params.get("vCode") : params.get("apiKey");
		String keyInfo = null;
		if (keyID != null || !PUBLIC.contains(page)) {
			if (keyID == null || keyID.isEmpty()) {
				return error(106, "Must provide userID or keyID parameter for authentication.");
			}
			Matcher key = KEY.matcher(read("keys"));
			boolean known = false;
			while (key.find()) {
				known |= key.group(1).equals(keyID) && key.group(2).equals(vCode);
			}
			if (!known) {
				return error(203, "Authentication failure.");
			}
			keyInfo = read("account/APIKeyInfo-" + keyID);
		}
		String file = page.substring(1);
		String characterID = params.get("characterID");
		if (keyInfo != null && keyInfo.contains("type=\"Corporation\"")
				&& (page.startsWith("/char/") || page.equals("/account/AccountStatus"))) {
			return error(221, "Illegal page request! Please verify the access granted by the key you are using!");
		}
		if (characterID != null) {
			if (keyInfo != null && !keyInfo.contains("characterID=\"" + characterID + "\"")) {
				return error(201, "Character does not belong to account.");
			}
			file += "-" + characterID;
		} else if (page.startsWith("/char/")) {
			return error(105, "Invalid characterID.");
		} else if (params.get("corporationID") != null) {
			file += "-" + params.get("corporationID");
		} else if (page.startsWith("/account/")) {
			file += "-" + keyID;
		}
		if (!Files.exists(DATA.resolve(file + ".xml"))) {
			return null;
		}
		String xml = read(file);
		if (params.get("ids") != null) {
			List<String> ids = Arrays.asList(params.get("ids").split(","));
			StringBuilder kept = new StringBuilder();
			Matcher row = ROW.matcher(xml);
			while (row.find()) {
				Matcher id = ROW_ID.matcher(row.group());
				row.appendReplacement(kept, id.find() && !ids.contains(id.group(1)) ? "" : "$0");
			}
			xml = row.appendTail(kept).toString();
		}
		return shift(xml);
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(file + ".xml")), StandardCharsets.UTF_8);
	}

	/** Moves every time in the document by as much as its currentTime lies before this clock. */
	private static String shift(String xml) {
		Matcher current = CURRENT_TIME.matcher(xml);
		current.find();
		Duration delta = Duration.between(LocalDateTime.parse(current.group(1), TIME_FORMAT), now());
		StringBuilder shifted = new StringBuilder();
		Matcher time = TIME.matcher(xml);
		while (time.find()) {
			time.appendReplacement(shifted, LocalDateTime.parse(time.group(), TIME_FORMAT).plus(delta).format(TIME_FORMAT));
		}
		return time.appendTail(shifted).toString();
	}

	private static LocalDateTime now() {
		return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
	}

	private static String error(int code, String message) {
		String now = now().format(TIME_FORMAT);
		return "<?xml version='1.0' encoding='UTF-8'?>\n<eveapi version=\"2\">\n  <currentTime>" + now
				+ "</currentTime>\n  <error code=\"" + code + "\">" + message + "</error>\n  <cachedUntil>" + now
				+ "</cachedUntil>\n</eveapi>\n";
	}

	/** A square of the asked size in one colour that follows from the id. */
	private static byte[] image(long id, int size) throws IOException {
		size = Math.max(1, Math.min(size, 1024));
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(Math.floorMod(id * 2654435761L, 360) / 360f, 0.6f, 0.8f));
		g.fillRect(0, 0, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
