/*
 * Loads a list of native libraries at most once and caches whether every one of them loaded. The
 * list can be changed only until the first isAvailable call.
 */
package org.bramenix.core.utils;

/**
 * 用于确定是否可以加载一组本机库
 */
public final class LibraryLoader {

    /* The names of the native libraries. */
    private String[] nativeLibraries;
    private boolean loadAttempted;
    private boolean isAvailable;

    public LibraryLoader(String... libraries) {
        nativeLibraries = libraries;
    }

    /**
     * 设置要加载的库名称
     *
     * @param libraries 需要加载的库名称
     */
    public synchronized void setLibraries(String... libraries) {
        Assertions.checkState(!loadAttempted, "Cannot set libraries after loading");
        nativeLibraries = libraries;
    }

    /**
     * 检测库是否可用
     *
     * @return true可用, false不可用
     */
    public synchronized boolean isAvailable() {
        if (loadAttempted) {
            return isAvailable;
        }
        // Set before loading so that a failed attempt is never retried; later calls return the
        // cached answer.
        loadAttempted = true;
        try {
            for (String lib : nativeLibraries) {
                System.loadLibrary(lib);
            }
            isAvailable = true;
        } catch (UnsatisfiedLinkError exception) {
            // An UnsatisfiedLinkError stops the loop, so libraries earlier in the list stay loaded
            // even though the result is false.
            isAvailable = false;
        }
        return isAvailable;
    }

}
