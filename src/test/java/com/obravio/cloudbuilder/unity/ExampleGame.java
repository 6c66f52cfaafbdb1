package com.obravio.cloudbuilder.unity;

/**
 * The shortest game on the library's own activity, as in the README.
 */
public class ExampleGame extends CloudBuilderUnityActivity {
	static {
		GCMIntentService.sActivityClass = ExampleGame.class;
	}
}
