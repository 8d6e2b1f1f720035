/*
 * Checks under Robolectric that SendTracking and HelpShift requests reach Adjust and Helpshift, by
 * reading what their trackEvent and showFAQs calls log. Each test sends requests through the
 * PluginTestCase helpers request or send. It then compares the messages logged under the tag
 * "Adjust", "Helpshift" or "Unity" with the expected text.
 */
package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selterix.api.AdjustProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class TrackingAndSupportTest extends PluginTestCase {

    /**
     * Keeps only each entry's message text, in the order it was logged, so a test can compare it
     * with a plain list.
     */
    private static List<String> logged(String sTag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sTag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void sendTrackingTracksPlainValueAndRevenueEvents() {
        assertResult(0, request("{\"cmd\":\"SendTracking\",\"token\":\"t1\",\"locationId\":\"stage\",\"value\":\"\"}"));
        assertResult(0, request("{\"cmd\":\"SendTracking\",\"token\":\"t2\",\"locationId\":\"stage\",\"value\":\"7\"}"));
        assertResult(0, request("{\"cmd\":\"SendTracking\",\"token\":\"t3\",\"locationId\":\"revenue\",\"value\":\"120\"}"));

        // A blank value adds no partner parameter. The "revenue" location also sets a revenue, so
        // "120" shows up as 120.0 JPY as well as a partner value.
        assertEquals(List.of("event t1", "event t2 partner {value=7}", "event t3 revenue 120.0 JPY partner {value=120}"),
                logged("Adjust"));
    }

    @Test
    public void sendTrackingRejectsEmptyTokenAndNonNumericRevenue() {
        // Every entry must make send throw: the first has an empty token, and the second has a
        // revenue value that is not a number.
        String[] bad = {
            "{\"cmd\":\"SendTracking\",\"token\":\"\",\"locationId\":\"stage\",\"value\":\"1\"}",
            "{\"cmd\":\"SendTracking\",\"token\":\"t4\",\"locationId\":\"revenue\",\"value\":\"lots\"}",
        };
        for (String sContent : bad) {
            try {
                send(sContent);
                fail("accepted " + sContent);
            } catch (RuntimeException expected) {
            }
        }
        // An empty log shows that neither rejected request got as far as tracking an event.
        assertTrue(logged("Adjust").isEmpty());
    }

    @Test
    public void adjustProxyTracksItsEvents() {
        // The call without a value logs a bare event, and the call with a value adds it as the
        // partner parameter "value".
        AdjustProxy.getInstance().sendTracking("tutorial");
        AdjustProxy.getInstance().sendTracking("level", "12");

        assertEquals(List.of("event tutorial", "event level partner {value=12}"), logged("Adjust"));
    }

    @Test
    public void helpShiftShowsFaqsWithTheIdsAndNeverAnswers() {
        send("{\"cmd\":\"HelpShift\",\"accountHeroId\":\"7001\",\"serverId\":\"2\"}");
        // Runs the work queued on the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("showFAQs on MainActivity metadata {accountHeroId=7001, serverId=2}"), logged("Helpshift"));
        // Nothing logged under "Unity" is taken to mean the request sent no answer back.
        assertTrue(logged("Unity").isEmpty());
    }
}
