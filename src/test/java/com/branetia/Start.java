package com.branetia;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part, Android's and Unity's, for the game named by -Dgame. It runs
 * the game's activity through create, start, resume, pause, stop and destroy under Robolectric and
 * prints each message that reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String game = System.getProperty("game", "attichunt");
		Robolectric.buildActivity(Class.forName("com.branetia." + game + ".BranetiaUnityActivity").asSubclass(Activity.class))
				.create().start().resume().pause().stop().destroy();
		for (String message : UnityPlayer.messages) {
			System.out.println(game + " received " + message);
		}
	}
}
