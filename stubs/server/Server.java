// Stand-in for the app's back-end server (the enterprise XML API and the attendance terminal's
// own endpoints). JDK only (com.sun.net.httpserver), Java 8. State lives in memory for the life of
// the process; uploaded files go to a temporary folder that is removed on exit.
//
//   javac -d /tmp/srv stubs/server/*.java
//   java -cp /tmp/srv Server [port, default 80] [out-punch data file, default stubs/server/officepunch.tsv]
//
// SMS codes are not sent: each one is printed to stdout as "SMS <phone> <code>".
// Paths served: /service/SrvXMLAPI and /ymt/SrvXMLAPI (XmlApi), /ymt/<method> (Api, the
// HttpRequesters calls, multipart/form-data), /ymt/files/<name> (GET, uploaded files).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    /** Same placeholder key as the app's Const.SERVER_VERIFY_KEY. */
    static final String VERIFY_KEY = "YOUR_SERVER_VERIFY_KEY";

    static class Account {
        String userid, ent, password, name, email, aipimPwd;
        int memberId;
    }

    static class Person {
        String userid, name, phone, type, jpg, data;
    }

    static class Record {
        String ent, image, cameraCode, userid, name, position, imgUrl;
        long time;
    }

    static class Code {
        String code;
        long expires;
        int wrong;
    }

    static final Map<String, String> ents = new LinkedHashMap<>();        // enterprise number -> name
    static final Map<String, Account> accounts = new LinkedHashMap<>();   // "phone#N" -> account
    static final Map<String, Person> people = new LinkedHashMap<>();      // userid -> person
    static final Map<String, Map<String, String>> visitors = new HashMap<>(); // userid -> fields
    static final List<Record> records = new ArrayList<>();
    static final List<String[]> punches = new ArrayList<>();              // officepunch rows
    static final Map<String, Code> codes = new HashMap<>();               // phone -> SMS code
    static final SecureRandom random = new SecureRandom();
    static int seq = 1;
    static int visitorNo = 100001;
    static File dir;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File punchFile = new File(args.length > 1 ? args[1] : "stubs/server/officepunch.tsv");
        if (punchFile.isFile()) {
            // account <TAB> id <TAB> add_time <TAB> location <TAB> pic_url <TAB> note
            for (String line : Files.readAllLines(punchFile.toPath(), StandardCharsets.UTF_8)) {
                String[] row = line.split("\t", -1);
                if (row.length == 6) {
                    punches.add(row);
                }
            }
        }
        dir = Files.createTempDirectory("ymt-server").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("Server listening on 127.0.0.1:" + port + ", " + punches.size()
                + " out-punch records, files in " + dir);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "api.example" : host) + "/ymt/files/";
            if (path.startsWith("/ymt/files/")) {
                File f = new File(dir, path.substring(11));
                if (path.substring(11).matches("[0-9]+\\.[a-z]+") && f.isFile()) {
                    reply = Files.readAllBytes(f.toPath());
                } else {
                    code = 404;
                    reply = new byte[0];
                }
            } else if (path.equals("/service/SrvXMLAPI") || path.equals("/ymt/SrvXMLAPI")) {
                reply = XmlApi.handle(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ymt/") && "POST".equals(ex.getRequestMethod())) {
                String r = Api.handle(path.substring(5), multipart(ex.getRequestHeaders().getFirst("Content-Type"), body), base);
                code = r == null ? 404 : 200;
                reply = r == null ? new byte[0] : r.getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                reply = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = new byte[0];
        }
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parts of a multipart/form-data body by name (fields and files alike, as raw bytes). */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        int i = s.indexOf(boundary);
        while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
            int start = i + boundary.length() + 2;
            int next = s.indexOf("\r\n" + boundary, start);
            int sep = s.indexOf("\r\n\r\n", start);
            if (next < 0 || sep < 0 || sep > next) {
                break;
            }
            Matcher m = name.matcher(s.substring(start, sep));
            if (m.find()) {
                parts.put(m.group(1), s.substring(sep + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            i = next + 2;
        }
        return parts;
    }

    /** Stores an uploaded file and returns its name under /ymt/files/. */
    static String save(byte[] data, String ext) throws IOException {
        String name = (seq++) + ext;
        Files.write(new File(dir, name).toPath(), data);
        return name;
    }

    static void delete(String name) {
        if (name != null) {
            new File(dir, name).delete();
        }
    }

    static boolean isMobile(String s) {
        return s.matches("1[3-9][0-9]{9}");
    }

    /** Issues an SMS code of the given length, valid for the given minutes, and logs it. */
    static void sms(String phone, int length, int minutes) {
        Code c = new Code();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        c.code = sb.toString();
        c.expires = System.currentTimeMillis() + minutes * 60000L;
        codes.put(phone, c);
        System.out.println("SMS " + phone + " " + c.code);
    }

    /** 0 if the code is right (it is then used up), -998 wrong or expired, -996 after three wrong tries. */
    static int checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.expires < System.currentTimeMillis()) {
            return -998;
        }
        if (c.wrong >= 3) {
            return -996;
        }
        if (!c.code.equals(code)) {
            c.wrong++;
            return -998;
        }
        codes.remove(phone);
        return 0;
    }

    /** The enterprise suffix of a userid ("#N"), or "" when it has none. */
    static String suffix(String userid) {
        return userid.contains("#") ? userid.substring(userid.indexOf('#')) : "";
    }

    /** An account by its aipim id (the account id) and aipim password, or null. */
    static Account aipim(String aipimId, String aipimPwd) {
        Account a = accounts.get(aipimId);
        return a != null && a.aipimPwd.equals(aipimPwd) ? a : null;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    /** A JSON string; '<', '>' and '&' escaped too, so that JSON can sit raw inside <root>. */
    static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
