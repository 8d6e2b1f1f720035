/*
 * Drives the Facebook and Google login commands through the screen each one starts for a result,
 * answering it as the user would and reading the answer Unity receives. The tests expect result 0
 * with the user id on RESULT_OK. A plain cancel gives 2 with "user canceled.". A cancel carrying
 * LoginManager.EXTRA_ERROR gives 1 with that error text.
 */
package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

public class LoginWithFacebookAndGoogleTest extends PluginTestCase {

    @Test
    public void facebookLoginAnswersWithEachUsersId() {
        // Two logins in a row check that each answer carries its own user id, not one kept from
        // the previous login.
        for (String sUserId : new String[] { "fb-1001", "fb-2002" }) {
            long lnToken = send("{\"cmd\":\"LoginWithFacebook\"}");
            // The screen is answered before answer() is called, because answer() only waits for
            // Unity's log and never answers screens itself.
            Intent screen = answerScreen(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, sUserId));

            // The permissions requested are read from the screen's Intent, which answerScreen
            // returns.
            assertEquals(Arrays.asList("public_profile", "email"), screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
            JsonObject answer = answer(lnToken);
            assertResult(0, answer);
            assertEquals("YOUR_FACEBOOK_APP_ID", answer.get("facebookAppId").getAsString());
            assertEquals(sUserId, answer.get("facebookUserId").getAsString());
        }
    }

    @Test
    public void facebookCancelAndErrorAnswerTheirOwnResults() {
        long lnToken = send("{\"cmd\":\"LoginWithFacebook\"}");
        answerScreen(Activity.RESULT_CANCELED, null);
        JsonObject answer = answer(lnToken);
        assertResult(2, answer);
        assertEquals("user canceled.", answer.get("errMsg").getAsString());

        lnToken = send("{\"cmd\":\"LoginWithFacebook\"}");
        answerScreen(Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network unreachable"));
        answer = answer(lnToken);
        assertResult(1, answer);
        assertEquals("network unreachable", answer.get("errMsg").getAsString());
    }

    @Test
    public void googleLoginAnswersWithTheUserIdOrCancel() {
        long lnToken = send("{\"cmd\":\"LoginWithGoogle\"}");
        answerScreen(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "g-3003"));
        JsonObject answer = answer(lnToken);
        assertResult(0, answer);
        assertEquals("g-3003", answer.get("googleUserId").getAsString());

        lnToken = send("{\"cmd\":\"LoginWithGoogle\"}");
        answerScreen(Activity.RESULT_CANCELED, null);
        answer = answer(lnToken);
        assertResult(2, answer);
        assertEquals("user canceled.", answer.get("errMsg").getAsString());
    }
}
