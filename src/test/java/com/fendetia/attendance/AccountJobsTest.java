/*
 * Robolectric tests that drive the account screens as a user would, typing into fields, tapping
 * buttons and waiting for toasts, against the servers the app talks to. They also check
 * EnterpriseController, EnterpriseManager, XMLFunctions and HttpUtils directly. Each test uses
 * fresh phone numbers from newPhone so runs do not collide with data left by earlier ones. Server
 * calls finish on other threads, so the helpers poll with waitUntil and drain the main looper
 * between checks.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.face.ErrorInfo;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseApi;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.im.model.Enterprise.EnterpriseManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Account jobs: register an enterprise, log in two ways, change the password, auto-entry, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    /**
     * Random start so separate runs begin at different numbers; incremented on every call so one
     * run never repeats a number.
     */
    private static long next = ThreadLocalRandom.current().nextLong(100000000L);

    /** A mobile number the server has not seen in this run. */
    static String newPhone() {
        // Eight digits after a fixed three-digit prefix give an 11-digit number, and the modulo
        // keeps the counter within eight digits, so 123 becomes 13700000123.
        return "137" + String.format("%08d", next++ % 100000000L);
    }

    static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper each time so
        // posted callbacks such as toasts run. The final assert checks once more, so a late
        // success still passes.
        for (int i = 0; i < 400 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, done.call());
    }

    /** Does something and waits for the toast it should lead to. */
    static void expect(Activity a, int text, Runnable action) throws Exception {
        // Reset first so that a toast left by an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitUntil(a.getString(text), () -> ShadowToast.showedToast(a.getString(text)));
    }

    static String wrong(String code) {
        // Any code but the real one; picking between two fixed values guarantees a difference, so
        // "0000" gives "1111" and every other code gives "0000".
        return code.equals("0000") ? "1111" : "0000";
    }

    static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        // Gives the field focus before setting text, as a tap would.
        Shadows.shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    /** A finger pressed on and lifted from a button, a while after the last one. */
    static Runnable touch(final Activity a, final int id) {
        return () -> {
            try {
                // The throttle's last-click time lives in a static field; zeroing it makes each
                // simulated tap count as the first.
                Field last = TimeCountUtil.class.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0); // the login button takes no second tap within a second
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
            View v = a.findViewById(id);
            long t = SystemClock.uptimeMillis();
            // A real down and up touch pair rather than performClick, so any touch listener on the
            // button runs as it would for a finger.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        };
    }

    static Runnable click(final Activity a, final int id) {
        return () -> a.findViewById(id).performClick();
    }

    /**
     * Depth-first search for a Button whose text equals the given text. It clicks the first match
     * and reports whether one was found, which reaches dialog options that have no ids.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the screen for an SMS code and returns the code the server sent. */
    static String getCode(Activity a, String phone) throws Exception {
        // The success toast shows the request reached the server before smsCode fetches the code
        // that was sent.
        expect(a, R.string.reg_activity_validatenum_success, click(a, R.id.bt_verify));
        return smsCode(phone);
    }

    /** Waits until the screen starts another, and checks which. */
    static void started(Activity from, Class<? extends Activity> c) throws Exception {
        // Waits for the start request, then compares the class name of the activity it targets.
        waitUntil(c.getSimpleName(), () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(c.getName(), Shadows.shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    /** Registers an enterprise through the register screen; returns the login screen it opens. */
    Activity register(String phone, String password) throws Exception {
        Activity reg = open(RegisterActivity.class);
        type(reg, R.id.et_user, phone);
        type(reg, R.id.et_username, "测试企业");
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_verify, getCode(reg, phone));
        // Registration succeeds only with every field valid and the fresh code; its toast is the
        // signal to go on.
        expect(reg, R.string.reg_activity_reg_success, touch(reg, R.id.btn_reg));
        return openNext(reg);
    }

    /** Logs in by password on the login screen; returns the main menu it opens. */
    Activity passwordLogin(Activity login, String phone, String password) throws Exception {
        type(login, R.id.et_user, phone);
        type(login, R.id.et_password, password);
        touch(login, R.id.btn_login).run();
        started(login, MainActivity2.class);
        return openNext(login);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs a step with the api server unreachable; the enterprise server still answers. */
    static void apiDown(Step step) throws Exception {
        // Sends plain HTTP through a local proxy on port 9 for the length of the step, with the
        // host in nonProxyHosts excepted, so only the api server's requests fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "enterprise.example");
        try {
            step.run();
        } finally {
            // Cleared in finally so that a failing step cannot leave later tests behind the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    private Activity launcher() throws Exception {
        // Opens whatever the launcher intent points at, the screen the app starts from.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void registerOpensLoginWithThePhone() throws Exception {
        String phone = newPhone();
        Activity login = register(phone, "abc123");
        assertTrue(login instanceof LoginActivity);
        // Registration carries the phone number into the login screen's user field.
        assertEquals(phone, ((TextView) login.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void registerRefusesWhatItChecks() throws Exception {
        // An already registered number, used at the end for the already-exists message.
        String taken = newPhone();
        register(taken, "abc123");
        String phone = newPhone();
        Activity reg = open(RegisterActivity.class);
        // Checks run in a fixed order, and each step fills just enough to reach the next message:
        // enterprise name, phone presence, phone format, code presence, password length, code
        // match, and finally the server's duplicate check.
        expect(reg, R.string.reg_activity_username_wrong, touch(reg, R.id.btn_reg));
        type(reg, R.id.et_username, "测试企业");
        expect(reg, R.string.reg_activity_account_null, touch(reg, R.id.btn_reg));
        type(reg, R.id.et_user, "12345678901");
        expect(reg, R.string.reg_activity_account_wrong1, touch(reg, R.id.btn_reg));
        type(reg, R.id.et_user, phone);
        expect(reg, R.string.reg_activity_validatenum_null, touch(reg, R.id.btn_reg));
        // A wrong code is kept from here on, so the password check is reached first and the code
        // mismatch after it.
        type(reg, R.id.et_verify, wrong(getCode(reg, phone)));
        type(reg, R.id.et_password, "abc12");
        // Five characters are refused; the six-character password below passes.
        expect(reg, R.string.reg_activity_password_wrong, touch(reg, R.id.btn_reg));
        type(reg, R.id.et_password, "abc123");
        expect(reg, R.string.reg_activity_validatenum_wrong, touch(reg, R.id.btn_reg));
        type(reg, R.id.et_user, taken);
        expect(reg, R.string.reg_activity_account_exist, touch(reg, R.id.btn_reg));
    }

    @Test
    public void passwordLoginOpensMainMenuDespiteRefusedEngine() throws Exception {
        String phone = newPhone();
        Activity main = passwordLogin(register(phone, "abc123"), phone, "abc123");
        String shown = Screen.dump(main);
        // The enterprise number shown is the phone number itself.
        assertTrue(shown, shown.contains("账号 : " + phone) && shown.contains("企业号 : " + phone));
        // The activation refusal toast is still expected, while login has already reached the main
        // menu regardless.
        String refused = app.getString(R.string.active_failed, ErrorInfo.ERR_ACTIVE_REFUSED);
        waitUntil(refused, () -> ShadowToast.showedToast(refused));
    }

    @Test
    public void passwordLoginRefusesWhatItChecks() throws Exception {
        String phone = newPhone();
        Activity login = register(phone, "abc123");
        // Login checks, in order: empty user, malformed number, empty password, then the server's
        // answers for a wrong password and for an unknown number.
        type(login, R.id.et_user, "");
        expect(login, R.string.login_activity_no_username, touch(login, R.id.btn_login));
        // Seven digits are refused with the same format message the register screen uses.
        type(login, R.id.et_user, "1380000");
        expect(login, R.string.reg_activity_account_wrong1, touch(login, R.id.btn_login));
        type(login, R.id.et_user, phone);
        type(login, R.id.et_password, "");
        expect(login, R.string.login_activity_no_password, touch(login, R.id.btn_login));
        type(login, R.id.et_password, "abc124");
        expect(login, R.string.err_account_pwd_error, touch(login, R.id.btn_login));
        type(login, R.id.et_user, newPhone());
        expect(login, R.string.login_activity_no_ent_account, touch(login, R.id.btn_login));
        // None of these refusals may start another screen.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void smsLoginOpensMainMenu() throws Exception {
        String phone = newPhone();
        Activity login = register(phone, "abc123");
        // Switches the login screen to SMS mode, which shows the code button.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_verify).getVisibility());
        String code = getCode(login, phone);
        type(login, R.id.et_password, wrong(code));
        expect(login, R.string.reg_activity_validatenum_wrong, touch(login, R.id.btn_login));
        // With the api server unreachable, login reports a network error and must not leave the
        // latest dialog showing.
        apiDown(() -> expect(login, R.string.err_http_error, touch(login, R.id.btn_login)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.et_password, code);
        // The correct code still works after the failed attempts.
        expect(login, R.string.login_activity_login_success, touch(login, R.id.btn_login));
        started(login, MainActivity2.class);
    }

    @Test
    public void forgottenPasswordIsChanged() throws Exception {
        String phone = newPhone();
        Activity login = register(phone, "abc123");
        login.findViewById(R.id.rl_find_pwd).performClick();
        Activity edit = openNext(login);
        assertTrue(edit instanceof EditPassWordActivity);
        type(edit, R.id.et_user, phone);
        type(edit, R.id.et_verify, getCode(edit, phone));
        type(edit, R.id.et_password, "xyz789");
        // On success the edit screen closes itself; the old password is then refused and the new
        // one works.
        expect(edit, R.string.dialog_change_pwd_success, touch(edit, R.id.btn_reg));
        assertTrue(edit.isFinishing());
        type(login, R.id.et_password, "abc123");
        expect(login, R.string.err_account_pwd_error, touch(login, R.id.btn_login));
        passwordLogin(login, phone, "xyz789");
    }

    @Test
    public void passwordChangeRefusesWhatItChecks() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        Activity edit = open(EditPassWordActivity.class);
        type(edit, R.id.et_user, phone);
        type(edit, R.id.et_password, "xyz789");
        // Without a code the screen refuses first, even with user and password filled.
        expect(edit, R.string.reg_activity_validatenum_null, touch(edit, R.id.btn_reg));
        type(edit, R.id.et_verify, wrong(getCode(edit, phone)));
        type(edit, R.id.et_password, "xyz");
        expect(edit, R.string.reg_activity_password_wrong, touch(edit, R.id.btn_reg));
        type(edit, R.id.et_password, "xyz789");
        // Three wrong codes each give the mismatch message. The fourth try is refused as too many
        // attempts, and a network failure after that is still reported and keeps the screen open.
        for (int i = 0; i < 3; i++) {
            expect(edit, R.string.reg_activity_validatenum_wrong, touch(edit, R.id.btn_reg));
        }
        expect(edit, R.string.reg_activity_validatenum_more_three, touch(edit, R.id.btn_reg));
        apiDown(() -> expect(edit, R.string.err_http_error, touch(edit, R.id.btn_reg)));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void nextStartAfterLoginGoesToMainMenu() throws Exception {
        String phone = newPhone();
        passwordLogin(register(phone, "abc123"), phone, "abc123");
        Activity welcome = launcher();
        // After a login the welcome screen hides its login button and starts the main menu by
        // itself once two seconds pass on the main looper.
        assertEquals(View.GONE, welcome.findViewById(R.id.login_btn).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(open(Shadows.shadowOf(welcome).getNextStartedActivity()) instanceof MainActivity2);
    }

    @Test
    public void logoutClearsThePasswordAndSuspendMovesToBack() throws Exception {
        String phone = newPhone();
        Activity main = passwordLogin(register(phone, "abc123"), phone, "abc123");
        main.findViewById(R.id.bt_04).performClick();
        // The dialog's options have no ids, so the logout option is found by its text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销登录"));
        started(main, LoginActivity.class);
        Activity login = openNext(main);
        // Logging out clears the stored password and brings the launcher's login button back.
        assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
        assertEquals(View.VISIBLE, launcher().findViewById(R.id.login_btn).getVisibility());

        // logged in again, by SMS code this time, the next start enters again
        login.findViewById(R.id.tv_login).performClick();
        type(login, R.id.et_password, getCode(login, phone));
        touch(login, R.id.btn_login).run();
        started(login, MainActivity2.class);
        main = openNext(login);
        assertEquals(View.GONE, launcher().findViewById(R.id.login_btn).getVisibility());
        main.findViewById(R.id.bt_04).performClick();
        // Suspending moves the task to the back and finishes the main screen.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "后台挂起"));
        assertTrue(Shadows.shadowOf(main).isTaskMovedToBack() && main.isFinishing());
    }

    @Test
    public void enterpriseControllerCallsReachTheServer() throws Exception {
        EnterpriseController c = EnterpriseController.getInstance();
        String phone = newPhone();
        // A full account cycle through the controller: code, registration, member info by
        // enterprise id, login with the returned aipim id and password, lookup by both, and
        // password recovery. The enterprise id has the form phone#phone.
        assertEquals(1, c.genrateValidateNum(phone));
        assertEquals(1, c.enterpriseReg(phone, "abc123", "测试企业", "boss@example.com", phone, smsCode(phone)));
        EnterpriseStaff owner = c.getMemberInfo(phone + "#" + phone, "abc123");
        assertEquals("测试企业", owner.getNickName());
        EnterpriseStaff bound = c.bindAipimLogin(owner.getAipimId(), owner.getAipimPwd());
        assertEquals(phone + "#" + phone, bound.getEntId());
        assertEquals(phone, bound.getUserId());
        EnterpriseStaff info = c.getAipimInfoByENTCC(phone + "#" + phone, "abc123", phone + "#" + phone, owner.getAipimId());
        assertEquals(owner.getEntMemberId(), info.getEntMemberId());
        List<Enterprise> found = c.entFindPWD(phone);
        // A single matching enterprise gives code 1 rather than the multiple-account code, and the
        // list still holds its e-mail.
        assertEquals(1, c.getErrorCode());
        assertEquals("boss@example.com", found.get(0).getEmail());
    }

    @Test
    public void requestsCarryMarkupCharactersAsText() throws Exception {
        final String[] sent = new String[1];
        // Port 0 picks a free port. The fake server only records the request body and answers with
        // no content.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            sent[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        fake.start();
        try {
            EnterpriseApi.entReg("1#1", "a<b&c", "甲&乙<公司>", "", "1", "0000",
                    "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        } finally {
            fake.stop(0);
        }
        // The body is a run of sibling elements, so it is wrapped in one root before parsing. A
        // strict parser then shows that the markup characters in the name and password were
        // escaped and survive as text.
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<r>" + sent[0] + "</r>"))).getDocumentElement();
        assertEquals("甲&乙<公司>", request.getElementsByTagName("name").item(0).getTextContent());
        assertEquals("a<b&c", request.getElementsByTagName("entpwd").item(0).getTextContent());
    }

    @Test
    public void enterpriseManagerErrorCodes() throws Exception {
        // Nothing answers at this address, so the request fails and gives the network code -1107.
        EnterpriseManager offline = new EnterpriseManager("http://127.0.0.1:1/service/SrvXMLAPI");
        assertNull(offline.getEnterpriseList(newPhone()));
        assertEquals(-1107, offline.getErrorCode());
        EnterpriseController c = EnterpriseController.getInstance();
        String phone = newPhone();
        // An unregistered enterprise gives the account error. Once registered without an e-mail,
        // password recovery returns null with the no-e-mail code.
        assertNull(c.getMemberInfo(phone + "#" + phone, "abc123"));
        assertEquals(EnterpriseController.ENT_ACCOUNT_ERR, c.getErrorCode());
        register(phone, "abc123");
        assertNull(c.entFindPWD(phone));
        assertEquals(EnterpriseController.ENT_EMAIL_NULL, c.getErrorCode());
    }

    @Test
    public void timeoutCallsTheCallbackAndGivesEmpty() throws Exception {
        final boolean[] called = {false};
        // A server socket that takes connections into its backlog but never reads or replies, so
        // the request has to time out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String reply = HttpUtils.postXml("http://127.0.0.1:" + silent.getLocalPort() + "/", "<a/>".getBytes(),
                    new HttpUtils.TimeOutCallBack() {
                        @Override
                        public void callBack() {
                            called[0] = true;
                        }
                    });
            // On timeout postXml returns an empty string and also calls the callback, which is
            // checked after the socket is closed.
            assertEquals("", reply);
        }
        assertTrue(called[0]);
    }

    @Test
    public void xmlFunctionsKeepNestedPartsRawAndUnescapeLeafValues() {
        String reply = "<root><status>OK</status><item><entid>1#1</entid></item><item><entid>a&amp;b</entid></item></root>";
        // The root's content contains tags, so it comes back raw with &amp; untouched, while the
        // leaf entid values are unescaped.
        assertEquals("<status>OK</status><item><entid>1#1</entid></item><item><entid>a&amp;b</entid></item>",
                XMLFunctions.getXMLValue(reply, "root"));
        assertEquals("1#1", XMLFunctions.getXMLValue(reply, "entid"));
        assertArrayEquals(new String[]{"1#1", "a&b"}, XMLFunctions.getXMLValues(reply, "entid"));
        assertEquals("", XMLFunctions.getXMLValue(reply, "name"));
        // A missing closing tag, null input and empty input all give empty results instead of
        // exceptions.
        assertEquals("", XMLFunctions.getXMLValue("<name>x", "name"));
        assertEquals("", XMLFunctions.getXMLValue(null, "root"));
        assertEquals(0, XMLFunctions.getXMLValues("", "item").length);
    }
}
