package com.melvolin.celebi.stub;

import static com.melvolin.celebi.stub.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.celebi.stub.StubServer.Fail;
import com.melvolin.celebi.stub.StubServer.Req;
import com.melvolin.celebi.stub.Store.Comment;
import com.melvolin.celebi.stub.Store.Photo;
import com.melvolin.celebi.stub.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Route endpoints: create, read, list, edit, delete, favourites, ratings, shares, complaints,
 * comments, to-dos and venue lists. Also holds the route and travel state the other route
 * modules (TravelApi, SearchApi) share, and registers them.
 */
final class RouteApi {

	static final String[] VENUE_KEYS = {"venueId", "title", "address", "city", "state", "country", "latitude", "longitude", "categoryId", "icon", "iconUrl"};

	private RouteApi() {
	}

	/** A route as kept: texts per language, ordered venues, to-dos, comments, ratings, favourites. */
	static class Route {
		int id, userId, duration, budget, shares;
		boolean deleted, privateRoute;
		String tags, date;
		JsonObject cover;
		List<JsonObject> langs = new ArrayList<>(), venues = new ArrayList<>(), todos = new ArrayList<>();
		List<Integer> types = new ArrayList<>(), countries = new ArrayList<>(), transports = new ArrayList<>(), categories = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
		final Map<Integer, Integer> points = new LinkedHashMap<>();
		final Set<Integer> favourites = new LinkedHashSet<>();

		String title() {
			return langs.isEmpty() ? "" : Store.str(langs.get(0), "title");
		}

		JsonObject venue(String venueId) {
			return venues.stream().filter(v -> Store.str(v, "venueId").equals(venueId)).findFirst().orElse(null);
		}
	}

	/** One run of a route by a user: check-ins by venue id in the order made, and venue start times. */
	static class Travel {
		int id, userId, routeId;
		boolean deleted;
		String startDate, finishDate;
		final Map<String, JsonObject> checkIns = new LinkedHashMap<>();
		final Map<String, String> venueStarts = new HashMap<>();
	}

	static Map<Integer, Route> routes(Store st) {
		return st.state("routes", LinkedHashMap::new);
	}

	static Map<Integer, Travel> travels(Store st) {
		return st.state("travels", LinkedHashMap::new);
	}

	/** Per photo id: routeId, travelId, venueId (Foursquare id) and tags of a route or venue photo. */
	static Map<Integer, JsonObject> photoMeta(Store st) {
		return st.state("photoMeta", HashMap::new);
	}

