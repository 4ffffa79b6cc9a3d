/*
 * Keeps component configs and a reflectively built entry object per category, and applies remote
 * upgrades. addRef, under the syncForRef lock, checks the config type, then on first use creates
 * an MGJEntryInfo. That object loads <package>.<entryName>, instantiates it, fills @ComImpl
 * fields, finds provideService and calls init(Context). updateConfig downloads changed modules on
 * a background thread into the loader cache directory and checks their MD5. It sends the passing
 * records as an UpgradeCommand through MGJComHandler, whose exec adds or replaces configs and asks
 * the manager to kill the process.
 */
package com.brivazo.commanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.CryptoHelper;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.Reflector;
import com.brivazo.commanager.MGJComConfig.InstallLocation;
import com.brivazo.commanager.MGJComCoreData.MGJComInfo;
import com.brivazo.commanager.MGJComException.ErrorCode;
import com.brivazo.commanager.annotation.ComImpl;
import com.brivazo.commanager.service.MGServiceFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief 这个类是意图抽离整个框架的核心逻辑， 将管理的对外接口独立出来
 */

class MGJComCore {

	static final String tag = "MGJComCore";
	/**
	 * False while init loads config data, true once initData has returned; read through ifInit().
	 */
	private AtomicBoolean ifInit = new AtomicBoolean(false);
	private final Object syncForRef;
	/**
	 * Defaults to false. While false, startDld does nothing, and init passes this value to
	 * initData.
	 */
	boolean mIsSupportDynamicRes = false;
	boolean mIsSupportDynamicClass = false;
	MGJComCoreData mMGJComCoreData;//这里是存放的所有的config
	/**
	 * Entry objects keyed by category. addRef creates them, and nothing in this class removes
	 * them.
	 */
	private Map<String,MGJEntryInfo> mEntryMap ;
	MGJServiceCore mMGJServiceCore;
	private Context mContext;

	final String testPluginCate = "testPluginCate";
	/**
	 * Path of the loader folder under the app files directory, created by the constructor when
	 * missing. Downloaded APKs must resolve inside it.
	 */
	private String mCacheDir;

	/**
	 * Only logs; it neither lowers the entry's count nor releases the entry object.
	 */
	void releaseRef(String category) {
		MGJComLog.d(tag, "release ref do nothing");
	}

	MGJComCore(Context context, String configUrl) {
		mEntryMap = new ConcurrentHashMap<String, MGJComCore.MGJEntryInfo>();
		syncForRef = new Object();
		mContext = context;
		mMGJComCoreData = new MGJComCoreData(context,configUrl);
		mMGJServiceCore = new MGJServiceCore(this);
		mCacheDir = context.getFilesDir().getPath() + "/loader";
		File cacheDir = new File(mCacheDir);
		if (!cacheDir.exists()) cacheDir.mkdirs();

	}

	public boolean isSupportDynamicClass() {
		return mIsSupportDynamicClass;
	}

	public boolean isSupportDynamicRes() {
		return mIsSupportDynamicRes;
	}

	MGJEntryInfo getEntryByCate(String category){
		return  mEntryMap.get(category);
	}

	MGJComConfig getConfigByCate(String category) {
		MGJComLog.d(tag, "getConfigByCate:" + category);
		return mMGJComCoreData.getConfig(category);
	}

	/**
	 * 添加引用计数
	 */
	void addRef(String category) throws MGJComException {
			// One lock covers every addRef call, so two calls cannot both create an entry for the
			// same category.
			synchronized (syncForRef) {
			//获取这个category的配置信息，可能为空，多版本开发的时候可能存在对某个category在老版本中
				//不存在的
			MGJComConfig cfg = mMGJComCoreData.getConfig(category);

			if (cfg == null) return;

			// Only plugin, sdk_plugin and com are accepted; any other type, for example sdk,
			// throws PACKAGE_NOT_EXIST.
			if (!cfg.getType().equals("plugin") &&
					!(cfg.getType().equals("sdk_plugin")) &&
					!(cfg.getType().equals("com") ) ) {
				throw new MGJComException(ErrorCode.PACKAGE_NOT_EXIST, "package:" + category + " is not com or plugin type");
			}

			if (cfg.getType().equals("plugin") || cfg.getType().equals("sdk_plugin")) {
				MGJComLog.d(tag, "install for plugin category:" + category);
				preparePkg(category);
			}

			// An entry is built and counted only when the category has none yet; a later addRef
			// for that category changes nothing. entry.addRef runs before put, so if construction
			// throws, the category is not recorded and the next call tries again.
			if (mEntryMap.get(category) == null) {
				MGJEntryInfo entry = new MGJEntryInfo(cfg.getPackageName(),category,
						cfg.getEntryName(), mContext);
				entry.init();
				entry.addRef();
				mEntryMap.put(category, entry);
				MGJComLog.d(tag, "add category:" + category + " to the entry info map");
			}
		}
	}

