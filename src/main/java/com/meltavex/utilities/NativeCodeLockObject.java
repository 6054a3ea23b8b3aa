/*
 * Holds two process-wide lock objects, created together once by the synchronized initializer. Both
 * getters return null until initNativeLockObject has run.
 */
package com.meltavex.utilities;

public class NativeCodeLockObject {
    private static Object m_nativeLockObject;
    private static Object m_nativeLockObject_microload;
    public static synchronized void initNativeLockObject()
    {
        if (m_nativeLockObject == null) {
            m_nativeLockObject = new Object();
            m_nativeLockObject_microload = new Object();
        }

    }
    public static Object getNativeObject() {
        return m_nativeLockObject;
    }
    public static Object getNativeObjectForMicroload() { return m_nativeLockObject_microload; }
}
