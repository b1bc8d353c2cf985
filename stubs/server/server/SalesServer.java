// Replacement for the app's server (the real one can't be had): a small stand-in that serves the
// calls the app makes under /smeapp/ from a JSON data file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SalesServer {
    private static final int PAGE_SIZE = 1000;
    private static final String UNKNOWN_USER = error("Unknown user or token");
    private static final DateTimeFormatter DATA_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SALE_DATE = DateTimeFormatter.ofPattern("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);
    private static final String[] USER_KEYS = {"email", "firstname", "lastname", "zone", "region", "agency", "territorymanager", "phone"};
    private static final String[] DETAIL_KEYS = {"contact", "owner", "town", "postaddr", "building", "street", "email", "phone",
            "category", "type", "currentsol", "competition", "proposedsol", "comment", "docid", "doctype", "krapin",
            "krapinattachment", "certofincorporation", "certattachment", "businessno", "businessnoattachment", "nextkin"};
    /** Form 101 question id -> customer keys it fills, as the app maps them locally (DataUtil). */
    private static final Map<Long, String> PROFILE = Map.ofEntries(Map.entry(231490L, "customername"),
            Map.entry(231500L, "contact,owner"), Map.entry(231505L, "phone"), Map.entry(231512L, "postaddr"),
            Map.entry(231515L, "building"), Map.entry(231518L, "street"), Map.entry(231520L, "town"),
            Map.entry(231560L, "email"), Map.entry(231565L, "doctype"), Map.entry(231570L, "docid"),
            Map.entry(231590L, "category"), Map.entry(231720L, "currentsol"), Map.entry(231730L, "competition"),
            Map.entry(231735L, "proposedsol"), Map.entry(231740L, "comment"));
    /** Form 2001 question ids for the lead's status and comments (FormGenerator's lead fields). */
    private static final long LEAD_STATUS_Q = 251650, LEAD_COMMENTS_Q = 251670;

    private final HttpServer http;
    private final Path files;
    private final List<JsonObject> users, forms, customers, leads, sales;
    private final JsonArray prefixes;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    private final List<JsonObject> clockouts = new ArrayList<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Seconds of the last data change; login sends it so the app re-downloads newer data. */
    private long timestamp = System.currentTimeMillis() / 1000;

    private SalesServer(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        users = list(data, "users");
        forms = list(data, "forms");
        customers = list(data, "customers");
        leads = list(data, "leads");
        sales = list(data, "sales");
        list(data, "records").forEach(r -> records.put(str(r, "uid") + "|" + str(r, "form_id"), r));
        prefixes = data.getAsJsonArray("prefixes");
        files = Files.createTempDirectory("salesserver");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SalesServer start(int port, Path dataFile) {
        try {
            return new SalesServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try (Stream<Path> saved = Files.list(files)) {
            for (Path f : (Iterable<Path>) saved::iterator) Files.delete(f);
            Files.delete(files);
        } catch (IOException e) {
            System.err.println("Could not remove " + files + ": " + e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        SalesServer server = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("http://127.0.0.1:" + server.port() + "/smeapp/");
    }

    /** Every call gets HTTP 200 with a body; failures are told in the body (the app never sees the status). */
    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+", "/");
            String call = path.replaceFirst("^/smeapp/", "").replaceAll("^/|/$", "");
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<byte[]> uploads = new ArrayList<>();
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, uploads);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            System.out.println(exchange.getRequestMethod() + " " + call);
            reply = route(call, params, uploads);
        } catch (Exception e) {
            reply = error("Server error: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String call, Map<String, String> p, List<byte[]> uploads) throws IOException {
        switch (call) {
            case "usermanager/login": return login(p);
            case "usermanager/requestpasschange": return requestPassChange(p.getOrDefault("auth", "").trim());
            case "usermanager/fcmregister": return fcmRegister(p);
            case "uploadapi/leadedit": return leadEdit(p.getOrDefault("json_data", ""));
            case "formapi/detail": return detail(num(p, "id"));
            default: break;
        }
        JsonObject user = resolve(p);
        if (user == null) return UNKNOWN_USER;
        switch (call) {
            case "formapi/data": return userData(user);
            case "formapi/customerdata": return wrap("customers", customerPage(user, num(p, "index")));
            case "data/lead": return wrap("leads", owned(leads, user).filter(l -> num(l, "lead_id") > num(p, "lead_id"))
                    .sorted(Comparator.comparingInt(l -> num(l, "lead_id"))));
            case "data/salereport": return wrap("report", owned(sales, user).filter(s -> num(s, "id") > num(p, "sale_id"))
                    .sorted(Comparator.comparingInt(s -> num(s, "id"))).map(SalesServer::report));
            case "uploadapi/postsubscriber": return upload(user, p.getOrDefault("json_data", ""));
            case "uploadapi/savefile": return saveFile(p, uploads);
            case "uploadapi/clockout": return clockOut(user, p);
            case "usermanager/updatepass": return updatePass(user, p);
            case "formapi/postedforms": return wrap("forms", records.values().stream()
                    .filter(r -> num(r, "user_id") == num(user, "id")).map(this::postedForm));
            case "formapi/quotes": return quote(user, p.getOrDefault("idno", "").trim());
            case "formapi/menulist": return wrap("forms", userForms(user).map(f -> menuEntry(f, "main")));
            default: return error("Unknown call: " + call);
        }
    }

    // usermanager/login: password check, a fresh token per user, the user object with every key the app reads.
    private String login(Map<String, String> p) {
        String name = first(p, "username", "user_name", "name", "loginname", "login");
        JsonObject u = users.stream().filter(x -> str(x, "username").equalsIgnoreCase(name)).findFirst().orElse(null);
        if (u == null || !str(u, "password").equals(p.getOrDefault("password", ""))) {
            return message("Invalid username or password");
        }
        int logins = num(u, "logins") + 1;
        u.addProperty("logins", logins);
        tokens.values().removeIf(x -> x == u);
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = String.format("%032x", new java.math.BigInteger(1, raw));
        tokens.put(token, u);

        JsonObject user = new JsonObject();
        user.addProperty("id", str(u, "id"));
        user.addProperty("access_token", token);
        for (String key : USER_KEYS) user.addProperty(key, str(u, key));
        JsonObject group = new JsonObject();
        group.addProperty("name", str(u, "group"));
        user.add("group", group);
        JsonObject status = new JsonObject();
        status.addProperty("status_id", u.has("reset") ? "2" : str(u, "status_id"));
        user.add("status", status);
        user.addProperty("logno", String.valueOf(logins));
        JsonObject reply = new JsonObject();
        reply.addProperty("timestamp", String.valueOf(timestamp));
        reply.add("user", user);
        return reply.toString();
    }

    /** The user from the session token, else from user_id/userid (some calls carry no token). */
    private JsonObject resolve(Map<String, String> p) {
        JsonObject u = tokens.get(p.getOrDefault("token", ""));
        return u != null ? u : userById(first(p, "user_id", "userid"));
    }

    private JsonObject userById(String id) {
        return users.stream().filter(u -> str(u, "id").equals(id)).findFirst().orElse(null);
    }

    // formapi/data
    private String userData(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.add("forms", array(userForms(user)));
        reply.add("customers", array(customerPage(user, 0)));
        reply.add("leads", array(owned(leads, user).sorted(Comparator.comparingInt(l -> num(l, "lead_id")))));
        reply.add("prefixes", prefixes);
        return reply.toString();
    }

    /** formapi/customerdata cursor: the user's customers with id below index (0 = from the top), highest id first. */
    private Stream<JsonObject> customerPage(JsonObject user, int index) {
        return owned(customers, user).filter(c -> index == 0 || num(c, "id") < index)
                .sorted(Comparator.comparingInt((JsonObject c) -> num(c, "id")).reversed()).limit(PAGE_SIZE);
    }

    private static JsonObject report(JsonObject sale) {
        JsonObject r = new JsonObject();
        r.addProperty("id", str(sale, "id"));
        r.addProperty("saledate", LocalDateTime.parse(str(sale, "date"), DATA_DATE).format(SALE_DATE));
        r.add("details", sale.get("details"));
        return r;
    }

    // uploadapi/postsubscriber: one saved form record, kept once per uid+form_id; a queued lead edit comes here too.
    private String upload(JsonObject user, String json) {
        JsonObject record = null;
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed.isJsonObject() && parsed.getAsJsonObject().has("data")) {
                record = parsed.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("response");
            }
        } catch (RuntimeException notJson) {
            // the lead-edit body is not JSON; handled below
        }
        if (record == null) return leadEdit(json);
        String key = str(record, "uid") + "|" + str(record, "form_id");
        if (records.containsKey(key)) return "Record already exists";
        record.addProperty("user_id", num(user, "id"));
        records.put(key, record);

        Map<Long, String> answers = new HashMap<>();
        if (record.has("questions")) {
            for (JsonElement q : record.getAsJsonArray("questions")) {
                answers.put(q.getAsJsonObject().get("question_id").getAsLong(), str(q.getAsJsonObject(), "answer"));
            }
        }
        int formId = num(record, "form_id");
        if (formId == 101) record.addProperty("customer_id", profileCustomer(user, str(record, "customer_id"), answers));
        if (formId == 2001) followUpLead(user, str(record, "customer_id"), answers);
        return formId == 1001 ? "Clocked in successfully" : "Form submitted successfully";
    }

    /** Form 101: update the customer by id, else by name, else create it (keeping the app's id if free). */
    private String profileCustomer(JsonObject user, String customerId, Map<Long, String> answers) {
        int id = customerId.matches("\\d{1,9}") ? Integer.parseInt(customerId) : 0;
        String name = answers.getOrDefault(231490L, "");
        JsonObject c = owned(customers, user).filter(x -> num(x, "id") == id).findFirst()
                .orElse(owned(customers, user).filter(x -> !name.isEmpty() && str(x, "customername").equalsIgnoreCase(name))
                        .findFirst().orElse(null));
        if (c == null) {
            boolean taken = id == 0 || customers.stream().anyMatch(x -> num(x, "id") == id);
            c = new JsonObject();
            c.addProperty("id", taken ? customers.stream().mapToInt(x -> num(x, "id")).max().orElse(0) + 1 : id);
            c.addProperty("user_id", num(user, "id"));
            c.addProperty("customername", "");
            c.addProperty("assignedto", str(user, "firstname") + " " + str(user, "lastname"));
            c.addProperty("location", str(user, "region"));
            c.addProperty("url", "");
            JsonObject detail = new JsonObject();
            for (String key : DETAIL_KEYS) detail.addProperty(key, "");
            c.add("detail", detail);
            customers.add(c);
        }
        for (Map.Entry<Long, String> a : answers.entrySet()) {
            for (String key : PROFILE.getOrDefault(a.getKey(), "").split(",")) {
                if (key.equals("customername")) c.addProperty(key, a.getValue());
                else if (!key.isEmpty()) c.getAsJsonObject("detail").addProperty(key, a.getValue());
            }
        }
        timestamp = System.currentTimeMillis() / 1000;
        return str(c, "id");
    }

    /** Form 2001: the newest lead of that customer takes the answered status and comments. */
    private void followUpLead(JsonObject user, String customerId, Map<Long, String> answers) {
        owned(leads, user).filter(l -> str(l, "customerid").equals(customerId))
                .max(Comparator.comparingInt(l -> num(l, "lead_id"))).ifPresent(lead -> {
                    if (answers.containsKey(LEAD_STATUS_Q)) lead.addProperty("status", answers.get(LEAD_STATUS_Q));
                    if (answers.containsKey(LEAD_COMMENTS_Q)) lead.addProperty("comments", answers.get(LEAD_COMMENTS_Q));
                    timestamp = System.currentTimeMillis() / 1000;
                });
    }

    /** uploadapi/leadedit (and queued edits via postsubscriber): {"id":5,"status":New,"comments":...} with unquoted values. */
    private String leadEdit(String json) {
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(.*?)\\s*(?=,\\s*\"\\w+\"\\s*:|}\\s*$)", Pattern.DOTALL).matcher(json);
        while (m.find()) values.put(m.group(1), m.group(2).replaceAll("^\"(.*)\"$", "$1"));
        int id = values.getOrDefault("id", "").matches("\\d+") ? Integer.parseInt(values.get("id")) : -1;
        JsonObject lead = leads.stream().filter(l -> num(l, "lead_id") == id).findFirst().orElse(null);
        if (lead == null) return error("Unknown lead " + values.getOrDefault("id", "(none)"));
        for (String key : new String[] {"status", "comments", "location"}) {
            String v = values.get(key);
            if (v != null && !v.equals("null")) lead.addProperty(key, v);
        }
        timestamp = System.currentTimeMillis() / 1000;
        return "Lead update submitted successfully";
    }

    // uploadapi/savefile: the file is kept as <name>.<ext> in the server's temp directory.
    private String saveFile(Map<String, String> p, List<byte[]> uploads) throws IOException {
        if (uploads.isEmpty()) return "No file received";
        String name = first(p, "name", "docname", "document", "filename").replaceAll("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9_-]", "");
        String fileName = first(p, "filename");
        String ext = first(p, "ext", "extension");
        if (ext.isEmpty() && fileName.contains(".")) ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        ext = ext.replaceAll("[^A-Za-z0-9]", "");
        if (name.isEmpty()) return "No file name given";
        Files.write(files.resolve(ext.isEmpty() ? name : name + "." + ext), uploads.get(0));
        return "OK";
    }

    // uploadapi/clockout
    private String clockOut(JsonObject user, Map<String, String> p) {
        JsonObject event = new JsonObject();
        event.addProperty("user_id", num(user, "id"));
        event.addProperty("time", LocalDateTime.now().format(DATA_DATE));
        event.addProperty("lat", p.getOrDefault("lat", ""));
        event.addProperty("lon", p.getOrDefault("lon", ""));
        clockouts.add(event);
        return "Clock out successful. Goodbye " + str(user, "firstname");
    }

    // usermanager/requestpasschange: no e-mail is sent; the account is marked so the next login asks for a new password.
    private String requestPassChange(String auth) {
        JsonObject u = users.stream().filter(x -> !auth.isEmpty()
                && (str(x, "username").equalsIgnoreCase(auth) || str(x, "email").equalsIgnoreCase(auth))).findFirst().orElse(null);
        if (u == null) return error("No account matches " + auth);
        u.addProperty("reset", true);
        System.out.println("Password reset requested for " + str(u, "username"));
        return status("success", "Reset requested: you will be asked to set a new password at your next login");
    }

    // usermanager/updatepass
    private String updatePass(JsonObject user, Map<String, String> p) {
        if (!str(user, "password").equals(p.getOrDefault("password", ""))) return error("Current password is wrong");
        String newPassword = p.getOrDefault("newpassword", "");
        if (newPassword.isEmpty() || !newPassword.equals(p.get("confirmpassword"))) return error("New passwords do not match");
        user.addProperty("password", newPassword);
        user.remove("reset");
        return status("success", "Password changed");
    }

    // usermanager/fcmregister: here "token" is the push token, so the user comes from user_id only.
    private String fcmRegister(Map<String, String> p) {
        JsonObject u = userById(p.getOrDefault("user_id", ""));
        if (u == null) return error("Unknown user");
        pushTokens.put(num(u, "id"), p.getOrDefault("token", ""));
        return status("success", "Push token registered");
    }

    // formapi/detail
    private String detail(int formId) {
        return forms.stream().filter(f -> num(f, "form_id") == formId).findFirst()
                .map(JsonObject::toString).orElse(error("No form " + formId));
    }

    private JsonObject postedForm(JsonObject record) {
        int formId = num(record, "form_id");
        JsonObject form = forms.stream().filter(f -> num(f, "form_id") == formId).findFirst().orElse(new JsonObject());
        JsonObject entry = new JsonObject();
        entry.addProperty("form_id", String.valueOf(formId));
        entry.addProperty("name", form.has("name") ? str(form, "name") : "Form " + formId);
        entry.addProperty("description", str(form, "description"));
        entry.addProperty("url", "formapi/detail?id=" + formId);
        String respondent = Stream.of(str(record, "respondent_id"), str(record, "customer_id"), str(record, "uid"))
                .filter(s -> !s.isEmpty() && !s.equals("0")).findFirst().orElse(str(record, "uid"));
        entry.addProperty("respondent_id", respondent);
        return entry;
    }

    /** formapi/quotes rule: a known id number (customer docid/businessno or lead docnumber) -> "101|<customer id>", else "101". */
    private String quote(JsonObject user, String idNo) {
        if (idNo.isEmpty()) return "101";
        return owned(customers, user).filter(c -> str(c.getAsJsonObject("detail"), "docid").equalsIgnoreCase(idNo)
                        || str(c.getAsJsonObject("detail"), "businessno").equalsIgnoreCase(idNo)).map(c -> str(c, "id"))
                .findFirst().or(() -> owned(leads, user).filter(l -> str(l, "docnumber").equalsIgnoreCase(idNo))
                        .map(l -> str(l, "customerid")).findFirst())
                .map(id -> "101|" + id).orElse("101");
    }

    private Stream<JsonObject> userForms(JsonObject user) {
        List<String> ids = new ArrayList<>();
        user.getAsJsonArray("forms").forEach(e -> ids.add(e.getAsString()));
        return forms.stream().filter(f -> ids.contains(str(f, "form_id")));
    }

    private static JsonObject menuEntry(JsonObject form, String type) {
        JsonObject entry = new JsonObject();
        for (String key : new String[] {"form_id", "name", "description"}) entry.addProperty(key, str(form, key));
        entry.addProperty("url", "formapi/detail?id=" + str(form, "form_id"));
        entry.addProperty("type", type);
        return entry;
    }

    private static Stream<JsonObject> owned(List<JsonObject> records, JsonObject user) {
        return records.stream().filter(r -> num(r, "user_id") == num(user, "id"));
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go into params (a file part's own name as "filename"); file contents into uploads. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, List<byte[]> uploads) {
        String boundary = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps bytes 1:1 to chars, so file contents survive the round trip.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                uploads.add(content.getBytes(StandardCharsets.ISO_8859_1));
                params.putIfAbsent("filename", fileName);
            } else if (name != null) {
                params.put(name.toLowerCase(Locale.ROOT),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static String wrap(String key, Stream<JsonObject> items) {
        JsonObject reply = new JsonObject();
        reply.add(key, array(items));
        return reply.toString();
    }

    private static JsonArray array(Stream<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.collect(Collectors.toList()).forEach(array::add);
        return array;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.containsKey(key)) return p.get(key);
        }
        return "";
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    private static int num(Map<String, String> p, String key) {
        String s = p.getOrDefault(key, "").trim();
        return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    private static String message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o.toString();
    }

    private static String status(String status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", text);
        return o.toString();
    }

    private static String error(String text) {
        return status("error", text);
    }
}
