/*
 * Runs the account flows end to end against the server that the App rule starts: password and
 * SMS-code login, registration, password recovery and change, profile edits, the five-level area
 * picker, clearing the cache and logging out. Each test drives real activities through Robolectric
 * and moves between them with App.next. It polls for asynchronous replies with App.waitFor and
 * checks both the screen and the server's store collections (accounts, vcodes, uploads).
 * Verification codes are read back from the store or from the reply toast, never guessed. The
 * shared UserSession singleton is reset before and after every test, so one test's login never
 * reaches the next.
 */
package com.example.nagoya.activity;

import static com.example.nagoya.App.text;
import static com.example.nagoya.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.bean.NoCustomer;
import com.example.nagoya.bean.UserInfoResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, register, recover a password, the account screen and its changes, cache and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The rule gives each test a server whose store the assertions read directly.
     */
    @Rule
    public App app = new App();

    /**
     * The application context is used to build intents, read preferences and grant permissions.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** UserSession outlives a test (one enum for every test of the JVM): each test starts and ends as a guest. */
    @Before
    @After
    public void guest() {
        // This runs both before and after each test, so even a failing test leaves no logged-in
        // session behind.
        UserSession.GETINSTANCE.clearData();
    }

    // ---- log in ----

    @Test
    public void guestOnTheMineTabLogsInByPasswordAndComesBackToMain() {
        // A guest who taps the mine tab is sent to the login screen instead of the tab.
        MainActivity main = App.launch(MainActivity.class, MainActivity.newIntent(context));
        main.findViewById(R.id.mine_radio_button).performClick();
        LoginActivity login = App.next(main, LoginActivity.class);

        type(login, R.id.input_phone_edit_text, "13800000000");
        login.findViewById(R.id.login_text_view).performClick();
        // The empty-password check fires on the click itself, before any request, so no wait is
        // needed.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_password_edit_text, "wrong1");
        login.findViewById(R.id.login_text_view).performClick();
        // The wrong password is refused by the server, and that reply arrives asynchronously,
        // hence the poll.
        App.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.GETINSTANCE.isLogin());

        type(login, R.id.input_password_edit_text, "123456");
        login.findViewById(R.id.login_text_view).performClick();
        // On success the login screen finishes. The following asserts show the session holds
        // account 1's stored name, id and region, and the typed phone and password are saved to
        // preferences.
        App.waitFor(login::isFinishing);
        UserSession user = UserSession.GETINSTANCE;
        assertTrue(user.isLogin());
        assertEquals("张三", user.getName());
        assertEquals(Integer.valueOf(1), user.getId());
        assertEquals("111", user.getRegionId());
        assertEquals("13800000000", PreferenceUtils.getString(context, "user_name", ""));
        assertEquals("123456", PreferenceUtils.getString(context, "password", ""));
        // A password login opened from main starts MainActivity again when it finishes.
        App.next(login, MainActivity.class);
    }

    @Test
    public void smsCodeLoginCountsDownAndHandsTheResultBack() {
        // The permission is granted before launch, so the screen already holds it when it starts.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This intent is built with reload set to true; the asserts further down show such a login
        // ends with RESULT_OK and starts no other activity.
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntentWithReload(context, true));
        assertFalse(login.findViewById(R.id.auth_code_text_view).isShown());
        // Switching to code login hides the password row and shows the code row and the get-code
        // button, as the next asserts check.
        App.touch(login.findViewById(R.id.note_login_layout));
        TextView button = login.findViewById(R.id.get_verification_code_text_view);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.input_password_relative_layout).getVisibility());
        assertFalse(login.findViewById(R.id.password_text_view).isShown());
        assertTrue(login.findViewById(R.id.auth_code_text_view).isShown());

        type(login, R.id.input_phone_edit_text, "13800000000");
        CharSequence label = button.getText();
        button.performClick();
        // The button shows 60s and is disabled immediately on click, before the server has
        // answered.
        assertEquals("60s", button.getText().toString());
        assertFalse(button.isEnabled());
        App.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
        // The reply toast carries the six-digit code, and codeIn extracts it.
        String code = codeIn(ShadowToast.getTextOfLatestToast());
        // Advancing the clock by 60 seconds runs the whole countdown, after which the label and
        // enabled state are restored.
        App.idleFor(60000);
        assertTrue(button.isEnabled());
        assertEquals(label, button.getText());

        login.findViewById(R.id.login_text_view).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_auth_code_edit_text, code);
        login.findViewById(R.id.login_text_view).performClick();
        App.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(UserSession.GETINSTANCE.isLogin());
        assertEquals("13800000000", UserSession.GETINSTANCE.getAccount());
        // Only one code was issued in this test, and a successful login removes it, so vcodes ends
        // up empty.
        assertTrue(app.server.store.where("vcodes", v -> true).isEmpty());
    }

    @Test
    public void codeRequestsTheServerRefusesResetTheButtonAndBadCodesDoNotLogIn() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntent(context));
        login.findViewById(R.id.note_login_layout).performClick();
        TextView button = login.findViewById(R.id.get_verification_code_text_view);
        CharSequence label = button.getText();
        // "123" fails the local phone-format check, so no countdown starts and the button stays
        // enabled.
        type(login, R.id.input_phone_edit_text, "123");
        button.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        type(login, R.id.input_phone_edit_text, "13700000000");
        button.performClick();
        // The server refuses a code for an unregistered number, and the countdown is undone, so
        // the label returns to its original text.
        App.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertEquals(label, button.getText());

        type(login, R.id.input_phone_edit_text, "13800000000");
        button.performClick();
        App.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
        // Types a six-digit code that always differs from the issued one: if the server issued
        // 000000 the test types 111111, otherwise it types 000000.
        type(login, R.id.input_auth_code_edit_text, "000000".equals(codeIn(ShadowToast.getTextOfLatestToast())) ? "111111" : "000000");
        login.findViewById(R.id.login_text_view).performClick();
        App.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.GETINSTANCE.isLogin());
    }

    // ---- register ----

    @Test
    public void registerWithRegionAndSourceThenLogInWithTheNewAccount() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntent(context));
        login.findViewById(R.id.register_text_view).performClick();
        RegisterActivity register = App.next(login, RegisterActivity.class);
        type(register, R.id.input_phone_edit_text, "13700000001");
        type(register, R.id.input_name_edit_text, "王五");
        type(register, R.id.input_password_edit_text, "654321");
        type(register, R.id.input_confirm_password_edit_text, "654321");
        register.findViewById(R.id.promptly_register_text_view).performClick();
        // Region and source have not been chosen yet, so registration is refused locally.
        assertEquals("请将信息添加完整", ShadowToast.getTextOfLatestToast());

        TextView region = register.findViewById(R.id.click_switch_region_text_view);
        region.performClick();
        // One ListView in the region dialog shows each level in turn; pick with more set to true
        // waits until its rows change to the next level.
        ListView rows = listIn(ShadowDialog.getLatestDialog());
        pick(rows, "河北省", true);
        pick(rows, "石家庄市", true);
        // The last level passes false because no further list is awaited after it.
        pick(rows, "正定县", false);
        assertEquals("河北省石家庄市正定县", region.getText().toString());

        register.findViewById(R.id.click_switch_source_text_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        assertEquals("微信", text(register, R.id.click_switch_source_text_view));
        register.findViewById(R.id.promptly_register_text_view).performClick();
        App.waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The stored record holds the region and source ids that the picks were sent with, and the
        // typed name.
        JsonObject account = app.server.store.first("accounts", a -> "13700000001".equals(Store.str(a, "account")));
        assertEquals("211", Store.str(account, "regionId"));
        assertEquals("4", Store.str(account, "source"));
        assertEquals("王五", Store.str(account, "name"));

        // The new account logs in, and the session's region name comes from the server's reply.
        logIn("13700000001", "654321");
        assertEquals("正定县", UserSession.GETINSTANCE.getRegionName());
    }

    @Test
    public void registerChecksPasswordsAndResetsTheFormWhenTheServerRefuses() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RegisterActivity register = App.launch(RegisterActivity.class, RegisterActivity.newIntent(context));
        type(register, R.id.input_phone_edit_text, "13800000000");
        type(register, R.id.input_password_edit_text, "654321");
        type(register, R.id.input_confirm_password_edit_text, "654322");
        register.findViewById(R.id.promptly_register_text_view).performClick();
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation clears both password fields, so both must be typed again.
        assertEquals("", text(register, R.id.input_password_edit_text));
        assertEquals("", text(register, R.id.input_confirm_password_edit_text));

        type(register, R.id.input_password_edit_text, "654321");
        type(register, R.id.input_confirm_password_edit_text, "654321");
        register.findViewById(R.id.click_switch_region_text_view).performClick();
        ListView rows = listIn(ShadowDialog.getLatestDialog());
        // The name appears at both province and city level; position returns the first match in
        // whatever list is current, and pick waits for the rows to change between levels.
        pick(rows, "北京市", true);
        pick(rows, "北京市", true);
        pick(rows, "朝阳区", false);
        register.findViewById(R.id.promptly_register_text_view).performClick();
        assertEquals("请选择客户来源", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.click_switch_source_text_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu).performClick();
        register.findViewById(R.id.promptly_register_text_view).performClick();
        // The number already belongs to an account. The server refuses it, the form is reset
        // (phone cleared, region label back to its prompt) and the store still holds exactly two
        // accounts.
        App.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("", text(register, R.id.input_phone_edit_text));
        assertEquals("点击选择区域", text(register, R.id.click_switch_region_text_view));
        assertEquals(2, app.server.store.where("accounts", a -> true).size());
    }

    // ---- recover a password ----

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntent(context));
        login.findViewById(R.id.forget_password_text_view).performClick();
        ForgetPasswordActivity forget = App.next(login, ForgetPasswordActivity.class);
        type(forget, R.id.input_phone_edit_text, "13800000000");
        forget.findViewById(R.id.get_auth_code_text_view).performClick();
        // The get-code button is disabled on the click itself.
        assertFalse(forget.findViewById(R.id.get_auth_code_text_view).isEnabled());
        // Here the code is read from the store, filtered by phone and use.
        App.waitFor(() -> code("13800000000", "forgetpwd") != null);
        String code = code("13800000000", "forgetpwd");

        // A code that always differs from the issued one is rejected first, then the real code is
        // accepted.
        type(forget, R.id.input_auth_code_edit_text, "000000".equals(code) ? "111111" : "000000");
        forget.findViewById(R.id.next_text_view).performClick();
        App.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.input_auth_code_edit_text, code);
        forget.findViewById(R.id.next_text_view).performClick();
        App.waitFor(forget::isFinishing);
        // The recovery screen finishes and passes the phone to the reset screen in the "phone"
        // extra.
        ResetPasswordActivity reset = App.next(forget, ResetPasswordActivity.class);
        assertEquals("13800000000", reset.getIntent().getStringExtra("phone"));

        // Five characters fail the local minimum-length check before any request.
        type(reset, R.id.input_password_edit_text, "abc12");
        reset.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.input_password_edit_text, "abcdef");
        type(reset, R.id.confirm_password_text_view, "abcdef");
        reset.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The old password is now refused and the new one logs in, which shows the reset reached
        // the server.
        LoginActivity old = loginScreen("13800000000", "123456");
        App.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        logIn("13800000000", "abcdef");
    }

    // ---- the account screen and its changes ----

    @Test
    public void accountScreenReadsTheProfileAndSavesTheAddress() {
        logIn("13800000000", "123456");
        AccountManagerActivity account = accountScreen();
        assertEquals("13800000000", text(account, R.id.phone_text_view));
        // These profile values come from account 1 in the store.
        assertEquals("北京市北京市海淀区", text(account, R.id.address_text_view));
        assertEquals("中关村大街1号", text(account, R.id.detail_address_text_view));
        assertEquals("未认证", text(account, R.id.auth_text_view));

        account.findViewById(R.id.edit_address_layout).performClick();
        ModifyAddressActivity modify = App.next(account, ModifyAddressActivity.class);
        assertEquals("北京市北京市海淀区", text(modify, R.id.select_address_text_view));
        assertEquals("中关村大街1号", text(modify, R.id.details_address_edit_text));
        // A single space counts as empty, so the check trims the input.
        type(modify, R.id.details_address_edit_text, " ");
        modify.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.details_address_edit_text, "温泉镇2号");
        modify.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(modify::isFinishing);
        // Robolectric does not deliver activity results by itself; returnResult passes the edit
        // screen's result back so the account screen updates in place.
        returnResult(account, modify);
        assertEquals("温泉镇2号", text(account, R.id.detail_address_text_view));
        // A freshly launched account screen reads the profile again, which shows the address was
        // saved on the server and not only on screen.
        assertEquals("温泉镇2号", accountScreen().<TextView>findViewById(R.id.detail_address_text_view).getText().toString());
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploaded() throws Exception {
        logIn("13800000000", "123456");
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class,
                AccountManagerActivity.newIntent(context)).setup();
        AccountManagerActivity account = controller.get();
        account.findViewById(R.id.upload_image_layout).performClick();
        // Permissions are granted only after the tap, and the screen is then paused and resumed
        // before the dialog is looked up.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        App.idleFor(50);
        Dialog dialog = ((DialogFragment) account.getSupportFragmentManager()
                .findFragmentByTag("CustomerProfileActivity.dialog_icon")).getDialog();
        assertTrue(dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), "从相册选择");

        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Simulates the gallery returning a content URI; the screen answers with a crop request.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No cropper runs in the test, so a small JPEG is written to the crop's output path; the
        // screen uploads what it finds there.
        new File(output.getPath()).getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, so the upload depends only on the output file.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent());
        App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject upload = app.server.store.first("uploads", u -> "1".equals(Store.str(u, "accountId")));
        assertTrue(Store.num(upload, "size") > 0);
        // The upload's URL becomes account 1's headImg and is what the profile call now returns as
        // the head portrait.
        assertEquals(Store.str(upload, "url"), Store.str(app.server.store.byId("accounts", "1"), "headImg"));
        assertEquals(Store.str(upload, "url"), profile().getHeadPortrait());
    }

    @Test
    public void passwordIsChangedWithTheCodeTheServerIssued() {
        logIn("13800000000", "123456");
        AccountManagerActivity account = accountScreen();
        account.findViewById(R.id.edit_password_layout).performClick();
        ModifyPasswordActivity modify = App.next(account, ModifyPasswordActivity.class);
        // The code is requested for the logged-in phone, so no number is typed.
        modify.findViewById(R.id.get_auth_code_text_view).performClick();
        App.waitFor(() -> code("13800000000", "modifypwd") != null);
        type(modify, R.id.auth_code_edit_text, code("13800000000", "modifypwd"));
        type(modify, R.id.new_password_edit_text, "pass999");
        // A mismatched confirmation is caught locally, before the code is sent.
        type(modify, R.id.confirm_password_edit_text, "pass998");
        modify.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.confirm_password_edit_text, "pass999");
        modify.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is written both to preferences and to the stored account.
        assertEquals("pass999", PreferenceUtils.getString(context, "password", ""));
        assertEquals("pass999", Store.str(app.server.store.byId("accounts", "1"), "pwd"));
    }

    @Test
    public void phoneNumberIsChangedWithBothCodesAndTheUserLogsInAgain() {
        logIn("13800000000", "123456");
        AccountManagerActivity account = accountScreen();
        account.findViewById(R.id.edit_phone_layout).performClick();
        ModifyPhoneNumberActivity modify = App.next(account, ModifyPhoneNumberActivity.class);
        assertEquals("13800000000", text(modify, R.id.old_phone_number_text));
        // This number already belongs to another account, so the server refuses to send a code.
        type(modify, R.id.new_phone_numger_edit_text, "13900000000");
        modify.findViewById(R.id.get_auth_code_text_view).performClick();
        App.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(modify, R.id.new_phone_numger_edit_text, "13600000000");
        modify.findViewById(R.id.get_auth_code_text_view).performClick();
        App.waitFor(() -> code("13600000000", "modifyaccount") != null);
        // Both the old and the new number receive a code for the same use, and both must be
        // entered.
        type(modify, R.id.input_old_auth_code_edit_text, code("13800000000", "modifyaccount"));
        type(modify, R.id.input_new_auth_code_edit_text, code("13600000000", "modifyaccount"));
        modify.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(() -> "手机号修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13600000000", Store.str(app.server.store.byId("accounts", "1"), "account"));
        // A phone change clears the session and the saved user name and opens the login screen
        // with currentCase set to 1.
        assertFalse(UserSession.GETINSTANCE.isLogin());
        assertEquals("", PreferenceUtils.getString(context, "user_name", ""));
        LoginActivity again = App.next(modify, LoginActivity.class);
        assertEquals(1, again.getIntent().getIntExtra("currentCase", 0));
        // The password is unchanged, so the new number logs in with it.
        logIn("13600000000", "123456");
    }

    @Test
    public void realNameAuthenticationPutsTheAccountUnderReview() {
        logIn("13800000000", "123456");
        AccountManagerActivity account = accountScreen();
        account.findViewById(R.id.real_name_layout).performClick();
        UserAuthenticationActivity auth = App.next(account, UserAuthenticationActivity.class);
        auth.findViewById(R.id.confirm_text_view).performClick();
        // The empty-name check is local and fires before any request.
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.get_verification_code_text_view).performClick();
        App.waitFor(() -> code("13800000000", "auth") != null);
        type(auth, R.id.input_name_edit_text, "张三");
        type(auth, R.id.input_long_number_edit_text, "11010119900101123X");
        type(auth, R.id.input_auth_code_edit_text, code("13800000000", "auth"));
        auth.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(auth::isFinishing);
        // The account screen reloads from the returned result, then shows the new status text and
        // hides the more image.
        returnResult(account, auth);
        App.waitFor(() -> "审核中".equals(text(account, R.id.auth_text_view)));
        assertEquals(View.GONE, account.findViewById(R.id.more_image_view).getVisibility());
        // The typed ID number is stored on account 1.
        assertEquals("11010119900101123X", Store.str(app.server.store.byId("accounts", "1"), "idNum"));
    }

    @Test
    public void fiveLevelPickerWalksDownToAVillage() {
        // The picker is launched with the Query extra set to "1", and every level's rows come from
        // the server.
        PyatyiAddressActivity picker = App.launch(PyatyiAddressActivity.class,
                new Intent(context, PyatyiAddressActivity.class).putExtra("Query", "1"));
        AdapterView<?> grid = picker.findViewById(R.id.pyatyiaddress_gv);
        picker.findViewById(R.id.pyatyiaddress_btn).performClick();
        // Confirming before the last level is reached is refused.
        assertEquals("请选择到最后一级区域！", ShadowToast.getTextOfLatestToast());
        // Each of these four levels loads another list, so each pick waits for the rows to change.
        for (String name : new String[]{"北京市", "北京市", "海淀区", "温泉镇"}) {
            pick(grid, name, true);
        }
        pick(grid, "白家疃村", false);
        // Picking the fifth level hides the list layout instead of loading another level.
        App.waitFor(() -> picker.findViewById(R.id.pyatyiaddress_ll).getVisibility() == View.GONE);
        assertEquals("温泉镇", text(picker, R.id.pyatyiaddress_text4));
        picker.findViewById(R.id.pyatyiaddress_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the village's id and the five names joined by single spaces.
        assertEquals("11121", result.getStringExtra("addressid"));
        assertEquals("北京市 北京市 海淀区 温泉镇 白家疃村", result.getStringExtra("addressname"));
    }

    // ---- cache and log out ----

    @Test
    public void personalCentreManagerShowsTheCacheClearsItAndLogsOut() throws Exception {
        // A 1 MiB file in the cache directory; 1024 × 1024 bytes shows as 1.00MB.
        File cached = new File(context.getCacheDir(), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }
        LoginActivity login = logIn("13800000000", "123456");
        // The session is kept so the test can show afterwards that the server no longer accepts
        // it.
        String session = UserSession.GETINSTANCE.getSession();
        MainActivity main = App.next(login, MainActivity.class);
        main.findViewById(R.id.mine_radio_button).performClick();
        // On the mine tab the user_phone_text_view shows the account's name once the profile has
        // loaded.
        App.waitFor(() -> "张三".equals(text(main, R.id.user_phone_text_view)));
        main.findViewById(R.id.manager_image_view).performClick();
        AccountManagerActivity account = App.next(main, AccountManagerActivity.class);
        App.waitFor(() -> "张三".equals(text(account, R.id.name_text_view)));
        assertEquals("1.00MB", text(account, R.id.cache_num_text_view));

        account.findViewById(R.id.clear_cache_layout).performClick();
        // confirm taps the dialog's positive button.
        confirm();
        // After clearing, the label shows the no-cache text and the file is gone.
        assertEquals("暂无缓存", text(account, R.id.cache_num_text_view));
        assertFalse(cached.exists());

        account.findViewById(R.id.cancel_text_view).performClick();
        confirm();
        App.waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity again = App.next(account, LoginActivity.class);
        // Going back from the login screen after logout returns to MainActivity.
        again.onBackPressed();
        assertFalse(UserSession.GETINSTANCE.isLogin());
        assertEquals("", PreferenceUtils.getString(context, "user_name", ""));
        assertEquals("", PreferenceUtils.getString(context, "password", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The old session now gets code 401 from the server, so logout also ended it on the server
        // side.
        assertEquals("401", ApiClient.create(ApiUrls.ClientInfoApi.class, session).showClientInfo()
                .toBlocking().first().getResult().getCode());

        // Building a splash screen sets a new non-empty session while the user stays logged out.
        Robolectric.buildActivity(SplashActivity.class).setup();
        App.waitFor(() -> !UserSession.GETINSTANCE.getSession().isEmpty());
        assertFalse(UserSession.GETINSTANCE.isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBackAndAccountWordsActAsTheirPictures() {
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntent(context));
        // The touch goes through App.word on the back image, and the screen must finish just as it
        // does when the image is tapped.
        App.touch(App.word(login.findViewById(R.id.back_image_view)));
        assertTrue(login.isFinishing());

        MainActivity main = App.next(logIn("13800000000", "123456"), MainActivity.class);
        // The cart tab's label must lay out on a single line.
        assertEquals(1, ((TextView) main.findViewById(R.id.cart_radio_button)).getLineCount());
        main.findViewById(R.id.mine_radio_button).performClick();
        App.waitFor(() -> "张三".equals(text(main, R.id.user_phone_text_view)));
        App.touch(App.word(main.findViewById(R.id.manager_image_view)));
        App.next(main, AccountManagerActivity.class);
    }

    // ---- helpers ----

    private LoginActivity loginScreen(String phone, String password) {
        // Only submits the form and returns without waiting, so callers can check refusals.
        LoginActivity login = App.launch(LoginActivity.class, LoginActivity.createIntent(context));
        type(login, R.id.input_phone_edit_text, phone);
        type(login, R.id.input_password_edit_text, password);
        login.findViewById(R.id.login_text_view).performClick();
        return login;
    }

    private LoginActivity logIn(String phone, String password) {
        // The session is cleared first, so the isLogin check below reflects this login alone.
        UserSession.GETINSTANCE.clearData();
        LoginActivity login = loginScreen(phone, password);
        // Waits for the screen to finish, then checks that the session's account is the phone that
        // was typed.
        App.waitFor(login::isFinishing);
        assertTrue(UserSession.GETINSTANCE.isLogin());
        assertEquals(phone, UserSession.GETINSTANCE.getAccount());
        return login;
    }

    private AccountManagerActivity accountScreen() {
        AccountManagerActivity account = App.launch(AccountManagerActivity.class, AccountManagerActivity.newIntent(context));
        // The wait expects account 1's name, so this helper only suits tests logged in as that
        // account.
        App.waitFor(() -> "张三".equals(text(account, R.id.name_text_view)));
        return account;
    }

    private UserInfoResult.DataBean profile() {
        // A blocking call with the current session that returns the profile's data part.
        return ApiClient.create(ApiUrls.ClientInfoApi.class, UserSession.GETINSTANCE.getSession())
                .showClientInfo().toBlocking().first().getData();
    }

    /** The latest code the server issued for this phone and use, as its reply's message carries it. */
    private String code(String phone, String use) {
        // Returns null until the server has issued a matching code, so callers poll with it.
        JsonObject vcode = app.server.store.first("vcodes",
                v -> phone.equals(Store.str(v, "account")) && use.equals(Store.str(v, "use")));
        return vcode == null ? null : Store.str(vcode, "vcode");
    }

    private static String codeIn(String message) {
        // Takes the first run of six digits in the message; for example "验证码已发送123456" yields
        // "123456". If there is none, the assertion fails and shows the message.
        Matcher digits = Pattern.compile("\\d{6}").matcher(message);
        assertTrue(message, digits.find());
        return digits.group();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        // Needs a start-for-result recorded on the caller; if there is none, reading .intent
        // throws NullPointerException, and the intent is consumed here.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the click's work run before the caller checks the screen.
        App.idleFor(50);
    }

    private static ListView listIn(Dialog dialog) {
        // Returns the first ListView in the dialog's view tree, or null if it has none.
        return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static View find(View view, Class<?> type) {
        // A depth-first search in child order that returns the first view of the type, or null if
        // none is found.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View view, String text) {
        // Every matching TextView is clicked, not just the first; a matching view's own children
        // are not searched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Waits for the row with this name in a list the server fills, and taps it. */
    private static void pick(AdapterView<?> list, String name, boolean more) {
        // Waits until the server has filled the list with a row of this name.
        App.waitFor(() -> position(list, name) >= 0);
        // A snapshot of the rows taken before the tap, so the change to the next level can be
        // detected.
        String before = contents(list);
        int position = position(list, name);
        // performItemClick is given a null view and uses the position as the row id.
        list.performItemClick(null, position, position);
        if (more) {
            // Waits for the rows to be non-empty and different from the snapshot; if a level
            // listed exactly the same names, this wait would not pass.
            App.waitFor(() -> !contents(list).isEmpty() && !contents(list).equals(before));
        }
    }

    private static String contents(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        // Labels are joined with a trailing comma each, for example "北京市,天津市,"; an empty adapter
        // yields "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(label(list.getAdapter().getItem(i))).append(',');
        }
        return names.toString();
    }

    private static String label(Object item) {
        // NoCustomer rows are labelled by getName, and other rows by String.valueOf.
        return item instanceof NoCustomer ? ((NoCustomer) item).getName() : String.valueOf(item);
    }

    private static int position(AdapterView<?> list, String name) {
        // The adapter can be unset until the first server reply arrives, which counts as not
        // found.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row with the name wins, which is why repeated names at different levels
            // still pick the current list's row.
            if (name.equals(label(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }
}
