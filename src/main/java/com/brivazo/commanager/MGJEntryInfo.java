/*
 * Holds a component entry's class and its lazily created instance for one category, with a
 * reference count that controls the instance's life. init must run first to load the class from
 * the package and entry name. addRef creates the instance on the first reference, fills
 * @ComImpl-annotated interface fields with implementation objects, looks up an optional
 * provideService(String) method and calls the entry's init(Context). releaseRef counts down and,
 * at zero, calls the entry's destory method and drops the instance, so the next addRef creates a
 * fresh one.
 */
package com.brivazo.commanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.Reflector;
import com.brivazo.commanager.annotation.ComImpl;
import com.brivazo.commanager.service.MGServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * information
 * ComEntry class and instance for the plugin(com entry); the instance is created
 * when the first ref is added and released when the ref drops to zero.
 *
 */
class MGJEntryInfo {

    static final String TAG = "MGJEntryInfo." + "class";

    /**
     * Method names looked up on the entry class by reflection; a missing init method makes
     * createEntry fail, while a missing destory method is only printed.
     */
    static final String SERVICE_PROVIDER_FUNC = "provideService";
    static final String INIT_FUNC = "init";
    static final String DESTORY_FUNC = "destory";

    String       mCategory;

    String       mPkgName;

    String       mEntryName;

    //入口类的实例 非线程安全
    Object       mEntry;
    //入口类的class类型
    Class<?>     mClazz;

    Context      mContext;

    Method mServiceProvider;

    /**
     * Number of outstanding references; the instance exists while this is above zero.
     */
    AtomicInteger mRef;


    //constructor
    MGJEntryInfo(String pkg,
                 String category,
                 String entryName,
                 Context context) {
        mCategory = "";
        mPkgName = "";
        mEntryName = "";
        //initialize the ref to 0
        mRef = new AtomicInteger(0);
        mEntryName = entryName;
        mContext = context;
        mCategory = category;
        mPkgName = pkg;
        mEntry = null;
        mClazz = null;
    }

    void init() throws MGJComException {
        try {

            // The class name is the package and entry name joined by a dot, for example package
            // a.b and entry Main give a.b.Main.
            mClazz = Class.forName(mPkgName + "." + mEntryName);
            Log.d(TAG, "crate class for the entry : " + mPkgName + "." + mEntryName);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new MGJComException(MGJComException.ErrorCode.ENTRY_CLASS_NOT_EXIST,
                    e.getMessage(), e);
        }
    }

