package com.lanvozo.hdscreenrecorder.ulti;

import java.io.File;

/**
 * File operations on recordings.
 */
public class StorageMananger {
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
