/*
 * Stand-in for the native game engine (a whole game, not rebuilt here). It implements every
 * `native` method of the Java UI and does nothing but report: each call appends one line
 * "Class method arguments" (byte[] arguments as their text) to the file named by GTASA_LOG,
 * or to standard error where that is unset. requestPlayerWeapons answers the player's twelve
 * weapon slots from GTASA_WEAPONS (comma-separated ids; twelve zeros where unset).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *begin(const char *cls, const char *method) {
    const char *path = getenv("GTASA_LOG");
    FILE *f = path ? fopen(path, "a") : NULL;
    if (!f) f = stderr;
    fprintf(f, "%s %s", cls, method);
    return f;
}

static void bytes(JNIEnv *env, FILE *f, jbyteArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jbyte *b = (*env)->GetByteArrayElements(env, array, NULL);
    fputc(' ', f);
    fwrite(b, 1, n, f);
    (*env)->ReleaseByteArrayElements(env, array, b, JNI_ABORT);
}

static void end(FILE *f) {
    fputc('\n', f);
    if (f == stderr) fflush(f); else fclose(f);
}

#define NO_ARGS(cls, method, fn) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jobject self) { end(begin(cls, method)); }
#define INT_ARG(cls, method, fn) JNIEXPORT void JNICALL fn(JNIEnv *env, jobject self, jint i) { \
    FILE *f = begin(cls, method); fprintf(f, " %d", i); end(f); }
#define BYTES_ARG(cls, method, fn) JNIEXPORT void JNICALL fn(JNIEnv *env, jobject self, jbyteArray a) { \
    FILE *f = begin(cls, method); bytes(env, f, a); end(f); }

NO_ARGS("NvEventQueueActivity", "showMenu", Java_com_nvidia_devtech_NvEventQueueActivity_showMenu)
INT_ARG("NvEventQueueActivity", "togglePlayer", Java_com_nvidia_devtech_NvEventQueueActivity_togglePlayer)
INT_ARG("HudManager", "equipeWeapon", Java_com_selnorex_weapon_1hud_HudManager_equipeWeapon)
INT_ARG("TabManager", "OnClickPlayer", Java_com_selnorex_tab_TabManager_OnClickPlayer)
NO_ARGS("VoiceButton", "changeChannel", Java_com_selnorex_voice_VoiceButton_changeChannel)
NO_ARGS("VoiceButton", "initSpeak", Java_com_selnorex_voice_VoiceButton_initSpeak)
NO_ARGS("Notification", "MostrarCelular", Java_com_selnorex_phone_Notification_MostrarCelular)
NO_ARGS("MainWhatsApp", "RequestDate", Java_com_selnorex_phone_whatsapp_MainWhatsApp_RequestDate)
BYTES_ARG("ChatWhats", "MarkerRead", Java_com_selnorex_phone_whatsapp_ChatWhats_MarkerRead)
BYTES_ARG("CallWhats", "DesligarChamada", Java_com_selnorex_phone_whatsapp_CallWhats_DesligarChamada)
BYTES_ARG("CallWhats", "AtenderChamada", Java_com_selnorex_phone_whatsapp_CallWhats_AtenderChamada)
BYTES_ARG("CallWhats", "Calling", Java_com_selnorex_phone_whatsapp_CallWhats_Calling)
NO_ARGS("CallWhats", "OpenVoipMic", Java_com_selnorex_phone_whatsapp_CallWhats_OpenVoipMic)
NO_ARGS("CallWhats", "CloseVoipMic", Java_com_selnorex_phone_whatsapp_CallWhats_CloseVoipMic)

JNIEXPORT void JNICALL Java_com_nvidia_devtech_NvEventQueueActivity_strEmitEvent(JNIEnv *env, jobject self, jstring event) {
    const char *s = (*env)->GetStringUTFChars(env, event, NULL);
    FILE *f = begin("NvEventQueueActivity", "strEmitEvent");
    fprintf(f, " %s", s);
    end(f);
    (*env)->ReleaseStringUTFChars(env, event, s);
}

JNIEXPORT void JNICALL Java_com_selnorex_dialog_DialogManager_OnDialogResponse(JNIEnv *env, jobject self,
        jint button, jint index, jbyteArray text) {
    FILE *f = begin("DialogManager", "OnDialogResponse");
    fprintf(f, " %d %d", button, index);
    bytes(env, f, text);
    end(f);
}

JNIEXPORT void JNICALL Java_com_selnorex_phone_whatsapp_ChatWhats_SendWhatsMessage(JNIEnv *env, jobject self,
        jbyteArray to, jbyteArray message) {
    FILE *f = begin("ChatWhats", "SendWhatsMessage");
    bytes(env, f, to);
    bytes(env, f, message);
    end(f);
}

JNIEXPORT jstring JNICALL Java_com_selnorex_weapon_1hud_HudManager_requestPlayerWeapons(JNIEnv *env, jobject self) {
    const char *weapons = getenv("GTASA_WEAPONS");
    if (!weapons) weapons = "0,0,0,0,0,0,0,0,0,0,0,0";
    FILE *f = begin("HudManager", "requestPlayerWeapons");
    fprintf(f, " %s", weapons);
    end(f);
    return (*env)->NewStringUTF(env, weapons);
}
