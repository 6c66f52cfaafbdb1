package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player. It stands for "the game": each message that the native
 * core passes on is kept, in order, for the start example and the tests to read.
 */
public class UnityPlayer {

	/** Each message as "object.method(message)", oldest first. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String object, String method, String message) {
		messages.add(object + "." + method + "(" + message + ")");
	}
}
