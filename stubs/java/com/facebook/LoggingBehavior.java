package com.facebook;

/** Stand-in for the Facebook SDK's LoggingBehavior: what the SDK may write to the log. */
public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
