/*
 * Loads a list of native libraries lazily, at most once, and remembers whether every one loaded.
 */
package com.lv.media.codec;

/**
 * 加载SO文件
 * Description: NDK SO库加载
 */
public final class LibraryLoader {

    private boolean loadAttempted;
    private boolean isAvailable;

    private String[] nativeLibraries;

    public LibraryLoader(String... nativeLibraries) {
        this.nativeLibraries = nativeLibraries;
    }

    public synchronized void setLibraries(String... nativeLibraries) {
        // The list is frozen once the first isAvailable call has tried loading.
        if (loadAttempted) {
            throw new IllegalStateException("Cannot set libraries after loading");
        }
        this.nativeLibraries = nativeLibraries;
    }

    public synchronized boolean isAvailable() {
        if (loadAttempted) {
            return isAvailable;
        }

        // Set before loading, so later calls return the cached result even after a failure; a
        // failure partway leaves the earlier libraries loaded but reports false.
        loadAttempted = true;
        try {
            for (String lib : this.nativeLibraries) {
                System.loadLibrary(lib);
            }
            isAvailable = true;
        } catch (UnsatisfiedLinkError exception) {
        }
        return isAvailable;
    }
}
