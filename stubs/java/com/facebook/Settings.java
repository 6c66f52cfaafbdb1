package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's Settings: the logging behaviours in force. */
public final class Settings {
	static final Set<LoggingBehavior> behaviors = EnumSet.noneOf(LoggingBehavior.class);

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		behaviors.add(behavior);
	}

	public static synchronized void removeLoggingBehavior(LoggingBehavior behavior) {
		behaviors.remove(behavior);
	}
}
