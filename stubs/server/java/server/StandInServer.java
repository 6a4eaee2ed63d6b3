/*
 * Stands in for the logistics app's server: it answers every HomeIndex/<Name> and Wap/<Name> request
 * the app makes, with the JSON the app parses, and serves uploaded pictures back at /Pic/<id>.
 * State lives in memory only and is seeded at start from JSON:
 *
 * {
 *   "cities":   ["广州", "深圳"],                       // known city names (CityContactInsert)
 *   "devices":  ["860000000000001"],                    // device ids allowed to write (ImageList qx=1)
 *   "banners":  [{"id": 1, "picurl": "/Pic/...", "companyid": 1, "pic": "<base64>"}],
 *                                                       // companyid: companies get ids 1, 2, ... in the
 *                                                       // order devices register them
 *                                                       // picurl starting with "/" is relative to this
 *                                                       // server; when only "pic" is given it is stored
 *                                                       // as a picture and picurl points at it
 *                                                       // (with neither, ImageList omits picurl)
 *   "adverts":  [{"content": "text"}],
 *   "messages": {"<device id>": [{"id": 1, "title": "..", "content": "..", "time": "yyyy-MM-dd"}]}
 * }
 *
 * Params come from the query string and from the form-encoded body (UTF-8); names are matched
 * ignoring case (the app sends both CompanyId and CompanyID). Replies are {"code":0,...}; a refusal has another code and a "Message".
 * Writes need MobileID to be a seeded device and (except CompanyInfo) a company registered by it;
 * each device registers one company, and the write endpoints act on that company.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    static class Seed {
        List<String> cities = new ArrayList<>();
        List<String> devices = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<Map<String, String>> adverts = new ArrayList<>();
        Map<String, List<Msg>> messages = new HashMap<>();
    }

    static class Banner { int id; String picurl; Integer companyid; String pic; }

    static class Msg { int id; String title; String content; String time; }

    static class TelName {
        String name; String tel;
        TelName(String name, String tel) { this.name = name; this.tel = tel; }
    }

    static class Contact { String qq; String wechat; String address; List<TelName> list = new ArrayList<>(); }

    static class Company {
        int id; String device; String name; String remark = ""; Integer logo;
        String intro = ""; String introEnd = ""; List<Integer> introPics = new ArrayList<>();
        Map<String, String> auth; List<Integer> authPics = new ArrayList<>();
        String personName; String personTel; String personRemarks; Integer personPic;
    }

    static class CityEntry { int id; int companyId; String name; String radiation; List<Contact> contacts = new ArrayList<>(); }

    static class Line { int id; int companyId; int begin; List<Integer> arrive = new ArrayList<>(); }

    static class Feedback { int id; String name; String phone; String content; String time; List<Integer> pics = new ArrayList<>(); }

    static class Reply {
        int status; String type; byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private Seed seed;
    private final Map<Integer, byte[]> pictures = new HashMap<>();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final Map<Integer, CityEntry> cities = new LinkedHashMap<>();
    private final Map<Integer, Line> lines = new LinkedHashMap<>();
    private final Map<String, List<Feedback>> feedback = new HashMap<>();
    private final Set<String> read = new HashSet<>(); // "device/messageId"
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Reply> answers = new HashMap<>(); // set by tests of the app's error paths
    private int nextCompany = 1; // companies are numbered 1, 2, ... in the order they register
    private int nextId = 1000;   // pictures, cities, lines, feedback

    private StandInServer(int port, String seedJson) throws IOException {
        reset(seedJson);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Forgets all state and seeds it anew (the tests share one server a JVM). */
    public synchronized void reset(String seedJson) {
        Seed s = seedJson == null || seedJson.trim().isEmpty() ? null : GSON.fromJson(seedJson, Seed.class);
        seed = s == null ? new Seed() : s;
        pictures.clear(); companies.clear(); cities.clear(); lines.clear();
        feedback.clear(); read.clear(); counts.clear(); lastParams.clear(); answers.clear();
        nextCompany = 1;
        nextId = 1000;
        for (Banner b : seed.banners) {
            if (b.pic != null && b.picurl == null) b.picurl = "/Pic/" + store(b.pic);
        }
    }

    public static StandInServer start(int port, String seedJson) throws IOException {
        StandInServer s = new StandInServer(port, seedJson);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized int count(String endpoint) {
        Integer n = counts.get(endpoint);
        return n == null ? 0 : n;
    }

    /** The params of the endpoint's last request, or null. */
    public synchronized Map<String, String> lastParams(String endpoint) {
        return lastParams.get(endpoint);
    }

    /** Until the next reset, the HomeIndex endpoint answers with this status and JSON body instead. */
    public synchronized void answer(String endpoint, int status, String body) {
        answers.put(endpoint, new Reply(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StandInServer s = start(port, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                r = route(ex.getRequestURI().getPath(), p);
            }
        } catch (Exception e) {
            r = json(500, refuse(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith("/Pic/")) {
            byte[] b = pictures.get(toInt(path.substring(5)));
            return b == null ? json(404, refuse(404, "no such picture")) : new Reply(200, "image/jpeg", b);
        }
        if (path.startsWith("/Wap/")) {
            String page = wap(path.substring(5), p);
            if (page != null) return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/HomeIndex/")) {
            String name = path.substring(11);
            lastParams.put(name, p);
            if (answers.containsKey(name)) return answers.get(name);
            Map<String, Object> r = homeIndex(name, p);
            if (r != null) {
                Integer n = counts.get(name);
                counts.put(name, n == null ? 1 : n + 1);
                return json(200, r);
            }
        }
        return json(404, refuse(404, "unknown path " + path));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = ok();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> refuse(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- HomeIndex endpoints

    private Map<String, Object> homeIndex(String name, Map<String, String> p) {
        switch (name) {
            case "UseSum": case "InstallationSum": case "EntrySum":
            case "FeedbackSum": case "Shoucang": case "DialSum":
                return ok();
            case "ImageList": {
                List<Object> data = new ArrayList<>();
                for (Banner b : seed.banners) data.add(obj("id", b.id, "picurl", abs(b.picurl)));
                Map<String, Object> r = ok("qx", seed.devices.contains(p.get("MobileID")) ? 1 : 0);
                r.put("data", data);
                return r;
            }
            case "GetAqdvertising": {
                List<Object> data = new ArrayList<>();
                for (Map<String, String> a : seed.adverts) data.add(obj("content", a.get("content")));
                return ok("data", data);
            }
            case "GetSearchList": return search(nz(p.get("com")), nz(p.get("StartCity")), nz(p.get("EndCity")));
            case "GetComDatil": return companyDetail(companies.get(toInt(p.get("ComId"))));
            case "GetComCollectionSCList": {
                CityEntry e = cityOf(p.get("Cid"), p.get("StartCityId"));
                return ok("contactsl", e == null ? new ArrayList<Contact>() : e.contacts);
            }
            case "GetComCollectionECList": {
                CityEntry e = cityOf(p.get("Cid"), p.get("EndCityId"));
                List<Object> data = new ArrayList<>();
                if (e != null) {
                    List<Object> cover = new ArrayList<>();
                    for (String c : nz(e.radiation).split("-")) if (!c.trim().isEmpty()) cover.add(obj("uname", c.trim()));
                    data.add(obj("contactsl", e.contacts, "data1", cover));
                }
                return ok("data", data);
            }
            case "GetMessageList": return messages(nz(p.get("Mobile")));
            case "ToImg": {
                String pic = p.get("Pic");
                if (pic == null || pic.isEmpty()) return refuse(1, "没有图片");
                List<Object> data = new ArrayList<>();
                data.add(obj("id", store(pic)));
                return ok("data", data);
            }
            case "SendMessage": {
                if (nz(p.get("Content")).trim().isEmpty()) return refuse(1, "反馈内容不能为空");
                Feedback f = new Feedback();
                f.id = nextId++;
                f.name = nz(p.get("name"));
                f.phone = nz(p.get("mobilenumber"));
                f.content = p.get("Content");
                f.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (String id : nz(p.get("Pic")).split("\\|")) if (pictures.containsKey(toInt(id))) f.pics.add(toInt(id));
                feedbackOf(nz(p.get("Mobile"))).add(f);
                return ok();
            }
            case "GetRetroaction": {
                List<Object> data = new ArrayList<>();
                for (Feedback f : feedbackOf(nz(p.get("Mobile")))) {
                    List<String> urls = new ArrayList<>();
                    for (Integer id : f.pics) urls.add(picUrl(id));
                    data.add(obj("id", f.id, "content", f.content, "uname", f.name, "phone", f.phone,
                            "url", String.join(";", urls), "time", f.time));
                }
                return ok("data", data);
            }
            case "EmptyMessage":
                feedbackOf(nz(p.containsKey("MobileID") ? p.get("MobileID") : p.get("Mobile"))).clear();
                return ok();
            case "CompanyInfo": return registerCompany(p);
            case "CompanyInfoById": {
                Company c = companyOfDevice(p.get("MobileID"));
                if (c == null) return refuse(1, "尚未登记公司");
                return ok("companyinfomodel", obj("companyid", c.id, "companyname", c.name,
                        "companyremark", c.remark, "logpath", picUrl(c.logo)));
            }
            case "CityList1": {
                List<Object> data = new ArrayList<>();
                for (CityEntry e : cities.values()) {
                    if (e.companyId == toInt(p.get("CompanyId"))) {
                        data.add(obj("cityid", e.id, "cityname", e.name, "radiationcity", e.radiation, "contactsl", e.contacts));
                    }
                }
                return ok("data", data);
            }
            case "LineSelect": {
                Company c = companyOfDevice(p.get("MobileID"));
                List<Object> data = new ArrayList<>();
                for (Line l : lines.values()) {
                    if (c == null || l.companyId != c.id) continue;
                    List<Object> arrive = new ArrayList<>();
                    for (Integer id : l.arrive) arrive.add(obj("cityname", cities.get(id).name));
                    data.add(obj("lineid", l.id, "cityname", cities.get(l.begin).name, "arrivecity", arrive));
                }
                return ok("data", data);
            }
            case "LineDetial": {
                Line l = lines.get(toInt(p.get("LineID")));
                if (l == null) return refuse(1, "线路不存在");
                List<Object> arrive = new ArrayList<>();
                for (Integer id : l.arrive) arrive.add(lineCity(cities.get(id)));
                return ok("data", obj("beginCity", lineCity(cities.get(l.begin)), "arriveCity", arrive));
            }
            case "CompanyIntroduction": case "Authentication": case "Advertisement":
            case "CityContactInsert": case "LineInsert": case "LineUpdate": case "LineDelete":
                return write(name, p);
            default:
                return null;
        }
    }

    private Map<String, Object> search(String com, String from, String to) {
        List<Object> data = new ArrayList<>();
        for (Company c : companies.values()) {
            if (!c.name.contains(com)) continue;
            boolean match = from.isEmpty() && to.isEmpty();
            for (Line l : lines.values()) {
                if (match) break;
                if (l.companyId != c.id || !cities.get(l.begin).name.contains(from)) continue;
                for (Integer id : l.arrive) if (cities.get(id).name.contains(to)) match = true;
            }
            if (match) data.add(obj("id", c.id, "uname", c.name));
        }
        return ok("data", data);
    }

    private Map<String, Object> companyDetail(Company c) {
        if (c == null) return refuse(1, "公司不存在");
        List<Object> rows = new ArrayList<>();
        for (Line l : lines.values()) {
            if (l.companyId != c.id) continue;
            for (Integer id : l.arrive) {
                rows.add(obj("startcity", cities.get(l.begin).name, "endcity", cities.get(id).name,
                        "sid", l.begin, "eid", id, "shipingid", l.id));
            }
        }
        return ok("data", obj("conmpanyid", c.id, "iscertification", c.auth != null,
                "logopath", picUrl(c.logo), "remark", c.remark, "data1", rows));
    }

    private Map<String, Object> messages(String device) {
        List<Msg> list = seed.messages.containsKey(device) ? seed.messages.get(device) : new ArrayList<Msg>();
        List<Object> data = new ArrayList<>();
        int unread = 0;
        for (Msg m : list) {
            boolean isRead = read.contains(device + "/" + m.id);
            if (!isRead) unread++;
            data.add(obj("id", m.id, "title", m.title, "content", m.content, "time", m.time, "isread", isRead));
        }
        Map<String, Object> r = ok("noread", unread);
        r.put("total", list.size());
        r.put("data", data);
        return r;
    }

    private Map<String, Object> registerCompany(Map<String, String> p) {
        String device = p.get("MobileID");
        if (!seed.devices.contains(device)) return refuse(1, "没有操作权限");
        String name = nz(p.get("CompanyName")).trim();
        if (name.isEmpty()) return refuse(1, "公司名称不能为空");
        Company c = companyOfDevice(device);
        for (Company other : companies.values()) {
            if (other != c && other.name.equals(name)) return refuse(2, "公司已存在");
        }
        if (c == null) {
            c = new Company();
            c.id = nextCompany++;
            c.device = device;
            companies.put(c.id, c);
        }
        c.name = name;
        c.remark = nz(p.get("CompanyRemark"));
        if (pictures.containsKey(toInt(p.get("CompanyLogo")))) c.logo = toInt(p.get("CompanyLogo"));
        return ok("companyid", c.id);
    }

    /** The endpoints that change a registered company's data. */
    private Map<String, Object> write(String name, Map<String, String> p) {
        if (!seed.devices.contains(p.get("MobileID"))) return refuse(1, "没有操作权限");
        Company c = companyOfDevice(p.get("MobileID"));
        if (c == null) return refuse(1, "请先登记公司信息");
        switch (name) {
            case "CompanyIntroduction":
                c.intro = nz(p.get("CompanyInfo"));
                c.introEnd = nz(p.get("CompanyInfoEnd"));
                c.introPics.clear();
                for (String id : nz(p.get("CompanyPicIDs")).split("\\|")) if (pictures.containsKey(toInt(id))) c.introPics.add(toInt(id));
                return ok();
            case "Authentication": {
                Map<String, String> fields = new LinkedHashMap<>(p);
                fields.remove("CompanyID");
                fields.remove("MobileID");
                c.authPics.clear();
                for (String pic : new String[] {"BusinessLicense", "RoadLicenceImage"}) {
                    String b64 = fields.remove(pic);
                    if (b64 != null && !b64.isEmpty()) c.authPics.add(store(b64));
                }
                c.auth = fields;
                return ok();
            }
            case "Advertisement":
                if (p.get("HeadImage") != null && !p.get("HeadImage").isEmpty()) c.personPic = store(p.get("HeadImage"));
                c.personName = nz(p.get("UserName"));
                c.personTel = nz(p.get("Tel"));
                c.personRemarks = nz(p.get("Remarks"));
                return ok();
            case "CityContactInsert": {
                String city = nz(p.get("CityName")).trim();
                if (!seed.cities.contains(city)) return refuse(2, "请输入有效的城市名");
                CityEntry e = new CityEntry();
                e.id = nextId++;
                e.companyId = c.id;
                e.name = city;
                e.radiation = nz(p.get("RadiationCityName"));
                String users = nz(p.get("CityUserInfo")).trim();
                Contact last = null;
                for (JsonElement el : users.isEmpty() ? new JsonArray() : JsonParser.parseString(users).getAsJsonArray()) {
                    JsonObject u = el.getAsJsonObject();
                    String address = str(u, "address"), qq = str(u, "qq"), wechat = str(u, "wechat");
                    if (last == null || !eq(last.address, address) || !eq(last.qq, qq) || !eq(last.wechat, wechat)) {
                        last = new Contact();
                        last.address = address;
                        last.qq = qq;
                        last.wechat = wechat;
                        e.contacts.add(last);
                    }
                    last.list.add(new TelName(str(u, "name"), str(u, "tel")));
                }
                cities.put(e.id, e);
                return ok("cityid", e.id);
            }
            case "LineDelete": {
                Line l = lines.get(toInt(p.get("LineID")));
                if (l == null || l.companyId != c.id) return refuse(1, "线路不存在");
                lines.remove(l.id);
                return ok();
            }
            default: { // LineInsert, LineUpdate
                Line l;
                if (name.equals("LineUpdate")) {
                    l = lines.get(toInt(p.get("LineId")));
                    if (l == null || l.companyId != c.id) return refuse(1, "线路不存在");
                } else {
                    l = new Line();
                    l.companyId = c.id;
                }
                CityEntry begin = cities.get(toInt(p.get("BeginCityID")));
                if (begin == null || begin.companyId != c.id) return refuse(1, "请选择出发城市");
                List<Integer> arrive = new ArrayList<>();
                String json = nz(p.get("ArriveCity")).trim();
                for (JsonElement el : json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray()) {
                    CityEntry e = cities.get(toInt(str(el.getAsJsonObject(), "arrivecityid")));
                    if (e == null || e.companyId != c.id) return refuse(1, "到达城市无效");
                    if (!arrive.contains(e.id)) arrive.add(e.id);
                }
                if (arrive.isEmpty()) return refuse(1, "请选择到达城市");
                l.begin = begin.id;
                l.arrive = arrive;
                if (l.id == 0) {
                    l.id = nextId++;
                    lines.put(l.id, l);
                }
                return ok("shipping", l.id);
            }
        }
    }

    private Map<String, Object> lineCity(CityEntry e) {
        return obj("id", e.id, "cityname", e.name, "radiationcityname", e.radiation, "contactsl", e.contacts);
    }

    // ---------------------------------------------------------------- Wap pages

    private String wap(String name, Map<String, String> p) {
        switch (name) {
            case "News": {
                String device = nz(p.get("Mobile"));
                List<Msg> list = seed.messages.containsKey(device) ? seed.messages.get(device) : new ArrayList<Msg>();
                for (Msg m : list) {
                    if (m.id == toInt(p.get("id"))) {
                        read.add(device + "/" + m.id);
                        return page(m.title, "<h2>" + esc(m.title) + "</h2><p>" + esc(m.time) + "</p><div>" + nz(m.content) + "</div>");
                    }
                }
                return page("消息", "<p>消息不存在</p>");
            }
            case "company_detail": {
                Company c = companies.get(toInt(p.get("Compangid")));
                if (c == null) return page("公司详情", "<p>公司不存在</p>");
                StringBuilder b = new StringBuilder();
                if (c.logo != null) b.append(img(c.logo));
                b.append("<h2>").append(esc(c.name)).append(c.auth != null ? " (已认证)" : "").append("</h2>");
                b.append("<p>").append(esc(c.remark)).append("</p>");
                b.append("<p>").append(esc(c.intro)).append("</p>");
                for (Integer id : c.introPics) b.append(img(id));
                b.append("<p>").append(esc(c.introEnd)).append("</p>");
                if (c.auth != null) {
                    b.append("<ul>");
                    for (Map.Entry<String, String> e : c.auth.entrySet()) {
                        b.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
                    }
                    b.append("</ul>");
                }
                if (c.personName != null) {
                    if (c.personPic != null) b.append(img(c.personPic));
                    b.append("<p>").append(esc(c.personName)).append(" ").append(esc(c.personTel)).append("</p>");
                    b.append("<p>").append(esc(c.personRemarks)).append("</p>");
                }
                return page(c.name, b.toString());
            }
            case "Image": {
                for (Banner banner : seed.banners) {
                    if (banner.id != toInt(p.get("id"))) continue;
                    String b = "<img src=\"" + esc(abs(banner.picurl)) + "\" style=\"width:100%\">";
                    Company c = banner.companyid == null ? null : companies.get(banner.companyid);
                    if (c != null) {
                        b += "<h2><a href=\"/Wap/company_detail?Compangid=" + c.id + "\">" + esc(c.name) + "</a></h2>"
                                + "<p>" + esc(c.remark) + "</p>";
                    }
                    return page("广告", b);
                }
                return page("广告", "<p>图片不存在</p>");
            }
            default:
                return null;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private String img(int id) {
        return "<img src=\"" + picUrl(id) + "\" style=\"max-width:100%\">";
    }

    // ---------------------------------------------------------------- helpers

    private int store(String base64) {
        int id = nextId++;
        pictures.put(id, decode(base64));
        return id;
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
    }

    private String picUrl(Integer id) {
        return id == null ? "" : url() + "/Pic/" + id;
    }

    private String abs(String picurl) {
        return picurl != null && picurl.startsWith("/") ? url() + picurl : picurl;
    }

    private Company companyOfDevice(String device) {
        for (Company c : companies.values()) if (c.device.equals(device)) return c;
        return null;
    }

    private CityEntry cityOf(String companyId, String cityId) {
        CityEntry e = cities.get(toInt(cityId));
        return e != null && e.companyId == toInt(companyId) ? e : null;
    }

    private List<Feedback> feedbackOf(String device) {
        List<Feedback> list = feedback.get(device);
        if (list == null) feedback.put(device, list = new ArrayList<>());
        return list;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
