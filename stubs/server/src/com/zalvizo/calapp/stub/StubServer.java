// Stand-in for the app's server: keeps accounts, posts and comments in memory and serves the question banks of seed.json.
package com.zalvizo.calapp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer implements HttpHandler {

    private static final String SEED = "stubs/server/seed.json";
    private static final List<String> SIGNED = Arrays.asList("/customer/unlock", "/customer/checkstatus",
            "/feedback/add", "/message/send", "/messagecomment/send", "/questionComment/comment",
            "/questionComment/commentList");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonArray questions;
    private final JsonArray orals;

    private final Map<String, Customer> customers = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<MessageComment> messageComments = new ArrayList<>();
    private final List<QuestionComment> questionComments = new ArrayList<>();
    private final List<byte[]> files = new ArrayList<>();
    private final List<String> fileTypes = new ArrayList<>();

    private static class Customer {
        Long customerId;
        String phone, password, nickname, occupationName, occupationCode, picUrl, key;
        boolean disabled;
    }

    private static class Message {
        Long id;
        String userUrl;
        String nickname;
        Long createTime;
        String message;
        String picUrl;
        Integer replyNum;
    }

    private static class MessageComment {
        transient long messageId;
        String publishName;
        String replyContent;
    }

    private static class QuestionComment {
        transient String questionId;
        String nickname;
        String createTime;
        String content;
    }

    private StubServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), StandardCharsets.UTF_8)) {
            JsonObject seed = gson.fromJson(reader, JsonObject.class);
            questions = seed.getAsJsonArray("questions");
            orals = seed.getAsJsonArray("orals");
            for (Customer seeded : gson.fromJson(seed.get("customers"), Customer[].class)) {
                seeded.customerId = (long) customers.size() + 1;
                customers.put(seeded.phone, seeded);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/upload")) {
                upload(ex, body);
            } else {
                route(ex, path, form(body));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, false, 500, "服务器错误: " + e, null);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Customer c = null;
        if (SIGNED.contains(path) && (c = signedCustomer(p)) == null) {
            reply(ex, 200, false, 4010, "登录已失效，请重新登录", null);
            return;
        }
        switch (path) {
            case "/customer/register":
                register(ex, p);
                break;
            case "/customer/login":
                login(ex, p);
                break;
            case "/customer/unlock":
                reply(ex, 200, false, 4012, "解锁码无效", null);
                break;
            case "/customer/checkstatus":
                reply(ex, 200, false, c.disabled ? 4011 : 4012, c.disabled ? "账号已停用" : "题库未解锁", null);
                break;
            case "/feedback/add":
                Map<String, String> feedback = new HashMap<>();
                for (String name : new String[]{"customerid", "content", "contact", "url"}) {
                    feedback.put(name, p.get(name));
                }
                feedbacks.add(feedback);
                ok(ex, null);
                break;
            case "/message/send":
                Message m = new Message();
                m.id = (long) messages.size() + 1;
                m.userUrl = c.picUrl;
                m.nickname = c.nickname;
                m.createTime = System.currentTimeMillis();
                m.message = p.get("content");
                m.picUrl = p.get("url");
                m.replyNum = 0;
                messages.add(m);
                ok(ex, null);
                break;
            case "/message/list":
                listMessages(ex, p);
                break;
            case "/messagecomment/send":
                Message target = findMessage(p.get("messageId"));
                if (target == null) {
                    reply(ex, 200, false, 4004, "动态不存在", null);
                    return;
                }
                MessageComment mc = new MessageComment();
                mc.messageId = target.id;
                mc.publishName = c.nickname;
                mc.replyContent = p.get("replyContent");
                messageComments.add(mc);
                target.replyNum++;
                ok(ex, null);
                break;
            case "/messagecomment/list":
                List<MessageComment> comments = new ArrayList<>();
                for (MessageComment each : messageComments) {
                    if (String.valueOf(each.messageId).equals(p.get("messageId"))) {
                        comments.add(each);
                    }
                }
                ok(ex, comments);
                break;
            case "/questionComment/comment":
                QuestionComment qc = new QuestionComment();
                qc.questionId = p.get("questionId");
                qc.nickname = c.nickname;
                qc.createTime = String.valueOf(System.currentTimeMillis());
                qc.content = p.get("content");
                questionComments.add(qc);
                ok(ex, null);
                break;
            case "/questionComment/commentList":
                List<QuestionComment> list = new ArrayList<>();
                for (QuestionComment each : questionComments) {
                    if (each.questionId != null && each.questionId.equals(p.get("questionId"))) {
                        list.add(each);
                    }
                }
                ok(ex, list);
                break;
            case "/synquestionbank":
                ok(ex, newerThan(questions, p.get("version"), String.valueOf(p.get("chapter"))));
                break;
            case "/synoral":
                ok(ex, newerThan(orals, p.get("version"), null));
                break;
            default:
                reply(ex, 404, false, 404, "接口不存在", null);
        }
    }

    private void register(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        if (isEmpty(phone) || isEmpty(p.get("password"))) {
            reply(ex, 200, false, 4001, "手机号和密码不能为空", null);
            return;
        }
        if (customers.containsKey(phone)) {
            reply(ex, 200, false, 4002, "该手机号已注册", null);
            return;
        }
        Customer c = new Customer();
        c.customerId = (long) customers.size() + 1;
        c.phone = phone;
        c.password = p.get("password");
        c.nickname = p.get("nickName");
        c.occupationName = p.get("occupationName");
        c.occupationCode = p.get("occupationCode");
        customers.put(phone, c);
        ok(ex, customerVo(c));
    }

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        Customer c = customers.get(p.get("username"));
        if (c == null || !c.password.equals(p.get("password"))) {
            reply(ex, 200, false, 4003, "用户名或密码错误", null);
            return;
        }
        c.key = UUID.randomUUID().toString().replace("-", "");
        if (!isEmpty(p.get("picUrl"))) {
            c.picUrl = p.get("picUrl");
        }
        ok(ex, customerVo(c));
    }

    private Map<String, Object> customerVo(Customer c) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("username", c.phone);
        vo.put("key", c.key);
        vo.put("customerId", c.customerId);
        vo.put("picUrl", c.picUrl);
        vo.put("nickname", c.nickname);
        return vo;
    }

    private Customer signedCustomer(Map<String, String> p) {
        Customer c = customers.get(p.get("phone"));
        if (c == null || c.key == null || !c.key.equals(p.get("key"))) {
            return null;
        }
        return md5(c.phone + c.key).equalsIgnoreCase(String.valueOf(p.get("sign"))) ? c : null;
    }

    private void listMessages(HttpExchange ex, Map<String, String> p) throws IOException {
        int page = Math.max(1, toInt(p.get("page"), 1));
        int size = Math.max(1, toInt(p.get("pageSize"), 10));
        List<Message> newest = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            newest.add(messages.get(i));
        }
        int from = Math.min((page - 1) * size, newest.size());
        ok(ex, new ArrayList<>(newest.subList(from, Math.min(from + size, newest.size()))));
    }

    private Message findMessage(String id) {
        for (Message m : messages) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private List<JsonElement> newerThan(JsonArray rows, String version, String chapter) {
        int v = toInt(version, 0);
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("version").getAsInt() > v
                    && (chapter == null || chapter.equals(row.get("chapter").getAsString()))) {
                list.add(row);
            }
        }
        list.sort((a, b) -> a.getAsJsonObject().get("version").getAsInt() - b.getAsJsonObject().get("version").getAsInt());
        return list;
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            reply(ex, 200, false, 4005, "请以 multipart/form-data 上传", null);
            return;
        }
        String delimiter = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            if (head.contains("name=\"file\"")) {
                files.add(Arrays.copyOfRange(body, headEnd + 4, next));
                fileTypes.add(partType(head));
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + server.getAddress().getPort();
                }
                ok(ex, "http://" + host + "/files/" + files.size());
                return;
            }
            at = next + 2;
        }
        reply(ex, 200, false, 4005, "缺少文件", null);
    }

    private String partType(String head) {
        String type = null;
        String name = "";
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            } else if (lower.contains("filename=\"")) {
                name = line.substring(lower.indexOf("filename=\"") + 10).replaceAll("\".*", "");
            }
        }
        if (type == null || type.startsWith("multipart/")) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type == null ? "application/octet-stream" : type;
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        int i = toInt(id, 0) - 1;
        if (i < 0 || i >= files.size()) {
            reply(ex, 404, false, 404, "文件不存在", null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", fileTypes.get(i));
        send(ex, 200, files.get(i));
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        reply(ex, 200, true, 200, "操作成功", data);
    }

    private void reply(HttpExchange ex, int status, boolean success, int code, String info, Object data)
            throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("code", code);
        r.put("info", info);
        r.put("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
