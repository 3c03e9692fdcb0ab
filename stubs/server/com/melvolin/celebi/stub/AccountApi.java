package com.melvolin.celebi.stub;

import static com.melvolin.celebi.stub.Store.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.celebi.stub.StubServer.Fail;
import com.melvolin.celebi.stub.StubServer.Part;
import com.melvolin.celebi.stub.StubServer.Req;
import com.melvolin.celebi.stub.Store.Act;
import com.melvolin.celebi.stub.Store.Comment;
import com.melvolin.celebi.stub.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Account, social, feed, notification, badge, advert and avatar endpoints.
 */
final class AccountApi {

	private AccountApi() {
	}

	static void register(StubServer s) {
		// AUTH, REGISTER, LOGIN
		s.route("POST", "auth/getToken", r -> r.store.refresh(r.header("auth-token"), r.header("email")));
		s.route("POST", "auth/changePasswordRequest", r -> {
			User u = r.store.userByEmail(r.header("email"));
			if (u == null || u.disabled) {
				throw new Fail("101");
			}
			u.passwordResets++;
			return true;
		});
		s.route("POST", "register/isEmailExists", r -> {
			if (blank(r.str("email")) || r.store.userByEmail(r.str("email")) != null) {
				throw new Fail("901");
			}
			return "OK";
		});
		s.route("POST", "register/isUsernameExists", r -> {
			if (blank(r.str("username")) || r.store.userByName(r.str("username")) != null) {
				throw new Fail("902");
			}
			return "OK";
		});
		s.route("POST", "register/customRegister", r -> {
			if (blank(r.str("email")) || blank(r.str("username")) || blank(r.str("password")) || blank(r.str("fullName"))) {
				throw new Fail("400");
			}
			if (r.store.userByEmail(r.str("email")) != null || r.store.userByName(r.str("username")) != null
					|| !blank(r.str("fbUserId")) && social(r.store, "fbUserId", r.str("fbUserId")) != null) {
				throw new Fail("900");
			}
			return r.store.issueTokens(newUser(r, r.str("username")));
		});
		s.route("POST", "register/fbRegister", r -> socialLogin(r, "fbUserId", false));
		s.route("POST", "register/googleRegister", r -> socialLogin(r, "googleId", true));
		s.route("POST", "login", r -> {
			String name = r.str("username");
			User u = name == null ? null : name.contains("@") ? r.store.userByEmail(name) : r.store.userByName(name);
			if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
				throw new Fail("101");
			}
			u.disabled = false;
			return r.store.issueTokens(u);
		});
		s.route("POST", "login/logout", r -> {
			r.user().pushId = null;
			r.store.accessTokens.remove(r.header("X-Access-Token"));
			return true;
		});

		// MY ACCOUNT
		s.route("POST", "user/profile", r -> r.store.userJson(r.user(), r.user()));
		s.route("POST", "user/profile/update", r -> {
			User me = r.user();
			String username = r.str("username");
			if (username != null) {
				User other = r.store.userByName(username);
				if (blank(username) || other != null && other != me) {
					throw new Fail("902");
				}
				me.username = username.trim();
			}
			me.fullName = blank(r.str("fullName")) ? me.fullName : r.str("fullName").trim();
			me.born = r.str("born") != null ? r.str("born") : me.born;
			me.gender = r.str("gender") != null ? r.str("gender") : me.gender;
			if (r.num("countryId") != 0) {
				if (r.store.country(r.num("countryId")) == null) {
					throw new Fail("400");
				}
				me.countryId = r.num("countryId");
			}
			if (me.privateAccount && !r.bool("privateAccount")) {
				me.requests.forEach(id -> r.store.users.get(id).following.add(me.id));
				me.requests.clear();
			}
			me.privateAccount = r.bool("privateAccount");
			me.pushPref = r.bool("pushPref");
			return "OK";
		});
		s.route("GET", "user/setUserLanguageCode/{code}", r -> {
			r.user().language = r.path("code");
			return true;
		});
		s.route("POST", "user/updatePassword", r -> {
			User me = r.user();
			if (!Objects.equals(me.password, r.str("oldPassword"))) {
				throw new Fail("903");
			}
			if (blank(r.str("newPassword"))) {
				throw new Fail("400");
			}
			me.password = r.str("newPassword");
			return true;
		});
		s.route("POST", "user/deviceInfo", r -> {
			r.user().device = r.body();
			return true;
		});
		s.route("POST", "user/pushRegister", r -> {
			r.user().pushId = r.str("pushId");
			return true;
		});
		s.route("GET", "user/disable", r -> {
			r.user().disabled = true;
			r.store.revokeTokens(r.user());
			return true;
		});
		s.route("GET", "user/notifyServerForShareAction", r -> {
			r.store.event(r.user(), "share");
			return true;
		});
		s.route("POST", "upload/avatar", r -> {
			User me = r.user();
			Part file = r.parts().values().stream().filter(p -> p.filename != null && p.bytes.length > 0).findFirst().orElseThrow(() -> new Fail("400"));
			me.profileImageUrl = r.store.saveFile("jpg", file.bytes);
			r.store.addActivity(me, "ACTIVITY_PROFIL_PHOTO_CHANGE", obj("imageUrl", me.profileImageUrl));
			return me.profileImageUrl;
		});
		// A post (ACTIVITY_CUSTOM): ?type=TEXT sends its text as the file and answers the post id;
		// ?type=IMAGE sends its photo, with that id as "venueId" (0: a post of the photo alone).
		s.route("POST", "upload/post", r -> {
			User me = r.user();
			Part file = r.parts().get("file"), post = r.parts().get("venueId");
			String type = String.valueOf(r.ex.getRequestURI().getQuery());
			if (file == null || blank(file.text()) || !type.matches("type=(TEXT|IMAGE)")) {
				throw new Fail("400");
			}
			if (type.endsWith("TEXT")) {
				return r.store.addActivity(me, "ACTIVITY_CUSTOM", obj("activityText", file.text().trim())).id;
			}
			Act a = post == null || post.text().equals("0") ? r.store.addActivity(me, "ACTIVITY_CUSTOM", null) : r.store.activity(Integer.parseInt(post.text().trim()));
			if (a.userId != me.id || !a.key.equals("ACTIVITY_CUSTOM")) {
				throw new Fail("400");
			}
			Store.Photo p = r.store.addPhoto(me, file.bytes, null);
			a.extra.add("photo", StubServer.GSON.toJsonTree(Collections.singletonList(r.store.photoJson(p, null))));
			a.extra.addProperty("imageUrl", p.url);
			r.store.event(me, "photo");
			return a.id;
		});

