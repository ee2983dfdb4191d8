/*
 * Runs ApiClient against the App rule's server. A login reply is read into LoginResult with code
 * "200" and a JSESSIONID. Passing that id to create makes the client-info request succeed for the
 * same account, while a client built without it is refused. A wrong password gives a non-"200"
 * code, and a request to an absolute URL on another host is answered rather than returning 404.
 */
package com.example.nagoya.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.example.nagoya.App;
import com.example.nagoya.bean.LoginResult;
import com.example.nagoya.bean.UserInfoResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiClient: replies read into the beans, the session cookie, and the setting that points every host here. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public App app = new App();

    @Test
    public void loginReplyOpensASessionThatLaterRequestsCarry() {
        LoginResult login = ApiClient.create(ApiUrls.LoginApi.class)
                .login("13800000000", "123456", "", "").toBlocking().single();
        assertEquals("200", login.getResult().getCode());
        String session = login.getData().getJSESSIONID();

        UserInfoResult withSession = ApiClient.create(ApiUrls.ClientInfoApi.class, session)
                .showClientInfo().toBlocking().single();
        assertEquals("200", withSession.getResult().getCode());
        assertEquals("13800000000", withSession.getData().getAccount());

        // The same API built without a session is refused, so a session only travels with the
        // client it was given to.
        UserInfoResult without = ApiClient.create(ApiUrls.ClientInfoApi.class)
                .showClientInfo().toBlocking().single();
        assertNotEquals("200", without.getResult().getCode());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LoginResult login = ApiClient.create(ApiUrls.LoginApi.class)
                .login("13800000000", "nope", "", "").toBlocking().single();
        assertNotEquals("200", login.getResult().getCode());
    }

    @Test
    public void absoluteUrlsOnOtherHostsFollowTheSetting() {
        String code = ApiClient.create(ApiUrls.TraceSearchApi.class)
                .getShowInfoRestData("android", "https://trace.unknown.example/t/FAKE0001", "", "", "YOUR_TOKEN", "bad")
                .toBlocking().single().getResult().getCode();
        // A 404 here would mean the request to the other host found no handler; any other code
        // means the setting routed it.
        assertNotEquals("404", code);
    }
}
