/*
 * Replacement chat server: a small stand-in for the chat host the app's GarneVan client talks to
 * (DDP frames over a websocket), keeping its users, direct rooms and messages in memory. Written
 * from the client's requests; README.md "Chat server replacement" tells how to start it.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Users log in with their attendee id and its hex MD5. A direct room between two users is made by
 * the first "user" call (an invitation: the inviter waits, the invitee is pending); the invitee
 * accepts or declines it, either side may block it. Messages go to rooms that are not declined or
 * blocked. The streams "stream-notify-user" (&lt;userId&gt;/subscriptions-changed),
 * "stream-room-messages" (&lt;roomId&gt;) and "stream-notify-room" (&lt;roomId&gt;/deleteMessage)
 * push changes to every connection of a member that subscribed to them.
 */
public final class ChatServer extends WebSocketServer {

    static final String USER_STREAM = "stream-notify-user";
    static final String MESSAGES_STREAM = "stream-room-messages";
    static final String ROOM_STREAM = "stream-notify-room";
    private static final String ROOMS_CHANGED = "/subscriptions-changed";
    private static final String MESSAGE_DELETED = "/deleteMessage";
    /** The most messages one history call returns. */
    private static final int PAGE_SIZE = 50;

    private enum Status { INVITED, ACCEPTED, DECLINED, BLOCKED }

    private final Object lock = new Object();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private long lastTime;

