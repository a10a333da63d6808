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
 * The overlay permission on the ROM that RomUtils.hasSystemProperty() finds, below Android M where
 * OverlayPermissionHelper asks for it: checked through AppOps, granted in the app's settings screen.
 */
public class BackgroundPermissionHelper {

	public static boolean isBackgroundAllowed(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			return opsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
					context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
		} else {
			return true;
		}
	}

	public static void openBackgroundSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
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
