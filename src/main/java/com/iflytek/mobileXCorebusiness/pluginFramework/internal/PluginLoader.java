/*
 * Builds and tracks plugins for the plugin framework. It reads plugin descriptions as INI data
 * from zip files, cached install paths, HTML install paths, assets, or from installed APK plugins
 * reached through a bound remote service, and parseIniFile turns each into a PluginInfo. Loaded
 * plugins live in the shared PluginPool, which the query methods filter by package, APK flag,
 * state or id. The add, update and delete cache methods also mirror non-basic plugins into
 * PluginDatabase. APK plugins answer asynchronously: a bind call stores its connection in
 * mServiceConnection, and the result comes back through a callback interface once the service
 * connects.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.base.utils.CommonUtil;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInterface;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginKind;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginResource;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSqlInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSummary;
import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPlugin;
import com.iflytek.mobileXCorebusiness.pluginFramework.parser.IniParser;
import com.iflytek.mobileXCorebusiness.pluginFramework.parser.PluginInterfaceParser;
import com.iflytek.mobileXCorebusiness.pluginFramework.parser.PluginResourceParser;
import com.iflytek.mobileXCorebusiness.pluginFramework.parser.PluginSummaryParser;
import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.AbsPluginBundle;
import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.IPluginAbility;
import com.iflytek.mobilex_coreframework.IRemotePlugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * 插件加载相关操作 通过插件加载器 生成对应的插件
 * 
 */
final class PluginLoader {
	private static final String TAG = "PluginLoader";

	/**
	 * Context used to bind and unbind APK plugin services, to open asset INI files and to reach
	 * the package manager.
	 */
	private Context mContext;

	/**
	 * In-memory plugin cache supplied by the caller. The cache queries read it, and with a null
	 * pool they return null or -1.
	 */
	private PluginPool mPluginPool;

	/**
	 * Persistent record of installed plugins, created from the context in the constructor.
	 * addPluginCache keeps basic-kind plugins out of it.
	 */
	private PluginDatabase mPluginDatabase;
	/**
	 * Parsers for the SUMMARY and INTERFACE sections, created once and reused by every
	 * parseIniFile call.
	 */
	private PluginSummaryParser mSummaryParser;
	private PluginInterfaceParser mInterfaceParser;
	/**
	 * Not built in the constructor: parseIniFile creates a new one for each RESOURCE parse,
	 * because its constructor takes the plugin id from the summary.
	 */
	private PluginResourceParser mResourceParser;

	// apk插件应用层服务
	private ServiceConnection mServiceConnection;
	/**
	 * Used to find the installed services that answer the remote plugin action.
	 */
	private PackageManager mPackageManager;

