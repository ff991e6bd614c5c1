/*
 * A small working replacement for the app's backend web service (Constants.BASE_URL, ".../bo/"):
 * every action the ws/*WS classes post, with candidates, tokens, parameters, favourites and
 * applications kept in memory, the catalogue read from seed.json, and a placeholder PNG for every
 * image path under /bo/files/.
 */
package com.dorvatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers every action at /bo/&lt;object&gt;/&lt;action&gt; with {"status":"ok","data":...}, or
 * {"status":"error","error_code":...,"error_message":...} as ws/DorvaTraWS reads them. Request
 * URIs may be absolute (proxied requests).
 */
public class BackendServer {

	public static final String PROPERTY_PORT = "dorvatra.backend.port";
	public static final String PROPERTY_SEED = "dorvatra.backend.seed";

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final int mPort;
	private final JsonObject mSeed;
	private HttpServer mServer;
	private ExecutorService mExecutor;

	// Catalogue, by id
	private final Map<Integer, JsonObject> mCountries = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> mCities = new LinkedHashMap<>();
	private final Map<Integer, Integer> mCityCountry = new HashMap<>();
	private final Map<Integer, JsonObject> mFields = new HashMap<>();
	private final Map<Integer, JsonObject> mJobs = new HashMap<>();
	private final Map<Integer, JsonObject> mCompanies = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> mOffers = new LinkedHashMap<>();

	// Accounts
	private final List<Account> mAccounts = new ArrayList<>();
	private final Map<String, Account> mTokens = new HashMap<>();
	private int mParamIds;
	private int mFileIds;

	private static class Account {
		int id;
		String mail, password, firstname, lastname, pushToken;
		int country, city;
		final List<JsonObject> params = new ArrayList<>();
		final Set<Integer> favorites = new LinkedHashSet<>();
		final Set<Integer> applied = new HashSet<>();
	}

	private static class Failure extends RuntimeException {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	// <-- Constructors -->

	/**
	 * @param port the port to listen on, 0 for a free one; the seed is read from the file named by
	 *            the system property dorvatra.backend.seed, by default stubs/backend/seed.json
	 */
	public BackendServer(int port) throws IOException {
		mPort = port;
		String seed = System.getProperty(PROPERTY_SEED, "stubs/backend/seed.json");
		mSeed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : mSeed.getAsJsonArray("countries")) {
			JsonObject country = e.getAsJsonObject();
			mCountries.put(country.get("id").getAsInt(), country);
			for (JsonElement c : country.getAsJsonArray("cities")) {
				mCities.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
				mCityCountry.put(c.getAsJsonObject().get("id").getAsInt(), country.get("id").getAsInt());
			}
		}
		index("fields", mFields);
		index("jobs", mJobs);
		index("companies", mCompanies);
		index("offers", mOffers);
	}

	private void index(String key, Map<Integer, JsonObject> map) {
		for (JsonElement e : mSeed.getAsJsonArray(key)) {
			map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PROPERTY_PORT, 0);
		BackendServer server = new BackendServer(port);
		server.start();
		System.out.println("Backend listening at " + server.getUrl());
	}

