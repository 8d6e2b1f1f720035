import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.selterix.api.ApiClient;

import jp.selterix.flyfflegacy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Unity's part: starts the game's main activity, sends each line of the requests file
 * (-Drequests=FILE, default examples/requests.txt) to ApiClient.request, and prints the token or
 * the exception Unity would get, then what came back through UnitySendMessage (and what the
 * Adjust and Helpshift stand-ins logged). A screen started for a result (login, purchase) is
 * answered as a user backing out of it.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static final List<String> kShownTags = Arrays.asList("Unity", "Adjust", "Helpshift");
    private static final long kWaitMillis = 3000;

    private int m_nLogsShown = 0;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screens = shadowOf(activity);

        String sFile = System.getProperty("requests", "examples/requests.txt");
        for (String sLine : Files.readAllLines(Paths.get(sFile), StandardCharsets.UTF_8)) {
            if (sLine.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + sLine);
            try {
                System.out.println("  token " + ApiClient.getInstance().request(sLine, "UnityHost", "OnResponse"));
            } catch (RuntimeException e) {
                System.out.println("  throws " + e);
            }

            ShadowActivity.IntentForResult screen = screens.getNextStartedActivityForResult();
            if (screen != null) {
                System.out.println("  screen " + screen.intent.getAction() + " (request " + screen.requestCode + "): backing out");
                screens.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            }
            waitForUnity();
        }
    }

    /** Runs the main looper until UnitySendMessage is called, or the wait is over. */
    private void waitForUnity() throws InterruptedException {
        long deadline = System.currentTimeMillis() + kWaitMillis;
        boolean bAnswered = false;
        while (!bAnswered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; m_nLogsShown < logs.size(); m_nLogsShown++) {
                ShadowLog.LogItem item = logs.get(m_nLogsShown);
                if (kShownTags.contains(item.tag)) {
                    System.out.println("  " + item.tag + ": " + item.msg);
                    bAnswered |= item.tag.equals("Unity");
                }
            }
            Thread.sleep(20);
        }
    }
}
