/*
 * Immutable set of layout and view resource ids that tells a native ad renderer where each part of
 * the ad goes. NATIVE_AD is the only instance made here, through the package-private constructor.
 * The fields are package-private, so code in app.core reads them directly.
 */
package app.core;

import com.ixvovia.lonly.staer.R;

import java.util.Collections;
import java.util.Map;

/**
 * Which layout a native ad is rendered into and which of its views take the ad's title, text, call
 * to action, images and privacy icon.
 */
public class ViewBinder {
    /** The app's native ad layout. */
    static final ViewBinder NATIVE_AD = new ViewBinder(R.layout.ad_native_item, R.id.ad_native_title,
            R.id.ad_native_text, R.id.ad_native_cta, R.id.ad_native_image, R.id.ad_native_icon,
            R.id.ad_native_privacy);

    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int mainImageId;
    final int iconImageId;
    final int privacyInformationIconImageId;
    /**
     * Always the unmodifiable empty map, so no views are bound beyond the named ones.
     */
    final Map<String, Integer> extras = Collections.emptyMap();

    ViewBinder(int layoutId, int titleId, int textId, int callToActionId, int mainImageId,
               int iconImageId, int privacyInformationIconImageId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.textId = textId;
        this.callToActionId = callToActionId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.privacyInformationIconImageId = privacyInformationIconImageId;
    }
}
