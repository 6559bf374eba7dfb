package com.android.launcher3.plugin.supportlib;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Class used for dynamic proxy, accessing original methods on the old
 * interface.
 * 
 */
public class InterfaceCast implements InvocationHandler
{

    /**
     * Set once by bind and never changed, so each proxy serves one target.
     */
    private Class<?> mInterfaceClass;

    private Object mTarget;
    private Class<?> mPlugin;
    private boolean mIsWidgetPlugin;

    private InterfaceCast()
    {
    };

    /**
     * Set the target of invoke to the original object
     * 
     * @param interfaceClass
     *            interface to cast to (should be an interface)
     * @param target
     *            target to invoke methods on
     * @return Object with interface interfaceClass, actually which
     *         methods invoke on target
     */
    public static Object cast(Class<?> interfaceClass, Object target)
    {
        return new InterfaceCast().bind(interfaceClass, target);
    }

    /**
     * Set the target of invoke to the original object
     * 
     * @param interfaceClass
     *            interface to cast to (should be an interface)
     * @param target
     *            target to invoke methods on
     * @return Object with interface interfaceClass, actually which
     *         methods invoke on target
     */
    public static Object cast(Class<?> interfaceClass, Object target, Class[] bindClasses)
    {
        return new InterfaceCast().bind(interfaceClass, target, bindClasses);
    }

    private Object bind(Class<?> interfaceClass, Object target)
    {
        mInterfaceClass = interfaceClass;
        mTarget = target;
        return Proxy.newProxyInstance(mInterfaceClass.getClassLoader(),
                new Class[] { mInterfaceClass }, this);
    }

    private Object bind(Class<?> interfaceClass, Object target, Class[] bindClasses)
    {
        mInterfaceClass = interfaceClass;
        mTarget = target;
        if (bindClasses != null && bindClasses.length == 2)
        {
            // Widget mode applies only when the requested interface has the same name as the first
            // bind class.
            mIsWidgetPlugin = mInterfaceClass.getName().equals(bindClasses[0].getName());
            if (mIsWidgetPlugin)
            {
                try
                {
                    // The second bind class is reloaded from the target's class loader so method
                    // lookup finds the target's own copy; on failure mPlugin stays null and invoke
                    // throws.
                    mPlugin = mTarget.getClass().getClassLoader()
                            .loadClass(bindClasses[1].getName());
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
            }

        }
        else
        {
            // Any array that is not exactly two classes long is rejected here, not only null.
            throw new NullPointerException("InterfaceCast bindClasses is null ? : "
                    + (bindClasses != null ? false : true));
        }
        return Proxy.newProxyInstance(mInterfaceClass.getClassLoader(),
                new Class[] { mInterfaceClass }, this);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException
    {
        Method m;
        if(mIsWidgetPlugin)
        {
            // Only methods declared directly on the looked-up class are found; inherited ones
            // throw NoSuchMethodException.
            m = mPlugin.getDeclaredMethod(method.getName(), method.getParameterTypes());
        }
        else
        {
            m = mTarget.getClass().getDeclaredMethod(method.getName(),
                    method.getParameterTypes());
        }
        // Needed because the target's method may not be public.
        m.setAccessible(true);
        return m.invoke(mTarget, args);
    }
}
