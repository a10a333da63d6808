/*
 * Decides whether the app may draw floating windows and, if not, leads the user to the matching
 * settings screen. hasPermission and requestPermission choose a branch from the Android version
 * and the RomUtils device probes. Below Marshmallow they may hand off to one of four vendor
 * helpers; otherwise they use a reflective Settings check and an intent built from a reflected
 * Settings field. Each request first shows a non-cancelable confirmation dialog, and only the
 * positive button opens settings. The singleton keeps one dialog field, so a new prompt replaces
 * any that is still showing.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixvovia.lonly.staer.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayPermissionHelper {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile OverlayPermissionHelper instance;

	private static final String permissionKey = StringDecoder.decode("");

	/**
	 * The last dialog shown, kept so showDialog can dismiss it before building a new one.
	 */
	private Dialog dialog;

	public static OverlayPermissionHelper getInstance() {
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (OverlayPermissionHelper.class) {
				if (instance == null) {
					instance = new OverlayPermissionHelper();
				}
			}
		}
		return instance;
	}

	private void showPermissionDialog(Context context, PermissionResultCallback callback) {
		showDialog(context, context.getResources().getString(R.string.permission_float_dialogtip_message),
				callback);
	}

	private void showDialog(final Context context, String message, final PermissionResultCallback callback) {
		// Keeps only one prompt on screen; a dialog replaced this way closes without calling its
		// callback.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Because it is not cancelable, the back key cannot close the dialog; the user has to
		// press a button, which reports true for open and false for decline.
		dialog = builder.setCancelable(false).setTitle("").setMessage(message)
				.setPositiveButton(context.getResources().getString(R.string.permission_float_dialogtip_btn_open),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onResult(true);
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.permission_float_dialogtip_btn_notopen),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onResult(false);
								dialog.dismiss();
							}
						})
				.create();
		dialog.show();
	}

	private boolean checkPopupPermission(Context context) {
		return PopupPermissionHelper.isPopupAllowed(context);
	}

	private boolean checkBackgroundPermission(Context context) {
		return BackgroundPermissionHelper.isBackgroundAllowed(context);
	}

	private boolean checkAutostartPermission(Context context) {
		return AutostartPermissionHelper.isAutostartAllowed(context);
	}

	private boolean checkOtherPermission(Context context) {
		return OtherRomPermissionHelper.isPermissionAllowed(context);
	}

	private boolean checkOverlayPermission(Context context) {
		// Starts as true, so non-MIUI devices below Marshmallow, and any failed reflective call,
		// count as permitted.
		boolean result = true;
		if (RomUtils.isMiuiRom()) {
			result = checkAutostartPermission(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					// The Settings method is found by name and invoked statically with the
					// context. An exception leaves result at true.
					Method method = Settings.class.getDeclaredMethod(StringDecoder.decode(""), Context.class);
					result = (boolean) method.invoke(null, context);// 静态方法不需要传实例对象
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	private void requestOtherPermission(final Context context) {
		showPermissionDialog(context, new PermissionResultCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					OtherRomPermissionHelper.openPermissionSettings(context);
				}
			}
		});
	}

	private void requestPopupPermission(final Context context) {
		showPermissionDialog(context, new PermissionResultCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					PopupPermissionHelper.openPopupSettings(context);
				}
			}
		});
	}

	private void requestAutostartPermission(final Context context) {
		showPermissionDialog(context, new PermissionResultCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					AutostartPermissionHelper.openAutostartSettings(context);
				}
			}
		});
	}

	private void requestBackgroundPermission(final Context context) {
		showPermissionDialog(context, new PermissionResultCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					BackgroundPermissionHelper.openBackgroundSettings(context);
				}
			}
		});
	}

	private void requestOverlayPermission(final Context context) {
		// MIUI devices always take the autostart prompt, whatever the Android version.
		if (RomUtils.isMiuiRom()) {
			requestAutostartPermission(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showPermissionDialog(context, new PermissionResultCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							try {
								Field field =
										Settings.class.getDeclaredField(StringDecoder.decode(""));
								// The intent action is read from a static Settings field. The data
								// URI is a prefix joined with the package name, so the screen
								// targets this app. Any failure is swallowed and nothing opens.
								Intent intent = new Intent(field.get(null).toString());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri.parse(StringDecoder.decode("") + context.getPackageName()));
								context.startActivity(intent);
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 若无权限则请求权限
	 *
	 * @param context
	 */
	public void requestPermissionIfNeeded(Context context) {
		// The check runs fresh on each call; no result is cached.
		if (!hasPermission(context)) {
			requestPermission(context);
		}
	}

	/**
	 * 判断是否有权限显示悬浮框
	 *
	 * @param context
	 * @return
	 */
	public boolean hasPermission(Context context) {
		// Order matters: the system-property probe comes first, then MIUI, then the first brand
		// match, then the second. A device on Marshmallow or later, or one matching none of these,
		// falls through to checkOverlayPermission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (RomUtils.hasSystemProperty()) {
				return checkBackgroundPermission(context);
			} else {
				if (RomUtils.isMiuiRom()) {
					return checkAutostartPermission(context);
				} else {
					if (RomUtils.isBrandMatch()) {
						return checkPopupPermission(context);
					} else {
						if (RomUtils.isBrandMatchAny()) {
							return checkOtherPermission(context);
						}
					}
				}
			}
		}

		return checkOverlayPermission(context);
	}

	/**
	 * 请求权限
	 *
	 * @param context
	 */
	public void requestPermission(Context context) {
		// The branches mirror hasPermission, so the request goes to the same helper that did the
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (RomUtils.hasSystemProperty()) {
				requestBackgroundPermission(context);
			} else {
				if (RomUtils.isMiuiRom()) {
					requestAutostartPermission(context);
				} else {
					if (RomUtils.isBrandMatch()) {
						requestPopupPermission(context);
					} else {
						if (RomUtils.isBrandMatchAny()) {
							requestOtherPermission(context);
						}
					}
				}
			}
		}
		// Runs after whatever vendor branch was taken. On MIUI this repeats the autostart prompt,
		// which replaces the one just shown; on other devices below Marshmallow it does nothing.
		requestOverlayPermission(context);
	}

	/**
	 * Carries the user's dialog choice: true from the open button, false from the decline button.
	 */
	private interface PermissionResultCallback {
		void onResult(boolean success);
	}
}
