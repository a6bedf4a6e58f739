/*
 * Stand-in for the game's native library (the cocos2d-x engine with the game's C++), which is not
 * rebuilt here. It implements JniHelper's native method and hands what it receives to
 * android.util.Log under the tag "JniHelper", where a run and a test can see it.
 */
#include <jni.h>
#include <stdio.h>

static void copy(JNIEnv *env, jstring value, char *out, size_t size)
{
	const char *chars;

	if (value == NULL) {
		snprintf(out, size, "null");
		return;
	}
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(out, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_youai_qile_JniHelper_saveLoginInfo(JNIEnv *env, jclass clazz,
		jstring openId, jstring token, jstring timeStamp, jboolean login)
{
	char id[128], tok[128], time[64], message[400];
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");

	copy(env, openId, id, sizeof id);
	copy(env, token, tok, sizeof tok);
	copy(env, timeStamp, time, sizeof time);
	snprintf(message, sizeof message, "saveLoginInfo %s %s %s %s", id, tok, time, login ? "true" : "false");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "JniHelper"),
			(*env)->NewStringUTF(env, message));
}
