/*
 * Stands in for libbaiduime.so, the native Japanese conversion engine behind
 * jp.obdanor.ime.engine.BaiduImeEngineJni. Each native method hands its arguments to the static
 * method of the same name in standin.ime.ImeShell (stubs/java), which does the work; the log
 * public key is kept here (its private half: stubs/server/log-key.pem).
 */
#include <jni.h>
#include <stdarg.h>

#define ENGINE "standin/ime/ImeShell"
#define S "Ljava/lang/String;"
#define CL "Ljp/obdanor/ime/engine/CandidateList;"
#define CT "Ljp/obdanor/ime/engine/CustomTerm;"
#define LC "Ljp/obdanor/ime/engine/LearnCandidate;"
#define JNI(type, name) JNIEXPORT type JNICALL Java_jp_obdanor_ime_engine_BaiduImeEngineJni_##name

/* X.509 SubjectPublicKeyInfo of the RSA key, base64 */
static const char PUBLIC_KEY[] =
    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt30thy4WN9EqWcEP7C65xU7a0zgsfhww"
    "mQbn+dBM2Cir7poSrYTUM9VuK20At6PEQEokG5zVqVj5wkTKaDnWBtf9RJEFLKwWJyni7E11Pt9I"
    "u5WQq8Ic/ZoBuJ/DHDGG9DSTmXOIoHFXrgr395K6Zg+0T4Gg8KGnhEhCHInnBeq8mNGUQif2wcOz"
    "PRVP3OLhFWjrGJCn5+aNBXGqfVgKaB1iSO5CWA6YqNQbaZZpYxPJtOVcxW04vFDBG5PQ5rHJf7qV"
    "5nxA6FE2QXfluAJCj2ceW8j39vYuGE0Q9Do9TOYYL8imlmNvF8wHN+OKEu84qU/QpK6fZweT1CI1"
    "JSSELQIDAQAB";

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, ENGINE);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

/* A pending Java exception (no such class or method, or thrown there) goes on to the caller. */
static jobject obj(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID m = method(env, &cls, name, sig);
    jobject r = NULL;
    va_list ap;
    if (m) {
        va_start(ap, sig);
        r = (*env)->CallStaticObjectMethodV(env, cls, m, ap);
        va_end(ap);
    }
    return r;
}

static jint num(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID m = method(env, &cls, name, sig);
    jint r = -1;
    va_list ap;
    if (m) {
        va_start(ap, sig);
        r = (*env)->CallStaticIntMethodV(env, cls, m, ap);
        va_end(ap);
    }
    return r;
}