		// OTHER USERS, FOLLOWING, BLOCKING
		s.route("POST", "user/userprofile/{id}", r -> {
			User u = r.store.other(r.intPath("id"));
			r.store.checkBlock(r.user(), u);
			return r.store.userJson(u, r.user());
		});
		s.route("POST", "user/follow/{id}", r -> {
			User me = r.user(), u = r.store.other(r.intPath("id"));
			if (me == u) {
				throw new Fail("400");
			}
			r.store.checkBlock(me, u);
			if (!me.following.contains(u.id) && u.privateAccount) {
				u.requests.add(me.id);
				return "REQUESTED";
			}
			if (!me.following.contains(u.id)) {
				follow(r.store, me, u);
			}
			return "FOLLOWING";
		});
		s.route("POST", "user/unfollow/{id}", r -> {
			r.user().following.remove(r.store.other(r.intPath("id")).id);
			return "UNFOLLOWED";
		});
		s.route("GET", "user/cancelRequest/{id}", r -> r.store.other(r.intPath("id")).requests.remove(r.user().id));
		s.route("GET", "user/approveFollowRequest/{id}", r -> {
			User me = r.user(), u = r.store.other(r.intPath("id"));
			if (!me.requests.remove(u.id)) {
				throw new Fail("400");
			}
			follow(r.store, u, me);
			return true;
		});
		s.route("GET", "user/rejectFollowRequest/{id}", r -> {
			if (!r.user().requests.remove(r.intPath("id"))) {
				throw new Fail("400");
			}
			return true;
		});
		s.route("GET", "user/followerRequestList", r -> r.store.usersJson(ids(r.store, r.user().requests), r.user()));
		s.route("GET", "user/blockUser/{id}", r -> {
			User me = r.user(), u = r.store.other(r.intPath("id"));
			me.blocked.add(u.id);
			me.following.remove(u.id);
			u.following.remove(me.id);
			me.requests.remove(u.id);
			u.requests.remove(me.id);
			return true;
		});
		s.route("GET", "user/unblockUser/{id}", r -> r.user().blocked.remove(r.intPath("id")));
		s.route("GET", "user/blockedUsersList", r -> r.store.usersJson(ids(r.store, r.user().blocked), r.user()));
		s.route("POST", "user/complaint", r -> {
			User u = r.store.other(r.num("userId"));
			if (blank(r.str("subject")) && blank(r.str("text"))) {
				throw new Fail("400");
			}
			report(r, "user").addProperty("userId", u.id);
			return true;
		});
		// The app sends its page number where a user id would go: these two list the caller's own.
		s.route("POST", "user/followerList/{page}", r -> Store.page(r.store.usersJson(r.store.followers(r.user()), r.user()), r.intPath("page")));
		s.route("POST", "user/followingList/{page}", r -> Store.page(r.store.usersJson(r.store.following(r.user()), r.user()), r.intPath("page")));
		s.route("GET", "user/userFollowers/{id}/{page}", r -> {
			User u = visible(r);
			return u == null ? hidden() : Store.page(r.store.usersJson(r.store.followers(u), r.user()), r.intPath("page"));
		});
		s.route("GET", "user/userFollowings/{id}/{page}", r -> {
			User u = visible(r);
			return u == null ? hidden() : Store.page(r.store.usersJson(r.store.following(u), r.user()), r.intPath("page"));
		});
		s.route("GET", "user/leaderboard", r -> {
			List<User> all = ranked(r.store, r.store.users.values());
			List<User> top = new ArrayList<>(all.subList(0, Math.min(10, all.size())));
			if (!top.contains(r.user())) {
				top.add(r.user());
			}
			return r.store.usersJson(top, r.user());
		});
		s.route("GET", "user/leaderboard/following/{page}", r -> {
			List<User> circle = new ArrayList<>(r.store.following(r.user()));
			circle.add(r.user());
			JsonObject page = Store.page(r.store.usersJson(ranked(r.store, circle), r.user()), r.intPath("page"));
			page.add("users", page.remove("results"));
			return page;
		});
		s.route("GET", "user/myPhotos/{page}", r -> photos(r, r.user()));
		s.route("GET", "user/userPhotos/{id}/{page}", r -> {
			User u = visible(r);
			return u == null ? hidden() : photos(r, u);
		});

