package com.cy.kindergarten.util;

import android.os.Environment;

import java.io.File;

/**
 * @Title: AppConfig
 */
public class AppConfig {
    /**
     默认存放图片的路径
     */
    public final static String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "kindergarten" + File.separator + "download" + File.separator;


}
