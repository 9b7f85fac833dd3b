/*
 * Saves the logged-in user's session details to the private "config" SharedPreferences file, one
 * string key per value. saveLoginInfo writes all seven keys through one editor and then calls
 * commit, which writes synchronously. Any values already stored under these keys are overwritten.
 */
package com.cy.kindergarten.base;

import android.content.Context;
import android.content.SharedPreferences;

public class UserBase {

    public static void saveLoginInfo(Context context, String userName, String utoken, String userId, String realName,
                                     String schoolNmae, String schoolId, String imageId) {
        //获取sharedPreferences对象
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        //获取editor对象
        SharedPreferences.Editor editor = sharedPre.edit();
        //存储键值对
        editor.putString("userName", userName);
        editor.putString("utoken", utoken);
        editor.putString("userId", userId);
        editor.putString("realName", realName);
        // The parameter is spelled schoolNmae but the stored key is schoolName, and code that
        // reads the value back must use the key spelling.
        editor.putString("schoolName", schoolNmae);
        editor.putString("schoolId", schoolId);
        editor.putString("imageId", imageId);
        //提交数据存入到xml文件  
        editor.commit();
    }

}
