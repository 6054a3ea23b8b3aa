/*
 * Routes every call made on a proxy to a wrapped target, optionally wrapped in hooks. Each call
 * asks the configured delegate's getHookLock for a hook object: if it returns null, the target
 * method simply runs; otherwise the handler locks on that returned object and calls its own
 * beforeInvoke and afterInvoke, not those of the configured delegate. A non-null beforeInvoke
 * result skips the real call, and afterInvoke's result is what the caller receives.
 */
package com.meltavex.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 对象方法代理执行类，统一执行对象方法执行后的处理。
 *
 */
public class MethodHandler implements InvocationHandler {
	private Object mTarget = null;
	private MethodDelegate mDelegate;

	private Object mCustomObj;

	public MethodHandler(Object target, MethodDelegate delegate) {
		mTarget = target;
		mDelegate = delegate;
		mCustomObj = null;
	}
	
	public MethodHandler(Object target, MethodDelegate delegate, Object customObj) {
		mTarget = target;
		mDelegate = delegate;
		mCustomObj = customObj;
	}

	public Object beforeInvoke(MethodDelegate delegate, Method method, Object[] args) throws Throwable {
		// A null custom object picks the overloads without customObj, so passing null to the
		// three-argument constructor acts like the two-argument one.
		if (mCustomObj == null)
			return delegate.beforeInvoke(mTarget, method, args);
		else
			return delegate.beforeInvoke(mTarget, method, args, mCustomObj);		
	}

	public Object afterInvoke(MethodDelegate delegate, Method method, Object[] args, Object beforeReturnObj, Object returnObj) throws Throwable {
		if (mCustomObj == null)
			return delegate.afterInvoke(mTarget, method, args, beforeReturnObj, returnObj);
		else
			return delegate.afterInvoke(mTarget, method, args, beforeReturnObj, returnObj, mCustomObj);
	}

	public static Object invoke_method(Object target, Method method, Object[] args) throws Throwable {
		try {
			if (!method.isAccessible())		//如果方法是非公共方法，需要加此句
				method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the exception the target method itself
			// threw.
			throw e.getCause();
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		MethodDelegate delegate = mDelegate.getHookLock(method, args);
		if (delegate != null) {
			// Holding the monitor through before, call and after keeps the three steps together
			// with respect to any other call whose getHookLock returns the same object.
			synchronized (delegate) {
				Object beforeReturnObj = beforeInvoke(delegate, method, args);
				Object method_return = null;
				if (beforeReturnObj == null) {
					method_return = invoke_method(mTarget, method, args);
				}
				return afterInvoke(delegate, method, args, beforeReturnObj, method_return);
			}
		} else {
			return invoke_method(mTarget, method, args);
		}
	}

}
