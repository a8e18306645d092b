/*
 * Replacement of the event backend that can't be had here: a small working server on this
 * machine (the JDK's HTTP server) that answers the app's API contract from its own data folder
 * (a sample event) and keeps what clients send in memory while it runs. It sends no SMS or
 * e-mail: the PINs it issues go to its log. Start it by hand with
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=eventbackend.EventBackend \
 *       -Dexec.args="8080 stubs/servers/eventbackend/data"
 * and point the app at it with the setting eventicious.server=http://localhost:8080.
 */
package eventbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventBackend {

    /** Profile keys of the API and the attendee table's columns they are kept in. */
    private static final String[][] PROFILE_COLUMNS = {
            {"id", "speakerid"}, {"firstName", "firstname"}, {"lastName", "lastname"},
            {"imageUrl", "imageurl"}, {"phone", "phone"}, {"email", "email"}, {"city", "city"},
            {"company", "company"}, {"position", "position"}, {"interests", "interests"},
            {"skills", "skills"}, {"description", "description"}, {"vk", "vkaccount"},
            {"facebook", "facebookaccount"}, {"linkedIn", "linkedinaccount"}, {"twitter", "twitteraccount"},
            {"personalInfo", "personalinfo"}, {"personalInfoRichText", "personalinforichtext"},
            {"showPhone", "showphone"}, {"showEmail", "showemail"}, {"acl", "acl"}};

    private final File data;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private String appKey;
    private String attendeesTable;
    private String questionsTable;
    private String likesTable;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> attendees = new ArrayList<>();
    private final List<JsonObject> surveys = new ArrayList<>();
    private final List<JsonObject> meetings = new ArrayList<>();

    // What clients sent, kept while the server runs
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> pins = new HashMap<>();
    private final List<String> pinLog = new ArrayList<>();
    private final Map<String, JsonObject> notificationSettings = new HashMap<>();
    private final Map<String, String> applicationOwners = new HashMap<>();
    private final Map<String, String> socialAccounts = new HashMap<>();
    private final List<JsonObject> registrations = new ArrayList<>();
    private final List<JsonObject> withdrawals = new ArrayList<>();
    private final List<JsonObject> favorites = new ArrayList<>();
    private final List<JsonObject> questions = new ArrayList<>();
    private final List<JsonObject> likes = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextId = 1;

    private static final class StoredFile {
        final String contentType;
        final byte[] content;

        StoredFile(final String contentType, final byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    /** A reply other than 200, with a short text. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(final int status, final String message) {
            super(message);
            this.status = status;
        }
    }

    public EventBackend(final File data) {
        this.data = data;
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final File data = new File(args.length > 1 ? args[1] : "stubs/servers/eventbackend/data");
        final EventBackend backend = new EventBackend(data);
        backend.start(port);
        log("listening on http://localhost:" + backend.getPort() + "/ with data from " + data.getPath());
    }

    /**
     * Loads the data folder and starts listening; port 0 takes any free port.
     */
    public synchronized void start(final int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static void log(final String message) {
        System.out.println("[event backend] " + message);
    }

    // ---------------------------------------------------------------- data folder

    private void load() throws IOException {
        final JsonObject settings = readJson("server.json").getAsJsonObject();
        appKey = settings.get("appKey").getAsString();
        final JsonObject tables = settings.getAsJsonObject("tables");
        attendeesTable = tables.get("attendees").getAsString();
        questionsTable = tables.get("questions").getAsString();
        likesTable = tables.get("questionLikes").getAsString();
        for (final JsonElement event : readJson("events.json").getAsJsonArray()) {
            events.add(event.getAsJsonObject());
        }
        for (final JsonElement row : readJson("attendees.json").getAsJsonArray()) {
            final JsonObject attendee = row.getAsJsonObject();
            final String updated = attendee.get("updatedat").getAsString();
            attendee.addProperty("__createdAt", updated);
            attendee.addProperty("__updatedAt", updated);
            attendee.addProperty("__version", "1");
            attendee.addProperty("__deleted", false);
            attendees.add(attendee);
        }
        for (final JsonElement survey : readJson("surveys.json").getAsJsonArray()) {
            surveys.add(survey.getAsJsonObject());
        }
        for (final JsonElement meeting : readJson("meetings.json").getAsJsonArray()) {
            meetings.add(meeting.getAsJsonObject());
        }
    }

    private JsonElement readJson(final String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its parts, and the reply built for it. */
    private static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final String base;

        Call(final HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            final String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (final String pair : rawQuery.split("&")) {
                    final int eq = pair.indexOf('=');
                    final String key = eq < 0 ? pair : pair.substring(0, eq);
                    final String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                this.body = out.toByteArray();
            }
            this.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, "The body is no JSON object");
            }
        }

        String header(final String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(final String name) {
            final String value = query.get(name);
            if (value == null) {
                throw new HttpError(400, "Missing parameter " + name);
            }
            return value;
        }
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final Call call = new Call(exchange);
            final Object reply;
            synchronized (this) {
                reply = route(call);
            }
            if (reply instanceof StoredFile) {
                send(exchange, 200, (StoredFile) reply);
            } else if (reply instanceof String) {
                send(exchange, 200, new StoredFile("text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8)));
            } else {
                send(exchange, 200, new StoredFile("application/json; charset=utf-8", gson.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8)));
            }
        } catch (HttpError e) {
            send(exchange, e.status, new StoredFile("text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            log("failed: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            send(exchange, 500, new StoredFile("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static void send(final HttpExchange exchange, final int status, final StoredFile file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        exchange.getResponseHeaders().set("Content-MD5", md5(file.content));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.content.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, file.content.length == 0 ? -1 : file.content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.content);
        }
    }

    private Object route(final Call call) {
        final String[] p = call.path.replaceAll("^/+|/+$", "").split("/");
        final String path = String.join("/", p);
        final String method = call.method;

        if (path.startsWith("content/")) {
            return contentFile(call, path.substring("content/".length()));
        }
        if (path.startsWith("files/")) {
            final StoredFile file = files.get(path);
            if (file == null) {
                throw new HttpError(404, "No file " + path);
            }
            return file;
        }
        if (path.equals("upload") && method.equals("POST")) {
            return call.base + storeUpload(call, "uploads");
        }
        // Only GET reaches the tables in this stub, unlike Azure Mobile Services tables, which
        // also take POST, PATCH and DELETE on /tables/<name> to insert, update and delete rows;
        // here those methods fall through to the 404 for an unknown endpoint at the end of route.
        if (path.startsWith("tables/") && method.equals("GET")) {
            return table(call, path.substring("tables/".length()));
        }
        if (path.equals("api/GetUTCTime")) {
            final JsonObject time = new JsonObject();
            time.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return time;
        }
        if (path.equals("api/mobile/multievent/v2")) {
            return eventList(call);
        }
        if (path.equals("api/mobile/multievent/v2/search")) {
            return searchEvents(call);
        }
        if (path.startsWith("api/events/contentUrl/")) {
            return contentInfo(call, p[p.length - 1]);
        }
        switch (method + " " + path) {
            case "POST api/mobile/auth": return login(call);
            case "POST api/mobile/auth/sendPin": return sendPin(call);
            case "POST api/mobile/auth/search": return searchAttendees(call);
            case "POST api/mobile/auth/register": return register(call);
            case "POST api/mobile/auth/social": return socialLogin(call);
            case "GET api/mobile/auth/quickStart": return quickStartInfo(call);
            case "POST api/mobile/auth/quickStart": return quickStart(call);
            case "GET api/mobile/profile": return profile(owner(call));
            case "PUT api/mobile/profile": return updateProfile(call);
            case "PUT api/mobile/profile/avatar": return uploadAvatar(call);
            case "DELETE api/mobile/profile/avatar": return deleteAvatar(call);
            case "PUT api/mobile/profile/withdraw": return withdraw(call);
            case "GET api/mobile/profile/notificationSettings": return notificationSettings(owner(call));
            case "PUT api/mobile/profile/notificationSettings": return updateNotificationSettings(call);
            case "POST api/mobile/profile/chown": return chown(call);
            case "POST api/mobile/favorites": return syncFavorites(call);
            case "GET api/mobile/favorites": return favoritesSince(call);
            case "POST api/mobile/v2/questions": return postQuestions(call);
            case "POST api/mobile/questionLikes": return postLikes(call);
            case "GET api/mobile/surveys": return surveys(call);
            default: break;
        }
        if (method.equals("GET") && path.startsWith("api/mobile/networking/meetings/old/")) {
            return meetings(call, p[p.length - 1]);
        }
        throw new HttpError(404, "No such endpoint: " + method + " " + path);
    }

    // ---------------------------------------------------------------- events and content

    private JsonObject event(final long eventId) {
        for (final JsonObject entry : events) {
            if (entry.getAsJsonObject("event").get("id").getAsString().equals(String.valueOf(eventId))) {
                return entry;
            }
        }
        throw new HttpError(404, "No event " + eventId);
    }

    private static long eventId(final JsonObject entry) {
        return Long.parseLong(entry.getAsJsonObject("event").get("id").getAsString());
    }

    /**
     * The event as the app reads it: common fields (${base} made this server's address) plus those
     * of the locale (else the default).
     */
    private JsonObject localizedEvent(final JsonObject entry, final String locale, final String density, final String base) {
        final JsonObject event = JsonParser.parseString(entry.getAsJsonObject("event").toString()
                .replace("${base}", base)).getAsJsonObject();
        final JsonObject locales = entry.getAsJsonObject("locales");
        final JsonObject texts = locales.has(locale) ? locales.getAsJsonObject(locale)
                : locales.getAsJsonObject(entry.get("defaultLocale").getAsString());
        for (final Map.Entry<String, JsonElement> text : texts.entrySet()) {
            event.add(text.getKey(), text.getValue());
        }
        final JsonObject thumbnails = entry.getAsJsonObject("thumbnails");
        if (thumbnails != null && thumbnails.size() > 0) {
            final String key = density != null && thumbnails.has(density) ? density : thumbnails.keySet().iterator().next();
            event.addProperty("thumbnail", thumbnails.get(key).getAsString().replace("${base}", base));
        }
        return event;
    }

    /**
     * The group's events; an unlisted one comes without its id, which only the search by its code
     * names (the app keeps such an event hidden until then).
     */
    private JsonObject eventList(final Call call) {
        final long group = Long.parseLong(call.param("multiEventId"));
        final String locale = call.param("locale");
        final JsonArray list = new JsonArray();
        for (final JsonObject entry : events) {
            if (entry.get("multiEventId").getAsLong() == group) {
                final JsonObject event = localizedEvent(entry, locale, call.query.get("image"), call.base);
                if (!entry.get("listed").getAsBoolean()) {
                    event.remove("id");
                }
                list.add(event);
            }
        }
        final JsonObject reply = new JsonObject();
        reply.add("events", list);
        return reply;
    }

    /**
     * Listed events whose title or place holds the text (any case) come as "public" items; an
     * unlisted event comes only to its exact code, as such an item too (the app takes a "pin"
     * item's title as the token of a sign-in). Each item's code is the event's uuid (the key the
     * app stores events under) and its name the event's id. Nothing found is a 404.
     */
    private JsonObject searchEvents(final Call call) {
        final long group = Long.parseLong(call.param("multiEventId"));
        final String locale = call.param("locale");
        final String text = call.param("search").trim();
        final JsonArray results = new JsonArray();
        for (final JsonObject entry : events) {
            if (entry.get("multiEventId").getAsLong() != group || text.isEmpty()) {
                continue;
            }
            final JsonObject event = localizedEvent(entry, locale, null, call.base);
            final String id = event.get("id").getAsString();
            final String title = event.get("title").getAsString();
            final JsonObject item = new JsonObject();
            item.addProperty("code", event.get("uuid").getAsString());
            item.addProperty("name", id);
            if (entry.get("listed").getAsBoolean()) {
                final String lower = text.toLowerCase(Locale.ROOT);
                if (title.toLowerCase(Locale.ROOT).contains(lower)
                        || event.get("place").getAsString().toLowerCase(Locale.ROOT).contains(lower)) {
                    item.addProperty("status", "public");
                    results.add(item);
                }
            } else if (entry.has("pin") && entry.get("pin").getAsString().equalsIgnoreCase(text)) {
                item.addProperty("status", "public");
                results.add(item);
            }
        }
        if (results.size() == 0) {
            throw new HttpError(404, "No event matches " + text);
        }
        final JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private JsonObject contentInfo(final Call call, final String id) {
        final JsonObject entry = event(Long.parseLong(id));
        final String wanted = call.param("locale");
        final String locale = new File(data, "content/" + id + "/" + wanted).isDirectory()
                ? wanted : entry.get("defaultLocale").getAsString();
        final JsonObject reply = new JsonObject();
        reply.addProperty("updateUrl", call.base + "content/" + id + "/" + locale + "/");
        reply.addProperty("locale", locale);
        return reply;
    }

    /** A file of the data folder's content/; in JSON files ${base} becomes this server's address. */
    private StoredFile contentFile(final Call call, final String relative) {
        if (relative.contains("..")) {
            throw new HttpError(400, "Bad path");
        }
        final File file = new File(data, "content/" + relative);
        if (!file.isFile()) {
            throw new HttpError(404, "No content " + relative);
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String type = "application/octet-stream";
            if (relative.endsWith(".json")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", call.base).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (relative.endsWith(".png")) {
                type = "image/png";
            } else if (relative.endsWith(".txt")) {
                type = "text/plain; charset=utf-8";
            }
            return new StoredFile(type, bytes);
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
    }

    // ---------------------------------------------------------------- attendees, PINs, tokens

    private JsonObject attendee(final long eventId, final long attendeeId) {
        for (final JsonObject row : attendees) {
            if (row.get("conferenceid").getAsLong() == eventId && row.get("speakerid").getAsLong() == attendeeId) {
                return row;
            }
        }
        throw new HttpError(404, "No attendee " + attendeeId + " in event " + eventId);
    }

    private static boolean flag(final JsonObject row, final String name) {
        return row.has(name) && !row.get(name).isJsonNull() && row.get(name).getAsBoolean();
    }

    private static String text(final JsonObject row, final String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : null;
    }

    private void touch(final JsonObject row) {
        final String now = Dates.format(System.currentTimeMillis());
        row.addProperty("updatedat", now);
        row.addProperty("__updatedAt", now);
        row.addProperty("__version", String.valueOf(Integer.parseInt(row.get("__version").getAsString()) + 1));
    }

    /** The attendee the request's token belongs to; no token or an unknown one is a 401. */
    private JsonObject owner(final Call call) {
        String token = call.header("Authorization");
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring("Bearer ".length());
        }
        final JsonObject row = token == null ? null : tokens.get(token);
        if (row == null) {
            throw new HttpError(401, "Unknown token");
        }
        return row;
    }

    private String issueToken(final JsonObject row) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, row);
        return token;
    }

    /** Issues a PIN for the attendee; it is written to the log as no SMS or e-mail goes out. */
    private void issuePin(final JsonObject row) {
        final long eventId = row.get("conferenceid").getAsLong();
        String pin;
        do {
            pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        } while (pins.containsKey(eventId + ":" + pin));
        pins.put(eventId + ":" + pin, row);
        pinLog.add(eventId + "/" + row.get("speakerid").getAsLong() + "/" + pin);
        final String contact = text(row, "phone") != null ? text(row, "phone") : text(row, "email");
        log("PIN " + pin + " for attendee " + row.get("speakerid").getAsLong() + " of event " + eventId
                + (contact != null ? " (to " + contact + ")" : ""));
    }

    /** Publishes a survey (an object as in surveys.json) while the server runs. */
    public synchronized void addSurvey(final String json) {
        surveys.add(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The last PIN issued to the attendee and not used yet, null if none: what the attendee would
     * read in the SMS or e-mail.
     */
    public synchronized String lastPin(final long eventId, final long attendeeId) {
        String last = null;
        for (final String entry : pinLog) {
            final String[] parts = entry.split("/");
            if (Long.parseLong(parts[0]) == eventId && Long.parseLong(parts[1]) == attendeeId
                    && pins.containsKey(eventId + ":" + parts[2])) {
                last = parts[2];
            }
        }
        return last;
    }

    private JsonObject login(final Call call) {
        final JsonObject request = call.json();
        final long eventId = request.get("eventId").getAsLong();
        final JsonObject row = pins.remove(eventId + ":" + request.get("pin").getAsString());
        if (row == null || flag(row, "__deleted")) {
            throw new HttpError(401, "Invalid PIN");
        }
        final JsonObject reply = new JsonObject();
        reply.addProperty("id", row.get("speakerid").getAsLong());
        reply.addProperty("token", issueToken(row));
        return reply;
    }

    private JsonObject sendPin(final Call call) {
        final JsonObject request = call.json();
        final JsonObject row = attendee(request.get("eventId").getAsLong(), Long.parseLong(request.get("attendeeId").getAsString()));
        final String status;
        if (flag(row, "__deleted")) {
            status = "removed";
        } else if (flag(row, "refused")) {
            status = "declined";
        } else if (flag(row, "pending")) {
            status = "premoderation";
        } else {
            issuePin(row);
            status = "sent";
        }
        final JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    /** Attendees of the event whose name holds every word of the text, with a masked contact. */
    private JsonArray searchAttendees(final Call call) {
        final JsonObject request = call.json();
        final long eventId = request.get("eventId").getAsLong();
        final String[] words = request.get("search").getAsString().toLowerCase(Locale.ROOT).trim().split("\\s+");
        final JsonArray results = new JsonArray();
        for (final JsonObject row : attendees) {
            if (row.get("conferenceid").getAsLong() != eventId || flag(row, "__deleted") || flag(row, "pending")) {
                continue;
            }
            final String name = (text(row, "firstname") + " " + text(row, "lastname")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (final String word : words) {
                all &= name.contains(word);
            }
            if (!all) {
                continue;
            }
            final JsonObject item = new JsonObject();
            item.addProperty("attendeeId", row.get("speakerid").getAsString());
            item.addProperty("firstName", text(row, "firstname"));
            item.addProperty("lastName", text(row, "lastname"));
            item.addProperty("imageUrl", text(row, "imageurl"));
            item.addProperty("role", "speaker".equals(text(row, "role")) ? "speaker" : "attendee");
            if (text(row, "phone") != null) {
                final String phone = text(row, "phone");
                item.addProperty("contact", "***" + phone.substring(Math.max(0, phone.length() - 2)));
                item.addProperty("contactType", "phone");
            } else if (text(row, "email") != null) {
                final String email = text(row, "email");
                item.addProperty("contact", email.charAt(0) + "***" + email.substring(email.indexOf('@')));
                item.addProperty("contactType", "email");
            } else {
                item.addProperty("contactType", "none");
            }
            results.add(item);
        }
        return results;
    }

    private JsonObject newAttendee(final long eventId, final String firstName, final String lastName) {
        long max = 0;
        for (final JsonObject row : attendees) {
            max = Math.max(max, row.get("speakerid").getAsLong());
        }
        final String now = Dates.format(System.currentTimeMillis());
        final JsonObject row = new JsonObject();
        row.addProperty("id", UUID.randomUUID().toString());
        row.addProperty("speakerid", max + 1);
        row.addProperty("conferenceid", eventId);
        row.addProperty("locale", event(eventId).get("defaultLocale").getAsString());
        row.addProperty("role", "attendee");
        row.addProperty("firstname", firstName);
        row.addProperty("lastname", lastName);
        row.addProperty("updatedat", now);
        row.addProperty("__createdAt", now);
        row.addProperty("__updatedAt", now);
        row.addProperty("__version", "1");
        row.addProperty("__deleted", false);
        attendees.add(row);
        return row;
    }

    /**
     * Signs up a new attendee, or the one already holding the phone or e-mail. An event with
     * premoderation keeps the new attendee pending; otherwise a token and a PIN are issued.
     */
    private JsonObject register(final Call call) {
        final JsonObject request = call.json();
        final long eventId = request.get("eventId").getAsLong();
        final JsonObject entry = event(eventId);
        final String phone = text(request, "phone");
        final String email = text(request, "email");
        if (phone == null && email == null) {
            throw new HttpError(400, "A phone or an e-mail is needed");
        }
        JsonObject row = null;
        for (final JsonObject existing : attendees) {
            if (existing.get("conferenceid").getAsLong() == eventId && !flag(existing, "__deleted")
                    && ((phone != null && phone.equals(text(existing, "phone"))) || (email != null && email.equals(text(existing, "email"))))) {
                row = existing;
            }
        }
        if (row == null) {
            row = newAttendee(eventId, text(request, "firstName"), text(request, "lastName"));
            if (phone != null) {
                row.addProperty("phone", phone);
            }
            if (email != null) {
                row.addProperty("email", email);
            }
            if (request.has("profile") && request.get("profile").isJsonObject()) {
                applyProfile(row, request.getAsJsonObject("profile"));
            }
            if (flag(entry, "premoderation")) {
                row.addProperty("pending", true);
            }
        }
        final JsonObject record = request.deepCopy();
        record.addProperty("attendeeId", row.get("speakerid").getAsLong());
        registrations.add(record);

        final JsonObject reply = new JsonObject();
        if (flag(row, "refused")) {
            reply.addProperty("status", "declined");
        } else if (flag(row, "pending")) {
            reply.addProperty("status", "premoderation");
        } else {
            reply.addProperty("status", "registered");
            reply.addProperty("token", issueToken(row));
            issuePin(row);
        }
        return reply;
    }

    /**
     * The social token can't be checked here (sign-in services aren't rebuilt): the account is
     * taken as given, matched to an attendee by an earlier link or the e-mail, else a new one.
     */
    private JsonObject socialLogin(final Call call) {
        final JsonObject request = call.json();
        final long eventId = request.get("eventId").getAsLong();
        event(eventId);
        final String account = request.get("type").getAsString() + ":" + request.get("userId").getAsString();
        final String email = text(request, "email");
        JsonObject row = null;
        for (final JsonObject existing : attendees) {
            if (existing.get("conferenceid").getAsLong() == eventId && !flag(existing, "__deleted")
                    && (existing.get("id").getAsString().equals(socialAccounts.get(eventId + "/" + account))
                    || (email != null && email.equals(text(existing, "email"))))) {
                row = existing;
            }
        }
        if (row == null) {
            row = newAttendee(eventId, null, null);
            if (email != null) {
                row.addProperty("email", email);
            }
        }
        socialAccounts.put(eventId + "/" + account, row.get("id").getAsString());
        final JsonObject reply = new JsonObject();
        reply.addProperty("id", row.get("speakerid").getAsLong());
        reply.addProperty("token", issueToken(row));
        return reply;
    }

    private JsonObject quickStartInfo(final Call call) {
        final JsonObject row = owner(call);
        final JsonObject info = new JsonObject();
        info.addProperty("firstName", text(row, "firstname"));
        info.addProperty("lastName", text(row, "lastname"));
        info.addProperty("image", text(row, "imageurl"));
        info.addProperty("company", text(row, "company"));
        info.addProperty("position", text(row, "position"));
        return info;
    }

    /** Continues the token's account in another event: its attendee there, made from the profile if new. */
    private JsonObject quickStart(final Call call) {
        final JsonObject account = owner(call);
        final long eventId = call.json().get("eventId").getAsLong();
        event(eventId);
        JsonObject row = null;
        for (final JsonObject existing : attendees) {
            if (existing.get("conferenceid").getAsLong() == eventId && !flag(existing, "__deleted")
                    && ((text(account, "email") != null && text(account, "email").equals(text(existing, "email")))
                    || (text(account, "phone") != null && text(account, "phone").equals(text(existing, "phone"))))) {
                row = existing;
            }
        }
        if (row == null) {
            row = newAttendee(eventId, text(account, "firstname"), text(account, "lastname"));
            applyProfile(row, profile(account));
        }
        final JsonObject reply = new JsonObject();
        reply.addProperty("id", row.get("speakerid").getAsLong());
        reply.addProperty("token", issueToken(row));
        return reply;
    }

    // ---------------------------------------------------------------- profile

    private static JsonObject profile(final JsonObject row) {
        final JsonObject profile = new JsonObject();
        for (final String[] column : PROFILE_COLUMNS) {
            if (row.has(column[1])) {
                profile.add(column[0], row.get(column[1]));
            }
        }
        return profile;
    }

    /** Copies the profile's fields (not its id) into the attendee's columns. */
    private static void applyProfile(final JsonObject row, final JsonObject changes) {
        for (final String[] column : PROFILE_COLUMNS) {
            if (!column[0].equals("id") && changes.has(column[0])) {
                row.add(column[1], changes.get(column[0]));
            }
        }
    }

    private JsonObject updateProfile(final Call call) {
        final JsonObject row = owner(call);
        applyProfile(row, call.json());
        touch(row);
        return profile(row);
    }

    private String storeUpload(final Call call, final String folder) {
        final Multipart.Part image = Multipart.parse(call.header("Content-Type"), call.body).get("image");
        if (image == null) {
            throw new HttpError(400, "No part named image");
        }
        final String path = "files/" + folder + "/" + (nextId++) + "-" + (image.fileName != null ? image.fileName : "image");
        files.put(path, new StoredFile(image.contentType, image.content));
        return path;
    }

    private JsonObject uploadAvatar(final Call call) {
        final JsonObject row = owner(call);
        final String url = call.base + storeUpload(call, "avatars");
        row.addProperty("imageurl", url);
        row.addProperty("thumbnailurl", url);
        touch(row);
        final JsonObject reply = new JsonObject();
        reply.addProperty("imageUrl", url);
        return reply;
    }

    private JsonObject deleteAvatar(final Call call) {
        final JsonObject row = owner(call);
        row.add("imageurl", JsonNull.INSTANCE);
        row.add("thumbnailurl", JsonNull.INSTANCE);
        touch(row);
        return new JsonObject();
    }

    /** Hides the attendee: the table gives the row as deleted, and the attendee's tokens stop working. */
    private JsonObject withdraw(final Call call) {
        final JsonObject row = owner(call);
        row.addProperty("__deleted", true);
        touch(row);
        tokens.values().removeIf(owner -> owner == row);
        final JsonObject record = new JsonObject();
        record.addProperty("eventId", row.get("conferenceid").getAsLong());
        record.addProperty("attendeeId", row.get("speakerid").getAsLong());
        record.addProperty("at", Dates.format(System.currentTimeMillis()));
        withdrawals.add(record);
        log("attendee " + row.get("speakerid").getAsLong() + " withdrew from event " + row.get("conferenceid").getAsLong());
        return new JsonObject();
    }

    private JsonObject notificationSettings(final JsonObject row) {
        final JsonObject settings = notificationSettings.get(row.get("id").getAsString());
        if (settings != null) {
            return settings;
        }
        final JsonObject defaults = new JsonObject();
        defaults.addProperty("sms", true);
        defaults.addProperty("email", true);
        defaults.addProperty("push", true);
        return defaults;
    }

    private JsonObject updateNotificationSettings(final Call call) {
        final JsonObject row = owner(call);
        final JsonObject settings = notificationSettings(row).deepCopy();
        for (final Map.Entry<String, JsonElement> entry : call.json().entrySet()) {
            if (entry.getKey().equals("sms") || entry.getKey().equals("email") || entry.getKey().equals("push")) {
                settings.add(entry.getKey(), entry.getValue());
            }
        }
        notificationSettings.put(row.get("id").getAsString(), settings);
        return settings;
    }

    /** Gives the token's attendee what was sent from the application id: questions, likes, favorites. */
    private JsonObject chown(final Call call) {
        final JsonObject row = owner(call);
        final String applicationId = call.json().get("applicationId").getAsString();
        applicationOwners.put(applicationId, row.get("id").getAsString());
        for (final JsonObject question : questions) {
            if (applicationId.equals(text(question, "deviceId")) && question.get("authorId").getAsLong() == 0) {
                question.addProperty("authorId", row.get("speakerid").getAsLong());
                question.addProperty("__updatedAt", Dates.format(System.currentTimeMillis()));
            }
        }
        for (final JsonObject like : likes) {
            if (applicationId.equals(text(like, "deviceId")) && like.get("userId").getAsLong() == 0) {
                like.addProperty("userId", row.get("speakerid").getAsLong());
            }
        }
        for (final JsonObject favorite : favorites) {
            if (applicationId.equals(text(favorite, "applicationId"))) {
                favorite.addProperty("owner", row.get("id").getAsString());
            }
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- favorites

    private JsonObject favoriteItem(final JsonObject favorite, final boolean withDate) {
        final JsonObject item = new JsonObject();
        item.addProperty("id", favorite.get("id").getAsString());
        if (withDate) {
            item.addProperty("updatedAt", favorite.get("updatedAt").getAsString());
        }
        item.add("entityId", favorite.get("entityId"));
        item.add("type", favorite.get("type"));
        return item;
    }

    /** Creates and deletes the token owner's favorites; a create of one that exists gives it back. */
    private JsonObject syncFavorites(final Call call) {
        final JsonObject row = owner(call);
        final String owner = row.get("id").getAsString();
        final JsonObject request = call.json();
        final String now = Dates.format(System.currentTimeMillis());
        final JsonArray created = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("create")) {
            final JsonObject create = element.getAsJsonObject();
            JsonObject favorite = null;
            for (final JsonObject existing : favorites) {
                if (owner.equals(text(existing, "owner")) && !flag(existing, "deleted")
                        && existing.get("eventId").getAsLong() == create.get("eventId").getAsLong()
                        && existing.get("entityId").getAsLong() == create.get("entityId").getAsLong()
                        && existing.get("type").getAsString().equals(create.get("type").getAsString())) {
                    favorite = existing;
                }
            }
            if (favorite == null) {
                favorite = create.deepCopy();
                favorite.addProperty("id", String.valueOf(nextId++));
                favorite.addProperty("owner", owner);
                favorite.addProperty("updatedAt", now);
                favorite.addProperty("deleted", false);
                favorites.add(favorite);
            }
            created.add(favoriteItem(favorite, true));
        }
        final JsonArray deleted = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("delete")) {
            final String id = element.getAsJsonObject().get("id").getAsString();
            for (final JsonObject favorite : favorites) {
                if (favorite.get("id").getAsString().equals(id) && owner.equals(text(favorite, "owner"))) {
                    favorite.addProperty("deleted", true);
                    favorite.addProperty("updatedAt", now);
                    deleted.add(favoriteItem(favorite, false));
                }
            }
        }
        final JsonObject reply = new JsonObject();
        reply.add("create", created);
        reply.add("delete", deleted);
        return reply;
    }

    /** The token owner's favorites changed after since: live ones under create, removed ones under delete. */
    private JsonObject favoritesSince(final Call call) {
        final String owner = owner(call).get("id").getAsString();
        final long since = call.query.containsKey("since") ? Dates.parse(call.query.get("since")) : 0;
        final JsonArray created = new JsonArray();
        final JsonArray deleted = new JsonArray();
        for (final JsonObject favorite : favorites) {
            if (owner.equals(text(favorite, "owner")) && Dates.parse(favorite.get("updatedAt").getAsString()) > since) {
                if (flag(favorite, "deleted")) {
                    deleted.add(favoriteItem(favorite, false));
                } else {
                    created.add(favoriteItem(favorite, true));
                }
            }
        }
        final JsonObject reply = new JsonObject();
        reply.add("create", created);
        reply.add("delete", deleted);
        return reply;
    }

    // ---------------------------------------------------------------- questions and likes

    private JsonObject tokenOwnerOrNull(final Call call) {
        return call.header("Authorization") == null ? null : owner(call);
    }

    /**
     * New questions go into the questions table (hidden until approved where the event
     * premoderates them); a delete needs the application id that asked.
     */
    private JsonObject postQuestions(final Call call) {
        final JsonObject author = tokenOwnerOrNull(call);
        final JsonObject request = call.json();
        final long now = System.currentTimeMillis();
        final JsonArray created = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("create")) {
            final JsonObject create = element.getAsJsonObject();
            final JsonObject reply = new JsonObject();
            final long eventId = create.get("eventId").getAsLong();
            final boolean anonymous = flag(create, "anonymous");
            final boolean premoderated = flag(event(eventId), "questionsPremoderated");
            final JsonObject question = new JsonObject();
            question.addProperty("id", nextId++);
            question.addProperty("eventId", eventId);
            question.addProperty("sessionId", create.get("sessionId").getAsLong());
            question.addProperty("text", create.get("text").getAsString());
            question.addProperty("authorId", author == null || anonymous ? 0 : author.get("speakerid").getAsLong());
            question.addProperty("authorName", author == null || anonymous ? null
                    : (text(author, "firstname") + " " + text(author, "lastname")).trim());
            question.addProperty("deviceId", text(create, "applicationId"));
            question.addProperty("approved", !premoderated);
            question.addProperty("__createdAt", Dates.format(now));
            question.addProperty("__updatedAt", Dates.format(now));
            question.addProperty("__version", "1");
            question.addProperty("__deleted", false);
            questions.add(question);
            reply.addProperty("id", question.get("id").getAsString());
            reply.addProperty("timestamp", Dates.format(now));
            reply.addProperty("status", premoderated ? "premoderation" : "success");
            created.add(reply);
        }
        final JsonArray deleted = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("delete")) {
            final JsonObject delete = element.getAsJsonObject();
            final JsonObject reply = new JsonObject();
            reply.addProperty("id", delete.get("id").getAsString());
            reply.addProperty("status", "error");
            for (final JsonObject question : questions) {
                if (question.get("id").getAsString().equals(delete.get("id").getAsString())
                        && text(delete, "applicationId") != null && text(delete, "applicationId").equals(text(question, "deviceId"))) {
                    question.addProperty("__deleted", true);
                    question.addProperty("__updatedAt", Dates.format(now));
                    reply.addProperty("timestamp", Dates.format(now));
                    reply.addProperty("status", "success");
                }
            }
            deleted.add(reply);
        }
        final JsonObject reply = new JsonObject();
        reply.add("create", created);
        reply.add("delete", deleted);
        return reply;
    }

    private JsonObject postLikes(final Call call) {
        final JsonObject user = tokenOwnerOrNull(call);
        final JsonObject request = call.json();
        final String now = Dates.format(System.currentTimeMillis());
        final JsonArray created = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("create")) {
            final JsonObject create = element.getAsJsonObject();
            final JsonObject reply = new JsonObject();
            JsonObject question = null;
            for (final JsonObject candidate : questions) {
                if (create.has("questionId") && candidate.get("id").getAsString().equals(create.get("questionId").getAsString())
                        && !flag(candidate, "__deleted")) {
                    question = candidate;
                }
            }
            if (question == null) {
                reply.addProperty("status", "error");
            } else {
                final JsonObject like = new JsonObject();
                like.addProperty("id", nextId++);
                like.addProperty("eventId", question.get("eventId").getAsLong());
                like.addProperty("questionId", question.get("id").getAsLong());
                like.addProperty("userId", user == null ? 0 : user.get("speakerid").getAsLong());
                like.addProperty("deviceId", text(create, "applicationId"));
                like.addProperty("liked", true);
                like.addProperty("__createdAt", now);
                like.addProperty("__updatedAt", now);
                like.addProperty("__version", "1");
                like.addProperty("__deleted", false);
                likes.add(like);
                reply.addProperty("id", like.get("id").getAsString());
                reply.addProperty("status", "success");
            }
            created.add(reply);
        }
        final JsonArray deleted = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("delete")) {
            final String id = element.getAsJsonObject().get("id").getAsString();
            for (final JsonObject like : likes) {
                if (like.get("id").getAsString().equals(id)) {
                    like.addProperty("liked", false);
                    like.addProperty("__deleted", true);
                    like.addProperty("__updatedAt", now);
                }
            }
            final JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            deleted.add(reply);
        }
        final JsonObject reply = new JsonObject();
        reply.add("create", created);
        reply.add("delete", deleted);
        return reply;
    }

    // ---------------------------------------------------------------- surveys and meetings

    private JsonObject surveys(final Call call) {
        final long eventId = Long.parseLong(call.param("eventId"));
        final Long sessionId = call.query.containsKey("sessionId") ? Long.valueOf(call.query.get("sessionId")) : null;
        final long since = call.query.containsKey("since") ? Dates.parse(call.query.get("since")) : 0;
        final JsonArray list = new JsonArray();
        for (final JsonObject survey : surveys) {
            if (survey.get("eventId").getAsLong() != eventId || Dates.parse(survey.get("updatedAt").getAsString()) <= since) {
                continue;
            }
            if (sessionId != null && !survey.getAsJsonArray("sessionIds").contains(new JsonPrimitive(sessionId))) {
                continue;
            }
            final JsonObject copy = JsonParser.parseString(gson.toJson(survey).replace("${base}", call.base)).getAsJsonObject();
            if (since == 0 && flag(copy, "deleted")) {
                continue;
            }
            list.add(copy);
        }
        final JsonObject reply = new JsonObject();
        reply.add("surveys", list);
        return reply;
    }

    /** The caller's meetings with attendee {id}; a valid token is needed. */
    private JsonObject meetings(final Call call, final String id) {
        final String owner = owner(call).get("speakerid").getAsString();
        final JsonArray list = new JsonArray();
        for (final JsonObject meeting : meetings) {
            if (meeting.get("owner").getAsString().equals(owner) && meeting.get("attendeeId").getAsString().equals(id)) {
                final JsonObject item = new JsonObject();
                item.add("id", meeting.get("id"));
                item.add("attendeeId", meeting.get("attendeeId"));
                item.add("status", meeting.get("status"));
                list.add(item);
            }
        }
        final JsonObject reply = new JsonObject();
        reply.add("meetings", list);
        return reply;
    }

    // ---------------------------------------------------------------- Azure tables

    /**
     * GET /tables/&lt;name&gt;: the rows that pass $filter, cut by $skip and $top; with
     * $inlinecount=allpages the reply is {results, count}. System columns come only when
     * __systemproperties asks for them, deleted rows only with __includeDeleted=true. ${base} in
     * a row becomes this server's address.
     */
    private JsonElement table(final Call call, final String name) {
        if (!appKey.equals(call.header("X-ZUMO-APPLICATION"))) {
            throw new HttpError(401, "Unknown application key");
        }
        final List<JsonObject> rows = new ArrayList<>();
        if (name.equals(attendeesTable)) {
            for (final JsonObject row : attendees) {
                if (!flag(row, "pending")) {
                    rows.add(row);
                }
            }
        } else if (name.equals(questionsTable)) {
            for (final JsonObject row : questions) {
                if (flag(row, "approved")) {
                    rows.add(row);
                }
            }
        } else if (name.equals(likesTable)) {
            rows.addAll(likes);
        } else {
            throw new HttpError(404, "No table " + name);
        }

        final ODataFilter.Condition filter;
        try {
            filter = ODataFilter.parse(call.query.get("$filter"));
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, e.getMessage());
        }
        final boolean includeDeleted = "true".equalsIgnoreCase(call.query.get("__includeDeleted"));
        final String wanted = call.query.containsKey("__systemproperties") ? call.query.get("__systemproperties") : "";
        final List<JsonObject> matching = new ArrayList<>();
        for (final JsonObject row : rows) {
            if ((includeDeleted || !flag(row, "__deleted")) && filter.test(row)) {
                matching.add(row);
            }
        }
        // Only $filter, $skip, $top and $inlinecount are read here, unlike Azure Mobile Services,
        // which also applies $orderby and $select; this stub ignores both, so rows keep the order
        // of its in-memory lists and every column except the system ones comes back.
        final int skip = call.query.containsKey("$skip") ? Integer.parseInt(call.query.get("$skip")) : 0;
        final int top = call.query.containsKey("$top") ? Integer.parseInt(call.query.get("$top")) : 50;
        final JsonArray page = new JsonArray();
        for (int i = skip; i < matching.size() && i < skip + top; i++) {
            final JsonObject row = matching.get(i).deepCopy();
            for (final String column : new ArrayList<>(row.keySet())) {
                if (column.startsWith("__") && !wanted.equals("*") && !wanted.contains(column)) {
                    row.remove(column);
                }
            }
            row.remove("pending");
            row.remove("approved");
            page.add(JsonParser.parseString(gson.toJson(row).replace("${base}", call.base)));
        }
        if (!"allpages".equals(call.query.get("$inlinecount"))) {
            return page;
        }
        final JsonObject reply = new JsonObject();
        reply.add("results", page);
        reply.addProperty("count", matching.size());
        return reply;
    }

    private static String md5(final byte[] content) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
