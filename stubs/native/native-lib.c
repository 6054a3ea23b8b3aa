/*
 * Stand-in for native-lib (content: columns, news, comments, favourites, storage, downloads):
 * binds the JNI symbols of com.meltavex.platform.* and forwards them to
 * stubs/java/stub/nativelib/ContentLibrary.java.
 */
#include "forward.h"

PLATFORM_METHODS(Java_com_meltavex_platform_, "stub/nativelib/ContentLibrary")