JNI(jobject, Convert)(JNIEnv *e, jclass c, jint t, jstring q, jint o)
{ return obj(e, "Convert", "(I" S "I)" CL, t, q, o); }
JNI(jobject, ConvertKanaMode)(JNIEnv *e, jclass c, jint t, jstring q, jint o)
{ return obj(e, "ConvertKanaMode", "(I" S "I)" CL, t, q, o); }
JNI(jobject, GetImmediateCandidate)(JNIEnv *e, jclass c, jstring r, jstring cv, jstring pr, jstring pc, jint rid, jint n)
{ return obj(e, "GetImmediateCandidate", "(" S S S S "II)" CL, r, cv, pr, pc, rid, n); }
JNI(jobject, GetImmediateCandidateKanaMode)(JNIEnv *e, jclass c, jstring r, jstring cv, jstring pr, jstring pc, jint rid, jint n)
{ return obj(e, "GetImmediateCandidateKanaMode", "(" S S S S "II)" CL, r, cv, pr, pc, rid, n); }
JNI(jobject, GetPredictCandidate)(JNIEnv *e, jclass c, jstring r, jstring cv, jint rid, jint n)
{ return obj(e, "GetPredictCandidate", "(" S S "II)" CL, r, cv, rid, n); }
JNI(jobject, GetPredictCandidateKanaMode)(JNIEnv *e, jclass c, jstring r, jstring cv, jint rid, jint n)
{ return obj(e, "GetPredictCandidateKanaMode", "(" S S "II)" CL, r, cv, rid, n); }
JNI(jobject, GetEngCandidateList)(JNIEnv *e, jclass c, jstring q, jint t, jint o)
{ return obj(e, "GetEngCandidateList", "(" S "II)" CL, q, t, o); }
JNI(jobject, GetNumberKeyboardCandidate)(JNIEnv *e, jclass c, jstring q, jint o)
{ return obj(e, "GetNumberKeyboardCandidate", "(" S "I)" CL, q, o); }
JNI(jobject, GetChangeBunsetsuCandidate)(JNIEnv *e, jclass c, jint id, jstring t, jint o)
{ return obj(e, "GetChangeBunsetsuCandidate", "(I" S "I)" CL, id, t, o); }
JNI(jobject, GetChangeBunsetsuCandidateKanaMode)(JNIEnv *e, jclass c, jint id, jstring t, jint o)
{ return obj(e, "GetChangeBunsetsuCandidateKanaMode", "(I" S "I)" CL, id, t, o); }
JNI(jobject, GetBunsetsuCandidate)(JNIEnv *e, jclass c, jstring s, jstring p, jint o)
{ return obj(e, "GetBunsetsuCandidate", "(" S S "I)" CL, s, p, o); }
JNI(jobject, GetBunsetsuCandidateKanaMode)(JNIEnv *e, jclass c, jstring s, jstring p, jint o)
{ return obj(e, "GetBunsetsuCandidateKanaMode", "(" S S "I)" CL, s, p, o); }
JNI(jobject, GetExtraCandidate)(JNIEnv *e, jclass c, jstring s, jstring p, jint o)
{ return obj(e, "GetExtraCandidate", "(" S S "I)" CL, s, p, o); }
JNI(jobject, GetExtraCandidateKanaMode)(JNIEnv *e, jclass c, jstring s, jstring p, jint o)
{ return obj(e, "GetExtraCandidateKanaMode", "(" S S "I)" CL, s, p, o); }
JNI(jint, Learn)(JNIEnv *e, jclass c, jobject pre, jobject cand, jboolean t)
{ return num(e, "Learn", "(" LC LC "Z)I", pre, cand, t); }
JNI(jint, UndoLearn)(JNIEnv *e, jclass c, jboolean t)
{ return num(e, "UndoLearn", "(Z)I", t); }
JNI(jint, DeleteCand)(JNIEnv *e, jclass c, jstring k, jstring w)
{ return num(e, "DeleteCand", "(" S S ")I", k, w); }
JNI(jint, PrefetchData)(JNIEnv *e, jclass c)
{ return num(e, "PrefetchData", "()I"); }
JNI(jint, JpImeShellInitialize)(JNIEnv *e, jclass c, jstring d, jstring l)
{ return num(e, "JpImeShellInitialize", "(" S S ")I", d, l); }
JNI(jint, JpImeShellFinalize)(JNIEnv *e, jclass c)
{ return num(e, "JpImeShellFinalize", "()I"); }
JNI(jint, CustomDictAdd)(JNIEnv *e, jclass c, jobject ct, jboolean t)
{ return num(e, "CustomDictAdd", "(" CT "Z)I", ct, t); }
JNI(jint, CustomDictAddArray)(JNIEnv *e, jclass c, jobjectArray cts, jboolean t)
{ return num(e, "CustomDictAddArray", "([" CT "Z)I", cts, t); }
JNI(jint, CustomDictDelete)(JNIEnv *e, jclass c, jobjectArray cts, jboolean t)
{ return num(e, "CustomDictDelete", "([" CT "Z)I", cts, t); }
JNI(jint, CustomDictChange)(JNIEnv *e, jclass c, jobject o, jobject n, jboolean t)
{ return num(e, "CustomDictChange", "(" CT CT "Z)I", o, n, t); }
JNI(jint, CustomDictReload)(JNIEnv *e, jclass c, jstring p)
{ return num(e, "CustomDictReload", "(" S ")I", p); }
JNI(jint, ContactDictAddArray)(JNIEnv *e, jclass c, jobjectArray cts)
{ return num(e, "ContactDictAddArray", "([Ljp/obdanor/ime/engine/ContactTerm;)I", cts); }
JNI(jint, LoadSubDictionary)(JNIEnv *e, jclass c, jstring p)
{ return num(e, "LoadSubDictionary", "(" S ")I", p); }
JNI(jint, LoadEmojiDictionary)(JNIEnv *e, jclass c, jstring p)
{ return num(e, "LoadEmojiDictionary", "(" S ")I", p); }
JNI(jint, UnloadEmojiDictionary)(JNIEnv *e, jclass c)
{ return num(e, "UnloadEmojiDictionary", "()I"); }
JNI(jint, UnloadSubDictionary)(JNIEnv *e, jclass c, jint id)
{ return num(e, "UnloadSubDictionary", "(I)I", id); }
JNI(jint, UnloadAllSubDictionary)(JNIEnv *e, jclass c)
{ return num(e, "UnloadAllSubDictionary", "()I"); }
JNI(jint, ClearUserHistory)(JNIEnv *e, jclass c, jstring p)
{ return num(e, "ClearUserHistory", "(" S ")I", p); }
JNI(jobjectArray, GetAllCustomTerm)(JNIEnv *e, jclass c, jboolean t)
{ return obj(e, "GetAllCustomTerm", "(Z)[" CT, t); }
JNI(jint, SetEnvironment)(JNIEnv *e, jclass c, jobject env)
{ return num(e, "SetEnvironment", "(Ljp/obdanor/ime/engine/Environment;)I", env); }
JNI(jint, SetJpImeShellProperties)(JNIEnv *e, jclass c, jboolean b1, jboolean b2, jboolean b3,
        jboolean b4, jboolean b5, jboolean b6, jboolean b7, jint i1, jint i2, jint i3, jint i4)
{ return num(e, "SetJpImeShellProperties", "(ZZZZZZZIIII)I", b1, b2, b3, b4, b5, b6, b7, i1, i2, i3, i4); }
JNI(jint, ImportFromSqlite)(JNIEnv *e, jclass c, jobjectArray cands, jstring p)
{ return num(e, "ImportFromSqlite", "([" LC S ")I", cands, p); }
JNI(jstring, GetPublicKey)(JNIEnv *e, jclass c)
{ return (*e)->NewStringUTF(e, PUBLIC_KEY); }
