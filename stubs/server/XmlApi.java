// Stand-in for the back-end server: the signed XML API (SrvXMLAPI). A request is a run of
// <field>value</field> elements (optionally inside <root>) starting with GroupApi.getVerify's
// <action><rand><t><verify>. Replies are <root><status>OK</status>...</root>, or
// <root><status>CODE</status></root> with the app's error codes.

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks each request by computing an MD5 of action, rand, t and Server.VERIFY_KEY as hex and
 * comparing it with verify, ignoring case; a mismatch gives status -99 before any action runs. It
 * then acts on the action against Server's in-memory maps, where accounts are keyed
 * "phone#enterprise" and ent.reg creates the owner account "entid#entid". field reads only the
 * first occurrence of a tag. Replies are built by ok or status, with accountsOf, items, staff and
 * member supplying the item fragments. Nothing is mailed or texted: SMS codes and recovered
 * passwords are printed to stdout. An unknown action gives -2.
 */
class XmlApi {

    static String handle(String xml) throws Exception {
        String action = field(xml, "action");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (action + field(xml, "rand") + field(xml, "t") + Server.VERIFY_KEY).getBytes("UTF-8"));
        StringBuilder verify = new StringBuilder();
        for (byte b : md5) {
            verify.append(String.format("%02X", b & 0xff));
        }
        if (!verify.toString().equalsIgnoreCase(field(xml, "verify"))) {
            return status(-99);
        }
        switch (action) {
            case "ent.GenrateValidateNum": {
                String phone = field(xml, "phoneNum");
                if (!Server.isMobile(phone)) {
                    return status(-997);
                }
                Server.sms(phone, 4, 10);
                return ok("");
            }
            case "ent.reg": {
                String entid = field(xml, "entid");
                String pwd = field(xml, "entpwd");
                if (!Server.isMobile(entid)) {
                    return status(-997);
                }
                if (Server.accounts.containsKey(entid + "#" + entid)) {
                    return status(2);
                }
                if (pwd.length() < 6 || pwd.length() > 12) {
                    return status(-8);
                }
                int check = Server.checkCode(field(xml, "mobile"), field(xml, "validateNum"));
                if (check != 0) {
                    return status(check);
                }
                Server.ents.put(entid, field(xml, "name"));
                Server.Account a = new Server.Account();
                a.userid = entid + "#" + entid;
                a.ent = entid;
                a.password = pwd;
                a.name = field(xml, "name");
                a.email = field(xml, "email");
                a.aipimPwd = Long.toHexString(Server.random.nextLong());
                a.memberId = Server.seq++;
                Server.accounts.put(a.userid, a);
                return ok("");
            }
            case "ent.entList":
                return ok(items(accountsOf(field(xml, "userid"))));
            case "ent.infoAndroid": {
                Server.Account a = Server.accounts.get(field(xml, "entid"));
                if (a == null) {
                    return status(-21);
                }
                return a.password.equals(field(xml, "entpwd")) ? ok(staff(a)) : status(-100);
            }
            case "ent.FindPwdForEnt": {
                String userid = field(xml, "userid");
                List<Server.Account> list = accountsOf(userid);
                if (userid.contains("#")) {
                    list.clear();
                    if (Server.accounts.containsKey(userid)) {
                        list.add(Server.accounts.get(userid));
                    }
                }
                if (list.isEmpty()) {
                    return status(-21);
                }
                if (list.size() > 1) {
                    return "<root><status>-22</status>" + items(list) + "</root>";
                }
                Server.Account a = list.get(0);
                if (a.email.isEmpty()) {
                    return status(-19);
                }
                System.out.println("MAIL " + a.email + " " + a.userid + " " + a.password);
                return ok(items(list));
            }
            case "bind.login": {
                Server.Account a = Server.accounts.get(field(xml, "aipimid"));
                if (a == null) {
                    return status(-1109);
                }
                return a.aipimPwd.equals(field(xml, "aipimpwd")) ? ok(staff(a)) : status(-100);
            }
            case "user.infoNew": {
                Server.Account a = Server.accounts.get(field(xml, "entid"));
                if (a == null || !a.password.equals(field(xml, "entpwd"))) {
                    return status(a == null ? -21 : -100);
                }
                Server.Account cc = Server.accounts.get(field(xml, "ccid"));
                return cc != null && cc.ent.equals(a.ent) ? ok(staff(cc)) : status(-21);
            }
            case "ent.changePwd": {
                String entid = field(xml, "entid");
                String pwd = field(xml, "newpwd");
                Server.Account a = Server.accounts.get(entid);
                if (a == null) {
                    return status(-999);
                }
                if (pwd.length() < 6 || pwd.length() > 12) {
                    return status(-8);
                }
                int check = Server.checkCode(entid.substring(0, entid.indexOf('#')), field(xml, "validateNum"));
                if (check != 0) {
                    return status(check);
                }
                a.password = pwd;
                return ok("");
            }
            case "approve.entMemberList": {
                Server.Account a = Server.aipim(field(xml, "username"), field(xml, "password"));
                if (a == null) {
                    return status(-100);
                }
                // the enterprise as one department holding its accounts and its staff
                StringBuilder sb = new StringBuilder("<dept><item><deptid>1</deptid><parentid>0</parentid>"
                        + Server.tag("deptname", Server.ents.get(a.ent)) + "</item></dept><member>");
                List<String> ids = new ArrayList<>();
                for (Server.Account m : Server.accounts.values()) {
                    if (m.ent.equals(a.ent)) {
                        ids.add(m.userid);
                        sb.append(member(m.userid, m.name));
                    }
                }
                for (Server.Person p : Server.people.values()) {
                    if ("0".equals(p.type) && Server.suffix(p.userid).equals("#" + a.ent) && !ids.contains(p.userid)) {
                        sb.append(member(p.userid, p.name));
                    }
                }
                return ok(sb.append("</member>").toString());
            }
            case "officepunch.lists": {
                Server.Account a = Server.aipim(field(xml, "username"), field(xml, "password"));
                if (a == null) {
                    return status(-100);
                }
                StringBuilder sb = new StringBuilder();
                for (String[] row : Server.punches) {
                    if (row[0].equals(a.userid)) {
                        sb.append("<item>").append(Server.tag("id", row[1])).append(Server.tag("add_time", row[2]))
                                .append(Server.tag("location", row[3])).append(Server.tag("pic_url", row[4]))
                                .append(Server.tag("note", row[5])).append("</item>");
                    }
                }
                return ok(sb.toString());
            }
            default:
                return status(-2);
        }
    }

    /** A request field's text, entities decoded; "" when missing. */
    static String field(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = start < 0 ? -1 : xml.indexOf("</" + name + ">", start);
        if (end < 0) {
            return "";
        }
        return xml.substring(start + name.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    static String status(int code) {
        return "<root><status>" + code + "</status></root>";
    }

    static String ok(String inner) {
        return "<root><status>OK</status>" + inner + "</root>";
    }

    /** The accounts of a phone, in every enterprise it belongs to. */
    static List<Server.Account> accountsOf(String phone) {
        List<Server.Account> list = new ArrayList<>();
        for (Server.Account a : Server.accounts.values()) {
            if (a.userid.startsWith(phone + "#")) {
                list.add(a);
            }
        }
        return list;
    }

    static String items(List<Server.Account> list) {
        StringBuilder sb = new StringBuilder();
        for (Server.Account a : list) {
            sb.append("<item>").append(Server.tag("entid", a.userid)).append(Server.tag("entname", Server.ents.get(a.ent)))
                    .append(Server.tag("email", a.email)).append("</item>");
        }
        return sb.toString();
    }

    static String staff(Server.Account a) {
        int others = -1;
        for (Server.Account m : Server.accounts.values()) {
            others += m.ent.equals(a.ent) ? 1 : 0;
        }
        boolean owner = a.userid.equals(a.ent + "#" + a.ent);
        return Server.tag("entid", a.userid) + Server.tag("name", a.name) + Server.tag("email", a.email)
                + Server.tag("aipimid", a.userid) + Server.tag("aipimpwd", a.aipimPwd)
                + Server.tag("entmemberid", a.memberId) + Server.tag("subordinatenum", owner ? others : 0);
    }

    static String member(String userid, String name) {
        return "<item>" + Server.tag("userid", userid) + Server.tag("username", name)
                + "<deptid>1</deptid>" + Server.tag("entcc", userid) + "</item>";
    }
}
