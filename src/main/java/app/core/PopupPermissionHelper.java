/*
 * Checks an app-ops grant for operation code 24 and opens a vendor permission screen. The check
 * works the same way as in AutostartPermissionHelper and treats releases below KitKat as granted.
 * openPopupSettings picks a component from the ROM version and falls back to other components when
 * the launch fails, ending with a toast if nothing can be started.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.widget.Toast;

import com.ixvovia.lonly.staer.R;

import java.lang.reflect.Method;

/**
 * 权限申请（弹出框）
 *
 */
public class PopupPermissionHelper {
	private static final String resourceKey = StringDecoder.decode("");

	public static boolean isPopupAllowed(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return checkAppOp(context, 24);
		} else {
			return true;
		}
	}

	/**
	 * The AppOpsManager method is found by name at runtime. Any reflection failure or null result
	 * ends in the catch and returns false.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkAppOp(Context context, int op) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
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

	public static void openPopupSettings(Context context) {
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(StringDecoder.decode(""),
					StringDecoder.decode("")));
			// getRomVersion returns 4.0 when it cannot read a version. So the first component is
			// kept only when exactly 3.1 was parsed; otherwise it is replaced before launching.
			if (RomUtils.getRomVersion() == 3.1) {
				context.startActivity(intent);
			} else {
				intent.setComponent(new ComponentName(StringDecoder.decode(""),
						StringDecoder.decode("")));
				context.startActivity(intent);
			}
		} catch (SecurityException e) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(StringDecoder.decode(""),
					StringDecoder.decode("")));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(StringDecoder.decode(""),
					StringDecoder.decode("")));
			context.startActivity(intent);
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(context,
					context.getResources().getString(R.string.permission_float_settting_failed),
					Toast.LENGTH_LONG).show();
		}
	}
}