		// FEED
		s.route("GET", "activity/home/{page}/{lang}", r -> {
			User me = r.user();
			return feed(r, a -> a.userId == me.id || me.following.contains(a.userId));
		});
		s.route("GET", "activity/myactivities/{page}/{lang}", r -> feed(r, a -> a.userId == r.user().id));
		s.route("GET", "activity/useractivities/{id}/{page}/{lang}", r -> {
			User u = visible(r);
			return u == null ? hidden() : feed(r, a -> a.userId == u.id);
		});
		s.route("GET", "activity/getActivity/{id}/{lang}", r -> {
			Act a = r.store.activity(r.intPath("id"));
			r.store.checkBlock(r.user(), r.store.other(a.userId));
			return r.store.activityJson(a, r.user());
		});
		s.route("POST", "activity/likeActivity", r -> {
			User me = r.user();
			Act a = r.store.activity(r.num("activityId"));
			if (!r.bool("like")) {
				a.likes.remove(me.id);
			} else if (a.likes.add(me.id)) {
				r.store.notify(r.store.users.get(a.userId), me, "LIKE_ACTIVITY", a.id, null);
				r.store.event(me, "like");
			}
			return true;
		});
		s.route("POST", "activity/getLikeUsers", r -> {
			Act a = r.store.activity(r.num("activityId"));
			return Store.page(r.store.usersJson(ids(r.store, a.likes), r.user()), r.num("offset"));
		});
		s.route("POST", "activity/commentActivity", r -> {
			Act a = r.store.activity(r.num("activityId"));
			if (blank(r.str("commentText"))) {
				throw new Fail("400");
			}
			Comment c = new Comment();
			c.id = r.store.nextId();
			c.userId = r.user().id;
			c.text = r.str("commentText");
			c.date = r.store.now();
			a.comments.add(c);
			r.store.event(r.user(), "comment");
			return true;
		});
		s.route("POST", "activity/getAllActivityComments", r -> {
			List<JsonObject> list = r.store.activity(r.num("activityId")).comments.stream().map(r.store::commentJson).collect(Collectors.toList());
			Collections.reverse(list);
			return Store.page(list, r.num("offset"));
		});
		s.route("GET", "activity/deleteActivityComment/{id}", r -> {
			int id = r.intPath("id");
			for (Act a : r.store.activities) {
				for (Comment c : a.comments) {
					if (c.id == id && (c.userId == r.user().id || a.userId == r.user().id)) {
						return a.comments.remove(c);
					}
				}
			}
			throw new Fail("400");
		});
		s.route("POST", "activity/reportComment", r -> {
			if (r.store.activity(r.num("activityId")).comments.stream().noneMatch(c -> c.id == r.num("commentId"))) {
				throw new Fail("400");
			}
			report(r, "comment");
			return true;
		});
		s.route("GET", "notification/list/{page}", r -> {
			User me = r.user();
			List<JsonObject> list = r.store.notifications.stream().filter(n -> n.to == me.id && ok(r.store, me, n.from))
					.map(r.store::noteJson).collect(Collectors.toList());
			Collections.reverse(list);
			return Store.page(list, r.intPath("page"));
		});

