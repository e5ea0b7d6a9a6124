package com.netease.common;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's own layer over Unity's player activity; UnityAndroidGame builds on it.
 */
public class CUnityPlayerActivity extends UnityPlayerActivity {
}
