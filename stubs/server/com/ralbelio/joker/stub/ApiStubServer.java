/*
 * Stand-in for the app's API server and its online-parameter file, which can't be reached here.
 * A small HTTP server on this machine that keeps users, sessions, likes, shares and phone codes in
 * memory while it runs, starting from the feeds in stubs/data/feeds.json. Every answer is
 * HTTP 200 with {"status":0,"data":...} or a refusal {"status":N,"message":"..."}; a call that
 * needs a login and has no valid SESSION cookie gets {"status":401}. It also serves the feeds'
 * images (plain PNGs made on request) and /p, whose values are set when it starts.
 */
package com.ralbelio.joker.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiStubServer {
	public static final int PAGE_SIZE = 5;

	static class Img {
		String url;
		int width;
		int height;
	}

	static class Suit {
		Img s;
		Img b;
	}

	static class Feed {
		int id;
		int type; // 1 text, 2 image
		String title;
		String content;
		String publishedAt;
		int likes;
		int shares;
		List<Suit> images = new ArrayList<>();
	}

	static class Account {
		int platform; // 1 Weixin, 2 QQ, 3 Weibo
		String uid;
		String accessToken;
		String nickname;
		String avatar;
		Integer gender;
	}

	static class User {
		String nickname;
		String avatar;
		String phone;
		LinkedHashSet<Integer> likes = new LinkedHashSet<>();
		Map<Integer, Account> accounts = new HashMap<>();
	}

	private static final Pattern FEEDS = Pattern.compile("/feeds(?:/(text|image))?/(recom|hot)");
	private static final Pattern LIKE = Pattern.compile("/feeds/(\\d+)/(like|unlike)");
	private static final Pattern SHARE = Pattern.compile("/feeds/(text|image)/(\\d+)/share");
	private static final Pattern IMG = Pattern.compile("/img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");

	private final Gson mGson = new Gson();
	private final SecureRandom mRandom = new SecureRandom();
	private final HttpServer mServer;
	private final String mUrl;
	private final JsonObject mParams;
	private final Map<Integer, Feed> mFeeds = new HashMap<>();
	private final Map<String, User> mOwners = new HashMap<>(); // "platform:uid" -> user
	private final Map<String, User> mSessions = new HashMap<>();
	private final Map<String, String> mCodes = new HashMap<>(); // phone -> code sent

	/**
	 * Starts on 127.0.0.1 (port 0: any free one) with the given /p values.
	 */
	public ApiStubServer(int port, JsonObject params) throws IOException {
		mParams = params;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		List<Feed> feeds = mGson.fromJson(new InputStreamReader(ApiStubServer.class.getResourceAsStream("/feeds.json"),
				StandardCharsets.UTF_8), new TypeToken<List<Feed>>() {}.getType());
		for (Feed feed : feeds) {
			for (Suit suit : feed.images) {
				suit.s.url = mUrl + suit.s.url;
				suit.b.url = mUrl + suit.b.url;
			}
			mFeeds.put(feed.id, feed);
		}
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return mUrl;
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized int getLikes(int feedId) {
		return mFeeds.get(feedId).likes;
	}

	public synchronized int getShares(int feedId) {
		return mFeeds.get(feedId).shares;
	}

	/**
	 * The code last sent to a phone, as the SMS would show it.
	 */
	public synchronized String getCode(String phone) {
		return mCodes.get(phone);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> args = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			args.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		Matcher m;
		if (path.equals("/p")) {
			send(exchange, mParams.toString());
		} else if ((m = IMG.matcher(path)).matches()) {
			sendImage(exchange, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3), 16));
		} else if ((m = FEEDS.matcher(path)).matches()) {
			int type = m.group(1) == null ? 0 : m.group(1).equals("text") ? 1 : 2;
			Comparator<Feed> order = m.group(2).equals("hot")
					? Comparator.comparingInt((Feed f) -> -f.likes).thenComparingInt(f -> f.id)
					: Comparator.comparing((Feed f) -> f.publishedAt).reversed();
			List<Feed> feeds = mFeeds.values().stream().filter(f -> type == 0 || f.type == type).sorted(order)
					.collect(Collectors.toList());
			ok(exchange, page(feeds, args));
		} else if ((m = SHARE.matcher(path)).matches()) {
			Feed feed = mFeeds.get(Integer.parseInt(m.group(2)));
			if (feed == null || feed.type != (m.group(1).equals("text") ? 1 : 2)) {
				fail(exchange, 404, "段子不存在");
			} else {
				feed.shares++;
				ok(exchange, null);
			}
		} else if (path.equals("/user/verify")) {
			verify(exchange, args, null);
		} else if (path.equals("/user/logout")) {
			mSessions.remove(session(exchange));
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
			ok(exchange, null);
		} else {
			User user = mSessions.get(session(exchange));
			if (user == null) {
				send(exchange, "{\"status\":401}");
			} else {
				handleUser(exchange, path, args, user);
			}
		}
	}

	private void handleUser(HttpExchange exchange, String path, Map<String, List<String>> args, User user) throws IOException {
		Matcher m;
		if ((m = LIKE.matcher(path)).matches()) {
			Feed feed = mFeeds.get(Integer.parseInt(m.group(1)));
			if (feed == null) {
				fail(exchange, 404, "段子不存在");
				return;
			}
			boolean like = m.group(2).equals("like");
			if (like ? user.likes.add(feed.id) : user.likes.remove(feed.id)) {
				feed.likes += like ? 1 : -1;
			}
			JsonObject data = new JsonObject();
			data.addProperty("likes", feed.likes);
			ok(exchange, data);
		} else if (path.equals("/user/likes")) {
			List<Feed> feeds = new ArrayList<>();
			for (int id : user.likes) {
				feeds.add(0, mFeeds.get(id)); // latest like first
			}
			ok(exchange, page(feeds, args));
		} else if (path.equals("/user/liked")) {
			JsonArray data = new JsonArray();
			for (String id : args.getOrDefault("feedIds", new ArrayList<>())) {
				JsonObject item = new JsonObject();
				item.addProperty("id", Integer.parseInt(id));
				item.addProperty("liked", user.likes.contains(Integer.parseInt(id)));
				data.add(item);
			}
			ok(exchange, data);
		} else if (path.equals("/user")) {
			JsonObject data = new JsonObject();
			data.addProperty("nickname", user.nickname);
			data.addProperty("avatar", user.avatar);
			ok(exchange, data);
		} else if (path.equals("/user/accounts/bind")) {
			verify(exchange, args, user);
		} else if (path.equals("/user/accounts")) {
			JsonObject data = new JsonObject();
			if (user.phone != null) {
				data.addProperty("phone", user.phone);
			}
			data.add("accounts", mGson.toJsonTree(user.accounts.values()));
			ok(exchange, data);
		} else if (path.equals("/user/phone_request")) {
			String phone = arg(args, "phone");
			if (!phone.matches("\\d{5,15}")) {
				fail(exchange, 400, "手机号格式不正确");
				return;
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(phone, code);
			System.out.println("[api stand-in] SMS to " + phone + ": 验证码 " + code);
			ok(exchange, null);
		} else if (path.equals("/user/phone")) {
			String phone = arg(args, "phone");
			if (!phone.isEmpty() && arg(args, "code").equals(mCodes.get(phone))) {
				mCodes.remove(phone);
				user.phone = phone;
				ok(exchange, null);
			} else {
				fail(exchange, 400, "验证码错误");
			}
		} else {
			fail(exchange, 404, "没有这个接口");
		}
	}

	/**
	 * Signs in with a social account (user null), or binds it to the signed-in user.
	 */
	private void verify(HttpExchange exchange, Map<String, List<String>> args, User user) throws IOException {
		Account account = new Account();
		String platform = arg(args, "platform");
		account.platform = platform.matches("\\d{1,2}") ? Integer.parseInt(platform) : 0;
		account.uid = arg(args, "uid");
		account.accessToken = arg(args, "accessToken");
		account.nickname = arg(args, "nickname");
		account.avatar = arg(args, "avatar");
		account.gender = args.containsKey("gender") ? Integer.valueOf(arg(args, "gender")) : null;
		if (account.platform < 1 || account.platform > 3 || account.uid.isEmpty() || account.accessToken.isEmpty()) {
			fail(exchange, 400, "账号信息不完整");
			return;
		}
		String key = account.platform + ":" + account.uid;
		User owner = mOwners.get(key);
		if (user != null && owner != null && owner != user) {
			fail(exchange, 409, "该账号已绑定其他用户");
			return;
		}
		boolean created = owner == null && user == null;
		if (created) {
			owner = new User();
			owner.nickname = account.nickname;
			owner.avatar = account.avatar.isEmpty()
					? String.format("%s/img/96x96/%06x.png", mUrl, mRandom.nextInt(0x1000000)) : account.avatar;
		} else if (owner == null) {
			owner = user;
		}
		Account old = owner.accounts.put(account.platform, account);
		if (old != null && !old.uid.equals(account.uid)) {
			mOwners.remove(account.platform + ":" + old.uid);
		}
		mOwners.put(key, owner);
		if (user == null) {
			String token = UUID.randomUUID().toString();
			mSessions.put(token, owner);
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/; Max-Age=2592000; HttpOnly");
		}
		JsonObject data = mGson.toJsonTree(account).getAsJsonObject();
		data.addProperty("created", created);
		ok(exchange, data);
	}

	private JsonObject page(List<Feed> feeds, Map<String, List<String>> args) {
		String value = arg(args, "cursor");
		int cursor = Math.min(value.isEmpty() ? 0 : Math.max(Integer.parseInt(value), 0), feeds.size());
		List<Feed> page = feeds.subList(cursor, Math.min(cursor + PAGE_SIZE, feeds.size()));
		JsonObject data = new JsonObject();
		data.addProperty("next", cursor + page.size());
		data.add("feeds", mGson.toJsonTree(page));
		return data;
	}

	private static String session(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("SESSION")) {
					return pair[1];
				}
			}
		}
		return "";
	}

	private static Map<String, List<String>> parse(String form) {
		Map<String, List<String>> result = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] parts = pair.split("=", 2);
				result.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return result;
	}

	private static String arg(Map<String, List<String>> args, String name) {
		List<String> values = args.get(name);
		return values == null ? "" : values.get(0);
	}

	private void ok(HttpExchange exchange, JsonElement data) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("status", 0);
		if (data != null) {
			body.add("data", data);
		}
		send(exchange, body.toString());
	}

	private void fail(HttpExchange exchange, int status, String message) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("status", status);
		body.addProperty("message", message);
		send(exchange, body.toString());
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		write(exchange, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendImage(HttpExchange exchange, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(Math.min(width, 2000), Math.min(height, 2000), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(rgb));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		write(exchange, out.toByteArray());
	}

	private static void write(HttpExchange exchange, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
