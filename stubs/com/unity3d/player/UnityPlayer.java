/*
 * Stand-in for the Unity engine's UnityPlayer: it holds the activity that hosts the game and
 * prints each message the plug-in sends to the game's scripts, and keeps them in order so that a
 * run or a test can read what the game would have received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent so far, each as {gameObject, method, message}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