    public ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts a server on [port] (0: any free port) and waits until it listens. */
    public static ChatServer launch(int port) throws InterruptedException {
        final ChatServer server = new ChatServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS))
            throw new IllegalStateException("Chat server did not start");
        return server;
    }

    /** The address the app's chat setting takes. */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        final ChatServer server = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("Chat server listening on " + server.url());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Connection());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("Chat server: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        final JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        final Connection connection = conn.getAttachment();
        synchronized (lock) {
            switch (string(frame.get("msg"))) {
                case "connect":
                    send(conn, frame("connected").add("session", UUID.randomUUID().toString()));
                    break;
                case "ping":
                    // The pong carries no id here, while under DDP a pong echoes the id of the
                    // ping it answers.
                    send(conn, frame("pong"));
                    break;
                case "method":
                    call(conn, connection, frame);
                    break;
                case "sub":
                    subscribe(conn, connection, frame);
                    break;
                case "unsub":
                    connection.subscriptions.remove(string(frame.get("id")));
                    send(conn, frame("nosub").add("id", string(frame.get("id"))));
                    break;
                default:
                    break;
            }
        }
    }

    // ---- methods ----

    private void call(WebSocket conn, Connection connection, JsonObject frame) {
        final String id = string(frame.get("id"));
        final JsonArray params = frame.has("params") && frame.get("params").isJsonArray()
                ? frame.getAsJsonArray("params") : new JsonArray();
        final Json answer = frame("result").add("id", id);
        try {
            answer.put("result", invoke(connection, string(frame.get("method")), params));
        } catch (ChatError e) {
            answer.put("error", e.toJson());
        } catch (RuntimeException e) {
            answer.put("error", new ChatError("error-invalid-request", "Unreadable request: " + e).toJson());
        }
        // Only the result frame is sent; a DDP server also sends an updated frame naming the
        // method id once the call's writes are visible, and this stub never does.
        send(conn, answer);
    }

    private JsonElement invoke(Connection connection, String method, JsonArray params) {
        if (method.equals("login"))
            return login(connection, params.get(0).getAsJsonObject());

        final String user = connection.userId;
        if (user == null)
            throw new ChatError("error-not-authorized", "Log in first");

        switch (method) {
            case "user":
                return directRoom(user, string(params.get(0))).json();
            case "setRoomStatus":
                return setRoomStatus(user, string(params.get(0)), string(params.get(1)));
            case "updatesSince":
                return updatesSince(user, date(params, 0));
            case "roomMembers":
                return member(user, string(params.get(0))).membersJson();
            case "sendMessage":
                return sendMessage(user, params.get(0).getAsJsonObject());
            case "messages":
                return messages(user, string(params.get(0)), date(params, 1), params.get(2).getAsInt(), date(params, 3));
            case "markRead":
                return markRead(user, string(params.get(0)));
            default:
                throw new ChatError("error-method-not-found", "No method " + method);
        }
    }

    private JsonElement login(Connection connection, JsonObject credentials) {
        final String username = string(credentials.get("username"));
        if (username.isEmpty() || !md5Hex(username).equals(string(credentials.get("password"))))
            throw new ChatError("error-invalid-login", "Wrong username or password");
        connection.userId = username;
        return new Json().add("id", username).add("token", UUID.randomUUID().toString()).object;
    }

    /** The direct room of [user] and [other], made (as an invitation of [other]) if there is none. */
    private Room directRoom(String user, String other) {
        if (other.isEmpty() || other.equals(user))
            throw new ChatError("error-invalid-user", "No such user to chat with: " + other);
        Room room = findDirect(user, other);
        if (room == null) {
            room = new Room(user, other, now());
            rooms.put(room.id, room);
            pushRoom(room, "inserted");
        }
        return room;
    }

    private JsonElement setRoomStatus(String user, String other, String action) {
        final Room room = findDirect(user, other);
        if (room == null)
            throw new ChatError("error-invalid-room", "No room with " + other);

        if (action.equals("accept")) {
            final boolean invited = room.status == Status.INVITED && user.equals(room.invitee);
            final boolean undo = (room.status == Status.DECLINED || room.status == Status.BLOCKED) && user.equals(room.decidedBy);
            if (invited || undo)
                room.setStatus(Status.ACCEPTED, null);
            else if (room.status != Status.ACCEPTED)
                throw new ChatError("error-not-allowed", "The room can't be accepted");
        } else if (action.equals("decline")) {
            if (room.status == Status.INVITED && user.equals(room.invitee))
                room.setStatus(Status.DECLINED, user);
            else if (room.status == Status.INVITED || room.status == Status.ACCEPTED)
                room.setStatus(Status.BLOCKED, user);
        } else {
            throw new ChatError("error-invalid-request", "No action " + action);
        }
        room.touch(now());
        pushRoom(room, "updated");
        return new Json().add("rid", room.id).add("status", room.statusFor(user)).object;
    }

    private JsonElement updatesSince(String user, Long since) {
        final JsonArray update = new JsonArray();
        for (Room room : rooms.values())
            if (room.hasMember(user) && (since == null || room.updatedAt.get(user) > since))
                update.add(room.subscription(user));
        // Rooms are never removed here, so "remove" stays empty.
        return new Json().put("update", update).put("remove", new JsonArray()).object;
    }

    private JsonElement sendMessage(String user, JsonObject message) {
        final Room room = member(user, string(message.get("rid")));
        if (room.status == Status.DECLINED || room.status == Status.BLOCKED)
            throw new ChatError("error-not-allowed", "The room is " + room.statusFor(user));

        final String id = message.has("_id") ? string(message.get("_id")) : UUID.randomUUID().toString();
        for (Message sent : room.messages)
            if (sent.id.equals(id))
                return sent.json(); // a resent message is stored once

        final long time = now();
        final Message created = new Message(id, room.id, string(message.get("msg")), user, time);
        room.messages.add(created);
        room.lastMessageAt = time;
        room.lastRead.put(user, time);
        room.touch(time);
        push(MESSAGES_STREAM, room.id, array(created.json()));
        pushRoom(room, "updated");
        return created.json();
    }

    private JsonElement messages(String user, String roomId, Long before, int count, Long updatedSince) {
        final Room room = member(user, roomId);
        final int limit = count <= 0 ? PAGE_SIZE : Math.min(count, PAGE_SIZE);
        final JsonArray page = new JsonArray();
        int unreadInPage = 0;
        for (int i = room.messages.size() - 1; i >= 0 && page.size() < limit; i--) {
            final Message message = room.messages.get(i);
            if ((before == null || message.ts < before) && (updatedSince == null || message.ts > updatedSince)) {
                page.add(message.json());
                if (room.isUnread(user, message))
                    unreadInPage++;
            }
        }
        return new Json().put("messages", page).add("unreadNotLoaded", room.unread(user) - unreadInPage).object;
    }

    private JsonElement markRead(String user, String roomId) {
        final Room room = member(user, roomId);
        final long time = now();
        room.lastRead.put(user, time);
        room.updatedAt.put(user, time);
        push(USER_STREAM, user + ROOMS_CHANGED, array(new JsonPrimitive("updated"), room.subscription(user)));
        return new JsonPrimitive(true);
    }

    // ---- subscriptions ----

    private void subscribe(WebSocket conn, Connection connection, JsonObject frame) {
        final String id = string(frame.get("id"));
        final String name = string(frame.get("name"));
        final JsonArray params = frame.has("params") ? frame.getAsJsonArray("params") : new JsonArray();
        final String param = params.size() > 0 ? string(params.get(0)) : "";
        try {
            if (connection.userId == null)
                throw new ChatError("error-not-authorized", "Log in first");
            if (name.equals(USER_STREAM)) {
                if (!param.equals(connection.userId + ROOMS_CHANGED))
                    throw new ChatError("error-not-allowed", "Not your stream: " + param);
            } else if (name.equals(MESSAGES_STREAM)) {
                member(connection.userId, param);
            } else if (name.equals(ROOM_STREAM) && param.endsWith(MESSAGE_DELETED)) {
                member(connection.userId, param.substring(0, param.length() - MESSAGE_DELETED.length()));
            } else {
                throw new ChatError("error-invalid-subscription", "No stream " + name + " " + param);
            }
            connection.subscriptions.put(id, name + "\n" + param);
            final JsonArray subs = new JsonArray();
            subs.add(id);
            send(conn, frame("ready").put("subs", subs));
        } catch (ChatError e) {
            send(conn, frame("nosub").add("id", id).put("error", e.toJson()));
        }
    }

    /** Sends [args] on the stream [name]/[param] to every connection subscribed to it. */
    private void push(String name, String param, JsonArray args) {
        final String key = name + "\n" + param;
        for (WebSocket conn : getConnections()) {
            final Connection connection = conn.getAttachment();
            if (connection != null && connection.subscriptions.containsValue(key) && conn.isOpen()) {
                send(conn, frame("changed").add("collection", name).add("id", "id")
                        .put("fields", new Json().add("eventName", param).put("args", args).object));
            }
        }
    }

    /** Tells both members of [room] about its change. */
    private void pushRoom(Room room, String change) {
        for (String member : room.members())
            push(USER_STREAM, member + ROOMS_CHANGED, array(new JsonPrimitive(change), room.subscription(member)));
    }

    // ---- state ----

    private Room findDirect(String user, String other) {
        for (Room room : rooms.values())
            if (room.hasMember(user) && room.hasMember(other))
                return room;
        return null;
    }

    /** The room [roomId] if [user] is one of its members. */
    private Room member(String user, String roomId) {
        final Room room = rooms.get(roomId);
        if (room == null || !room.hasMember(user))
            throw new ChatError("error-invalid-room", "No room " + roomId);
        return room;
    }

    /** Server time in ms, strictly increasing so that dates order every change. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static final class Connection {
        volatile String userId;
        /** subscription id → stream name and param */
        final Map<String, String> subscriptions = new HashMap<>();
    }

    private final class Room {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String inviter;
        final String invitee;
        final long createdAt;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Long> lastRead = new HashMap<>();
        final Map<String, Long> updatedAt = new HashMap<>();
        Status status = Status.INVITED;
        String decidedBy;
        Long lastMessageAt;

        Room(String inviter, String invitee, long createdAt) {
            this.inviter = inviter;
            this.invitee = invitee;
            this.createdAt = createdAt;
            for (String member : members()) {
                lastRead.put(member, createdAt);
                updatedAt.put(member, createdAt);
            }
        }

        String[] members() {
            return new String[]{inviter, invitee};
        }

        boolean hasMember(String user) {
            return inviter.equals(user) || invitee.equals(user);
        }

        String other(String user) {
            return inviter.equals(user) ? invitee : inviter;
        }

        void setStatus(Status status, String decidedBy) {
            this.status = status;
            this.decidedBy = decidedBy;
        }

        void touch(long time) {
            for (String member : members())
                updatedAt.put(member, time);
        }

        String statusFor(String user) {
            if (status == Status.INVITED)
                return user.equals(inviter) ? "waiting" : "pending";
            return status.name().toLowerCase(Locale.US);
        }

        boolean isUnread(String user, Message message) {
            return !message.userId.equals(user) && message.ts > lastRead.get(user);
        }

        int unread(String user) {
            int count = 0;
            for (Message message : messages)
                if (isUnread(user, message))
                    count++;
            return count;
        }

        JsonElement json() {
            return new JsonPrimitive(id);
        }

        JsonArray membersJson() {
            final JsonArray members = new JsonArray();
            for (String member : members())
                members.add(user(member));
            return members;
        }

        /** The room as [user] sees it. */
        JsonObject subscription(String user) {
            final int unread = unread(user);
            return new Json().add("_id", id + user).add("rid", id).add("t", "d").add("name", other(user))
                    .add("open", true).add("alert", unread > 0).add("unread", unread)
                    .put("ts", date(createdAt)).put("_updatedAt", date(updatedAt.get(user)))
                    .put("ls", lastMessageAt == null ? JsonNull.INSTANCE : date(lastMessageAt))
                    .add("status", statusFor(user)).object;
        }
    }

    private static final class Message {
        final String id;
        final String roomId;
        final String text;
        final String userId;
        final long ts;

        Message(String id, String roomId, String text, String userId, long ts) {
            this.id = id;
            this.roomId = roomId;
            this.text = text;
            this.userId = userId;
            this.ts = ts;
        }

        JsonObject json() {
            return new Json().add("_id", id).add("rid", roomId).add("msg", text).put("u", user(userId))
                    .put("ts", date(ts)).put("_updatedAt", date(ts)).object;
        }
    }

    /** A failed call: {reason, errorType, error (the code), message}. */
    private static final class ChatError extends RuntimeException {
        final String code;

        ChatError(String code, String reason) {
            super(reason);
            this.code = code;
        }

        JsonObject toJson() {
            return new Json().add("reason", getMessage()).add("errorType", "ChatError").add("error", code)
                    .add("message", getMessage() + " [" + code + "]").object;
        }
    }

    // ---- JSON ----

    private static final class Json {
        final JsonObject object = new JsonObject();

        Json add(String key, String value) {
            object.addProperty(key, value);
            return this;
        }

        Json add(String key, Number value) {
            object.addProperty(key, value);
            return this;
        }

        Json add(String key, boolean value) {
            object.addProperty(key, value);
            return this;
        }

        Json put(String key, JsonElement value) {
            object.add(key, value);
            return this;
        }
    }

    private static Json frame(String msg) {
        return new Json().add("msg", msg);
    }

    private static void send(WebSocket conn, Json frame) {
        if (conn.isOpen())
            conn.send(frame.object.toString());
    }

    private static JsonArray array(JsonElement... elements) {
        final JsonArray array = new JsonArray();
        for (JsonElement element : elements)
            array.add(element);
        return array;
    }

    private static JsonObject user(String id) {
        return new Json().add("_id", id).add("username", id).add("name", id).object;
    }

    private static JsonObject date(long time) {
        return new Json().add("$date", time).object;
    }

    private static Long date(JsonArray params, int index) {
        if (params.size() <= index || !params.get(index).isJsonObject())
            return null;
        return params.get(index).getAsJsonObject().get("$date").getAsLong();
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static String md5Hex(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format(Locale.US, "%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