	/**
	 * Null or empty gives false; otherwise true whenever an entry is stored, whatever its count.
	 */
	boolean ifCateInited(String category) {
		if (TextUtils.isEmpty(category)) return false;

		return mEntryMap.get(category) != null ? true : false;
	}


	//---------------------------------------------------------------------------------//
	//下面的MGJEntryInfo主要是存放和当前的category相关联的类相关信息，完成诸如初始化等操作
	static class MGJEntryInfo {
		/**
		 * Method names looked up reflectively on the entry object: provideService(String),
		 * init(Context) and destory().
		 */
		static final String ServiceProviderFunc =  "provideService"; //用于获取Service的函数的名字
		static final String INIT_FUNC = "init";
		static final String DESTORY_FUNC = "destory";
		String mCatagory = "";//记录的分类信息
		String mPkgName = "";//对应的packet的名字
		String mEntryName = "";//对应的类的名字
		/**
		 * The entry object is built when this goes from zero to one and cleared when it returns to
		 * zero.
		 */
		AtomicInteger mRef = new AtomicInteger(0);//对象的引用计数
		Context mContext;
		/**
		 * Set by initServiceProvider when the class declares provideService(String); stays null
		 * otherwise.
		 */
		Method mServiceProvider;
		Object mEntry;
		Class mClazz;

		MGJEntryInfo(String pkg , String cate ,
		             String entry ,Context context) {
			mEntryName = entry;
			mContext = context;
			mCatagory = cate;
			mPkgName = pkg;
			mEntry = null;
			mClazz =null;
		}

		/**
		 * Loads <pkg>.<entry>; for example, package com.a.b with entry ComEntry gives
		 * com.a.b.ComEntry. A missing class is swallowed, leaving mClazz null, so createEntry
		 * later throws ENTRY_CLASS_NOT_EXIST.
		 */
		void init(){
			String clazz = mPkgName + "." + mEntryName;
			try {
				mClazz = Class.forName(clazz);
				Log.d(tag, "crate class for the entry : " + mPkgName + "." + mEntryName);

			} catch (ClassNotFoundException e) {
			}
		}

