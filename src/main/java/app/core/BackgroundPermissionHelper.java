/*
 * Passes both the permission check and the opening of its settings screen to
 * OtherRomPermissionHelper, adding no logic of its own.
 */
package app.core;

import android.content.Context;

/**
 * The overlay permission on the ROM that RomUtils.hasSystemProperty() finds, below Android M where
 * OverlayPermissionHelper asks for it: checked and granted as on the other ROMs (OtherRomPermissionHelper).
 */
public class BackgroundPermissionHelper {

	public static boolean isBackgroundAllowed(Context context) {
		return OtherRomPermissionHelper.isPermissionAllowed(context);
	}

	public static void openBackgroundSettings(Context context) {
		OtherRomPermissionHelper.openPermissionSettings(context);
	}
}
