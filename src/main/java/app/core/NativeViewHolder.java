/*
 * Caches the views of a native ad layout, found through a ViewBinder's ids. create looks each one
 * up on the given root view; an id absent from the layout leaves its field null. If any found view
 * has the wrong type, the cast throws and the shared EMPTY holder is returned instead, with every
 * field null including rootView.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NativeViewHolder {
    /**
     * One shared instance, so identity comparison with EMPTY can detect a failed create.
     */
    static final NativeViewHolder EMPTY = new NativeViewHolder();

    View rootView;
    TextView titleView;
    TextView textView;
    TextView ctaView;
    ImageView mainImageView;
    ImageView iconView;
    ImageView privacyIconView;

    /**
     * Private, so instances come only from create and EMPTY.
     */
    private NativeViewHolder() {}

    static NativeViewHolder create(View view, ViewBinder viewBinder) {
        NativeViewHolder cur = new NativeViewHolder();
        cur.rootView = view;

        try {
            cur.titleView = (TextView) view.findViewById(viewBinder.titleId);
            cur.textView = (TextView) view.findViewById(viewBinder.textId);
            cur.ctaView = (TextView) view.findViewById(viewBinder.callToActionId);
            cur.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
            cur.iconView = (ImageView) view.findViewById(viewBinder.iconImageId);
            cur.privacyIconView = (ImageView) view.findViewById(viewBinder.privacyInformationIconImageId);

            return cur;
        } catch (ClassCastException exception) {
            return EMPTY;
        }
    }
}
