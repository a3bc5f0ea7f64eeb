// Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity
// that lets the game's launcher activity run without the engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty: unlike Unity's, it creates no UnityPlayer view.
 */
public class UnityPlayerActivity extends Activity {
}
