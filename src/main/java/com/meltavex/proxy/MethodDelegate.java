package com.meltavex.proxy;

import java.lang.reflect.Method;

/**
 * 对象接口代理实现
 *
 * @method beforeInvoke、afterInvoke
 * 描述：方法执行前与方法执行后
 * 注意：
 * 1、如果beforeInvoke方法返回值不为null，则实际方法（被代理的方法）不会执行，且afterInvoke方法的beforeReturnObj为该返回值
 * 2、进入beforeInvoke前一定会得到一把锁，该锁会在afterInvoke结束时释放
 */
public abstract class MethodDelegate {

	/**
	 * 方法执行前，子类可覆写该方法
	 * @param target	对象实例
	 * @param method	被代理的方法对象
	 * @param args		参数列表
	 */
	public Object beforeInvoke(Object target, Method method, Object[] args) throws Throwable {
		// Returning null lets the proxied method run; any non-null value replaces the call.
		return null;
	}
	
	/**
	 * 方法执行前，子类可覆写该方法
	 * @param target	对象实例
	 * @param method	被代理的方法对象
	 * @param args		参数列表
	 * @param customObj	自定义对象
	 */
	public Object beforeInvoke(Object target, Method method, Object[] args, Object customObj) throws Throwable {
		return null;
	}

	/**
	 * method执行完毕之后，进行的处理
	 */
	public Object afterInvoke(Object target, Method method, Object[] args, Object beforeReturnObj, Object afterReturnObj) throws Throwable {
		// A non-null beforeInvoke result takes precedence over the real method's return value.
		if (beforeReturnObj != null)
			return beforeReturnObj;
		else
			return afterReturnObj;
	}

	/**
	 * method执行完毕之后，进行的处理
	 * @param customObj		自定义对象
	 */
	public Object afterInvoke(Object target, Method method, Object[] args, Object beforeReturnObj, Object afterReturnObj, Object customObj) throws Throwable {
		if (beforeReturnObj != null)
			return beforeReturnObj;
		else
			return afterReturnObj;
	}

	/**
	 * 获取指定类的指定方法执行的锁
	 */
	public MethodDelegate getHookLock(Method method, Object[] args){
		// Null skips locking and hooks entirely; a non-null result serves as both the monitor and
		// the hook receiver.
		return null;
	}

}
