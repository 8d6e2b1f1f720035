/*
 * Checks what the plug-in does right after MainActivity starts: ApiClient holds the activity, the
 * back key reaches the activity, and the info commands answer from the installed package, the app
 * resources and the default locale. It also pins down request validation and token numbering. A
 * rejected request throws and uses no token. A request with no listener still uses one. Tokens
 * count up from 1 once startGame has cleared the singletons.
 */
package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

public class StartTest extends PluginTestCase {

    @Test
    public void startHandsTheActivityToTheApiAndBackKeyReachesTheActivity() {
        assertSame(m_activity, ApiClient.getInstance().getActivity());

        // ApiClient.onBackPressed is asked first; the activity finishing shows it declined here
        // and super handled the key.
        m_activity.onBackPressed();
        assertTrue(m_activity.isFinishing());
    }

    @Test
    public void nativeClientInfoReportsTheInstalledPackage() {
        JsonObject answer = request("{\"cmd\":\"NativeClientInfo\"}");

        assertResult(0, answer);
        assertEquals(1, answer.get("platformId").getAsInt());
        assertEquals("1.2.0", answer.get("versionName").getAsString());
        assertEquals(12, answer.get("buildNo").getAsInt());
        assertEquals(Locale.getDefault().getLanguage(), answer.get("language").getAsString());
    }

    @Test
    public void authServerInfoReadsTheAppResources() {
        JsonObject answer = request("{\"cmd\":\"AuthServerInfo\"}");

        assertResult(0, answer);
        assertEquals(1, answer.get("platformId").getAsInt());
        assertEquals("http://gate.live.example/Gate/Gate.ashx", answer.get("gateServerApiUrl").getAsString());
        assertEquals(3, answer.get("serviceCode").getAsInt());
        assertEquals(1, answer.get("serviceMode").getAsInt());
    }

    @Test
    public void systemLanguageFollowsTheDefaultLocale() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        Locale.setDefault(Locale.JAPAN);
        try {
            JsonObject answer = request("{\"cmd\":\"SystemLanguage\"}");

            assertEquals(3, answer.get("serviceCode").getAsInt());
            assertEquals("ja", answer.get("SystemLanguage").getAsString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void badRequestsThrowWithoutUsingAToken() {
        // Covers JSON that is not an object, empty input, a missing or empty cmd, a cmd in the
        // wrong letter case, and an unknown cmd.
        String[] bad = { "[1,2]", "\"text\"", "", "{}", "{\"cmd\":\"\"}", "{\"cmd\":\"nativeclientinfo\"}", "{\"cmd\":\"Teleport\"}" };
        for (String sContent : bad) {
            try {
                send(sContent);
                fail("accepted " + sContent);
            } catch (RuntimeException expected) {
            }
        }

        // Token 1 here proves that none of the seven rejected requests took a token.
        assertEquals(1, send("{\"cmd\":\"SystemLanguage\"}"));
    }

    @Test
    public void answerIsDroppedWithoutAListener() {
        // An empty object name still takes token 1, but nothing is logged under Unity after
        // idling, so that answer is dropped; the next request gets 2.
        assertEquals(1, ApiClient.getInstance().request("{\"cmd\":\"SystemLanguage\"}", "", "OnResponse"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        assertEquals(2, send("{\"cmd\":\"SystemLanguage\"}"));
    }

    @Test
    public void playerInfoContentIsKept() throws Exception {
        // setPlayerInfoContent takes org.json's JSONObject, not Gson's; assertSame shows the very
        // same instance is handed back.
        JSONObject content = new JSONObject("{\"heroId\":7001}");
        ApiClient.getInstance().setPlayerInfoContent(content);

        assertSame(content, ApiClient.getInstance().getPlayerInfoContent());
    }
}
