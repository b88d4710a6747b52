// Stand-in for the back-end server: the attendance terminal's own endpoints, the
// HttpRequesters calls, POSTed to /ymt/<method> as multipart/form-data. Each reply has the shape
// its caller in the app reads (XML status, bare JSON, or JSON inside <root>).

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Handles one /ymt/<method> call: it reads multipart form fields as UTF-8 text (a missing field
 * gives ""), changes the in-memory accounts, people, visitors and attendance records held in
 * Server, and replies with XmlApi status XML, bare JSON or JSON inside <root>. Numeric fields fall
 * back to a default when they are missing, not numbers, or not positive. Uploaded face zips count
 * only when they hold both a .jpg and a .data entry; storing one deletes the person's earlier
 * files first. Several methods reject userids without a '#' enterprise suffix. An unknown method
 * gives null, which Server answers with 404.
 */
class Api {

    static final String[] VISITOR_FIELDS = {"entCC", "entUserId", "name", "sex", "folk", "birthday", "idNumber",
            "mobile", "email", "company", "department", "jobTitle", "fax", "im", "remark", "liveTel", "companyAddr"};

    /** The reply to one call, or null for an unknown method. */
    static String handle(String method, Map<String, byte[]> form, String base) throws IOException {
        String userid = field(form, "userid");
        switch (method) {
            case "getVerifyNum": {
                String phone = field(form, "phone");
                if (!Server.isMobile(phone)) {
                    return XmlApi.status(-997);
                }
                Server.sms(phone, number(field(form, "length"), 4), number(field(form, "time"), 10));
                return XmlApi.ok("");
            }
            case "loginVerify": {
                Server.Account a = Server.accounts.get(userid);
                if (a == null) {
                    return XmlApi.status(-999);
                }
                int check = Server.checkCode(userid.substring(0, userid.indexOf('#')), field(form, "code"));
                if (check != 0) {
                    return XmlApi.status(check);
                }
                return XmlApi.ok(Server.tag("username", a.userid) + Server.tag("password", a.password)
                        + Server.tag("name", a.name) + Server.tag("aipimid", a.userid) + Server.tag("aipimpwd", a.aipimPwd));
            }
            case "PostPrivilegelogin": {
                Server.Account a = Server.aipim(field(form, "aipimid"), field(form, "aipimpwd"));
                if (a == null) {
                    return fail(-100, "账号或密码错误");
                }
                boolean owner = a.userid.equals(a.ent + "#" + a.ent);
                return "{\"code\":\"0\",\"msg\":\"ok\",\"myPrivileges\":[" + (owner ? "{\"privilegeId\":\"20\"}" : "") + "]}";
            }
            case "Postlogin": {
                Server.Account a = Server.accounts.get(userid);
                if (a == null || !a.password.equals(field(form, "password"))) {
                    return fail(-100, "账号或密码错误");
                }
                return "{\"code\":\"0\",\"msg\":\"登录成功\"}";
            }
            case "SeachAttendance": {
                Server.Account a = Server.accounts.get(field(form, "loginid"));
                if (a == null || !a.password.equals(field(form, "password"))) {
                    return "<root>{\"code\":\"-100\",\"msg\":\"账号或密码错误\",\"totalSize\":0,\"records\":[]}</root>";
                }
                LocalDate start = LocalDate.parse(field(form, "startDate"));
                LocalDate end = LocalDate.parse(field(form, "endDate"));
                List<Server.Record> found = new ArrayList<>();
                for (int i = Server.records.size() - 1; i >= 0; i--) { // newest first
                    Server.Record r = Server.records.get(i);
                    LocalDate day = Instant.ofEpochMilli(r.time).atZone(ZoneId.systemDefault()).toLocalDate();
                    if (r.ent.equals(a.ent) && !day.isBefore(start) && !day.isAfter(end)
                            && (userid.isEmpty() || userid.equals(r.userid))) {
                        found.add(r);
                    }
                }
                int size = number(field(form, "pageSize"), 100);
                int page = number(field(form, "page"), 1);
                StringBuilder sb = new StringBuilder();
                for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                    Server.Record r = found.get(i);
                    sb.append(sb.length() > 0 ? "," : "").append("{\"image\":").append(Server.jsonString(r.image))
                            .append(",\"camera_code\":").append(Server.jsonString(r.cameraCode))
                            .append(",\"user_id\":").append(Server.jsonString(r.userid)).append(",\"name\":").append(Server.jsonString(r.name))
                            .append(",\"position\":").append(Server.jsonString(r.position)).append(",\"add_time\":").append(r.time)
                            .append(",\"img_url\":").append(Server.jsonString(r.imgUrl)).append("}");
                }
                return "<root>{\"code\":\"0\",\"totalSize\":" + found.size() + ",\"records\":[" + sb + "]}</root>";
            }
            case "loadImg": {
                // type "1": every person of the id's enterprise; otherwise the one person
                String id = field(form, "id");
                boolean all = "1".equals(field(form, "type"));
                StringBuilder sb = new StringBuilder();
                for (Server.Person p : Server.people.values()) {
                    if (all ? !Server.suffix(id).isEmpty() && Server.suffix(p.userid).equals(Server.suffix(id)) : p.userid.equals(id)) {
                        sb.append(sb.length() > 0 ? "," : "").append("{\"user_id\":").append(Server.jsonString(p.userid))
                                .append(",\"img_url\":").append(Server.jsonString(base + p.jpg)).append(",\"phone\":").append(Server.jsonString(p.phone))
                                .append(",\"name\":").append(Server.jsonString(p.name)).append(",\"type\":").append(Server.jsonString(p.type))
                                .append(",\"feature_android\":").append(Server.jsonString(base + p.data)).append("}");
                    }
                }
                return "{\"bottomImageList\":[" + sb + "]}";
            }
            case "deleteImg": {
                Server.Person p = Server.people.remove(userid);
                if (p == null) {
                    return fail(-1, "人员不存在");
                }
                Server.delete(p.jpg);
                Server.delete(p.data);
                return "{\"code\":\"0\",\"msg\":\"删除成功\"}";
            }
            case "PostStudyNumber":
                return XmlApi.ok("<data>" + (Server.visitorNo++) + "</data>");
            case "PostStudy": {
                byte[][] face = unzip(form.get("file"));
                if (!userid.contains("#") || face == null) {
                    return XmlApi.status(-2);
                }
                Server.Person p = person(userid);
                store(p, face);
                p.name = field(form, "name");
                p.phone = field(form, "phone");
                p.type = field(form, "type");
                return XmlApi.ok("");
            }
            case "updateImg": {
                // a new picture and feature if a file came; empty name, phone or type leave the old value
                byte[][] face = unzip(form.get("file"));
                if (!userid.contains("#") || form.containsKey("file") && face == null) {
                    return fail(-2, "参数错误");
                }
                if (face == null && !Server.people.containsKey(userid)) {
                    return fail(-1, "人员不存在");
                }
                Server.Person p = person(userid);
                if (face != null) {
                    store(p, face);
                }
                String name = field(form, "name");
                String phone = field(form, "phone");
                String type = field(form, "type");
                p.name = name.isEmpty() ? p.name : name;
                p.phone = phone.isEmpty() ? p.phone : phone;
                p.type = type.isEmpty() ? p.type : type;
                return "{\"code\":\"0\",\"msg\":\"ok\"}";
            }
            case "addVisitor": {
                byte[] img = form.get("img");
                if (!userid.contains("#") || img == null) {
                    return XmlApi.status(-2);
                }
                // a visitor sent again (its detail screen's submit) keeps its id and card picture
                Map<String, String> v = new HashMap<>(Server.visitors.getOrDefault(userid, new HashMap<String, String>()));
                for (String key : VISITOR_FIELDS) {
                    v.put(key, field(form, key));
                }
                v.putIfAbsent("id", String.valueOf(Server.seq++));
                v.put("header", Base64.getEncoder().encodeToString(img));
                v.put("card", form.containsKey("card") ? base + Server.save(form.get("card"), ".jpg") : v.getOrDefault("card", ""));
                Server.Account account = Server.accounts.get(v.get("entUserId"));
                Server.Person staff = Server.people.get(v.get("entUserId"));
                v.put("intervieweeName", account != null ? account.name : staff != null ? staff.name : "");
                Server.visitors.put(userid, v);
                return XmlApi.ok("");
            }
            case "GetDetalVisitorList": {
                Map<String, String> v = Server.visitors.get(userid);
                if (v == null) {
                    return XmlApi.status(-1);
                }
                return XmlApi.ok("<data><visitorInfo>" + Server.tag("id", v.get("id"))
                        + Server.tag("intervieweeId", v.get("entUserId")) + Server.tag("intervieweeAipimId", v.get("entCC"))
                        + Server.tag("intervieweeName", v.get("intervieweeName")) + Server.tag("name", v.get("name"))
                        + Server.tag("sex", v.get("sex")) + Server.tag("nation", v.get("folk"))
                        + Server.tag("birthday", v.get("birthday")) + Server.tag("idNum", v.get("idNumber"))
                        + Server.tag("header", v.get("header")) + Server.tag("jobTitle", v.get("jobTitle"))
                        + values("company", v.get("company")) + values("busiAddress", v.get("companyAddr"))
                        + values("busiTel", v.get("liveTel")) + values("mobile", v.get("mobile"))
                        + values("email", v.get("email")) + Server.tag("fax", v.get("fax"))
                        + Server.tag("department", v.get("department")) + Server.tag("im", v.get("im"))
                        + Server.tag("remark", v.get("remark")) + Server.tag("contactImgUrl", v.get("card"))
                        + "</visitorInfo></data>");
            }
            case "PostAttendance": {
                // the captured picture is optional: a check-in without one is kept with image ""
                byte[] img = form.get("file");
                if (!userid.contains("#")) {
                    return XmlApi.status(-2);
                }
                Server.Record r = new Server.Record();
                r.ent = Server.suffix(userid).substring(1);
                r.userid = userid;
                r.name = field(form, "name");
                r.cameraCode = field(form, "cameraCode");
                r.position = "1";
                r.time = System.currentTimeMillis();
                r.image = img == null ? "" : base + Server.save(img, ".jpg");
                Server.Person p = Server.people.get(userid);
                r.imgUrl = p != null ? base + p.jpg : "";
                Server.records.add(r);
                return XmlApi.ok("");
            }
            default:
                return null;
        }
    }

    static String field(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    static int number(String s, int otherwise) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String fail(int code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":" + Server.jsonString(msg) + "}";
    }

    static String values(String name, String value) {
        return "<" + name + ">" + Server.tag("v", value) + "</" + name + ">";
    }

    /** The person with this userid, added if new. */
    static Server.Person person(String userid) {
        Server.Person p = Server.people.get(userid);
        if (p == null) {
            p = new Server.Person();
            p.userid = userid;
            p.phone = userid.substring(0, userid.indexOf('#'));
            p.type = "0";
            Server.people.put(userid, p);
        }
        return p;
    }

    /** The .jpg and .data of an uploaded zip, or null unless it holds both. */
    static byte[][] unzip(byte[] zip) throws IOException {
        if (zip == null) {
            return null;
        }
        byte[][] face = new byte[2][];
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
            if (e.getName().endsWith(".jpg")) {
                face[0] = Server.read(zis);
            } else if (e.getName().endsWith(".data")) {
                face[1] = Server.read(zis);
            }
        }
        return face[0] != null && face[1] != null ? face : null;
    }

    static void store(Server.Person p, byte[][] face) throws IOException {
        Server.delete(p.jpg);
        Server.delete(p.data);
        p.jpg = Server.save(face[0], ".jpg");
        p.data = Server.save(face[1], ".data");
    }
}
