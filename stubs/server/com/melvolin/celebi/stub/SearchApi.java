package com.melvolin.celebi.stub;

import static com.melvolin.celebi.stub.Store.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.celebi.stub.RouteApi.Route;
import com.melvolin.celebi.stub.StubServer.Fail;
import com.melvolin.celebi.stub.StubServer.Req;
import com.melvolin.celebi.stub.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Search (top, users, routes, venues, photos) and the lists the explore screens show: countries,
 * cities, continents, route types with their statistics, news categories.
 */
final class SearchApi {

	private SearchApi() {
	}

	static void register(StubServer s) {
		s.route("POST", "search/topSearch/{lang}", r -> {
			List<Route> routes = found(r);
			List<User> users = users(r);
			return obj("routes", routes.stream().limit(3).map(rt -> RouteApi.routeJson(r.store, rt, r.user(), null)).collect(Collectors.toList()),
					"users", r.store.usersJson(users.stream().limit(3).collect(Collectors.toList()), r.user()),
					"totalRouteCount", routes.size(), "totalUserCount", users.size());
		});
		s.route("POST", "search", r -> Store.page(r.store.usersJson(users(r), r.user()), r.num("offSet")));
		s.route("POST", "search/routeSearch/{lang}", r -> RouteApi.page(r, found(r)));
		s.route("POST", "search/venueSearch", r -> {
			Map<String, JsonObject> venues = new LinkedHashMap<>();
			for (Route rt : RouteApi.list(r, rt -> RouteApi.visible(r.store, r.user(), rt))) {
				rt.venues.stream().filter(v -> has(r, Store.str(v, "title"), Store.str(v, "city"))).forEach(v -> venues.putIfAbsent(Store.str(v, "venueId"), v));
			}
			return Store.page(new ArrayList<>(venues.values()), r.num("offSet"));
		});
		s.route("POST", "search/photoSearch", r -> {
			List<JsonObject> photos = RouteApi.photos(r.store, m -> RouteApi.visible(r.store, r.user(), RouteApi.routes(r.store).get(m.get("routeId").getAsInt()))).stream()
					.filter(p -> has(r, p.title, Store.str(RouteApi.photoMeta(r.store).get(p.id), "tags")))
					.map(p -> r.store.photoJson(p, r.user())).collect(Collectors.toList());
			return Store.page(photos, r.num("offSet"));
		});

		// COUNTRIES
		s.route("GET", "country/list/{lang}", r -> countries(r, null));
		s.route("GET", "country/mostRouteList/{lang}", r -> {
			List<JsonObject> list = countries(r, null).stream().filter(c -> c.get("routeCount").getAsInt() > 0).collect(Collectors.toList());
			list.sort((a, b) -> b.get("routeCount").getAsInt() - a.get("routeCount").getAsInt());
			return list;
		});
		// The body's class has no fields in the app; continentId (or id) picks the continent.
		s.route("POST", "country/listByContinent/{lang}", r -> countries(r, r.num("continentId") != 0 ? r.num("continentId") : r.num("id")));
		s.route("GET", "country/citiesList/{id}", r -> {
			String key = r.path("id");
			JsonObject country = null;
			for (JsonElement c : r.store.seed("countries")) {
				JsonObject o = c.getAsJsonObject();
				country = key.equalsIgnoreCase(Store.str(o, "countryCode")) || key.equals(Store.str(o, "id")) ? o : country;
			}
			if (country == null) {
				throw new Fail("400");
			}
			List<JsonObject> cities = new ArrayList<>();
			for (JsonElement c : r.store.seed("cities")) {
				if (c.getAsJsonObject().get("countryId").getAsInt() == country.get("id").getAsInt()) {
					cities.add(obj("name", Store.str(c.getAsJsonObject(), "name")));
				}
			}
			return cities;
		});
		// Answered as RouteTypeList in the app: each continent also carries its name as typeName.
		s.route("GET", "country/continentList/{lang}", r -> {
			List<JsonObject> list = new ArrayList<>();
			r.store.seed("continents").forEach(c -> {
				JsonObject o = c.getAsJsonObject().deepCopy();
				o.addProperty("typeName", Store.str(o, "continentName"));
				list.add(o);
			});
			return list;
		});

		// ROUTE TYPES, NEWS CATEGORIES
		s.route("GET", "routeType/list/{lang}", r -> types(r, false));
		s.route("GET", "routeType/listByRouteStatistic/{lang}", r -> {
			List<JsonObject> list = types(r, true);
			list.sort((a, b) -> b.get("routeCount").getAsInt() - a.get("routeCount").getAsInt());
			return list;
		});
		s.route("GET", "category/list/{lang}", r -> {
			r.user();
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : r.store.seed("newsCategories")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				int id = o.get("id").getAsInt();
				o.remove("routeTypeIds");
				o.addProperty("routeCount", RouteApi.routes(r.store).values().stream().filter(rt -> RouteApi.open(r.store, rt) && inNews(r.store, rt, id)).count());
				list.add(o);
			}
			return list;
		});
	}

	/** A news category holds the routes saved into it and those of its seed routeTypeIds. */
	static boolean inNews(Store st, Route rt, int id) {
		for (JsonElement e : st.seed("newsCategories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("id").getAsInt() == id && c.has("routeTypeIds")) {
				for (JsonElement type : c.getAsJsonArray("routeTypeIds")) {
					if (rt.types.contains(type.getAsInt())) {
						return true;
					}
				}
			}
		}
		return rt.categories.contains(id);
	}

	/** True when searchText is in one of the texts, ignoring case. */
	private static boolean has(Req r, String... texts) {
		String q = String.valueOf(r.str("searchText")).trim().toLowerCase(Locale.ROOT);
		for (String t : texts) {
			if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) {
				return true;
			}
		}
		return false;
	}

	/** Visible routes whose title, description or tags hold the search text, newest first. */
	private static List<Route> found(Req r) {
		return RouteApi.list(r, rt -> RouteApi.visible(r.store, r.user(), rt)
				&& (has(r, rt.tags) || rt.langs.stream().anyMatch(l -> has(r, Store.str(l, "title"), Store.str(l, "description")))));
	}

	/** Active users, not blocked either way, whose username or full name hold the search text. */
	private static List<User> users(Req r) {
		User me = r.user();
		return r.store.users.values().stream().filter(u -> !u.disabled && !me.blocked.contains(u.id) && !u.blocked.contains(me.id)
				&& has(r, u.username, u.fullName)).collect(Collectors.toList());
	}

	private static List<JsonObject> countries(Req r, Integer continent) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : r.store.seed("countries")) {
			JsonObject c = e.getAsJsonObject();
			if (continent == null || c.get("continentId").getAsInt() == continent) {
				list.add(RouteApi.countryJson(r.store, c.get("id").getAsInt()));
			}
		}
		return list;
	}

	private static List<JsonObject> types(Req r, boolean full) {
		r.user();
		List<JsonObject> list = new ArrayList<>();
		r.store.seed("routeTypes").forEach(e -> list.add(RouteApi.typeJson(r.store, e.getAsJsonObject().get("id").getAsInt(), full)));
		return list;
	}
}
