/*
 * Holds one shared Observable that broadcasts network changes as the string "hasNet" or "noNet",
 * and also builds material ids. Observers register on the instance returned by getAppUtil, which
 * is created lazily under the class lock. genrateMaterialId is static and needs no instance.
 */
package com.cy.kindergarten.util;

import java.util.Observable;

/**
 * @Title: AppUtil
 * @Package com.cy.kindergarten.util
 * @Description: 网络状态被观察者（列表页观察，收到"noNet"显示无网络提示）及素材id生成
 */
public class AppUtil extends Observable {

    private static AppUtil appUtil;

    private AppUtil() {
    }

    public static synchronized AppUtil getAppUtil() {
        if (appUtil == null) {
            appUtil = new AppUtil();
        }
        return appUtil;
    }

    /**
     * 网络状态变化时通知观察者：断开 "noNet"，恢复 "hasNet"
     */
    public void notifyNetState(boolean connected) {
        // Observable only notifies observers after setChanged, so without this call
        // notifyObservers would do nothing.
        setChanged();
        notifyObservers(connected ? "hasNet" : "noNet");
    }

    /**
     * 生成素材id：userId_名称_扩展名，名称中不含"_"（调用方按"_"拆分）
     */
    public static String genrateMaterialId(String filePath, String userId, int index) {
        // The extension is taken after the last '/' and then the last '.', with underscores
        // removed and lowercased, so the id still splits into three parts on "_". For example
        // "/a/b/Photo_1.J_PG" gives "jpg".
        String ext = "";
        if (filePath != null) {
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                ext = fileName.substring(dot + 1).replace("_", "").toLowerCase();
            }
        }
        // A null path, a name with no dot, or a name ending in '.' all leave ext empty, and it
        // falls back to "dat".
        if (ext.isEmpty()) {
            ext = "dat";
        }
        // The name is the current milliseconds with the index appended, e.g. time 12345 and index
        // 3 give "123453". Two calls in the same millisecond with the same index produce equal
        // names.
        String name = System.currentTimeMillis() + "" + index;
        return userId + "_" + name + "_" + ext;
    }
}
