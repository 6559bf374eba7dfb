package com.android.launcher3.plugin.supportlib;

import android.os.Bundle;

/**
 * 描述 extra 信息的接口
 */
public interface ExtraInfo {


    /**
     * The Universal ID
     *
     * @return Returns the ID of the application resource
     */
    String getId();

    /**
     * 返回控件大小, 使用数组的方法
     */
    int[] getSize();

    /**
     * 此为 Launcher 内的数据 category
     */
    String getCategory();

    /**
     * 获取扩展字段信息
     */
    Bundle getBundleFromLauncher(Bundle para);


}
