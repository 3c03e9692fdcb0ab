package com.melvolin.celebi.stub;

import static com.melvolin.celebi.stub.RouteApi.photoMeta;
import static com.melvolin.celebi.stub.RouteApi.photos;
import static com.melvolin.celebi.stub.RouteApi.route;
import static com.melvolin.celebi.stub.RouteApi.routeJson;
import static com.melvolin.celebi.stub.RouteApi.routes;
import static com.melvolin.celebi.stub.RouteApi.travels;
import static com.melvolin.celebi.stub.Store.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.celebi.stub.RouteApi.Route;
import com.melvolin.celebi.stub.RouteApi.Travel;
import com.melvolin.celebi.stub.StubServer.Fail;
import com.melvolin.celebi.stub.StubServer.Part;
import com.melvolin.celebi.stub.StubServer.Req;
import com.melvolin.celebi.stub.Store.Photo;
import com.melvolin.celebi.stub.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Travels (a user's run of a route), check-ins, venue detail, route and venue photos with their
 * likes, and the photo uploads.
 */
final class TravelApi {

	private TravelApi() {
	}

	static void register(StubServer s) {
		s.route("GET", "route/startRoute/{id}", r -> {
			User me = r.user();
			Route rt = route(r, r.intPath("id"));
			Travel t = RouteApi.activeTravel(r.store, me, rt);
			if (t == null) {
				t = new Travel();
				t.id = r.store.nextId();
				t.userId = me.id;
				t.routeId = rt.id;
				t.startDate = r.store.now();
				travels(r.store).put(t.id, t);
				RouteApi.activity(r.store, me, "ACTIVITY_START_ROUTE", rt, t, obj());
				r.store.event(me, "startRoute");
			}
			return t.id;
		});
		s.route("GET", "route/deleteTravel/{id}", r -> {
			Travel t = travel(r, r.intPath("id"));
			t.deleted = true;
			return true;
		});
		s.route("GET", "route/myStartedRoutes/{page}", r -> travelPage(r, r.user(), t -> t.finishDate == null));
		s.route("GET", "route/myFinishedRoutes/{page}", r -> travelPage(r, r.user(), t -> t.finishDate != null));
		s.route("GET", "route/userStartedRoutes/{id}/{page}", r -> {
			User u = RouteApi.owner(r);
			return u == null ? RouteApi.hidden() : travelPage(r, u, t -> t.finishDate == null);
		});
		s.route("GET", "route/userFinishedRoutes/{id}/{page}", r -> {
			User u = RouteApi.owner(r);
			return u == null ? RouteApi.hidden() : travelPage(r, u, t -> t.finishDate != null);
		});

		// VENUES OF A TRAVEL, CHECK-INS
		s.route("GET", "venue/getMyVenuesByRouteId/{routeId}/{travelId}", r -> {
			Travel t = travel(r, r.intPath("travelId"));
			return venues(r, routes(r.store).get(t.routeId), t, false);
		});
		// The app puts route, travel and user ids in this order (its parameters are named otherwise).
		s.route("GET", "venue/getUserVenuesByRouteId/{routeId}/{travelId}/{userId}", r -> {
			Travel t = travels(r.store).get(r.intPath("travelId"));
			if (t == null || t.userId != r.intPath("userId")) {
				throw new Fail("703");
			}
			User u = r.store.other(t.userId);
			r.store.checkBlock(r.user(), u);
			Route rt = routes(r.store).get(t.routeId);
			if (t.deleted || rt.deleted) {
				throw new Fail("704");
			}
			if (!r.store.canSee(r.user(), u)) {
				throw new Fail("703");
			}
			return venues(r, rt, t, true);
		});
		s.route("POST", "venue/startVenue", r -> {
			Travel t = travel(r, r.num("travelId"));
			if (routes(r.store).get(t.routeId).venue(String.valueOf(r.str("venueId"))) == null) {
				throw new Fail("400");
			}
			t.venueStarts.put(r.str("venueId"), r.store.now());
			return true;
		});
		s.route("POST", "venue/check-in", r -> {
			User me = r.user();
			Travel t = travel(r, r.num("travelId"));
			Route rt = routes(r.store).get(t.routeId);
			String venueId = String.valueOf(r.str("venueId"));
			JsonObject venue = rt.venue(venueId);
			if (venue == null || r.num("routeId") != 0 && r.num("routeId") != rt.id) {
				throw new Fail("400");
			}
			if (t.finishDate != null || t.checkIns.containsKey(venueId)) {
				return obj("checkInSuccess", false, "routeCompleted", t.finishDate != null);
			}
			JsonElement lat = r.body().get("finishedLatitude"), lng = r.body().get("finishedLongitude");
			boolean at = lat != null && !lat.isJsonNull() && lng != null && !lng.isJsonNull();
			t.checkIns.put(venueId, obj("date", r.store.now(), "comment", r.str("comment"),
					"latitude", at ? lat.getAsDouble() : venue.get("latitude").getAsDouble(), "longitude", at ? lng.getAsDouble() : venue.get("longitude").getAsDouble()));
			RouteApi.activity(r.store, me, "ACTIVITY_CHECK_IN", rt, t, obj("objId", venueId, "actionDestination", Store.str(venue, "title")));
			r.store.event(me, "checkIn");
			boolean completed = rt.venues.stream().allMatch(v -> t.checkIns.containsKey(Store.str(v, "venueId")));
			if (completed) {
				t.finishDate = r.store.now();
				RouteApi.activity(r.store, me, "ACTIVITY_FINISH_ROUTE", rt, t, obj());
				r.store.event(me, "finishRoute");
			}
			return obj("checkInSuccess", true, "routeCompleted", completed);
		});
		s.route("GET", "venue/check-inList", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (Travel t : travels(r.store).values()) {
				Route rt = routes(r.store).get(t.routeId);
				if (t.userId == r.user().id && !t.deleted && !rt.deleted) {
					t.checkIns.forEach((id, c) -> list.add(checkInJson(t, id, c, rt.venue(id))));
				}
			}
			return list;
		});
		s.route("GET", "venue/venueDetail/{id}", r -> {
			String id = r.path("id");
			JsonObject venue = null;
			for (Route rt : routes(r.store).values()) {
				venue = rt.venue(id) != null ? rt.venue(id) : venue;
			}
			for (JsonElement e : r.store.seed("venues")) {
				venue = venue == null && id.equals(Store.str(e.getAsJsonObject(), "id")) ? fromFoursquare(e.getAsJsonObject()) : venue;
			}
			if (venue == null) {
				throw new Fail("400");
			}
			JsonObject o = venue.deepCopy();
			List<Photo> photos = visiblePhotos(r, m -> id.equals(Store.str(m, "venueId")));
			o.add("images", StubServer.GSON.toJsonTree(photos.stream().limit(4).map(p -> r.store.photoJson(p, r.user())).collect(Collectors.toList())));
			o.addProperty("totalPhotoCount", photos.size());
			return o;
		});

		// PHOTOS
		s.route("POST", "image/routeImages", r -> {
			Route rt = route(r, r.num("routeId"));
			return photoPage(r, visiblePhotos(r, m -> m.get("routeId").getAsInt() == rt.id), r.num("offset"));
		});
		s.route("POST", "image/getVenuePhotos", r -> photoPage(r, visiblePhotos(r, m -> String.valueOf(r.str("venueId")).equals(Store.str(m, "venueId"))), r.num("offset")));
		s.route("POST", "image/venueTravelImages", r -> {
			Travel t = travels(r.store).get(r.num("travelId"));
			if (t == null || t.deleted) {
				throw new Fail(t == null ? "703" : "704");
			}
			String venueId = r.str("venueId");
			return photoPage(r, visiblePhotos(r, m -> m.get("travelId").getAsInt() == t.id && (RouteApi.blank(venueId) || venueId.equals(Store.str(m, "venueId")))), r.num("offset"));
		});
		s.route("GET", "image/getImage/{id}", r -> r.store.photoJson(photo(r, r.intPath("id")), r.user()));
		s.route("POST", "image/like", r -> {
			User me = r.user();
			Photo p = photo(r, r.num("photoId"));
			if (!r.bool("like")) {
				p.likes.remove(me.id);
			} else if (p.likes.add(me.id)) {
				JsonObject json = r.store.photoJson(p, null);
				r.store.notify(r.store.users.get(p.userId), me, "LIKE_PHOTO", p.id, obj("image", json));
				r.store.addActivity(me, "ACTIVITY_LIKE_PHOTO", obj("photo", Collections.singletonList(json), "imageUrl", p.url, "objId", String.valueOf(p.id),
						"width", p.width, "height", p.height));
				r.store.event(me, "like");
			}
			return true;
		});
		s.route("POST", "image/likedUsers", r -> {
			Photo p = photo(r, r.num("photoId"));
			List<User> users = p.likes.stream().map(r.store.users::get).filter(u -> !u.disabled).collect(Collectors.toList());
			return Store.page(r.store.usersJson(users, r.user()), r.num("offset"));
		});
		s.route("GET", "route/deleteImage/{id}", r -> {
			Photo p = photo(r, r.intPath("id"));
			JsonObject meta = photoMeta(r.store).get(p.id);
			if (p.userId != r.user().id && (meta == null || routes(r.store).get(meta.get("routeId").getAsInt()).userId != r.user().id)) {
				throw new Fail("400");
			}
			r.store.photos.remove(p);
			photoMeta(r.store).remove(p.id);
			return true;
		});

		// UPLOADS: multipart with the image as "file"
		s.route("POST", "upload/routeCover", r -> {
			Map<String, Part> parts = r.parts();
			Route rt = RouteApi.own(r, number(parts, "venueId"));
			Photo p = r.store.addPhoto(r.user(), file(parts), null);
			r.store.photos.remove(p);
			rt.cover = obj("id", p.id, "imageUrl", p.url, "width", p.width, "height", p.height);
			return p.url;
		});
		s.route("POST", "upload/routeImage", r -> {
			Map<String, Part> parts = r.parts();
			Route rt = RouteApi.own(r, number(parts, "routeId"));
			Photo p = addPhoto(r, parts, rt, null, "");
			RouteApi.activity(r.store, r.user(), "ACTIVITY_ADD_ROUTE_PHOTO", rt, null, photoActivity(r, p, rt));
			return p.url;
		});
		s.route("POST", "upload/venueImage", r -> {
			Map<String, Part> parts = r.parts();
			Travel t = travel(r, number(parts, "travelId"));
			Route rt = routes(r.store).get(t.routeId);
			String venueId = text(parts, "venueId");
			if (rt.venue(venueId) == null) {
				throw new Fail("400");
			}
			Photo p = addPhoto(r, parts, rt, t, venueId);
			RouteApi.activity(r.store, r.user(), "ACTIVITY_ADD_VENUE_PHOTO", rt, t, photoActivity(r, p, rt));
			return p.url;
		});
	}

	/** The caller's travel: 703 unknown or someone else's, 704 cancelled or its route deleted. */
	private static Travel travel(Req r, int id) {
		Travel t = travels(r.store).get(id);
		if (t == null || t.userId != r.user().id) {
			throw new Fail("703");
		}
		if (t.deleted || routes(r.store).get(t.routeId).deleted) {
			throw new Fail("704");
		}
		return t;
	}

	/** A page of u's travels, newest first, each as its route with the travel's fields. */
	private static JsonObject travelPage(Req r, User u, Predicate<Travel> which) {
		List<Travel> list = travels(r.store).values().stream().filter(t -> t.userId == u.id && !t.deleted && which.test(t)
				&& RouteApi.visible(r.store, r.user(), routes(r.store).get(t.routeId))).collect(Collectors.toList());
		Collections.reverse(list);
		JsonObject page = Store.page(list.stream().map(t -> t.id).collect(Collectors.toList()), r.intPath("page"));
		List<JsonObject> results = new ArrayList<>();
		page.getAsJsonArray("results").forEach(id -> {
			Travel t = travels(r.store).get(id.getAsInt());
			results.add(routeJson(r.store, routes(r.store).get(t.routeId), r.user(), t));
		});
		page.add("results", StubServer.GSON.toJsonTree(results));
		return page;
	}

	/** The route's venues in order with the travel's state; checkedOnly keeps the checked-in ones. */
	private static List<JsonObject> venues(Req r, Route rt, Travel t, boolean checkedOnly) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject v : rt.venues) {
			String id = Store.str(v, "venueId");
			JsonObject c = t.checkIns.get(id);
			if (checkedOnly && c == null) {
				continue;
			}
			JsonObject o = v.deepCopy();
			List<Photo> photos = photos(r.store, m -> m.get("travelId").getAsInt() == t.id && id.equals(Store.str(m, "venueId")));
			o.addProperty("completed", c != null);
			o.add("checkIn", c == null ? null : checkInJson(t, id, c, null));
			o.addProperty("startDate", t.venueStarts.get(id));
			o.add("images", StubServer.GSON.toJsonTree(photos.stream().limit(4).map(p -> r.store.photoJson(p, r.user())).collect(Collectors.toList())));
			o.addProperty("totalPhotoCount", photos.size());
			list.add(o);
		}
		return list;
	}

	private static JsonObject checkInJson(Travel t, String venueId, JsonObject c, JsonObject venue) {
		return obj("userId", t.userId, "routeId", t.routeId, "venueId", venueId, "date", Store.str(c, "date"), "comment", Store.str(c, "comment"), "venue", venue);
	}

	/** A seed Foursquare venue as VenueEntity. */
	private static JsonObject fromFoursquare(JsonObject f) {
		JsonObject l = f.getAsJsonObject("location"), icon = f.getAsJsonArray("categories").size() == 0 ? null
				: f.getAsJsonArray("categories").get(0).getAsJsonObject();
		String iconUrl = icon == null ? null : Store.str(icon.getAsJsonObject("icon"), "prefix") + "bg_88" + Store.str(icon.getAsJsonObject("icon"), "suffix");
		return obj("venueId", Store.str(f, "id"), "title", Store.str(f, "name"), "address", Store.str(l, "address"), "city", Store.str(l, "city"),
				"state", Store.str(l, "state"), "country", Store.str(l, "country"), "latitude", l.get("lat"), "longitude", l.get("lng"),
				"categoryId", icon == null ? null : Store.str(icon, "id"), "icon", iconUrl, "iconUrl", iconUrl);
	}

	/** Route and venue photos whose route the caller may see. */
	private static List<Photo> visiblePhotos(Req r, Predicate<JsonObject> which) {
		return photos(r.store, m -> which.test(m) && RouteApi.visible(r.store, r.user(), routes(r.store).get(m.get("routeId").getAsInt())));
	}

	private static JsonObject photoPage(Req r, List<Photo> photos, int page) {
		return Store.page(photos.stream().map(p -> r.store.photoJson(p, r.user())).collect(Collectors.toList()), page);
	}

	/** A photo the caller may see (400 unknown; a route's photo follows its route, others their owner's blocks). */
	private static Photo photo(Req r, int id) {
		Photo p = r.store.photos.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("400"));
		JsonObject meta = photoMeta(r.store).get(id);
		if (meta == null) {
			r.store.checkBlock(r.user(), r.store.users.get(p.userId));
		} else if (!RouteApi.visible(r.store, r.user(), routes(r.store).get(meta.get("routeId").getAsInt()))) {
			throw new Fail(routes(r.store).get(meta.get("routeId").getAsInt()).deleted ? "701" : "702");
		}
		return p;
	}

	private static Photo addPhoto(Req r, Map<String, Part> parts, Route rt, Travel t, String venueId) {
		Photo p = r.store.addPhoto(r.user(), file(parts), text(parts, "title"));
		photoMeta(r.store).put(p.id, obj("routeId", rt.id, "travelId", t == null ? 0 : t.id, "venueId", venueId, "tags", text(parts, "tags")));
		r.store.event(r.user(), "photo");
		return p;
	}

	private static JsonObject photoActivity(Req r, Photo p, Route rt) {
		return obj("photo", Collections.singletonList(r.store.photoJson(p, null)), "imageUrl", p.url, "objId", String.valueOf(p.id),
				"width", p.width, "height", p.height, "actionDestination", rt.title());
	}

	private static byte[] file(Map<String, Part> parts) {
		Part file = parts.get("file");
		if (file == null || file.filename == null || file.bytes.length == 0) {
			throw new Fail("400");
		}
		return file.bytes;
	}

	private static String text(Map<String, Part> parts, String name) {
		Part p = parts.get(name);
		return p == null ? null : p.text().trim();
	}

	private static int number(Map<String, Part> parts, String name) {
		try {
			return Integer.parseInt(String.valueOf(text(parts, name)));
		} catch (NumberFormatException e) {
			throw new Fail("400");
		}
	}
}
