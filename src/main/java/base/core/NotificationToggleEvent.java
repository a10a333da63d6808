package base.core;

import app.core.EnabledFlag;

/**
 * The toolbar notification switch turned on or off from the tips dialog; subscribers of
 * {@link EnabledFlag} (CacheSupportService) receive it as they receive the settings switch.
 */
public class NotificationToggleEvent extends EnabledFlag {
}