	/**
	 * The database and parsers are built here from the context, so the loader needs a working
	 * context at construction; the pool is stored as given.
	 */
	protected PluginLoader(Context context, PluginPool pluginPool) {
		this.mContext = context;
		this.mPluginPool = pluginPool;
		mPluginDatabase = new PluginDatabase(mContext);
		mSummaryParser = new PluginSummaryParser();
		mInterfaceParser = new PluginInterfaceParser();
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * 加载Zip插件的信息
	 * 
	 * @param zipPath
	 *            zip文件路径
	 * 
	 * @return
	 */
	protected PluginInfo loadZipPluginInfo(final String zipPath) {
		// The file check comes first, so the INI entry is read only from zips that pass it; a zip
		// that fails just logs and yields null.
		boolean isLegalPlugin = PluginFileHelper.checkZipPluginFile(zipPath);
		if (isLegalPlugin) {
			try {
				InputStream is = PluginFileHelper.getZipPluginIniFile(zipPath);
				// Any read or parse error is logged and ends in null instead of propagating to the
				// caller.
				return parseIniFile(is);
			} catch (Exception e) {
				LogUtil.e(TAG, "", e);
			}
		} else {
			LogUtil.i(TAG, "loadZipPluginInfo | zip file not legal");
		}
		return null;
	}

	/**
	 * zip签名校验plugin.zip文件
	 * 
	 * @param zipPath
	 * @return true为通过校验
	 */
	protected boolean checkZipSign(final String zipPath) {
		// A null or empty path fails without reaching the signature check.
		if (!TextUtils.isEmpty(zipPath)) {
			return PluginSignCheck.checkJarSign(mContext, zipPath);
		}
		return false;
	}

	/**
	 * 获取所有插件列表
	 * 
	 * @return
	 */
	protected List<IPlugin> getAllPlugins() {
		if (mPluginPool != null) {
			return mPluginPool.getPluginCache();
		}
		return null;
	}

	/**
	 * 设置插件状态
	 * 
	 * @param state
	 * @param plugin
	 */
	protected void setPluginState(int state, IPlugin plugin) {
		if (plugin != null) {
			AbsPluginBundle pluginBundle = plugin.getPluginBundle();
			if (pluginBundle != null) {
				// The state is stored before the lifecycle hook runs, so a hook that reads the
				// bundle's state already sees the new value.
				pluginBundle.setPluginState(state);

				// Codes map to hooks: 1 install, 2 uninstall, 3 start, 4 stop. Any other code only
				// records the state, and a plugin without a bundle is left untouched.
				switch (state) {
				case 1:
					pluginBundle.onPluginInstall();
					break;
				case 2:
					pluginBundle.onPluginUnInstall();
					break;
				case 3:
					pluginBundle.onPluginStart();
					break;
				case 4:
					pluginBundle.onPluginStop();
					break;
				}
			}
		}
	}

	/**
	 * 解绑apk插件服务
	 */
	protected void unbindApkPlugin(boolean apkBind) {
		// Unbinds only the connection most recently stored by a load method, and only when the
		// caller passes true. Those connections unbind themselves after answering, so a second
		// unbind can throw; the exception is caught and logged here.
		try {
			if (mServiceConnection != null) {
				if (apkBind) {
					mContext.unbindService(mServiceConnection);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * 加载安装Apk插件的信息
	 */
	protected void loadInstalledApkPluginInfo(Intent info, final onGetApkPluginCallback callback) {
		// Each call replaces the shared connection field. The result arrives later in
		// onServiceConnected, and that connection unbinds itself after one answer.
		mServiceConnection = new ServiceConnection() {
			// Set when the service connects so that the finally block unbinds only a bound
			// service.
			boolean apkBind = false;

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.d(TAG, "onServiceDisconnected");
				apkBind = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d(TAG, "onServiceConnected");
				apkBind = true;
				// asInterface wraps the binder for IPC and gives null for a null binder; in that
				// case, or with a null callback, nothing is reported.
				IRemotePlugin remote = IRemotePlugin.Stub.asInterface(service);
				if (remote != null && callback != null) {
					try {
						// PluginFileHelper turns the remote's plugin info into input for
						// parseIniFile, the same path zip plugins take. If parsing gives null,
						// checkPluginVersion throws and the catch hands null to the callback.
						PluginInfo pluginInfo = parseIniFile(PluginFileHelper
								.parsePluginInfo(remote.getPluginInfo()));
						// The remote learns the version outcome before the callback runs. The
						// callback still gets the parsed info when the check fails, so the caller
						// must judge the version itself.
						if (checkPluginVersion(pluginInfo)) {
							remote.onVersionCheck(true);
						} else {
							remote.onVersionCheck(false);
						}
						callback.onGetPlugin(pluginInfo);
					} catch (Exception e) {
						LogUtil.e(TAG, "", e);
						callback.onGetPlugin(null);
					} finally {
						if (apkBind) {
							try {
								mContext.unbindService(this);
							} catch (Exception e) {
								LogUtil.e(TAG, "", e);
							}
						}
					}
				}
			}
		};
		// Since Android 5.0, bindService rejects implicit service intents, so the intent is made
		// explicit and then copied before binding.
		info = CommonUtil.getExplicitIntent(mContext, info);
		info = new Intent(info);
		mContext.bindService(info, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Receives the parsed info of an APK plugin, or null when the remote call or the parsing
	 * fails.
	 */
	interface onGetApkPluginCallback {
		void onGetPlugin(PluginInfo info);
	}

	/**
	 * 加载进入Apk插件的Intent
	 */
	protected void loadEnterApkPluginIntent(String packageName, final onEnterApkPluginIntentCallback callback) {
		// With no package name the method returns before binding, so the callback is never
		// invoked.
		if (TextUtils.isEmpty(packageName)) {
			LogUtil.i(TAG, "loadEnterApkPluginIntent packageName is empty");
			return;
		}
		// The action selects remote plugin services, and adding the package name as a category
		// limits the match to services that declare it.
		Intent intent = new Intent("com.iflytek.framework.action.remote");
		intent.addCategory(packageName);
		mServiceConnection = new ServiceConnection() {
			private boolean apkBind = false;

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.d(TAG, "onServiceDisconnected");
				apkBind = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d(TAG, "onServiceConnected");
				apkBind = true;
				IRemotePlugin remote = IRemotePlugin.Stub.asInterface(service);
				if (remote != null && callback != null) {
					try {
						// A remote failure is logged and reported as a null intent. In both cases
						// the finally block unbinds the connection once the callback returns.
						Intent enterIntent = remote.getEnterPluginIntent();
						callback.onEnterPlugin(enterIntent);
					} catch (Exception e) {
						LogUtil.e(TAG, "", e);
						callback.onEnterPlugin(null);
					} finally {
						if (apkBind) {
							try {
								mContext.unbindService(this);
							} catch (Exception e) {
								LogUtil.e(TAG, "", e);
							}
						}
					}
				}
			}
		};
		Intent info = CommonUtil.getExplicitIntent(mContext, intent);
		info = new Intent(info);
		mContext.bindService(info, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Receives the intent that opens the APK plugin, or null if the remote call fails.
	 */
	interface onEnterApkPluginIntentCallback {
		void onEnterPlugin(Intent info);
	}

	/**
	 * 检查插件版本
	 * 
	 * @param info
	 * @return true为通过校验
	 */
	protected boolean checkPluginVersion(PluginInfo info) {
		// Starts as passing, so a plugin without a summary is accepted.
		boolean result = true;
		PluginSummary pluginSummary = info.getPluginSummary();
		if (pluginSummary != null) {
			// Lowest plugin version the framework accepts: version 0 fails, while 1 and above pass
			// this part.
			int framePluginVersion = 1;
			int versionCode = pluginSummary.getVersion();

			if (framePluginVersion > versionCode) {
				result = false;
			}

			int requireOSApi = pluginSummary.getRequireOSApi();
			int osVersion = Build.VERSION.SDK_INT;

			// A plugin that needs a newer Android API than the device fails; for example,
			// requireOSApi 26 on a device with SDK_INT 23 gives false. Both checks run, and either
			// one alone rejects the plugin.
			if (requireOSApi > osVersion) {
				result = false;
				LogUtil.i(TAG, "checkPluginVersion require os api is " + requireOSApi);
			}
		}
		return result;
	}

	/**
	 * 检查插件信息
	 * 
	 * @param pluginId
	 *            期望拿到的插件id
	 * @param info
	 *            插件info
	 * @return true为通过校验
	 */
	protected boolean checkPluginInfo(String pluginId, PluginInfo info) {
		// Passing requires a summary whose id equals pluginId and whose id and package name are
		// both non-empty. For example, expected id "a" with summary id "a" but an empty package
		// name gives false.
		boolean result = false;
		PluginSummary pluginSummary = info.getPluginSummary();
		if (pluginSummary != null) {
			result = true;
			String infoPluginId = pluginSummary.getId();
			String packageName = pluginSummary.getPackageName();
			if (!pluginId.equals(infoPluginId)) {
				result = false;
			}

			if (TextUtils.isEmpty(infoPluginId) || TextUtils.isEmpty(packageName)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 获取插件版本号
	 * 
	 * @param info
	 *            插件绑定信息
	 * @return
	 */
	protected int getPluginVersion(PluginInfo info) {
		if (info != null) {
			PluginSummary pluginSummary = info.getPluginSummary();
			if (pluginSummary != null) {
				return pluginSummary.getVersion();
			}
		}
		// -1 marks a missing info or summary; it can't be mistaken for an accepted version,
		// because checkPluginVersion rejects anything below 1.
		return -1;
	}

	/**
	 * 获取插件缓存
	 * 
	 * @param pluginId
	 * @return
	 */
	protected Plugin getPluginCache(String pluginId) {
		if (mPluginPool != null) {
			// The pool entry is cast to the concrete Plugin type; a null pool gives null.
			return (Plugin) mPluginPool.getPlugin(pluginId);
		}
		return null;
	}

	/**
	 * 获取缓存中的插件版本
	 * 
	 * @param pluginId
	 * @return
	 */
	protected int getCachePluginVersion(String pluginId) {
		if (mPluginPool != null) {
			// -1 when there is no pool; otherwise the pool supplies the value.
			return mPluginPool.getCachePluginVersion(pluginId);
		}
		return -1;
	}

	/**
	 * 从数据表中查询所有插件信息
	 * 
	 * @return
	 */
	protected List<PluginSqlInfo> queryPluginSqlInfo() {
		if (mPluginDatabase != null) {
			return mPluginDatabase.queryAllPlugins();
		}
		return null;
	}

	/**
	 * 根据pluginId从数据表中查询指定plugin
	 * 
	 * @param pluginId
	 * @return
	 */
	protected PluginSqlInfo queryPluginSqlinfo(String pluginId) {
		PluginSqlInfo info = null;
		if (mPluginDatabase != null) {
			List<PluginSqlInfo> list = mPluginDatabase.queryPluginById(pluginId);
			if (list != null && list.size() > 0) {
				// When several rows share the id, only the first is used; no rows gives null.
				info = list.get(0);
			}
		}
		return info;
	}

	/**
	 * 查询告定的插件
	 * 
	 * @param packageName
	 * 
	 * @return
	 */
	protected List<IPlugin> queryPlugin(String packageName) {
		// An empty package name returns null, and so does an empty or missing cache, but a cache
		// with no match returns an empty list, so callers must handle both results.
		if (TextUtils.isEmpty(packageName)) {
			LogUtil.i(TAG, "queryPlugin packageName is empty");
			return null;
		}
		if (mPluginPool != null) {
			List<IPlugin> pluginList = mPluginPool.getPluginCache();
			if (pluginList != null && pluginList.size() > 0) {
				List<IPlugin> resultList = new ArrayList<IPlugin>();
				String pluginPackageName;
				for (IPlugin plugin : pluginList) {
					pluginPackageName = plugin.getPluginPackageName();
					if (packageName.equals(pluginPackageName)) {
						resultList.add(plugin);
					}
				}
				return resultList;
			}
		}
		return null;
	}

	/**
	 * 查询apk插件
	 * 
	 * @return 所有的apk插件列表
	 */
	protected List<IPlugin> queryApkPlugin() {
		if (mPluginPool != null) {
			List<IPlugin> pluginList = mPluginPool.getPluginCache();
			if (pluginList != null && pluginList.size() > 0) {
				List<IPlugin> resultList = new ArrayList<IPlugin>();
				for (IPlugin plugin : pluginList) {
					// Same split as queryPlugin: null for an empty cache, an empty list when no
					// APK plugin is cached.
					if (plugin.getIsAPkPlugin()) {
						resultList.add(plugin);
					}
				}
				return resultList;
			}
		}
		return null;
	}

	/**
	 * 获取在不同状态下的插件信息
	 * 
	 * @param state
	 * 
	 * @return
	 */
	protected List<IPlugin> getPlugins(int state) {
		if (mPluginPool != null) {
			List<IPlugin> pluginList = mPluginPool.getPluginCache();
			if (pluginList != null && pluginList.size() > 0) {
				List<IPlugin> resultList = new ArrayList<IPlugin>();
				for (IPlugin plugin : pluginList) {
					// Uses the codes set by setPluginState; for example, passing 3 returns the
					// started plugins.
					if (state == plugin.getPluginState()) {
						resultList.add(plugin);
					}
				}
				return resultList;
			}
		}
		return null;
	}

	/**
	 * 获取指定的插件
	 * 
	 * @param pluginId
	 * @return
	 */
	protected IPlugin getPlugin(String pluginId) {
		IPlugin plugin = null;
		if (mPluginPool != null) {
			plugin = mPluginPool.getPlugin(pluginId);
		}
		return plugin;
	}

	/**
	 * 获取插件的状态
	 * 
	 * @param pluginId
	 * @return
	 */
	protected int getPluginState(String pluginId) {
		// -1 means there is no pool or no plugin with that id.
		int state = -1;
		if (mPluginPool != null) {
			IPlugin plugin = mPluginPool.getPlugin(pluginId);
			if (plugin != null) {
				state = plugin.getPluginState();
			}
		}
		return state;
	}

	/**
	 * 查询apk插件
	 * 
	 * @return 所有的apk插件
	 */
	protected List<ResolveInfo> queryApkPluginResolveInfo() {
		try {
			if (mPackageManager != null) {
				// Lists every installed service that handles the remote plugin action. Package
				// manager errors are logged and give null.
				Intent intent = new Intent("com.iflytek.framework.action.remote");
				return mPackageManager.queryIntentServices(intent,
						PackageManager.GET_SERVICES);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * 查询指定的apk插件
	 * 
	 * @param packageName
	 * 
	 * @return 当前存在的apk插件
	 */
	protected ResolveInfo queryApkPluginResolveInfo(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		List<ResolveInfo> infoList = queryApkPluginResolveInfo();
		if (infoList != null && infoList.size() > 0) {
			String queryPackageName;
			// Returns the first service whose package name matches exactly; entries with an empty
			// package name are skipped.
			for (ResolveInfo info : infoList) {
				queryPackageName = info.serviceInfo.packageName;
				if (!TextUtils.isEmpty(queryPackageName)
						&& queryPackageName.equals(packageName)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 获取插件携带的指定能力
	 * 
	 * @param pluginId
	 * @param abilityClass
	 * @return
	 */
	protected IPluginAbility getPluginAbility(String pluginId,
			Class<? extends IPluginAbility> abilityClass) {
		IPluginAbility ability = null;

		// A null ability class returns null before the pool is consulted.
		if (abilityClass == null) {
			LogUtil.i(TAG, "getPluginAbility abilityClass is empty");
			return ability;
		}
		if (mPluginPool != null) {
			IPlugin plugin = mPluginPool.getPlugin(pluginId);
			if (plugin != null) {
				// Only started plugins hand out abilities; 3 is the code that setPluginState pairs
				// with onPluginStart.
				if (plugin.getPluginState() != 3) {
					LogUtil.i(TAG, "getPluginAbility state not start");
					return null;
				}
				List<IPluginAbility> abilities = plugin.getPluginAbilities();
				if (abilities != null && abilities.size() > 0) {
					for (IPluginAbility worker : abilities) {
						Class<?> cls;
						// getInterfaces lists only the interfaces declared on the worker's own
						// class, not those of superclasses, so an ability is found only when the
						// class itself declares it.
						Class<?>[] clsArr = worker.getClass().getInterfaces();
						if (clsArr != null && clsArr.length > 0) {
							for (int i = 0; i < clsArr.length; i++) {
								cls = clsArr[i];
								String interfaceName = cls.getName();
								String abilityName = abilityClass.getName();
								LogUtil.d("PluginTest", interfaceName + " test2 = " + abilityName);
								// Matching uses the fully qualified name rather than Class
								// identity, and the first worker that matches wins.
								if (interfaceName.equals(abilityName)) {
									return worker;
								}
							}
						}
					}
				}
			}
		}
		return ability;
	}

	/**
	 * 向插件缓存池中添加插件
	 * 
	 * @param plugin
	 * 
	 * @return
	 */
	protected boolean addPluginCache(IPlugin plugin) {
		if (plugin == null) {
			LogUtil.i(TAG, "addPluginCache | plugin is null");
			return false;
		}
		if (mPluginPool != null) {
			// Adding also takes the plugin off the deleted list, the reverse of what
			// deletePluginCache does.
			mPluginPool.addPlugin(plugin);
			mPluginPool.removeDeletedPlugin(plugin);
		}

		// 基础版本插件不存数据库
		if (!TextUtils.isEmpty(plugin.getPluginKind())) {
			// Basic plugins stay in memory only and return before any database write.
			if (plugin.getPluginKind().equals(PluginKind.basic.toString())) {
				return true;
			}
		}

		// 缓存插件
		if (mPluginDatabase.contains(plugin)) {
			mPluginDatabase.update(plugin);
		} else {
			mPluginDatabase.insert(plugin);
		}
		return true;
	}

	/**
	 * 删除插件缓存
	 * 
	 * @param plugin
	 * @return
	 */
	protected boolean deletePluginCache(IPlugin plugin) {
		if (plugin == null) {
			LogUtil.i(TAG, "deletePluginCache | plugin is null");
			return false;
		}
		if (mPluginPool != null) {
			// The plugin moves from the live cache to the deleted list, then its database row, if
			// any, is removed. Any non-null plugin gives true.
			mPluginPool.removePlugin(plugin);
			mPluginPool.addDeletedPlugin(plugin);
		}

		// 删除数据库缓存
		if (mPluginDatabase.contains(plugin)) {
			mPluginDatabase.delete(plugin);
		}
		return true;
	}

	/**
	 * 更新插件缓存
	 * 
	 * @param plugin
	 * 
	 * @return
	 */
	protected boolean updatePluginCache(IPlugin plugin) {
		if (plugin == null) {
			LogUtil.i(TAG, "updatePluginCache plugin is null");
			return false;
		}
		if (mPluginPool != null) {
			// Only plugins already in the pool or the table are updated. An unknown plugin is not
			// added, yet the method still returns true.
			if (mPluginPool.isExist(plugin)) {
				mPluginPool.updatePlugin(plugin);
			}
		}
		if (mPluginDatabase != null) {
			if (mPluginDatabase.contains(plugin)) {
				mPluginDatabase.update(plugin);
			}
		}
		return true;
	}

	/**
	 * 取消pluginInfo中插件中插件的能力
	 * 
	 * @param plugin
	 * @return
	 */
	protected IPlugin unRegistPluginAbilities(IPlugin plugin) {
		if (plugin != null) {
			PluginInfo info = plugin.getPluginInfo();
			if (info != null) {
				// Abilities are cleared only when the plugin carries info. The same plugin is
				// returned so calls can chain; null means nothing was cleared.
				plugin.setPluginAbilities(null);
				return plugin;
			} else {
				LogUtil.i(TAG, "unRegistPluginAbilities plugin is null");
			}

		} else {
			LogUtil.i(TAG, "unRegistPluginAbilities plugin is null");
		}

		return null;
	}

	/**
	 * 加载插件的信息 在插件缓存表中
	 * 
	 * @param info
	 * 
	 * @return
	 */
	protected PluginInfo loadPluginInfo(PluginSqlInfo info) {
		if (info != null) {
			try {
				// Reads the INI stored under the install path recorded in the table row.
				InputStream is = PluginFileHelper.getCachePluginIniFile(info
						.getPluginPath());
				return parseIniFile(is);
			} catch (Exception e) {
				LogUtil.e(TAG, "", e);
			}
		} else {
			LogUtil.i(TAG, "loadPluginInfo plugin info is null");
		}
		return null;
	}

	/**
	 * 获取HTML插件ini文件
	 * 
	 * @param installPluginIniPath
	 * 
	 * @return
	 */
	protected PluginInfo getHtmlPluginIniInfo(String installPluginIniPath) {
		if (installPluginIniPath != null) {
			try {
				// A missing file throws FileNotFoundException, which is logged and gives null.
				InputStream is = new FileInputStream(installPluginIniPath);
				return parseIniFile(is);
			} catch (Exception e) {
				LogUtil.e(TAG, "", e);
			}
		} else {
			LogUtil.i(TAG, "loadPluginInfo plugin installPluginIniPath is null");
		}
		return null;
	}

	/**
	 * 加载默认插件信息
	 * 
	 * @param iniFileAbsolutePath
	 *            assets下ini文件绝对路径
	 * 
	 * @return
	 */
	protected PluginInfo loadBusPluginInfo(String iniFileAbsolutePath) {
		PluginInfo info = null;
		if (TextUtils.isEmpty(iniFileAbsolutePath)) {
			LogUtil.i(TAG, "loadBusPluginInfo iniFile name is empty");
			return null;
		}
		try {
			// The path is resolved inside the app's assets through the context.
			InputStream ini = PluginFileHelper.getAssetPluginIniFile(mContext,
					iniFileAbsolutePath);
			info = parseIniFile(ini);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
		return info;
	}

	/**
	 * 删除指定插件缓存
	 * 
	 * @param pluginId
	 */
	protected void deleteSqlPluginCache(String pluginId) {
		if (mPluginDatabase != null) {
			// Removes the database row by id only; the in-memory pool is not touched.
			mPluginDatabase.delete(pluginId);
		}
	}

	/**
	 * 检查表中信息
	 * 
	 * @param info
	 * @param sqlInfo
	 * @return
	 */
	protected boolean checkSqlPluginInfo(PluginInfo info, PluginSqlInfo sqlInfo) {
		if (info == null || sqlInfo == null) {
			LogUtil.i(TAG, "checkSqlPluginInfo info is null");
			return false;
		}
		if (mPluginDatabase != null) {
			// Without a database the check fails.
			return mPluginDatabase.checkSqlData(info, sqlInfo);
		}
		return false;
	}

	/**
	 * 更新表中数据
	 * 
	 * @param info
	 * @param installType
	 */
	protected void updateSqlPlugin(PluginInfo info, int installType) {
		if (mPluginDatabase != null) {
			mPluginDatabase.update(info, installType);
		}
	}

	/**
	 * Splits the INI into sections and hands SUMMARY, INTERFACE and RESOURCE to their parsers;
	 * other section names and empty keys are skipped. A PluginInfo is returned whenever the INI
	 * yields any section, even if some parts stay null; a null stream or an empty INI gives null.
	 */
	private PluginInfo parseIniFile(InputStream is) {
		if (is == null) {
			LogUtil.i(TAG, "parseIniFile inputstream is null");
			return null;
		}
		PluginInfo info = null;
		PluginSummary summary = null;
		PluginResource resource = null;
		PluginInterface interfaces = null;
		Properties resourceProperties = null;

		Map<String, Properties> map = IniParser.readFile(is);
		if (map != null && map.size() > 0) {
			Set<Entry<String, Properties>> entrySet = map.entrySet();
			String key;
			for (Entry<String, Properties> entry : entrySet) {
				key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					LogUtil.i(TAG, "parseIniFile ini key is empty");
					continue;
				}
				if (key.equals("SUMMARY")) {
					if (mSummaryParser != null) {
						summary = mSummaryParser.parseData(entry.getValue());
					}
					continue;
				}

				if (key.equals("INTERFACE")) {
					if (mInterfaceParser != null) {
						interfaces = mInterfaceParser.parseData(entry.getValue());
					}
					continue;
				}

				if (key.equals("RESOURCE")) {
					resourceProperties = entry.getValue();
					if (summary != null) {
						// The resource parser needs the plugin id, so RESOURCE is parsed here only
						// if SUMMARY has already been read.
						mResourceParser = new PluginResourceParser(summary.getId());
						resource = mResourceParser.parseData(entry.getValue());
					}
					continue;
				}
			}

			// RESOURCE may come before SUMMARY, so parse it again once the id is known
			if (summary != null && (resource == null || mResourceParser == null)) {
				mResourceParser = new PluginResourceParser(summary.getId());
				resource = mResourceParser.parseData(resourceProperties);
			}

			// Sections that were absent leave their part null on the returned info.
			info = new PluginInfo();
			info.setPluginInterface(interfaces);
			info.setPluginResource(resource);
			info.setPluginSummary(summary);
		}
		return info;
	}
}
