/*
 * Reorders host lookup results so non-IPv4 addresses come before IPv4 ones, by swapping the static
 * impl field of InetAddress for a proxy. installProxy wraps the current impl with
 * ProxyUtil.createProxy, using an AndroidInetAddress as handler. The handler looks up each invoked
 * method name in sMethods, where only lookupAllHostAddr has a delegate; its afterInvoke rewrites
 * the returned array.
 */
package com.meltavex.systemservice;

import android.content.Context;
import android.util.Log;

import com.meltavex.proxy.MethodDelegate;
import com.meltavex.proxy.MethodProxy;
import com.meltavex.proxy.ProxyUtil;
import com.meltavex.proxy.RefInvoker;
import com.meltavex.utilities.LogUtil;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidInetAddress extends MethodProxy {

    protected static Map<String,MethodDelegate> sMethods = new HashMap<String, MethodDelegate>(5);
    static{
        sMethods.put("lookupAllHostAddr",new lookupAllHostAddr());
    }

    private AndroidInetAddress() {}

    @Override
    protected MethodDelegate findMethodDelegate(String pMethodName, Object[] pArgs) {
        // Names not in sMethods give null here.
        return sMethods.get(pMethodName);
    }
    public static class lookupAllHostAddr extends MethodDelegate{
        @Override
        public Object afterInvoke(Object pSubject, Method pMethod, Object[] pArgs, Object pReceiver, Object pReturnValue) throws Throwable {
            InetAddress[] addresses = (InetAddress[]) pReturnValue;
            List<InetAddress> reordered = new ArrayList<>();
            // IPv4 addresses are appended in their original order, while each other address is
            // inserted at index 0, so the others end up first in reverse order. For example, [v4a,
            // v6a, v4b, v6b] becomes [v6b, v6a, v4a, v4b].
            for(InetAddress inetAddress : addresses){
                if (inetAddress instanceof Inet4Address){
                    reordered.add(inetAddress);
                    Log.d("init_network :","is ipv4 address");
                }else {
                    // 非 IPv4 地址放到列表最前面
                    reordered.add(0,inetAddress);
                    Log.d("init_network :","is ipv6 address");
                }
            }
            pReturnValue =  reordered.toArray(new InetAddress[0]);
            return super.afterInvoke(pSubject, pMethod, pArgs, pReceiver, pReturnValue);
        }
    }


    private static int mInitial = 0;
    /**
     * 用代理替换 InetAddress 的 impl，hook lookupAllHostAddr 方法
     * @param context Context
     */
    public static void installProxy(Context context){
        // Fast path that skips the lock once the proxy is installed; the check is repeated inside
        // the lock so only one thread installs it.
        if (mInitial != 0){
            return;
        }
        synchronized (AndroidInetAddress.class){
            if (mInitial == 0) {
                LogUtil.d("安装AndroidInetAddress");
                Log.d("init_network","before install");
                Object object = RefInvoker.getStaticFieldObject("java.net.InetAddress","impl");
                Log.d("init_network","getStaticFieldObject");
                Object proxy = ProxyUtil.createProxy(object,new AndroidInetAddress());
                RefInvoker.getStaticFieldObject("java.net.InetAddress","impl");
                RefInvoker.setStaticOjbect("java.net.InetAddress", "impl", proxy);
                LogUtil.d("安装完成");
                // This is set only after the field is replaced, so if any earlier step throws, a
                // later call tries again.
                mInitial = 1;
            }
        }
    }
}
