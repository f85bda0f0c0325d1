/*
 * Stand-in for the old de.neofonie Crouton package, which no registry serves. It hands on to the
 * served de.keyboardsurfer Crouton.
 */
package de.neofonie.mobile.app.android.widget.crouton;

import android.app.Activity;

public final class Crouton {
    private final de.keyboardsurfer.android.widget.crouton.Crouton mCrouton;

    private Crouton(de.keyboardsurfer.android.widget.crouton.Crouton crouton) {
        mCrouton = crouton;
    }

    public static Crouton makeText(Activity activity, int textResourceId, Style style) {
        return new Crouton(de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, textResourceId, style.mStyle));
    }

    public static void cancelAllCroutons() {
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
    }

    public void show() {
        mCrouton.show();
    }
}
