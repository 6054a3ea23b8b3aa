/*
 * Wraps an object in a JDK dynamic proxy whose calls go to MethodHandler.invoke. The proxy
 * implements every interface found on the object's class, its superclasses and their
 * superinterfaces. It can only be cast to those interfaces, not to the object's class.
 */
package com.meltavex.proxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 代理工具类
 *
 */
public class ProxyUtil {
	public static Object createProxy(Object obj, MethodDelegate delegate) {
		List<Class<?>> interfaces = getAllInterfaces(obj.getClass());
		Class<?>[] cArray = new Class<?>[0];
		// With no interfaces found, the empty array is kept and the proxy implements none.
		if (interfaces != null && interfaces.size() > 0) {
			cArray = new Class<?>[interfaces.size()];
			cArray = interfaces.toArray(cArray);
		}
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), cArray, new MethodHandler(obj, delegate));
	}


	public static Object createProxy(Object obj, MethodDelegate delegate, Object customObj) {
		List<Class<?>> interfaces = getAllInterfaces(obj.getClass());
		Class<?>[] cArray = new Class<?>[0];
		if (interfaces != null && interfaces.size() > 0) {
			cArray = new Class<?>[interfaces.size()];
			cArray = interfaces.toArray(cArray);
		}
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), cArray, new MethodHandler(obj, delegate, customObj));
	}

	private static List<Class<?>> getAllInterfaces(Class<?> _class) {
		if(_class == null){
			return null;
		}
		// The linked set drops duplicates and keeps discovery order, so an interface reached
		// through both a class and its superclass is listed once.
		HashSet<Class<?>> matchingClass = new LinkedHashSet<>();
		getAllInterfaces(_class, matchingClass);
		return new ArrayList<>(matchingClass);
	}

	private static void getAllInterfaces(Class<?> _class, HashSet<Class<?>> matchingClass) {
		while (_class != null) {
			Class<?>[] interfaceList = _class.getInterfaces();
			for (Class<?> klass : interfaceList) {
				// Recursion happens only on a first add, so each interface is walked once. For an
				// interface, getInterfaces yields its superinterfaces and getSuperclass returns
				// null, which ends the loop.
				if (matchingClass.add(klass)) {
					getAllInterfaces(klass, matchingClass);
				}
			}
			_class = _class.getSuperclass();
		}
	}

}
