/*
 * Keeps the package lists that decide which apps a cleaning or boost task leaves alone, merged
 * from fixed sets and from user choices stored in SQLite. The constructor loads the fixed sets and
 * reads the user allow and deny sets once. After register, EventBus events arrive on background
 * threads; they write user choices and rules to the database and keep the in-memory sets in step.
 * A Counter event is answered by posting a TaskConfig built from the merged lists. The database
 * methods synchronize on the instance, so they run one at a time.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvovia.lonly.staer.boost.bean.BoostPackageInfo;
import com.ixvovia.lonly.staer.common.util.DatabaseHelper;
import com.ixvovia.lonly.staer.common.util.DatabaseManager;
import com.ixvovia.lonly.staer.common.util.PackageFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhitelistManager {

	/**
	 * Set by the first getInstance call; later contexts are ignored until unregister clears the
	 * instance.
	 */
	private static Context appContext = null;

	/**
	 * adDb only gates TYPE_FIRST rules; every query and write goes to junkDb.
	 */
	private SQLiteDatabase adDb = null;
	private SQLiteDatabase junkDb = null;

	private Set<String> keywordWhitelist = new HashSet<>();
	private Set<String> systemWhitelist = new HashSet<>();

	private Set<String> defaultWhitelist = new HashSet<>();
	private Set<String> userAllowed = new HashSet<>();
	private Set<String> userDenied = new HashSet<>();
	/**
	 * Shared by getQueriedPackages and getRawPackages; the other queries use a local cursor.
	 */
	private Cursor cursor = null;
	private DatabaseHelper dbHelper = null;

	private static WhitelistManager instance = null;

	/**
	 * Synchronizing on the class means only one instance is built. The constructor does its
	 * database work on the calling thread.
	 */
	public static synchronized WhitelistManager getInstance(Context context) {
		if (null == instance) {
			appContext = context;
			instance = new WhitelistManager();
		}
		return instance;
	}

	public WhitelistManager() {
		dbHelper = new DatabaseHelper(DatabaseManager.getInstance(appContext), appContext, null, 1);
		adDb = dbHelper.openDatabase(StringDecoder.decode(""));
		junkDb = DatabaseManager.getInstance(appContext).getDatabase(StringDecoder.decode(""));
		defaultWhitelist = PackageFilter.getExcludedPackages();
		String boostPackage = BoostPackageInfo.getPackageName(appContext);
		if (null != boostPackage) {
			defaultWhitelist.add(boostPackage);
		}
		keywordWhitelist = KeywordSets.buildKeywords();
		systemWhitelist = PackageFilter.getSystemPackages(appContext);
		// 先通过数据库获取一次数据
		userAllowed = queryPackageSet();
		userDenied = getPackageSet();
	}

	public final synchronized List<String> getAllowedPackages() {
		List<String> dbList = new ArrayList<>();
		try {
			// The user-allowed, keyword and system sets are joined, then removeAll drops every
			// denied entry, so a user denial overrides all three sources. Since the result is a
			// list, a package found in both the keyword and system sets appears twice unless it is
			// denied. An exception returns whatever was collected up to that point.
			dbList.addAll(userAllowed);
			dbList.addAll(keywordWhitelist);
			dbList.addAll(systemWhitelist);
			dbList.removeAll(userDenied);
		} catch (Exception e) {
		}
		return dbList;
	}

	public final synchronized List<String> getCachedPackages() {
		List<String> list = new ArrayList<>();
		try {
			// A missing database or a failed query gives an empty list instead of an exception.
			if (null != junkDb) {
				Cursor cursor = junkDb.rawQuery(StringDecoder.decode(""),
						new String[] { StringDecoder.decode("") });
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return list;
	}

	public final synchronized Set<String> queryPackageSet() {
		Set<String> set = new HashSet<>();
		try {
			if (null != junkDb) {
				Cursor cursor = junkDb.rawQuery(StringDecoder.decode(""),
						new String[] { StringDecoder.decode("") });
				while (cursor.moveToNext()) {
					set.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return set;
	}

	public final synchronized List<String> getQueriedPackages() {
		List<String> list = new ArrayList<>();
		try {
			String table = StringDecoder.decode("");
			if (null != junkDb) {
				// Stored in the shared cursor field; the column index is looked up by name on
				// every row.
				cursor = junkDb.query(table, new String[] { StringDecoder.decode("") },
						StringDecoder.decode(""), new String[] { StringDecoder.decode("") }, null, null, null, null);
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return list;
	}

	public final synchronized List<String> getRawPackages() {
		List<String> list = new ArrayList<>();
		try {
			if (null != junkDb) {
				cursor = junkDb.rawQuery(StringDecoder.decode(""), null);
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return list;
	}

	public final synchronized List<String> getPackageList() {
		List<String> list = new ArrayList<>();
		try {
			if (null != junkDb) {
				Cursor cursor = junkDb.rawQuery(StringDecoder.decode(""),
						new String[] { StringDecoder.decode("") });
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return list;
	}

	public final synchronized Set<String> getPackageSet() {
		Set<String> set = new HashSet<>();
		try {
			if (null != junkDb) {
				Cursor cursor = junkDb.rawQuery(StringDecoder.decode(""),
						new String[] { StringDecoder.decode("") });
				while (cursor.moveToNext()) {
					set.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return set;
	}

	/**
	 * 允许用户的通过包名
	 * 
	 * @param pkgName
	 */
	private final synchronized void allowPackage(String pkgName) {
		if (null != junkDb && null != pkgName) {
			try {
				// State 1 marks the package allowed. The in-memory sets change only if the SQL
				// succeeds, because an exception skips both updates.
				junkDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,1);commit;",
						new Object[] { pkgName });
				userAllowed.add(pkgName);
				userDenied.remove(pkgName);
			} catch (Exception e) {
			}
		}
	}

	private final synchronized void addPackageRule(String patch, String packageName, String descript) {
		try {
			if (null != junkDb) {
				// Deleting before inserting keeps a single type-2 rule for each patch and package
				// pair instead of piling up copies.
				junkDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type=2;",
						new Object[] { patch, packageName });
				junkDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,2);commit;",
						new Object[] { patch, packageName, descript });
			}
		} catch (Exception e) {
		}
	}

	private final synchronized void addPackageRuleAlt(String patch, String packageName, String descript) {
		try {
			if (null != junkDb) {
				// Same delete-then-insert pattern as the type-2 rule, but for type 3.
				junkDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type=3;",
						new Object[] { patch, packageName });
				junkDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,3);commit;",
						new Object[] { patch, packageName, descript });
			}
		} catch (Exception e) {
		}
	}

	private final synchronized void addPatchRule(String patch) {
		try {

			if (null != junkDb) {
				// Type-1 rules are keyed on the patch alone, so the delete removes any earlier
				// rule for that patch.
				junkDb.execSQL("delete from  junkwhitelist where patch=? and type=1;", new Object[] { patch });
				junkDb.execSQL("insert into junkwhitelist(patch,type) values(?,1);commit;", new Object[] { patch });
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 禁止用户的通过包名
	 * 
	 * @param pkgName
	 */
	private final synchronized void denyPackage(String pkgName) {
		if (null != junkDb && null != pkgName) {
			try {
				// State 2 marks the package denied, moving it from the allowed set to the denied
				// set.
				junkDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,2);commit;",
						new Object[] { pkgName });
				userAllowed.remove(pkgName);
				userDenied.add(pkgName);
			} catch (Exception e) {
			}
		}
	}

	public void register() {
		// The check comes first because EventBus throws when an already registered subscriber
		// registers again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregister() {
		// Clearing the singleton means the next getInstance builds a new manager that reads the
		// database again.
		instance = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 永远在子线程里面响应事件
	 * 
	 * @param info
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(AdInfo info) {
		// The types are tested independently rather than with else-if. A TYPE_FIRST rule is
		// written only when adDb opened, even though the rule goes into junkDb.
		if (AdInfo.TYPE_FIRST == info.getType()) {
			if (null != adDb) {
				addPatchRule(info.getName());
			}
		}
		if (AdInfo.TYPE_SECOND == info.getType()) {
			addPackageRule(info.getName(), info.getLabel(), info.getKey());
		}

		if (AdInfo.TYPE_THIRD == info.getType()) {
			addPackageRuleAlt(info.getName(), info.getLabel(), info.getKey());
		}

	}

	/**
	 * @param holder
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(ValueHolder holder) {
		// Errors are swallowed, so a failed write never propagates back into EventBus.
		try {
			allowPackage(holder.getValue());
		} catch (Exception e) {
		}
	}

	/**
	 * @param item
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(TextItem item) {
		try {
			denyPackage(item.getText());
		} catch (Exception e) {
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(Counter counter) {
		// MODE_ONE posts getPackageList results with STATE_ACTIVE, and MODE_TWO posts
		// getCachedPackages results with STATE_IDLE. Both include the merged allowed list and the
		// systemWhitelist set itself.
		if (Counter.getCounter() == Counter.MODE_ONE) {
			EventBus.getDefault().post(new TaskConfig(getAllowedPackages(),
					systemWhitelist,
					getPackageList(),
					TaskConfig.STATE_ACTIVE));
		}

		if (Counter.getCounter() == Counter.MODE_TWO) {
			EventBus.getDefault().post(new TaskConfig(getAllowedPackages(),
					systemWhitelist,
					getCachedPackages(),
					TaskConfig.STATE_IDLE));
		}
	}
}
