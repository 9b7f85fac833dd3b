/*
 * Stand-in for com.tencent.upload.Const (Tencent cloud upload SDK, not served by any registry).
 * Only the types the app names.
 */
package com.tencent.upload;

public class Const {

    public enum FileType {
        File, Photo, Video
    }
}
