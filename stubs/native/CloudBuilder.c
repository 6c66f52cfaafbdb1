/*
 * Stand-in for the native core libCloudBuilder. It implements every native method that the Java
 * side declares and hands each call on to the game, as
 * UnityPlayer.UnitySendMessage("CloudBuilder", <call>, <arguments joined by '|'>).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void send(JNIEnv *env, const char *method, int count, const char **args) {
	char message[65536] = "";
	size_t used = 0;
	for (int i = 0; i < count; i++) {
		int n = snprintf(message + used, sizeof message - used, "%s%s", i ? "|" : "", args[i]);
		if (n < 0 || (size_t) n >= sizeof message - used) break;
		used += n;
	}
	jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
	jmethodID sendMessage = (*env)->GetStaticMethodID(env, player, "UnitySendMessage",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, player, sendMessage, (*env)->NewStringUTF(env, "CloudBuilder"),
			(*env)->NewStringUTF(env, method), (*env)->NewStringUTF(env, message));
}

/* Sends the call with its string arguments; a null string is sent as "null". */
static void sendStrings(JNIEnv *env, const char *method, int count, jstring *strings, const char *first) {
	const char *args[8];
	int offset = first ? 1 : 0;
	if (first) args[0] = first;
	for (int i = 0; i < count; i++)
		args[offset + i] = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : "null";
	send(env, method, offset + count, args);
	for (int i = 0; i < count; i++)
		if (strings[i]) (*env)->ReleaseStringUTFChars(env, strings[i], args[offset + i]);
}

#define NAME(cls, method) Java_com_obravio_cloudbuilder_##cls##_##method

/* CloudBuilder */
JNIEXPORT void JNICALL NAME(CloudBuilder, Resumed)(JNIEnv *env, jclass c) {
	send(env, "Resumed", 0, NULL);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, Suspended)(JNIEnv *env, jclass c) {
	send(env, "Suspended", 0, NULL);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, FacebookWriteToken)(JNIEnv *env, jclass c, jstring error, jstring token) {
	jstring s[] = { error, token };
	sendStrings(env, "FacebookWriteToken", 2, s, NULL);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, nativeFacebookData)(JNIEnv *env, jclass c, jstring error, jstring json) {
	jstring s[] = { error, json };
	sendStrings(env, "FacebookData", 2, s, NULL);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, nativeInvokeHandler)(JNIEnv *env, jclass c, jlong handle, jint code, jstring text) {
	char first[64];
	snprintf(first, sizeof first, "%lld|%d", (long long) handle, (int) code);
	sendStrings(env, "InvokeHandler", 1, &text, first);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, nativeRegistered)(JNIEnv *env, jclass c, jstring id) {
	sendStrings(env, "RegistrationId", 1, &id, NULL);
}

JNIEXPORT void JNICALL NAME(CloudBuilder, nativeNotification)(JNIEnv *env, jclass c, jstring message) {
	sendStrings(env, "Notification", 1, &message, NULL);
}

/* GooglePlayStoreHandler */
JNIEXPORT void JNICALL NAME(GooglePlayStoreHandler, BillingSupported)(JNIEnv *env, jclass c, jint code, jstring desc) {
	char first[16];
	snprintf(first, sizeof first, "%d", (int) code);
	sendStrings(env, "BillingSupported", 1, &desc, first);
}

JNIEXPORT void JNICALL NAME(GooglePlayStoreHandler, PurchaseResult)(JNIEnv *env, jclass c, jint code, jstring desc,
		jstring data, jstring signature) {
	char first[16];
	jstring s[] = { desc, data, signature };
	snprintf(first, sizeof first, "%d", (int) code);
	sendStrings(env, "PurchaseResult", 3, s, first);
}

/* facebookHandler */
static jint published(JNIEnv *env, const char *method, jstring result, jlong handle) {
	char last[32];
	const char *args[2];
	snprintf(last, sizeof last, "%lld", (long long) handle);
	args[0] = result ? (*env)->GetStringUTFChars(env, result, NULL) : "null";
	args[1] = last;
	send(env, method, 2, args);
	if (result) (*env)->ReleaseStringUTFChars(env, result, args[0]);
	return 0;
}

JNIEXPORT jint JNICALL NAME(facebookHandler, didPublishUser)(JNIEnv *env, jclass c, jstring result, jlong handle) {
	return published(env, "didPublishUser", result, handle);
}

JNIEXPORT jint JNICALL NAME(facebookHandler, didPublishTribe)(JNIEnv *env, jclass c, jstring result, jlong handle) {
	return published(env, "didPublishTribe", result, handle);
}

/* GooglePlusHandler */
JNIEXPORT jint JNICALL NAME(GooglePlusHandler, ClearGooglePlusData)(JNIEnv *env, jclass c) {
	send(env, "ClearGooglePlusData", 0, NULL);
	return 0;
}

JNIEXPORT jint JNICALL NAME(GooglePlusHandler, SetGooglePlusData)(JNIEnv *env, jclass c, jstring error, jstring token,
		jstring account, jstring name, jstring id, jstring image) {
	jstring s[] = { error, token, account, name, id, image };
	sendStrings(env, "SetGooglePlusData", 6, s, NULL);
	return 0;
}

JNIEXPORT jint JNICALL NAME(GooglePlusHandler, GetGoogleFriendsCallback)(JNIEnv *env, jclass c, jstring friends) {
	sendStrings(env, "GetGoogleFriendsCallback", 1, &friends, NULL);
	return 0;
}

JNIEXPORT jint JNICALL NAME(GooglePlusHandler, GooglePlusPublish)(JNIEnv *env, jclass c, jint result) {
	char first[16];
	snprintf(first, sizeof first, "%d", (int) result);
	sendStrings(env, "GooglePlusPublish", 0, NULL, first);
	return 0;
}

JNIEXPORT jint JNICALL NAME(GooglePlusHandler, GooglePlusLoadPeopleCallback)(JNIEnv *env, jclass c, jstring people) {
	sendStrings(env, "GooglePlusLoadPeopleCallback", 1, &people, NULL);
	return 0;
}
