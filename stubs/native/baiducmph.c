/*
 * Stands in for libbaiducmph.so, the hashing library the native engine used for its
 * dictionaries. The stand-in engine (baiduime.c) needs none of it: this library is empty and
 * exists so that BaiduImeEngine's System.loadLibrary("baiducmph") finds it.
 */
