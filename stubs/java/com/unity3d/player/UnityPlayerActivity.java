package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity, the host that each game runs in. The engine
 * itself is not rebuilt: this is a plain Activity, so that the games' activities can run.
 */
public class UnityPlayerActivity extends Activity {
}
