/*
 * Stands in for libnativecrash.so, the crash catcher behind com.baidu.nativecrash.NativeCrash.
 * The real library writes a report into the crash directory when the process crashes and calls
 * NativeCrash.onNativeCrashed. Here forceCrashMethod does the same for its test crash, without
 * taking the process down.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char crash_dir[4096];

JNIEXPORT void JNICALL Java_com_baidu_nativecrash_NativeCrash_setNativeCrashDir(JNIEnv *env, jclass cls, jstring dir)
{
    const char *path;
    if (dir == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "no crash directory");
        return;
    }
    path = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(crash_dir, sizeof crash_dir, "%s", path);
    (*env)->ReleaseStringUTFChars(env, dir, path);
}

JNIEXPORT void JNICALL Java_com_baidu_nativecrash_NativeCrash_forceCrashMethod(JNIEnv *env, jclass cls)
{
    const char *desc = "SIGSEGV (forced test crash)";
    char path[4200];
    FILE *f;
    jmethodID m;
    if (crash_dir[0] != '\0') {
        snprintf(path, sizeof path, "%s/native_crash_%ld.txt", crash_dir, (long) time(NULL));
        f = fopen(path, "w");
        if (f != NULL) {
            fprintf(f, "%s\n", desc);
            fclose(f);
        }
    }
    m = (*env)->GetStaticMethodID(env, cls, "onNativeCrashed", "(Ljava/lang/String;)V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, desc));
    }
}
