/*
 * Reports whether external storage is currently mounted, returning true only for the mounted
 * state.
 */
package com.pelbezo.download;

import android.os.Environment;

public class DownloadTools {

    /**
     * 判断外部存储卡是否可用
     */
    public boolean avaiableMedia(){
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }
}