		/**
		 * 会调用对应的构造函数
		 * @throws MGJComException
		 */
		private void createEntry() throws MGJComException {
			// Fields are injected and the provider resolved before init(Context) runs, so init can
			// already use @ComImpl fields. Access errors map to CAN_NOT_CALL_METHOD. Other
			// reflective failures, including a missing or throwing init, map to
			// INSTANTIATION_ENTRYCLASS_ERROR.
			if (mClazz == null) {
				throw new MGJComException(ErrorCode.ENTRY_CLASS_NOT_EXIST, "clazz not exist for catagory:" + mCatagory);
			}

			try {
				mEntry = mClazz.newInstance();

				// 扫描对象的字段，为标注了ComImpl的字段赋实现类实例
				this.scanComInterfaceImpl();
				initServiceProvider(); // 初始化远程Service Provider
				Reflector.getInstance().invokeMethod(INIT_FUNC, mEntry, new Class[] {Context.class }, new Object[] { mContext });
			} catch (IllegalAccessException e) {
				throw new MGJComException(ErrorCode.CAN_NOT_CALL_METHOD, e.getMessage(), e);
			} catch (InstantiationException e) {
				throw new MGJComException(ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR, e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				throw new MGJComException(ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				throw new MGJComException(ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR, e.getMessage(), e);
			}
		}

		/**
		 * 扫描对象的字段，为标注了ComImpl的字段赋实现类实例
		 */
		private void scanComInterfaceImpl() throws MGJComException {
			// Only fields declared directly on mClazz are scanned, not inherited ones, and values
			// go into the current mEntry.
			for (Field field : mClazz.getDeclaredFields()) {
				// 合成字段和枚举常量跳过
				if (field.isSynthetic()) {
					Log.d(this.getClass().getName(), "Skip field " + field + " in class " + mClazz.getName() + " because of this method's type is synthetic!");
					continue;
				}
				if (field.isEnumConstant()) {
					Log.d(this.getClass().getName(), "Skip field " + field + " in class " + mClazz.getName() + " because of this method's type is enum constant!");
					continue;
				}

				if (field.isAnnotationPresent(ComImpl.class)) {
					Class<?> fieldType = field.getType();
					// 检查字段的类型是否为接口
					if (fieldType.isInterface() == false) {
						throw new MGJComException(ErrorCode.COMIMPL_SCAN_ERROR,
								"Type of " + field.getName() + " in class " + mClazz.getName() + " must be an interface!");
					} else {
						// 获取并实例化实现类实例
						String implClassName = field.getAnnotation(ComImpl.class).implement();
						if (TextUtils.isEmpty(implClassName)) {
							// 没有指定实现类，默认使用接口名+Impl的实现类
							implClassName = fieldType.getName() + "Impl";
							Log.w(this.getClass().getName(), "No specific implement class path of field " + field.getName() + " in class " + mClazz + ". Default to " + implClassName);
						}
						Class<?> implClass = null;
						Object implInstance = null;
						try {
							implClass = Class.forName(implClassName);
						} catch (ClassNotFoundException e) {
							throw new MGJComException(
									ErrorCode.COMIMPL_SCAN_ERROR,
									"Can not find implement class path "
											+ implClassName + " for field "
											+ field.getName() + " in class "
											+ mClazz.getName(), e);
						}

						try {
							// The implementation needs an accessible no-argument constructor; any
							// failure, including an exception thrown by the constructor, is
							// wrapped as COMIMPL_SCAN_ERROR.
							implInstance = implClass.newInstance();
						} catch (Exception e) {
							throw new MGJComException(
									ErrorCode.COMIMPL_SCAN_ERROR,
									"Implement class path "
											+ implClassName
											+ " for field "
											+ field.getName()
											+ " in class "
											+ mClazz.getName()
											+ " must have an public and no args constructor!",
									e);
						}
						// 验证实现类的类型是否符合要求
						if (fieldType.isInstance(implInstance) == false) {
							throw new MGJComException(
									ErrorCode.COMIMPL_SCAN_ERROR,
									"Implement class path "
											+ implClassName
											+ " for field "
											+ field.getName()
											+ " in class "
											+ mClazz.getName()
											+ " can not cast to "
											+ fieldType);
						}
						// 填充字段值
						try {
							if (!field.isAccessible()) {
								field.setAccessible(true);
							}
							// An access failure here is only printed; the field stays unset and
							// scanning continues.
							field.set(mEntry, implInstance);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * 初始化获取远程Service的函数
		 */
		public void initServiceProvider() throws MGJComException {
			// Only provideService declared on mClazz itself, with a single String parameter,
			// counts. Lacking it is allowed and only logged.
			Method method = null;
			try {
				method = mClazz.getDeclaredMethod(ServiceProviderFunc,
						new Class[] { String.class });
			} catch (NoSuchMethodException e) {
				method = null;
			}

			if (method == null) {
				Log.d(this.getClass().getName(), "Class ComEntry of category " + mCatagory + " has no method named " + ServiceProviderFunc + " and params is String.class.");
				return;
			}
			
			// 检查返回类型
			if (MGServiceFactory.class.isAssignableFrom(method.getReturnType()) == false) {
				// The return type must be MGServiceFactory or a subtype; anything else aborts
				// entry creation.
				throw new MGJComException(
						ErrorCode.INSTANTIATION_ENTRYCLASS_ERROR,
						"Method "
								+ ServiceProviderFunc
								+ " with params String.class in "
								+ "class ComEntry of category " + mCatagory
								+ " has wrong return type, " + "the correct should be class "
								+ "MGServiceFactory" + ".");
			}

			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			mServiceProvider = method;
		}
		private void releaseEntry() {
			// destory() is called only when an entry object exists, and reflective errors are
			// printed. The finally block clears mEntry in every case, so a later addRef builds a
			// fresh object.
			if (mClazz == null) return;
			if (mEntry == null) return;

			try {
				Reflector.getInstance().invokeMethod(DESTORY_FUNC, mEntry, new Class[]{}, new Object[]{});
				MGJComLog.d(tag, "release object and call destory for " +
						mPkgName + "." +mEntryName);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally {
				mEntry = null;
			}
		}

		/**
		 * At count zero the object is built first, and if that throws, the count stays zero. E.g.
		 * first call: 0, create, 1; second call: 1 to 2 with no new object.
		 */
		void addRef() throws MGJComException {
			//引用计数为0的时候，初始化类
            if (mRef.get() == 0) {
				this.createEntry();
	            MGJComLog.d(tag, "create the object for the " + mPkgName + "." +mEntryName +
			            " and set the ref to 1");
            }
			mRef.addAndGet(1);
			MGJComLog.d(tag, "add ref for " + mCatagory + " and after add the ref is " + mRef.get());
		}

		/**
		 * The count never goes below zero: at zero it stays zero. E.g. 2 to 1 keeps the object,
		 * and 1 to 0 calls releaseEntry.
		 */
		void releaseRef() {
			if (mRef.get() <= 0) {
				mRef.set(0);
			} else {
				mRef.decrementAndGet();
				MGJComLog.d(tag, " release ref for " + mCatagory + " and the ref is :" + mRef.get());
				if (mRef.get() == 0) {
					this.releaseEntry();
				}
			}
		}
	}

	/**
	 * ifInit is cleared before loading, so callers see false while initData runs.
	 */
	void init(){
		ifInit.set(false);
		MGJComLog.d(tag, "start init the config info ");
		mMGJComCoreData.initData(mIsSupportDynamicRes);
		ifInit.set(true);
	}

	/**
	 * The download manager receives every current config. Its finished list reaches the handler as
	 * an UpgradeCommand, the same route updateConfig uses.
	 */
	void startDld(){
		if (mIsSupportDynamicRes == false) {
			return;
		}

		MGJComDldMgr.instance(mContext).startUpgrade(mMGJComCoreData.getAllConfig(),
				new MGJComDldMgr.OnUpgradeFinish() {
					@Override
					public void onFinish(List<MGJComInfo> comInfoList) {
						UpgradeCommand command = new UpgradeCommand();
						command.setList(comInfoList);
						MGJComHandler.sendMsg(command);
					}
				});

	}
	

	public void updateConfig(final Modules result) {
		// The config map is fetched here, before the null checks and before the thread starts, and
		// the version comparisons use it.
		final Map<String, MGJComConfig> oldConfig = mMGJComCoreData.getAllConfig();
		if (result == null
				|| result.result == null
				|| result.result.getModules() == null) {
			return;
		}
		
		// Downloads run on a new thread, so this returns at once; results arrive later through
		// MGJComHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MGJComInfo> needUpdate = new ArrayList<>();
				// 比对版本
				for (Modules.Module module : result.result.getModules()) {
					MGJComConfig config = oldConfig.get(module.category);
					// A module is fetched when its category is unknown locally or its version
					// string differs, e.g. local 1.2 against remote 1.3.
					if (config == null || !config.version.equals(module.version)) {
						File target = new File(mCacheDir, module.id + ".apk");
						// The file name comes from module.id. An id that resolves outside the
						// cache directory is skipped without downloading.
						if (!isInCacheDir(target)) {
							continue;
						}
						if (MGJComDldMgr.LoaderApi.downloadApk(module.url, target)) {
							// MD5验证文件完整性
							long start = System.currentTimeMillis();
							String md5 = CryptoHelper.getInstance().md5OfFile(target);
							LogUtils.logDebug("*** md5 time ***", System.currentTimeMillis() - start + "");
							// Only a file whose MD5 string equals module.md5 exactly, letter case
							// included, becomes an update record. Mismatching files are left on
							// disk.
							if (module.md5.equals(md5)) {
								// 更新上下文信息
								MGJComInfo info = format2ComConfig(module, false);
								needUpdate.add(info);
							}
						}
					}
				}

				// Sent even when empty; exec then returns without changes.
				updateConfig(needUpdate);
			}
		}).start();
	}

	/**
	 * Canonical paths resolve .. and symbolic links first. Requiring the base plus a separator
	 * rejects the base itself and a sibling such as loader2. An IOException counts as outside.
	 */
	private boolean isInCacheDir(File file) {
		try {
			String base = new File(mCacheDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void updateConfig(List<MGJComInfo> comInfoList) {
		UpgradeCommand command = new UpgradeCommand();
		command.setList(comInfoList);
		MGJComHandler.sendMsg(command);
	}

	/**
	 * For module id com.a.b with useDex false, this gives fileName com.a.b.apk and filePath
	 * <cacheDir>/com.a.b.apk; with useDex true, the path is components/com.a.b.dex. packageName
	 * plus the fixed entryName later resolves to class com.a.b.ComEntry.
	 */
	private MGJComInfo format2ComConfig(Modules.Module module, boolean useDex) {
		MGJComInfo info = new MGJComInfo();
		info.packageName = module.id;
		info.version = module.version;
		if (useDex) {
			info.fileName = module.id + ".dex";
			info.filePath = "components/" + info.fileName;
		} else {
			info.fileName = module.id + ".apk";
			info.filePath = mCacheDir + "/" + info.fileName;
		}
		info.mProtocalVersion = module.msgVersion;
		info.mCatagory = module.category;
		info.entryName = "ComEntry";
		info.type = module.type;
		info.services = module.services;
		return info;
	}


	/**
	 * 给测试和QA使用的
	 */
	void updateDebugCom(List<MGJComInfo> comInfoList) {
		UpgradeCommand command = new UpgradeCommand();
		command.setList(comInfoList);
		MGJComHandler.sendMsg(command);
	}
	
	boolean ifInit() { return this.ifInit.get(); }

	public Map<String, MGJComConfig> getAllConfig() {
		return mMGJComCoreData.getAllConfig();
	}

	Map<String, MGJComConfig> testGetAllConfig() {
		return mMGJComCoreData.getAllConfig();
	}
	MGJComCoreData testGetCoreData() {
		return mMGJComCoreData;
	}

	// 删除缓存目录下的所有文件
	void cleanApkFile() {
		// Deletes each entry directly under the cache directory; File.delete does not remove a
		// directory that still has contents.
		File[] files = new File(mCacheDir).listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	class UpgradeCommand implements MGJComBaseCommand {
		List<MGJComCoreData.MGJComInfo> list;
		@Override
		public void exec() {
			// Null or empty lists change nothing. Each applied record gets a new config built from
			// it and marked LOCATION_FILE_SYSTEM, and each one asks the manager to kill the
			// process.
			if (list == null || list.size() ==0) return;
			Map<String, MGJComConfig> mConfigList = mMGJComCoreData.getAllConfig();
			
			for(MGJComInfo comInfo : list) {
				if (TextUtils.isEmpty(comInfo.mCatagory)) continue;
				
				// A known category goes through setConfig and an unknown one through addConfig;
				// records with an empty category are skipped.
				MGJComConfig configLocal = mConfigList.get(comInfo.mCatagory);
				if(configLocal == null) {
					MGJComLog.d(tag, "add com config:" + comInfo);
					MGJComConfig config = new MGJComConfig();
					MGJComCoreData.initConfigByInfo(comInfo, config);
					//这个位置很重要，通过下载的package的，那么置LOCATION_FILE_SYSTEM
					//通过这个标示来进行切换
					config.setLocation(InstallLocation.LOCATION_FILE_SYSTEM);
					mMGJComCoreData.addConfig(config);
					//进程需要重启
					MGJComManager.instance().setIfKillProcress(true);
				}
				else {
					MGJComLog.d(tag, "set com config:" + comInfo);
					
					MGJComConfig config = new MGJComConfig();
					MGJComCoreData.initConfigByInfo(comInfo, config);
					//这个位置很重要，通过下载的package的，那么置LOCATION_FILE_SYSTEM
					//通过这个标示来进行切换
					config.setLocation(InstallLocation.LOCATION_FILE_SYSTEM);
					mMGJComCoreData.setConfig(config);
					//进程需要重启
					MGJComManager.instance().setIfKillProcress(true);
				}
			}

		}
		public void setList(List<MGJComInfo> list) {
			this.list = list;
		}
		
	}
	
	
	//---------------------------------------------------------------------------------//
	//下面的是和 plugin相关的内容
	//---------------------------------------------------------------------------------//
	boolean ifSupportPlugCategory(String category){
		// Always returns false, whatever the category.
		return false;
	}

	// 插件包的准备处理, 目前为空实现
	void preparePkg(String category) {
	}

	
}
