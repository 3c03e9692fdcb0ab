package com.melvolin.celebi.stub;

import static com.melvolin.celebi.stub.StubServer.GSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolin.celebi.stub.StubServer.Fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The stand-in server's whole state, in memory, seeded from stubs/seed.json (system property
 * stub.seed overrides the path). Tests read and change it directly: userByEmail, expireAccessTokens,
 * the version fields, seed arrays (e.g. an advert's "active" flag).
 */
public class Store {

	public static final String BASE = "http://updates.example/";
	public static final int PAGE = 10;

	public final JsonObject seed;
	/** The version file: latest version code, forced update and store URL, general message (null: none). */
	public int lastVersion;
	public boolean forceUpdate, messageBlocking;
	public String updateUrl, message;

	public final Map<Integer, User> users = new java.util.LinkedHashMap<>();
	public final List<Act> activities = new ArrayList<>();
	public final List<Note> notifications = new ArrayList<>();
	public final List<Photo> photos = new ArrayList<>();
	/** Complaints and comment reports as received, each with "kind" and "reporterId". */
	public final List<JsonObject> reports = new ArrayList<>();
	public final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Integer> accessTokens = new HashMap<>(), authTokens = new HashMap<>();
	final Set<String> expired = new HashSet<>();
	private final Map<String, Object> state = new HashMap<>();
	private int ids = 1;

	public static class User {
		public int id, countryId, levelId, score, passwordResets;
		public String email, username, fullName, password, gender, born, profileImageUrl, fbUserId, googleId, language, pushId;
		public boolean privateAccount, pushPref = true, disabled;
		public JsonObject device;
		/** Ids this user follows, ids asking to follow this user, ids this user blocked. */
		public final Set<Integer> following = new LinkedHashSet<>(), requests = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
		public final Set<String> badges = new LinkedHashSet<>();
		public final Map<String, Integer> counts = new HashMap<>();
		final List<JsonObject> newBadges = new ArrayList<>();
		JsonObject newLevel;
	}

	/** A feed entry; extra holds the type's own ActivityEntity fields (route, objId, imageUrl...). */
	public static class Act {
		public int id, userId;
		public String key, date;
		public JsonObject extra = new JsonObject();
		public final Set<Integer> likes = new LinkedHashSet<>();
		public final List<Comment> comments = new ArrayList<>();
	}

	public static class Comment {
		public int id, userId;
		public String text, date;
		public JsonObject extra = new JsonObject();
	}

	/** A notification for user "to" about user "from"; extra may hold route or image. */
	public static class Note {
		public int id, to, from, objId;
		public String key, date;
		public JsonObject extra = new JsonObject();
	}

	public static class Photo {
		public int id, userId, width, height;
		public String url, title;
		public final Set<Integer> likes = new LinkedHashSet<>();
		public JsonObject extra = new JsonObject();
	}

	public Store() {
		try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("stub.seed", "stubs/seed.json")), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement e : seed.has("users") ? seed("users") : new JsonArray()) {
			JsonObject o = e.getAsJsonObject();
			User u = createUser(str(o, "email"), str(o, "username"), str(o, "fullName"), str(o, "password"));
			u.privateAccount = o.has("privateAccount") && o.get("privateAccount").getAsBoolean();
			u.score = o.has("score") ? o.get("score").getAsInt() : 0;
			u.levelId = level(u.score).get("id").getAsInt();
		}
	}

	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
			}
		}
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** One page (from 0) of PAGE items in the paging envelope the app reads. */
	public static JsonObject page(List<?> all, int page) {
		int from = Math.min(all.size(), Math.max(0, page) * PAGE), to = Math.min(all.size(), from + PAGE);
		return obj("results", all.subList(from, to), "more", to < all.size(), "offset", page + 1, "totalCount", all.size());
	}

	public int nextId() {
		return ids++;
	}

	/** Room for other modules' state, dropped with the store: state("routes", ArrayList::new). */
	@SuppressWarnings("unchecked")
	public <T> T state(String key, Supplier<T> init) {
		return (T) state.computeIfAbsent(key, k -> init.get());
	}

	public JsonArray seed(String name) {
		return seed.getAsJsonArray(name);
	}

	/** Server time in the app's format, GMT. */
	public String now() {
		SimpleDateFormat f = new SimpleDateFormat("dd MM yyyy HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	JsonObject versionInfo() {
		return obj("apiUrl", BASE, "messageGeneral", obj("content", message, "isBlocking", messageBlocking, "showMessage", message != null),
				"versionInfoAndroid", obj("lastVersion", lastVersion, "forceUpdate", forceUpdate, "url", updateUrl));
	}

	// USERS AND TOKENS

	public User userByEmail(String email) {
		return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	public User userByName(String username) {
		return users.values().stream().filter(u -> u.username != null && u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
	}

	/** An active user by id, else answers 400. */
	public User other(int id) {
		User u = users.get(id);
		if (u == null || u.disabled) {
			throw new Fail("400");
		}
		return u;
	}

	public User createUser(String email, String username, String fullName, String password) {
		User u = new User();
		u.id = nextId();
		u.email = email;
		u.username = username;
		u.fullName = fullName;
		u.password = password;
		u.levelId = level(0).get("id").getAsInt();
		users.put(u.id, u);
		return u;
	}

	/** New access and auth tokens, as TokenEntity. */
	public JsonObject issueTokens(User u) {
		String access = UUID.randomUUID().toString(), auth = UUID.randomUUID().toString();
		accessTokens.put(access, u.id);
		authTokens.put(auth, u.id);
		return obj("email", u.email, "token", access, "longToken", auth);
	}

	/** Every access token given so far now answers 100 until refreshed with its auth token. */
	public void expireAccessTokens() {
		expired.addAll(accessTokens.keySet());
		accessTokens.clear();
	}

	public void revokeTokens(User u) {
		accessTokens.values().removeIf(id -> id == u.id);
		authTokens.values().removeIf(id -> id == u.id);
	}

	User auth(String token, String email) {
		if (token != null && expired.contains(token)) {
			throw new Fail("100");
		}
		Integer id = token == null ? null : accessTokens.get(token);
		User u = id == null ? null : users.get(id);
		if (u == null || u.disabled || email == null || !email.equalsIgnoreCase(u.email)) {
			throw new Fail("102");
		}
		return u;
	}

	String refresh(String authToken, String email) {
		Integer id = authToken == null ? null : authTokens.get(authToken);
		User u = id == null ? null : users.get(id);
		if (u == null || u.disabled || email == null || !email.equalsIgnoreCase(u.email)) {
			throw new Fail("102");
		}
		String access = UUID.randomUUID().toString();
		accessTokens.put(access, u.id);
		return access;
	}

	// RELATIONS

	public List<User> followers(User u) {
		return users.values().stream().filter(f -> !f.disabled && f.following.contains(u.id)).collect(Collectors.toList());
	}

	public List<User> following(User u) {
		return u.following.stream().map(users::get).filter(f -> !f.disabled).collect(Collectors.toList());
	}

	/** Answers 990 (success) when viewer blocked owner, 991 when owner blocked viewer. */
	public void checkBlock(User viewer, User owner) {
		if (viewer.blocked.contains(owner.id)) {
			throw Fail.ok("990");
		}
		if (owner.blocked.contains(viewer.id)) {
			throw Fail.ok("991");
		}
	}

	/** Private accounts show their content to themselves and their followers only. */
	public boolean canSee(User viewer, User owner) {
		return viewer.id == owner.id || !owner.privateAccount || viewer.following.contains(owner.id);
	}

	public int ranking(User u) {
		return 1 + (int) users.values().stream().filter(o -> !o.disabled && (o.score > u.score || o.score == u.score && o.id < u.id)).count();
	}

	public JsonObject level(int score) {
		JsonObject best = null;
		for (JsonElement e : seed("levels")) {
			if (e.getAsJsonObject().get("point").getAsInt() <= score) {
				best = e.getAsJsonObject();
			}
		}
		return best.deepCopy();
	}

	public JsonObject country(int id) {
		for (JsonElement e : seed("countries")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			if (c.get("id").getAsInt() == id) {
				int continent = c.remove("continentId").getAsInt();
				for (JsonElement k : seed("continents")) {
					if (k.getAsJsonObject().get("id").getAsInt() == continent) {
						c.add("continent", k);
					}
				}
				return c;
			}
		}
		return null;
	}

	/** UserEntity as viewer sees it; email and seen only for the user themself. */
	public JsonObject userJson(User u, User viewer) {
		boolean self = viewer != null && viewer.id == u.id;
		return obj("id", u.id, "username", u.username, "fullName", u.fullName, "gender", u.gender, "born", u.born,
				"profileImageUrl", u.profileImageUrl, "privateAccount", u.privateAccount, "pushPref", u.pushPref,
				"followerCount", followers(u).size(), "followingCount", following(u).size(),
				"following", viewer != null && viewer.following.contains(u.id), "followRequestSended", viewer != null && u.requests.contains(viewer.id),
				"score", u.score, "ranking", ranking(u), "level", level(u.score), "country", u.countryId == 0 ? null : country(u.countryId),
				"email", self ? u.email : null, "seen", self && !u.requests.isEmpty() ? 1 : 0);
	}

	public List<JsonObject> usersJson(List<User> list, User viewer) {
		return list.stream().map(u -> userJson(u, viewer)).collect(Collectors.toList());
	}

	// ACTIVITIES, NOTIFICATIONS, PHOTOS, FILES

	public Act addActivity(User u, String key, JsonObject extra) {
		Act a = new Act();
		a.id = nextId();
		a.userId = u.id;
		a.key = key;
		a.date = now();
		a.extra = extra == null ? new JsonObject() : extra;
		activities.add(a);
		return a;
	}

	public Act activity(int id) {
		return activities.stream().filter(a -> a.id == id).findFirst().orElseThrow(() -> new Fail("400"));
	}

	public JsonObject commentJson(Comment c) {
		JsonObject o = c.extra.deepCopy();
		obj("id", c.id, "commentText", c.text, "commentDate", c.date, "userId", c.userId, "user", userJson(users.get(c.userId), null), "status", 1)
				.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	/** ActivityEntity with its two newest comments, likes as viewer sees them. */
	public JsonObject activityJson(Act a, User viewer) {
		JsonObject o = a.extra.deepCopy();
		JsonArray last = new JsonArray();
		for (int i = a.comments.size() - 1; i >= Math.max(0, a.comments.size() - 2); i--) {
			last.add(commentJson(a.comments.get(i)));
		}
		obj("id", a.id, "actionKey", a.key, "date", a.date, "userId", a.userId, "user", userJson(users.get(a.userId), viewer),
				"likeCount", a.likes.size(), "liked", viewer != null && a.likes.contains(viewer.id), "totalCommentCount", a.comments.size(),
				"comments", last).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	/** Notifies "to" (not when it is "from" itself). */
	public void notify(User to, User from, String key, int objId, JsonObject extra) {
		if (to.id == from.id) {
			return;
		}
		Note n = new Note();
		n.id = nextId();
		n.to = to.id;
		n.from = from.id;
		n.key = key;
		n.objId = objId;
		n.date = now();
		n.extra = extra == null ? new JsonObject() : extra;
		notifications.add(n);
	}

	public JsonObject noteJson(Note n) {
		JsonObject o = n.extra.deepCopy();
		obj("id", n.id, "pushKey", n.key, "pushDate", n.date, "objId", n.objId, "userId", n.from, "effectedUser", n.to,
				"user", userJson(users.get(n.from), users.get(n.to))).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	/** Keeps bytes under /files/ and returns their URL. */
	public String saveFile(String ext, byte[] bytes) {
		String name = "f" + nextId() + "." + ext;
		files.put(name, bytes);
		return BASE + "files/" + name;
	}

	/** Stores an uploaded image as a photo of u, with its pixel size when readable. */
	public Photo addPhoto(User u, byte[] bytes, String title) {
		Photo p = new Photo();
		p.id = nextId();
		p.userId = u.id;
		p.title = title;
		p.url = saveFile("jpg", bytes);
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			p.width = img == null ? 0 : img.getWidth();
			p.height = img == null ? 0 : img.getHeight();
		} catch (IOException ignored) {
		}
		photos.add(p);
		return p;
	}

	public JsonObject photoJson(Photo p, User viewer) {
		JsonObject o = p.extra.deepCopy();
		obj("id", p.id, "imageUrl", p.url, "title", p.title, "userId", p.userId, "width", p.width, "height", p.height,
				"likeCount", p.likes.size(), "liked", viewer != null && p.likes.contains(viewer.id)).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	// SCORE, BADGES, LEVELS

	/**
	 * Counts an action of u ("follow", "comment", "like", "share", "route", "startRoute", "checkIn",
	 * "finishRoute", "photo", "rate"): adds its seed points, awards the seed badges whose "on" and
	 * "count" it reaches and a new level; these reach u's next answer.
	 */
	public void event(User u, String action) {
		int n = u.counts.merge(action, 1, Integer::sum);
		JsonElement points = seed.getAsJsonObject("points").get(action);
		u.score += points == null ? 0 : points.getAsInt();
		for (JsonElement e : seed("badges")) {
			JsonObject b = e.getAsJsonObject();
			if (action.equals(str(b, "on")) && n == b.get("count").getAsInt() && u.badges.add(str(b, "key"))) {
				u.newBadges.add(badgeJson(b, u));
				addActivity(u, "ACTIVITY_EARN_BADGE", obj("objId", str(b, "key"), "actionDestination", str(b, "title"), "imageUrl", str(b, "imageUrl")));
			}
		}
		JsonObject level = level(u.score);
		if (level.get("id").getAsInt() != u.levelId) {
			u.levelId = level.get("id").getAsInt();
			u.newLevel = level;
			addActivity(u, "ACTIVITY_LEVEL_UP", obj("objId", String.valueOf(u.levelId), "actionDestination", str(level, "levelName")));
		}
	}

	public JsonObject badgeJson(JsonObject b, User owner) {
		JsonObject o = b.deepCopy();
		o.remove("on");
		o.remove("count");
		String key = str(b, "key");
		o.addProperty("earned", owner != null && owner.badges.contains(key));
		o.addProperty("earnCount", users.values().stream().filter(u -> u.badges.contains(key)).count());
		return o;
	}

	// FOURSQUARE

	/** Answers /v2/venues/search (query, near) and /v2/venues/{id} from the seed venues. */
	JsonObject foursquare(String rest, Map<String, String> q) {
		// Only checks that client_id and client_secret are non-empty and that v is present. Real
		// Foursquare also answers invalid_auth for credentials it does not know, but here any
		// non-empty pair passes.
		if (q.getOrDefault("client_id", "").isEmpty() || q.getOrDefault("client_secret", "").isEmpty() || !q.containsKey("v")) {
			return fsq(400, "invalid_auth", null);
		}
		// Any path other than search is taken whole as a venue id. So real Foursquare endpoints
		// such as explore, or a venue's photos under its id, end here as an unknown id with
		// param_error.
		if (!rest.equals("search")) {
			for (JsonElement v : seed("venues")) {
				if (str(v.getAsJsonObject(), "id").equals(rest)) {
					return fsq(200, null, obj("venue", v));
				}
			}
			return fsq(400, "param_error", null);
		}
		// Only the text before the first comma of near is used, and it must name a seed city or
		// the answer is failed_geocode. Real Foursquare geocodes any place name, so a test's near
		// value has to be one of the seed cities.
		String near = q.containsKey("near") ? q.get("near").split(",")[0].trim() : null;
		String query = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
		Set<String> cities = new HashSet<>();
		seed("cities").forEach(c -> cities.add(str(c.getAsJsonObject(), "name").toLowerCase(Locale.ROOT)));
		if (near != null && !cities.contains(near.toLowerCase(Locale.ROOT))) {
			return fsq(400, "failed_geocode", null);
		}
		JsonArray found = new JsonArray();
		for (JsonElement v : seed("venues")) {
			JsonObject venue = v.getAsJsonObject();
			// Matching is a case-insensitive substring of the venue name within that city, over
			// every seed venue, in seed order. ll, radius, limit and categoryId are ignored,
			// unlike real Foursquare search, which uses them to place, rank and cap the results.
			if ((near == null || near.equalsIgnoreCase(str(venue.getAsJsonObject("location"), "city")))
					&& str(venue, "name").toLowerCase(Locale.ROOT).contains(query)) {
				found.add(venue);
			}
		}
		return fsq(200, null, obj("venues", found));
	}

	private static JsonObject fsq(int code, String error, JsonObject response) {
		return obj("meta", obj("code", code, "errorType", error, "requestId", UUID.randomUUID().toString()), "response", response == null ? new JsonObject() : response);
	}
}
