/*
 * Stand-in for com.tencent.upload.task.Dentry (Tencent cloud upload SDK, not served by any registry):
 * a remote directory or file entry. Only the members the app and the upload stand-in use.
 */
package com.tencent.upload.task;

public class Dentry {

    public static final int MORE = -1;
    public static final int DIR = 0;
    public static final int FILE = 1;
    public static final int BUCKET = 2;
    public static final int VIDEO = 3;

    public int type;
    public String path;
    public String attribute;

    public Dentry(int type) {
        this.type = type;
    }

    public Dentry setPath(String path) {
        this.path = path;
        return this;
    }

    public Dentry setAttribute(String attribute) {
        this.attribute = attribute;
        return this;
    }
}
