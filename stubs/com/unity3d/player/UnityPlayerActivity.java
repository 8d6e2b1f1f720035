/*
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity with no player view,
 * so that the game's main activity can extend it here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
