package com.cydetec.netStateLib;

/**
 * 网络状态变化观察者
 */
public interface NetChangeObserver {
	/**
	 * 网络连接连接时调用
	 */
   void onNetConnected(NetUtils.NetType type);
	/**
	 * 当前没有网络连接
	 */
	void onNetDisConnect();


}
