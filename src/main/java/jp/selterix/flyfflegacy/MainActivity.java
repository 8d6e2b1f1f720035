package jp.selterix.flyfflegacy;

import android.content.Intent;
import android.os.Bundle;

import com.selterix.api.ApiClient;
import com.selterix.storekit.StoreKit;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity. It hands itself to ApiClient and forwards activity results and the
 * back key to the plug-in before Unity's activity sees them.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApiClient.getInstance().init(this);
    }


    // Facebook and Google sign-in get the first look, then the store's purchase flow.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ApiClient.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (StoreKit.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        if (ApiClient.getInstance().onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