		// BADGES, ADVERTS, REPORT REASONS
		s.route("GET", "badge/list/{lang}", r -> badges(r, r.user()));
		s.route("GET", "badge/getMyBadges/{lang}", r -> badges(r, r.user()));
		s.route("GET", "badge/getUserBadges/{id}/{lang}", r -> {
			User u = r.store.other(r.intPath("id"));
			r.store.checkBlock(r.user(), u);
			return badges(r, u);
		});
		s.route("GET", "advert/getActiveAdverts", r -> {
			r.user();
			List<JsonElement> list = new ArrayList<>();
			r.store.seed("adverts").forEach(a -> {
				if (a.getAsJsonObject().get("active").getAsBoolean()) {
					list.add(a);
				}
			});
			return list;
		});
		s.route("GET", "report/list/{lang}", r -> {
			r.user();
			return r.store.seed("reports");
		});
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static User social(Store st, String key, String id) {
		return st.users.values().stream().filter(u -> id.equals(key.equals("fbUserId") ? u.fbUserId : u.googleId)).findFirst().orElse(null);
	}

	/** A known social id signs in; an unknown one with a known email is 101; else 104 or (Google) a new user. */
	private static Object socialLogin(Req r, String key, boolean create) {
		if (blank(r.str(key))) {
			throw new Fail("400");
		}
		User u = social(r.store, key, r.str(key));
		if (u == null) {
			if (r.store.userByEmail(r.str("email")) != null) {
				throw new Fail("101");
			}
			if (!create || blank(r.str("email"))) {
				throw new Fail(create ? "400" : "104");
			}
			String base = blank(r.str("username")) ? r.str("email").split("@")[0] : r.str("username"), name = base;
			for (int i = 2; r.store.userByName(name) != null; i++) {
				name = base + i;
			}
			u = newUser(r, name);
		}
		u.disabled = false;
		return r.store.issueTokens(u);
	}

	private static User newUser(Req r, String username) {
		User u = r.store.createUser(r.str("email").trim(), username.trim(), blank(r.str("fullName")) ? username : r.str("fullName").trim(), r.str("password"));
		u.gender = r.str("gender");
		u.born = r.str("born");
		u.profileImageUrl = r.str("profileImageUrl");
		u.fbUserId = blank(r.str("fbUserId")) ? null : r.str("fbUserId");
		u.googleId = blank(r.str("googleId")) ? null : r.str("googleId");
		return u;
	}

	private static void follow(Store st, User me, User u) {
		me.following.add(u.id);
		st.addActivity(me, "ACTIVITY_FOLLOW", obj("objId", String.valueOf(u.id), "actionDestination", u.fullName));
		st.notify(u, me, "FOLLOW", me.id, null);
		st.event(me, "follow");
	}

	private static List<User> ids(Store st, java.util.Collection<Integer> ids) {
		return ids.stream().map(st.users::get).filter(u -> !u.disabled).collect(Collectors.toList());
	}

	private static List<User> ranked(Store st, java.util.Collection<User> users) {
		return users.stream().filter(u -> !u.disabled).sorted((a, b) -> st.ranking(a) - st.ranking(b)).collect(Collectors.toList());
	}

	/** The user of path {id} when the caller may see their content, null when private to them. */
	private static User visible(Req r) {
		User u = r.store.other(r.intPath("id"));
		r.store.checkBlock(r.user(), u);
		return r.store.canSee(r.user(), u) ? u : null;
	}

	private static JsonObject hidden() {
		return obj("results", new ArrayList<>(), "more", false, "offset", 0, "hidden", true);
	}

	/** True when the caller may see what user id does: active and no block either way. */
	private static boolean ok(Store st, User me, int id) {
		User u = st.users.get(id);
		return !u.disabled && !me.blocked.contains(id) && !u.blocked.contains(me.id);
	}

	private static JsonObject feed(Req r, java.util.function.Predicate<Act> which) {
		User me = r.user();
		List<JsonObject> list = r.store.activities.stream().filter(a -> which.test(a) && ok(r.store, me, a.userId))
				.map(a -> r.store.activityJson(a, me)).collect(Collectors.toList());
		Collections.reverse(list);
		return Store.page(list, r.intPath("page"));
	}

	private static JsonObject photos(Req r, User u) {
		List<JsonObject> list = r.store.photos.stream().filter(p -> p.userId == u.id).map(p -> r.store.photoJson(p, r.user())).collect(Collectors.toList());
		Collections.reverse(list);
		return Store.page(list, r.intPath("page"));
	}

	private static List<JsonObject> badges(Req r, User owner) {
		List<JsonObject> list = new ArrayList<>();
		r.store.seed("badges").forEach(b -> list.add(r.store.badgeJson(b.getAsJsonObject(), owner)));
		return list;
	}

	private static JsonObject report(Req r, String kind) {
		JsonObject o = r.body().deepCopy();
		o.addProperty("kind", kind);
		o.addProperty("reporterId", r.user().id);
		r.store.reports.add(o);
		return o;
	}
}
