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
public abstract class MethodProxy extends MethodDelegate {
	/**
	 * 根据方法名获取对应的MethodDelegate，子类需要实现该方法
	 * @param methodName	方法名
	 * @param args			参数列表	
	 */
	protected abstract MethodDelegate findMethodDelegate(String methodName, Object[] args);

	@Override
	public MethodDelegate getHookLock(Method method, Object[] args) {
		// Overloads sharing a name get the same lookup; args are the only way to tell them apart.
		return findMethodDelegate(method.getName(), args);
	}

}