	static void register(StubServer s) {
		s.route("POST", "route/save", r -> {
			User me = r.user();
			Route rt = new Route();
			rt.id = r.store.nextId();
			rt.userId = me.id;
			rt.date = r.store.now();
			JsonArray langs = r.body().has("routeLang") ? r.body().getAsJsonArray("routeLang") : null;
			if (langs != null) {
				langs.forEach(l -> rt.langs.add(lang(Store.str(l.getAsJsonObject(), "langCode"), Store.str(l.getAsJsonObject(), "title"), Store.str(l.getAsJsonObject(), "description"))));
			} else {
				rt.langs.add(lang(r.str("languageCode"), r.str("title"), r.str("description")));
			}
			if (rt.langs.stream().anyMatch(l -> blank(Store.str(l, "title")))) {
				throw new Fail("400");
			}
			edit(r, rt);
			rt.venues = venues(r.body().get("venueList"));
			rt.todos = todos(r.body().get("toDoList"));
			rt.categories = ints(r, "categoryList");
			if (rt.countries.isEmpty()) {
				for (JsonElement c : r.store.seed("countries")) {
					String name = Store.str(c.getAsJsonObject(), "countryName");
					if (rt.venues.stream().anyMatch(v -> name.equalsIgnoreCase(Store.str(v, "country")))) {
						rt.countries.add(c.getAsJsonObject().get("id").getAsInt());
					}
				}
			}
			routes(r.store).put(rt.id, rt);
			activity(r.store, me, "ACTIVITY_ADD_ROUTE", rt, null, obj());
			r.store.event(me, "route");
			return rt.id;
		});
		s.route("GET", "route/{id}/{lang}", r -> routeJson(r.store, route(r, r.intPath("id")), r.user(), null));
		s.route("GET", "route/myRoutes/{page}/{lang}", r -> page(r, list(r, rt -> rt.userId == r.user().id && !rt.deleted)));
		s.route("GET", "route/userRoutes/{id}/{page}", r -> {
			User u = owner(r);
			return u == null ? hidden() : page(r, list(r, rt -> rt.userId == u.id && visible(r.store, r.user(), rt)));
		});
		s.route("GET", "route/getCountryRoutes/{id}/{page}/{lang}", r -> page(r, list(r, rt -> rt.countries.contains(r.intPath("id")) && visible(r.store, r.user(), rt))));
		s.route("GET", "route/getRoutesByTypeId/{id}/{page}/{lang}", r -> page(r, list(r, rt -> rt.types.contains(r.intPath("id")) && visible(r.store, r.user(), rt))));
		s.route("GET", "route/getRoutesByVenueId/{id}/{page}/{lang}", r -> page(r, list(r, rt -> rt.venue(r.path("id")) != null && visible(r.store, r.user(), rt))));
		s.route("GET", "category/routes/{id}/{lang}", r -> list(r, rt -> SearchApi.inNews(r.store, rt, r.intPath("id")) && visible(r.store, r.user(), rt))
				.stream().map(rt -> routeJson(r.store, rt, r.user(), null)).collect(Collectors.toList()));
		s.route("POST", "route/getNearbyRoutes/{page}/{lang}", r -> {
			if (r.str("latitude") == null || r.str("longitude") == null) {
				throw new Fail("400");
			}
			double lat = Double.parseDouble(r.str("latitude")), lng = Double.parseDouble(r.str("longitude"));
			double km = r.num("maxKm") > 0 ? r.num("maxKm") : 10;
			Map<Route, Double> near = new HashMap<>();
			for (Route rt : list(r, rt -> visible(r.store, r.user(), rt))) {
				rt.venues.stream().mapToDouble(v -> metres(lat, lng, v.get("latitude").getAsDouble(), v.get("longitude").getAsDouble())).min()
						.ifPresent(m -> near.put(rt, m));
			}
			List<Route> found = near.keySet().stream().filter(rt -> near.get(rt) <= km * 1000).sorted((a, b) -> Double.compare(near.get(a), near.get(b))).collect(Collectors.toList());
			return page(r, found);
		});

		// EDITING (owner only)
		s.route("POST", "route/updateRouteWithoutVenues", r -> {
			Route rt = own(r, r.num("id"));
			if (blank(r.str("title"))) {
				throw new Fail("400");
			}
			JsonObject l = lang(r.str("languageCode"), r.str("title"), r.str("description"));
			rt.langs.removeIf(o -> Store.str(o, "langCode").equals(Store.str(l, "langCode")));
			rt.langs.add(l);
			edit(r, rt);
			activity(r.store, r.user(), "ACTIVITY_EDIT_ROUTE", rt, null, obj());
			return true;
		});
		s.route("POST", "route/updateDoList", r -> {
			own(r, r.num("routeId")).todos = todos(r.body().get("toDoList"));
			return true;
		});
		s.route("POST", "route/updateVenueList", r -> {
			own(r, r.num("routeId")).venues = venues(r.body().get("venueList"));
			return true;
		});
		s.route("GET", "route/deleteRoute/{id}", r -> {
			own(r, r.intPath("id")).deleted = true;
			return true;
		});

		// FAVOURITES, RATINGS, SHARES, COMPLAINTS
		s.route("GET", "route/addFavouriteRoute/{id}", r -> {
			Route rt = route(r, r.intPath("id"));
			if (rt.favourites.add(r.user().id)) {
				r.store.notify(r.store.users.get(rt.userId), r.user(), "MY_ROUTE_ADDED", rt.id, obj("route", routeJson(r.store, rt, null, null)));
			}
			return true;
		});
		s.route("GET", "route/deleteFavouriteRoute/{id}", r -> {
			route(r, r.intPath("id")).favourites.remove(r.user().id);
			return true;
		});
		s.route("POST", "route/pointRoute", r -> {
			Route rt = route(r, r.num("routeId"));
			int point = r.num("point");
			if (point < 1 || point > 5) {
				throw new Fail("400");
			}
			if (rt.points.put(r.user().id, point) == null) {
				r.store.event(r.user(), "rate");
			}
			activity(r.store, r.user(), "ACTIVITY_POINT_ROUTE", rt, null, obj("pointText", String.valueOf(point)));
			return true;
		});
		s.route("POST", "route/share", r -> {
			Route rt = route(r, r.num("routeId"));
			rt.shares++;
			activity(r.store, r.user(), "ACTIVITY_SHARE_ROUTE", rt, null, obj("shareText", r.str("shareText")));
			return true;
		});
		s.route("POST", "route/complaint", r -> {
			route(r, r.num("routeId"));
			if (blank(r.str("subject")) && blank(r.str("text"))) {
				throw new Fail("400");
			}
			report(r, "route");
			return true;
		});

		// COMMENTS
		s.route("POST", "comment/routeComments", r -> {
			Route rt = route(r, r.num("routeId"));
			List<JsonObject> list = rt.comments.stream().map(c -> commentJson(r.store, rt, c)).collect(Collectors.toList());
			Collections.reverse(list);
			return Store.page(list, r.num("offset"));
		});
		s.route("POST", "comment/save", r -> {
			Route rt = route(r, r.num("routeId"));
			if (blank(r.str("commentText"))) {
				throw new Fail("400");
			}
			Comment c = new Comment();
			c.id = r.store.nextId();
			c.userId = r.user().id;
			c.text = r.str("commentText");
			c.date = r.store.now();
			rt.comments.add(c);
			activity(r.store, r.user(), "ACTIVITY_COMMENT_ROUTE", rt, null, obj("commentText", c.text));
			r.store.event(r.user(), "comment");
			return true;
		});
		s.route("GET", "comment/deleteRouteComment/{id}", r -> {
			int id = r.intPath("id");
			for (Route rt : routes(r.store).values()) {
				for (Comment c : rt.comments) {
					if (c.id == id && (c.userId == r.user().id || rt.userId == r.user().id)) {
						return rt.comments.remove(c);
					}
				}
			}
			throw new Fail("400");
		});
		s.route("POST", "comment/reportRouteComment", r -> {
			if (route(r, r.num("routeId")).comments.stream().noneMatch(c -> c.id == r.num("commentId"))) {
				throw new Fail("400");
			}
			report(r, "routeComment");
			return true;
		});

		// TO-DOS AND VENUES
		s.route("POST", "mustsee/routeMustseeList", r -> {
			// Every language is sent, the asked one first: the app filters and saves back the whole list.
			String code = String.valueOf(r.str("languageCode"));
			List<JsonObject> list = new ArrayList<>(route(r, r.num("routeId")).todos);
			list.sort((a, b) -> Boolean.compare(!code.equalsIgnoreCase(Store.str(a, "langCode")), !code.equalsIgnoreCase(Store.str(b, "langCode"))));
			return Store.page(list, r.num("offset"));
		});
		s.route("POST", "venue/routeVenues", r -> Store.page(route(r, r.num("routeId")).venues, r.num("offset")));

		TravelApi.register(s);
		SearchApi.register(s);
	}

