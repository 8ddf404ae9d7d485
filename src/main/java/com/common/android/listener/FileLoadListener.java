/*
 * Reports a file load: the loaded path, or the exception that failed it.
 */
package com.common.android.listener;

public interface FileLoadListener {
    void onFileLoadedSuccess(String path);

    void onFileLoadFailed(Exception e);
}
