package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.ApiClient;
import com.selterix.api.FacebookProxy;
import com.selterix.api.GoogleProxy;
import com.selterix.storekit.StoreKit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android would, then plays Unity: requests go to ApiClient.request and the
 * answers are read back from what UnitySendMessage logged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {

    protected static final String kPrefix = "UnityHost.OnResponse: ";

    protected MainActivity m_activity;

    /**
     * Robolectric keeps static fields from one test to the next; the plug-in's singletons are
     * cleared so that each test starts the way a new process does.
     */
    @Before
    public void startGame() throws Exception {
        for (Class<?> singleton : new Class<?>[] { ApiClient.class, FacebookProxy.class, GoogleProxy.class, StoreKit.class }) {
            Field field = singleton.getDeclaredField("s_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected long send(String sJson) {
        return ApiClient.getInstance().request(sJson, "UnityHost", "OnResponse");
    }

    protected JsonObject request(String sJson) {
        return answer(send(sJson));
    }

    /** Runs the main looper until Unity gets the answer for the token, and returns its content. */
    protected JsonObject answer(final long lnToken) {
        final JsonObject[] content = new JsonObject[1];
        idleUntil("an answer for token " + lnToken, new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                    JsonObject message = JsonParser.parseString(item.msg.substring(kPrefix.length())).getAsJsonObject();
                    if (message.get("asyncToken").getAsLong() == lnToken) {
                        content[0] = JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject();
                    }
                }
                return content[0] != null;
            }
        });
        return content[0];
    }

    /** Runs the main looper, letting background work post to it, until done holds or 10 s pass. */
    protected static void idleUntil(String sWhat, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("waited in vain for " + sWhat);
    }

    /** Answers the screen the plug-in started for a result; returns the screen's Intent. */
    protected Intent answerScreen(int resultCode, Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(m_activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started", screen);
        shadowOf(m_activity).receiveResult(screen.intent, resultCode, data);
        return screen.intent;
    }

    protected static void assertResult(int nExpected, JsonObject answer) {
        assertEquals(answer.toString(), nExpected, answer.get("result").getAsInt());
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