	// LOOK-UPS AND VISIBILITY

	/** The route as the caller may see it: 702 unknown or private, 701 deleted, 990/991 blocked. */
	static Route route(Req r, int id) {
		Route rt = routes(r.store).get(id);
		User me = r.user();
		if (rt == null) {
			throw new Fail("702");
		}
		if (rt.deleted) {
			throw new Fail("701");
		}
		if (rt.userId != me.id) {
			User owner = r.store.users.get(rt.userId);
			r.store.checkBlock(me, owner);
			if (!visible(r.store, me, rt)) {
				throw new Fail("702");
			}
		}
		return rt;
	}

	static Route own(Req r, int id) {
		Route rt = route(r, id);
		if (rt.userId != r.user().id) {
			throw new Fail("400");
		}
		return rt;
	}

	/** Not deleted and the viewer's own, or public, from an active owner they may see and not blocked either way. */
	static boolean visible(Store st, User me, Route rt) {
		User owner = st.users.get(rt.userId);
		return !rt.deleted && (rt.userId == me.id || !rt.privateRoute && !owner.disabled && st.canSee(me, owner)
				&& !me.blocked.contains(owner.id) && !owner.blocked.contains(me.id));
	}

	/** Public routes for counts: not deleted, not private, owner active. */
	static boolean open(Store st, Route rt) {
		return !rt.deleted && !rt.privateRoute && !st.users.get(rt.userId).disabled;
	}

