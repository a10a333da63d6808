/*
 * Reports whether an app-ops check grants this package operation code 24, and opens a settings
 * screen where the user can change it. isAutostartAllowed hands the check to checkAppOp, which
 * reaches AppOpsManager through reflection. openAutostartSettings is the way forward when that
 * check returns false.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class AutostartPermissionHelper {
	private static final String resourceKey = StringDecoder.decode("");

	public static boolean isAutostartAllowed(Context context) {
		// App ops exist only from KitKat on, so older releases have nothing to check and the
		// permission counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return checkAppOp(context, 24);
		} else {
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkAppOp(Context context, int op) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				// The method is found by name at runtime with an (int, int, String) signature. Any
				// lookup or invoke failure lands in the catch and gives false.
				Method method = AppOpsManager.class.getDeclaredMethod(StringDecoder.decode(""),
						int.class, int.class, String.class);
				Integer invoke = (Integer) method.invoke(opsManager, op, Binder.getCallingUid(),
						context.getPackageName());
				result = invoke == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	public static void openAutostartSettings(Context context) {
		Intent intent = new Intent(StringDecoder.decode(""));
		intent.setClassName(StringDecoder.decode(""),
				StringDecoder.decode(""));
		intent.putExtra(StringDecoder.decode(""), context.getPackageName());
		// NEW_TASK is required because the given context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
