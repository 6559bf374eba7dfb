package com.android.launcher3.plugin.policy;

/**
 * 标识接口模式
 */
public interface IProxy {
	// 1：attach(Context arg0,Object arg1,Object extraInfo)
	// 2：plugin common life method
}