	/** Routes matching, newest first. */
	static List<Route> list(Req r, Predicate<Route> which) {
		List<Route> list = routes(r.store).values().stream().filter(which).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	static JsonObject page(Req r, List<Route> list) {
		int page = r.path("page") != null ? r.intPath("page") : r.num("offSet");
		JsonObject p = Store.page(list.stream().map(rt -> rt.id).collect(Collectors.toList()), page);
		JsonArray results = new JsonArray();
		p.getAsJsonArray("results").forEach(id -> results.add(routeJson(r.store, routes(r.store).get(id.getAsInt()), r.user(), null)));
		p.add("results", results);
		return p;
	}

	/** The user of path {id} when the caller may see their content, null when private to them. */
	static User owner(Req r) {
		User u = r.store.other(r.intPath("id"));
		r.store.checkBlock(r.user(), u);
		return r.store.canSee(r.user(), u) ? u : null;
	}

	static JsonObject hidden() {
		return obj("results", new ArrayList<>(), "more", false, "offset", 0, "hidden", true);
	}

	/** The viewer's travel on the route not finished nor cancelled, or null. */
	static Travel activeTravel(Store st, User me, Route rt) {
		return me == null ? null : travels(st).values().stream().filter(t -> t.routeId == rt.id && t.userId == me.id && !t.deleted && t.finishDate == null)
				.findFirst().orElse(null);
	}

	static List<Photo> photos(Store st, Predicate<JsonObject> which) {
		List<Photo> list = st.photos.stream().filter(p -> photoMeta(st).containsKey(p.id) && which.test(photoMeta(st).get(p.id))).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	// JSON

	/** RouteEntity as viewer (null: nobody) sees it; with a travel, that travel's fields. */
	static JsonObject routeJson(Store st, Route rt, User me, Travel t) {
		Travel travel = t != null ? t : activeTravel(st, me, rt);
		List<Photo> photos = photos(st, m -> m.get("routeId").getAsInt() == rt.id);
		List<JsonObject> comments = new ArrayList<>();
		for (int i = rt.comments.size() - 1; i >= Math.max(0, rt.comments.size() - 2); i--) {
			comments.add(commentJson(st, rt, rt.comments.get(i)));
		}
		double average = rt.points.values().stream().mapToInt(Integer::intValue).average().orElse(0);
		Integer mine = me == null ? null : rt.points.get(me.id);
		JsonObject o = obj("id", rt.id, "userId", rt.userId, "user", st.userJson(st.users.get(rt.userId), me), "active", !rt.deleted,
				"privateRoute", rt.privateRoute, "tags", rt.tags, "budget", rt.budget, "duration", rt.duration, "estimatedTime", rt.duration,
				"routeLang", rt.langs, "routeTypes", rt.types.stream().map(id -> typeJson(st, id, false)).collect(Collectors.toList()),
				"countries", rt.countries.stream().map(id -> countryJson(st, id)).collect(Collectors.toList()),
				"transports", rt.transports.stream().map(id -> obj("id", id)).collect(Collectors.toList()),
				"image", cover(st, rt, photos), "routeImages", photos.stream().limit(4).map(p -> st.photoJson(p, me)).collect(Collectors.toList()),
				"photoCount", photos.size(), "totalPhotoCount", photos.size(), "totalImageCount", photos.size(),
				"venueList", rt.venues, "venueCount", rt.venues.size(), "totalVenueCount", rt.venues.size(),
				"mustSeeList", rt.todos, "mustSeeCount", rt.todos.size(), "comment", comments, "totalCommentCount", rt.comments.size(),
				"favouriteCount", rt.favourites.size(), "saved", me != null && rt.favourites.contains(me.id),
				"followCount", travels(st).values().stream().filter(x -> x.routeId == rt.id && !x.deleted).map(x -> x.userId).distinct().count(),
				"point", (int) Math.round(average), "pointAverage", Math.round(average * 10) / 10.0, "pointUserCount", rt.points.size(),
				"pointed", mine != null, "userPointedValue", mine == null ? 0 : mine, "routeDateDisplay", rt.date,
				"started", travel != null && travel.finishDate == null);
		if (travel != null) {
			o.addProperty("travelId", travel.id);
			o.addProperty("startDate", travel.startDate);
			o.addProperty("finishDate", travel.finishDate);
			o.addProperty("completedVenueCount", travel.checkIns.size());
			o.addProperty("totalDistance", distance(travel));
			if (t != null) {
				o.addProperty("totalImageCount", photos(st, m -> m.get("travelId").getAsInt() == travel.id).size());
			}
		}
		return o;
	}

	/** The cover, else the newest route photo, else the default picture. */
	static JsonObject cover(Store st, Route rt, List<Photo> photos) {
		if (rt.cover != null) {
			return rt.cover;
		}
		return photos.isEmpty() ? obj("id", 0, "imageUrl", Store.BASE + "files/route_default.png") : st.photoJson(photos.get(0), null);
	}

	static JsonObject commentJson(Store st, Route rt, Comment c) {
		JsonObject o = st.commentJson(c);
		o.addProperty("routeId", rt.id);
		return o;
	}

	/** A RouteTypeEntity with its route count; full adds followers (travellers), comments and the last four travellers. */
	static JsonObject typeJson(Store st, int id, boolean full) {
		JsonObject o = null;
		for (JsonElement e : st.seed("routeTypes")) {
			o = e.getAsJsonObject().get("id").getAsInt() == id ? e.getAsJsonObject().deepCopy() : o;
		}
		List<Route> of = routes(st).values().stream().filter(rt -> open(st, rt) && rt.types.contains(id)).collect(Collectors.toList());
		o.addProperty("routeCount", of.size());
		if (full) {
			List<Integer> users = new ArrayList<>();
			travels(st).values().stream().filter(t -> !t.deleted && of.stream().anyMatch(rt -> rt.id == t.routeId)).forEach(t -> {
				users.remove((Integer) t.userId);
				users.add(0, t.userId);
			});
			o.addProperty("followCount", users.size());
			o.addProperty("commentCount", of.stream().mapToInt(rt -> rt.comments.size()).sum());
			o.add("lastFollowUsers", StubServer.GSON.toJsonTree(users.stream().limit(4).map(u -> st.userJson(st.users.get(u), null)).collect(Collectors.toList())));
		}
		return o;
	}

	static JsonObject countryJson(Store st, int id) {
		JsonObject c = st.country(id);
		c.addProperty("routeCount", routes(st).values().stream().filter(rt -> open(st, rt) && rt.countries.contains(id)).count());
		return c;
	}

	/** Adds a feed entry about rt (and travel t) with the given ActivityEntity fields. */
	static void activity(Store st, User u, String key, Route rt, Travel t, JsonObject extra) {
		extra.add("route", routeJson(st, rt, null, t));
		extra.addProperty("venueCount", rt.venues.size());
		if (t != null) {
			extra.add("travel", obj("travelId", t.id, "distance", distance(t), "startDate", t.startDate));
		}
		st.addActivity(u, key, extra);
	}

	// INPUT

	/** Types, countries, transports, duration, budget, privacy and tags from the body, each when sent. */
	private static void edit(Req r, Route rt) {
		Set<Integer> types = new LinkedHashSet<>(), countries = new LinkedHashSet<>();
		r.store.seed("routeTypes").forEach(e -> types.add(e.getAsJsonObject().get("id").getAsInt()));
		r.store.seed("countries").forEach(e -> countries.add(e.getAsJsonObject().get("id").getAsInt()));
		if (r.body().has("routeTypeList")) {
			rt.types = known(ints(r, "routeTypeList"), types);
		}
		if (r.body().has("countryList")) {
			rt.countries = known(ints(r, "countryList"), countries);
		}
		if (r.body().has("transportList")) {
			rt.transports = ints(r, "transportList");
		}
		JsonObject b = r.body();
		rt.duration = b.has("duration") ? r.num("duration") : rt.duration;
		rt.budget = b.has("budget") ? r.num("budget") : rt.budget;
		rt.privateRoute = b.has("privateRoute") ? r.bool("privateRoute") : rt.privateRoute;
		rt.tags = b.has("tags") ? r.str("tags") : rt.tags;
	}

	private static List<Integer> known(List<Integer> ids, Set<Integer> known) {
		if (!known.containsAll(ids)) {
			throw new Fail("400");
		}
		return ids;
	}

	private static List<Integer> ints(Req r, String key) {
		List<Integer> list = new ArrayList<>();
		JsonElement e = r.body().get(key);
		if (e != null && e.isJsonArray()) {
			e.getAsJsonArray().forEach(i -> {
				if (!list.contains(i.getAsInt())) {
					list.add(i.getAsInt());
				}
			});
		}
		return list;
	}

	private static JsonObject lang(String code, String title, String description) {
		return obj("langCode", blank(code) ? "EN" : code.toUpperCase(Locale.ROOT), "title", title == null ? null : title.trim(), "description", description == null ? "" : description);
	}

	/** The venues in order, once each, with the VenueEntity fields only; each needs an id, a title and a position. */
	private static List<JsonObject> venues(JsonElement list) {
		List<JsonObject> venues = new ArrayList<>();
		for (JsonElement e : list == null || !list.isJsonArray() ? new JsonArray() : list.getAsJsonArray()) {
			JsonObject v = new JsonObject();
			for (String key : VENUE_KEYS) {
				JsonElement value = e.getAsJsonObject().get(key);
				if (value != null && !value.isJsonNull()) {
					v.add(key, value);
				}
			}
			if (blank(Store.str(v, "venueId")) || blank(Store.str(v, "title")) || !v.has("latitude") || !v.has("longitude")) {
				throw new Fail("400");
			}
			if (venues.stream().noneMatch(o -> Store.str(o, "venueId").equals(Store.str(v, "venueId")))) {
				venues.add(v);
			}
		}
		return venues;
	}

	private static List<JsonObject> todos(JsonElement list) {
		List<JsonObject> todos = new ArrayList<>();
		for (JsonElement e : list == null || !list.isJsonArray() ? new JsonArray() : list.getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject();
			if (blank(Store.str(t, "title"))) {
				throw new Fail("400");
			}
			todos.add(obj("title", Store.str(t, "title"), "description", Store.str(t, "description"),
					"langCode", blank(Store.str(t, "langCode")) ? "EN" : Store.str(t, "langCode").toUpperCase(Locale.ROOT)));
		}
		return todos;
	}

	private static void report(Req r, String kind) {
		JsonObject o = r.body().deepCopy();
		o.addProperty("kind", kind);
		o.addProperty("reporterId", r.user().id);
		r.store.reports.add(o);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// DISTANCES

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Metres between the travel's check-ins, in the order made. */
	static int distance(Travel t) {
		double m = 0;
		JsonObject last = null;
		for (JsonObject c : t.checkIns.values()) {
			if (last != null) {
				m += metres(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble(), c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
			}
			last = c;
		}
		return (int) Math.round(m);
	}
}