	// <-- Public Methods -->

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mServer.createContext("/", this::handle);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/**
	 * @return the base URL to give the app as dorvatra.base_url, e.g. http://127.0.0.1:40123/bo/
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/bo/";
	}

	// <-- HTTP -->

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/bo/files/")) {
				send(exchange, 200, "image/png", placeholder(path));
				return;
			}
			String[] parts = path.startsWith("/bo/") ? path.substring(4).split("/") : new String[0];
			if (parts.length != 2) {
				send(exchange, 404, "application/json; charset=utf-8", error("unknown_action", "Action inconnue : " + path));
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			readParams(exchange, params, files);
			byte[] answer;
			synchronized (this) {
				try {
					JsonElement data = answer(parts[0] + "/" + parts[1], params, files);
					if (data == null) {
						send(exchange, 404, "application/json; charset=utf-8", error("unknown_action", "Action inconnue : " + path));
						return;
					}
					answer = ok(data);
				} catch (Failure failure) {
					answer = error(failure.code, failure.getMessage());
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", answer);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8", error("server_error", "Erreur du serveur : " + e));
		} finally {
			exchange.close();
		}
	}

	// <-- Envelope -->

	private static byte[] ok(JsonElement data) {
		JsonObject json = new JsonObject();
		json.addProperty("status", "ok");
		json.add("data", data);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] error(String code, String message) {
		JsonObject json = new JsonObject();
		json.addProperty("status", "error");
		json.addProperty("error_code", code);
		json.addProperty("error_message", message);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Query string, then a form or multipart body; text parts are UTF-8, file parts kept as bytes.
	 */
	private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(part);
				if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
					continue;
				}
				byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, headerEnd).contains("filename=")) {
					files.put(name.group(1), content);
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
	}

	/**
	 * One solid colour disc on white, its colour taken from the file name; interstitials are
	 * portrait 480x800, everything else (company logos) 200x200.
	 */
	private static byte[] placeholder(String path) throws IOException {
		System.setProperty("java.awt.headless", "true");
		boolean portrait = path.startsWith("/bo/files/interstitial/");
		int width = portrait ? 480 : 200, height = portrait ? 800 : 200;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		int size = Math.min(width, height) * 4 / 5;
		g.fillOval((width - size) / 2, (height - size) / 2, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// <-- Actions -->

	/**
	 * @return the answer's data, or null for an unknown action
	 */
	private JsonElement answer(String action, Map<String, String> p, Map<String, byte[]> files) {
		switch (action) {
			case "candidates/ws_connect":
				return connect(p);
			case "candidates/ws_disconnect":
				// The app sends no token here, so there is no session to end.
				return new JsonObject();
			case "candidates/ws_signup":
				return signUp(p);
			case "candidates/ws_password_reset":
				return resetPassword(p);
			case "candidates/ws_config":
				return config(p);
			case "candidates/ws_edit_password":
				return editPassword(p);
			case "candidates/ws_set_params":
				return setParams(account(p), p);
			case "candidates/ws_upload":
				return upload(account(p), p, files);
			case "candidates/ws_push_register":
				return pushRegister(account(p), p);
			case "candidates/ws_get":
				return profile(account(p));
			case "candidates/ws_get_cities": {
				JsonArray cities = new JsonArray();
				mCities.values().forEach(cities::add);
				return cities;
			}
			case "countries/ws_list":
				return mSeed.getAsJsonArray("countries");
			case "countries/ws_get_cities":
				return country(required(p, "country")).getAsJsonArray("cities");
			case "companies/ws_list":
				return listCompanies(account(p), p);
			case "companies/ws_get":
				account(p);
				return companyJson(company(required(p, "company")));
			case "offers/ws_search":
				return search(account(p), p);
			case "offers/ws_set_favorite":
				return setFavorite(account(p), p);
			case "offers/ws_apply":
				return apply(account(p), p);
			case "offers/ws_offer_status":
				return offerStatus(account(p), p);
			case "spotlights/ws_get":
				return spotlights(p);
			case "Interstitials/ws_get":
				return interstitials(p);
			case "jobs/ws_list":
				return mSeed.getAsJsonArray("jobs");
			case "fields/ws_list":
				return mSeed.getAsJsonArray("fields");
			case "params/ws_delete":
				return deleteParam(p);
			case "tools/ws_upload":
				return toolsUpload(p);
			default:
				return null;
		}
	}

	// candidates

	private JsonElement connect(Map<String, String> p) {
		Account account = byMail(required(p, "login"));
		if (account == null) {
			throw new Failure("unknown_email", "Aucun compte n'est associé à cette adresse email.");
		}
		if (!account.password.equals(required(p, "password"))) {
			throw new Failure("wrong_password", "Mot de passe incorrect.");
		}
		return token(account);
	}

	private JsonElement signUp(Map<String, String> p) {
		String mail = required(p, "mail");
		if (byMail(mail) != null) {
			throw new Failure("email_taken", "Cette adresse email est déjà utilisée.");
		}
		Account account = new Account();
		account.id = mAccounts.size() + 1;
		account.mail = mail;
		account.password = required(p, "password");
		account.firstname = required(p, "firstname");
		account.lastname = required(p, "lastname");
		setPlace(account, required(p, "country"), required(p, "city"));
		mAccounts.add(account);
		return token(account);
	}

	private JsonElement resetPassword(Map<String, String> p) {
		Account account = byMail(required(p, "mail"));
		if (account == null) {
			throw new Failure("unknown_email", "Aucun compte n'est associé à cette adresse email.");
		}
		JsonObject data = new JsonObject();
		data.addProperty("mail", account.mail);
		return data;
	}

	private JsonElement config(Map<String, String> p) {
		Account account = account(p);
		if (!isEmpty(p.get("firstname"))) {
			account.firstname = p.get("firstname");
		}
		if (!isEmpty(p.get("lastname"))) {
			account.lastname = p.get("lastname");
		}
		if (!isEmpty(p.get("country")) || !isEmpty(p.get("city"))) {
			setPlace(account, required(p, "country"), required(p, "city"));
		}
		return profile(account);
	}

	private JsonElement editPassword(Map<String, String> p) {
		Account account = account(p);
		if (!account.password.equals(required(p, "password"))) {
			throw new Failure("wrong_password", "L'ancien mot de passe est incorrect.");
		}
		account.password = required(p, "new_password");
		return new JsonObject();
	}

	/**
	 * Each parameter with a known id is updated; otherwise a single-valued type (all but "city")
	 * replaces the candidate's parameter of that type, and a city is added. The cities sent are
	 * the whole selection: the candidate's other city parameters are dropped.
	 */
	private JsonElement setParams(Account account, Map<String, String> p) {
		JsonArray list;
		try {
			list = JsonParser.parseString(required(p, "params")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Failure("invalid_parameter", "Paramètres invalides : " + p.get("params"));
		}
		Set<Integer> cities = null;
		for (JsonElement e : list) {
			JsonObject in = e.getAsJsonObject();
			String type = string(in, "type");
			boolean city = "city".equalsIgnoreCase(type);
			JsonObject param = null;
			if (in.has("id") && !in.get("id").isJsonNull()) {
				param = param(account, in.get("id").getAsInt());
			}
			if (param == null && !city) {
				param = param(account, type);
			}
			JsonObject stored = store(account, param, type, string(in, "value"));
			if (city) {
				if (cities == null) {
					cities = new HashSet<>();
				}
				cities.add(stored.get("id").getAsInt());
			}
		}
		if (cities != null) {
			Set<Integer> kept = cities;
			account.params.removeIf(param -> "city".equalsIgnoreCase(param.get("type").getAsString()) && !kept.contains(param.get("id").getAsInt()));
		}
		return params(account);
	}

	private JsonElement upload(Account account, Map<String, String> p, Map<String, byte[]> files) {
		if (!files.containsKey("file")) {
			throw new Failure("missing_parameter", "Paramètre manquant : file");
		}
		String type = isEmpty(p.get("type")) ? "cv_file" : p.get("type");
		return store(account, param(account, type), type, type + "_" + account.id + "_" + (++mFileIds) + ".png");
	}

	private JsonElement pushRegister(Account account, Map<String, String> p) {
		account.pushToken = required(p, "push_token");
		JsonObject data = new JsonObject();
		data.addProperty("platform", p.get("platform"));
		data.addProperty("push_token", account.pushToken);
		return data;
	}

	// companies and offers

	private JsonElement listCompanies(Account account, Map<String, String> p) {
		List<JsonObject> companies = new ArrayList<>(mCompanies.values());
		companies.sort(Comparator.comparingInt(c -> c.get("order").getAsInt()));
		JsonArray data = new JsonArray();
		for (JsonObject company : page(companies, p)) {
			data.add(companyJson(company));
		}
		return data;
	}

	/**
	 * Modes: prefs (the candidate's contract type and preferred cities, each when set), search
	 * (data {"keyword", "localisation": a city id, "type": a contract type}, each when given),
	 * company (data is the company id), favorites. Newest first, paged from page 0.
	 */
	private JsonElement search(Account account, Map<String, String> p) {
		String mode = required(p, "mode");
		String data = p.getOrDefault("data", "");
		List<JsonObject> offers = new ArrayList<>();
		for (JsonObject offer : mOffers.values()) {
			boolean match;
			switch (mode) {
				case "prefs":
					match = matchesPrefs(account, offer);
					break;
				case "search":
					match = matchesSearch(isEmpty(data) ? new JsonObject() : parseObject(data), offer);
					break;
				case "company":
					match = data.equals(offer.get("company").getAsString());
					break;
				case "favorites":
					match = account.favorites.contains(offer.get("id").getAsInt());
					break;
				default:
					throw new Failure("invalid_parameter", "Mode de recherche inconnu : " + mode);
			}
			if (match) {
				offers.add(offer);
			}
		}
		offers.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed());
		JsonArray result = new JsonArray();
		for (JsonObject offer : page(offers, p)) {
			result.add(offerJson(offer, account));
		}
		return result;
	}

	private boolean matchesPrefs(Account account, JsonObject offer) {
		JsonObject contract = param(account, "contract_type");
		if (contract != null && !isEmpty(string(contract, "value"))
				&& !string(contract, "value").equalsIgnoreCase(offer.get("contract_type").getAsString())) {
			return false;
		}
		Set<String> cities = new HashSet<>();
		for (JsonObject param : account.params) {
			if ("city".equalsIgnoreCase(string(param, "type"))) {
				cities.add(string(param, "value").toLowerCase(Locale.ROOT));
			}
		}
		String city = mCities.get(offer.get("city").getAsInt()).get("label").getAsString();
		return cities.isEmpty() || cities.contains(city.toLowerCase(Locale.ROOT));
	}

	private boolean matchesSearch(JsonObject search, JsonObject offer) {
		String type = string(search, "type");
		if (!isEmpty(type) && !type.equalsIgnoreCase(offer.get("contract_type").getAsString())) {
			return false;
		}
		String localisation = string(search, "localisation");
		if (!isEmpty(localisation) && !localisation.equals(offer.get("city").getAsString())) {
			return false;
		}
		String keyword = string(search, "keyword");
		if (!isEmpty(keyword)) {
			int city = offer.get("city").getAsInt();
			String text = (offer.get("title").getAsString() + " " + offer.get("desc").getAsString() + " "
					+ mJobs.get(offer.get("job").getAsInt()).get("title").getAsString() + " "
					+ mCompanies.get(offer.get("company").getAsInt()).get("title").getAsString() + " "
					+ mCities.get(city).get("label").getAsString() + " "
					+ mCountries.get(mCityCountry.get(city)).get("label").getAsString()).toLowerCase(Locale.ROOT);
			for (String word : keyword.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				if (!text.contains(word)) {
					return false;
				}
			}
		}
		return true;
	}

	private JsonElement setFavorite(Account account, Map<String, String> p) {
		int id = offer(required(p, "offer")).get("id").getAsInt();
		if ("1".equals(required(p, "fav"))) {
			account.favorites.add(id);
		} else {
			account.favorites.remove(id);
		}
		return offerStatus(account, p);
	}

	private JsonElement apply(Account account, Map<String, String> p) {
		account.applied.add(offer(required(p, "offer")).get("id").getAsInt());
		return offerStatus(account, p);
	}

	private JsonElement offerStatus(Account account, Map<String, String> p) {
		int id = offer(required(p, "offer")).get("id").getAsInt();
		JsonObject data = new JsonObject();
		data.addProperty("applied", account.applied.contains(id) ? 1 : 0);
		data.addProperty("favorite", account.favorites.contains(id) ? 1 : 0);
		return data;
	}

	// spotlights, interstitials, params, tools

	private JsonElement spotlights(Map<String, String> p) {
		JsonObject picks = mSeed.getAsJsonObject("spotlights");
		JsonArray companies = new JsonArray();
		JsonArray offers = new JsonArray();
		int nbCompanies = Integer.parseInt(p.getOrDefault("companies", "1"));
		int nbOffers = Integer.parseInt(p.getOrDefault("offers", "1"));
		for (JsonElement id : picks.getAsJsonArray("companies")) {
			if (companies.size() < nbCompanies) {
				companies.add(companyJson(mCompanies.get(id.getAsInt())));
			}
		}
		for (JsonElement id : picks.getAsJsonArray("offers")) {
			if (offers.size() < nbOffers) {
				offers.add(offerJson(mOffers.get(id.getAsInt()), null));
			}
		}
		JsonObject data = new JsonObject();
		data.add("companies", companies);
		data.add("offers", offers);
		return data;
	}

	/**
	 * The token is optional (the launcher asks before any login); with one, only the banners
	 * without a country or of the candidate's country are given.
	 */
	private JsonElement interstitials(Map<String, String> p) {
		Account account = isEmpty(p.get("token")) ? null : account(p);
		JsonArray list = new JsonArray();
		for (JsonElement e : mSeed.getAsJsonArray("interstitials")) {
			JsonObject seed = e.getAsJsonObject();
			if (account != null && seed.has("country") && seed.get("country").getAsInt() != account.country) {
				continue;
			}
			JsonObject banner = new JsonObject();
			banner.add("id", seed.get("id"));
			banner.add("image", seed.get("image"));
			banner.add("link", seed.get("link"));
			banner.add("order", seed.get("order"));
			banner.add("company", seed.has("company") ? companyJson(mCompanies.get(seed.get("company").getAsInt())) : JsonNull.INSTANCE);
			banner.add("country", seed.has("country") ? place(mCountries.get(seed.get("country").getAsInt())) : JsonNull.INSTANCE);
			banner.add("city", seed.has("city") ? place(mCities.get(seed.get("city").getAsInt())) : JsonNull.INSTANCE);
			list.add(banner);
		}
		JsonObject data = new JsonObject();
		data.add("interstitials", list);
		return data;
	}

	/**
	 * No token is sent: the parameter is named by its id, which is unique over all candidates.
	 */
	private JsonElement deleteParam(Map<String, String> p) {
		String id = required(p, "param");
		for (Account account : mAccounts) {
			for (JsonObject param : account.params) {
				if (param.get("id").getAsString().equals(id)) {
					account.params.remove(param);
					return param;
				}
			}
		}
		throw new Failure("unknown_param", "Paramètre inconnu : " + id);
	}

	private JsonElement toolsUpload(Map<String, String> p) {
		String file = required(p, "file");
		JsonObject data = new JsonObject();
		data.addProperty("type", p.get("type"));
		data.addProperty("file", "file_" + (++mFileIds));
		data.addProperty("size", file.getBytes(StandardCharsets.UTF_8).length);
		return data;
	}

	// <-- JSON of the models -->

	private static JsonObject place(JsonObject seed) {
		JsonObject place = new JsonObject();
		place.add("id", seed.get("id"));
		place.add("label", seed.get("label"));
		return place;
	}

	private JsonObject companyJson(JsonObject seed) {
		int id = seed.get("id").getAsInt();
		int city = seed.get("city").getAsInt();
		JsonObject company = new JsonObject();
		company.add("id", seed.get("id"));
		company.add("title", seed.get("title"));
		company.add("location", seed.get("location"));
		company.add("order", seed.get("order"));
		company.add("size", seed.get("size"));
		company.add("country", place(mCountries.get(mCityCountry.get(city))));
		company.add("city", place(mCities.get(city)));
		company.add("field", mFields.get(seed.get("field").getAsInt()).get("title"));
		company.add("logo", seed.get("logo"));
		company.add("short_desc", seed.get("short_desc"));
		company.add("description", seed.get("description"));
		company.addProperty("nb_offers", mOffers.values().stream().filter(o -> o.get("company").getAsInt() == id).count());
		return company;
	}

	/**
	 * @param account the asking candidate, for is_favorite; null gives 0
	 */
	private JsonObject offerJson(JsonObject seed, Account account) {
		int id = seed.get("id").getAsInt();
		int city = seed.get("city").getAsInt();
		JsonObject offer = new JsonObject();
		offer.add("id", seed.get("id"));
		offer.addProperty("code", String.format(Locale.ROOT, "REF-%04d", id));
		offer.add("title", seed.get("title"));
		offer.add("country", place(mCountries.get(mCityCountry.get(city))));
		offer.add("city", place(mCities.get(city)));
		offer.add("company", companyJson(mCompanies.get(seed.get("company").getAsInt())));
		offer.add("job", mJobs.get(seed.get("job").getAsInt()).get("title"));
		offer.add("short_desc", seed.get("desc"));
		offer.addProperty("description", seed.get("desc").getAsString() + " Poste basé à " + mCities.get(city).get("label").getAsString()
				+ ", contrat " + seed.get("contract_type").getAsString() + ".");
		offer.add("order", seed.get("id"));
		offer.add("publication_date", seed.get("date"));
		offer.add("contract_type", seed.get("contract_type"));
		offer.addProperty("is_favorite", account != null && account.favorites.contains(id) ? 1 : 0);
		return offer;
	}

	private JsonObject profile(Account account) {
		JsonObject profile = new JsonObject();
		profile.addProperty("id", account.id);
		profile.addProperty("mail", account.mail);
		profile.addProperty("firstname", account.firstname);
		profile.addProperty("lastname", account.lastname);
		profile.add("country", mCountries.get(account.country));
		profile.add("city", place(mCities.get(account.city)));
		profile.add("params", params(account));
		return profile;
	}

	private static JsonArray params(Account account) {
		JsonArray params = new JsonArray();
		account.params.forEach(params::add);
		return params;
	}

	// <-- Helpers -->

	private Account account(Map<String, String> p) {
		Account account = mTokens.get(p.get("token"));
		if (account == null) {
			throw new Failure("invalid_token", "Votre session a expiré, veuillez vous reconnecter.");
		}
		return account;
	}

	private Account byMail(String mail) {
		for (Account account : mAccounts) {
			if (account.mail.equalsIgnoreCase(mail.trim())) {
				return account;
			}
		}
		return null;
	}

	private JsonElement token(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, account);
		JsonObject data = new JsonObject();
		data.addProperty("token", token);
		return data;
	}

	private void setPlace(Account account, String countryId, String cityId) {
		int country = country(countryId).get("id").getAsInt();
		Integer city = mCityCountry.containsKey(parseInt(cityId)) ? parseInt(cityId) : null;
		if (city == null || mCityCountry.get(city) != country) {
			throw new Failure("unknown_city", "Ville inconnue pour ce pays : " + cityId);
		}
		account.country = country;
		account.city = city;
	}

	private JsonObject country(String id) {
		JsonObject country = mCountries.get(parseInt(id));
		if (country == null) {
			throw new Failure("unknown_country", "Pays inconnu : " + id);
		}
		return country;
	}

	private JsonObject company(String id) {
		JsonObject company = mCompanies.get(parseInt(id));
		if (company == null) {
			throw new Failure("unknown_company", "Entreprise inconnue : " + id);
		}
		return company;
	}

	private JsonObject offer(String id) {
		JsonObject offer = mOffers.get(parseInt(id));
		if (offer == null) {
			throw new Failure("unknown_offer", "Offre inconnue : " + id);
		}
		return offer;
	}

	private static JsonObject param(Account account, int id) {
		for (JsonObject param : account.params) {
			if (param.get("id").getAsInt() == id) {
				return param;
			}
		}
		return null;
	}

	private static JsonObject param(Account account, String type) {
		for (JsonObject param : account.params) {
			if (param.get("type").getAsString().equalsIgnoreCase(type)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Sets type and value of the given parameter, or of a new one when it is null.
	 */
	private JsonObject store(Account account, JsonObject param, String type, String value) {
		if (param == null) {
			param = new JsonObject();
			param.addProperty("id", ++mParamIds);
			account.params.add(param);
		}
		param.addProperty("type", type);
		param.addProperty("value", value);
		return param;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int page = Integer.parseInt(p.getOrDefault("page", "0"));
		int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
		int from = Math.min(page * limit, list.size());
		return list.subList(from, Math.min(from + limit, list.size()));
	}

	private static String required(Map<String, String> p, String name) {
		if (isEmpty(p.get(name))) {
			throw new Failure("missing_parameter", "Paramètre manquant : " + name);
		}
		return p.get(name);
	}

	private static JsonObject parseObject(String json) {
		try {
			return JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Failure("invalid_parameter", "Données de recherche invalides : " + json);
		}
	}

	private static String string(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
