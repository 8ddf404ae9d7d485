package com.common.android.moregame;

import java.io.File;

/**
 * The result of one image download: the saved file with the caller's tag and index, or the error.
 */
public interface ImageLoadListener {
    void onSuccess(String tag, int index, File file);

    void onFail(Exception e);
}
