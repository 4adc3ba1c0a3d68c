/*
 * Stands in for libgnustl_shared.so, the C++ runtime the native engine was linked against.
 * The stand-in engine (baiduime.c) needs none of it: this library is empty and exists so that
 * BaiduImeEngine's System.loadLibrary("gnustl_shared") finds it.
 */