    /**
     * create the entry instance....
     */
    private void createEntry() throws MGJComException {

        if (mClazz == null) {
            throw new MGJComException(MGJComException.ErrorCode.ENTRY_CLASS_NOT_EXIST,
                    "clazz not exist for category:" + mCategory);
        }

        try {
            //create the object.
            mEntry = mClazz.newInstance();
            //scan ComImpl
            scanComInterfaceImpl();
            initServiceProvider();
            //call the init function of the ComEntry
            Reflector.getInstance()
                    .invokeMethod(INIT_FUNC, mEntry,
                            new Class[]{Context.class},
                            new Object[]{mContext});
            return;
        } catch (IllegalAccessException e) {
            throw new MGJComException(MGJComException.ErrorCode.CAN_NOT_CALL_METHOD,
                    e.getMessage(), e);
        } catch (InstantiationException e) {
            throw new MGJComException(MGJComException.ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR,
                    e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            throw new MGJComException(MGJComException.ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR,
                    e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new MGJComException(MGJComException.ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR,
                    e.getMessage(), e);
        }
    }

    private void scanComInterfaceImpl() throws MGJComException {
        // getDeclaredFields covers only fields declared on the entry class itself, not inherited
        // ones.
        for (Field field : mClazz.getDeclaredFields()) {
            if (field.isSynthetic()) {
                Log.d(this.getClass().getName(),
                        "Skip field " + field + " in class " + mClazz.getName()
                                + " because of this method's type is synthetic!");
                continue;
            }
            if (field.isEnumConstant()) {
                Log.d(this.getClass().getName(),
                        "Skip field " + field + " in class " + mClazz.getName()
                                + " because of this method's type is enum constant!");
                continue;
            }
            // Each annotated field must be of interface type, and its implementation must load,
            // construct with no arguments and implement that interface; otherwise the whole entry
            // creation fails with COMIMPL_SCAN_ERROR.
            if (field.isAnnotationPresent(ComImpl.class)) {
                Class fieldType = field.getType();
                if (!fieldType.isInterface()) {
                    throw new MGJComException(MGJComException.ErrorCode.COMIMPL_SCAN_ERROR,
                            "Type of " + field.getName() + " in class " + mClazz.getName() + " must be an interface!");
                }
                String implPath = field.getAnnotation(ComImpl.class).implement();
                if (TextUtils.isEmpty(implPath)) {
                    // Without an explicit path the implementation is taken to be the interface's
                    // name plus Impl, so interface a.b.Foo becomes a.b.FooImpl.
                    implPath = fieldType.getName() + "Impl";
                    Log.w(this.getClass().getName(),
                            "No specific implement class path of field " + field.getName() + " in class " + mClazz
                                    + ". Default to " + implPath);
                }
                Class implClazz;
                try {
                    implClazz = Class.forName(implPath);
                } catch (ClassNotFoundException e) {
                    throw new MGJComException(MGJComException.ErrorCode.COMIMPL_SCAN_ERROR,
                            "Can not find implement class path " + implPath + " for field " + field.getName()
                                    + " in class " + mClazz.getName(), e);
                }
                Object implInstance;
                try {
                    implInstance = implClazz.newInstance();
                } catch (Exception e) {
                    throw new MGJComException(MGJComException.ErrorCode.COMIMPL_SCAN_ERROR,
                            "Implement class path " + implPath + " for field " + field.getName() + " in class " + mClazz.getName()
                                    + " must have an public and no args constructor!", e);
                }
                if (!fieldType.isInstance(implInstance)) {
                    throw new MGJComException(MGJComException.ErrorCode.COMIMPL_SCAN_ERROR,
                            "Implement class path " + implPath + " for field " + field.getName() + " in class " + mClazz.getName()
                                    + " can not cast to " + fieldType);
                }
                try {
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    // A failed set is only printed, leaving that field unset while creation goes
                    // on.
                    field.set(mEntry, implInstance);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Leaves mServiceProvider null when the class declares no provideService taking one String; a
     * declared one whose return type is not MGServiceFactory or a subtype aborts entry creation.
     */
    public void initServiceProvider() throws MGJComException {
        Method serviceProviderMethod = null;

        try {
            // getDeclaredMethod finds only methods declared on the class itself, of any
            // visibility, hence the setAccessible call below.
            serviceProviderMethod = mClazz.getDeclaredMethod(SERVICE_PROVIDER_FUNC, String.class);
        } catch (NoSuchMethodException ignored) {
            // no service provider declared
        }

        if (serviceProviderMethod == null) {
            Log.d(this.getClass().getName(),
                    "Class ComEntry of category " + mCategory
                            + " has no method named " + SERVICE_PROVIDER_FUNC
                            + " and params is String.class.");
            return;
        }

        // Accepts MGServiceFactory or any of its subtypes as the declared
        // return type.
        if (!MGServiceFactory.class.isAssignableFrom(serviceProviderMethod.getReturnType())) {
            throw new MGJComException(MGJComException.ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR,
                    "Method " + SERVICE_PROVIDER_FUNC + " with params String.class in class ComEntry of category " + mCategory
                            + " has wrong return type, the correct should be class MGServiceFactory.");
        }

        if (!serviceProviderMethod.isAccessible()) {
            serviceProviderMethod.setAccessible(true);
        }

        mServiceProvider = serviceProviderMethod;
    }

    /**
     * release the entry class - call destory method of the class according
     * to the reflect method
     */
    private void releaseEntry() {

        // Nothing to release if the class never loaded or the instance was already dropped.
        if (mClazz == null || mEntry == null) {
            return;
        }

        // The instance is dropped in the finally block even when destory is missing or throws, so
        // a later addRef always starts from a new instance.
        try {
            //call the ComEntry's destory function
            Reflector.getInstance()
                    .invokeMethod(DESTORY_FUNC, mEntry,
                            new Class[]{},
                            new Object[]{});
            MGJComLog.d(TAG, "release object and call destory for " +  mPkgName + "." + mEntryName);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            //release the object
            mEntry = null;
        }

    }

    /**
     * A failed createEntry throws before the count is raised, so the count stays at zero and the
     * next addRef tries again.
     */
    void addRef() throws MGJComException {

        if (mRef.get() == 0) {

            createEntry();
            MGJComLog.d(TAG, "create the object for the "+ mPkgName + "." + mEntryName + " and set the ref to 1");
        }

        mRef.addAndGet(1);
        MGJComLog.d(TAG, "add ref for " + mCategory + " and after add the ref is " + mRef.get());
    }

    void releaseRef() {
        //when the ref is below zero,, set to 0
        if (mRef.get() <= 0) {
            mRef.set(0);
            return;
        }

        mRef.decrementAndGet();
        MGJComLog.d(TAG, " release ref for " + mCategory + " and the ref is :" + mRef.get());

        // Only the step from one to zero releases the instance; with a count of 2, the first
        // release leaves 1 and keeps the instance.
        if (mRef.get() == 0) {
            //release the ordinary class
            releaseEntry();
        }
    }
}
