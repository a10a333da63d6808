/*
 * Checks and requests the draw-over-other-apps permission through AppOps and the app's system
 * details screen. isPermissionAllowed reads the SYSTEM_ALERT_WINDOW op for this app's uid and
 * package. openPermissionSettings opens the details page for the package, where the user grants
 * the permission by hand, and shows a long toast when no activity handles that screen.
 */
package app.core;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.ixvovia.lonly.staer.R;

/**
 * The overlay permission on the other ROMs that RomUtils.isBrandMatchAny() finds, below Android M where
 * OverlayPermissionHelper asks for it: checked through AppOps, granted in the app's settings screen.
 */
public class OtherRomPermissionHelper {

	public static boolean isPermissionAllowed(Context context) {
		// AppOpsManager and its op string exist only from KitKat; below that there is no op to
		// read, so the permission counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			return opsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
					context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
		} else {
			return true;
		}
	}

	public static void openPermissionSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets the page open from a non-activity context such as a service or the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					context.getResources().getString(R.string.permission_float_settting_failed),
					Toast.LENGTH_LONG).show();
		}
	}
}
