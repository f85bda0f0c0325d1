/*
 * Stand-in for the old de.neofonie Crouton package, which no registry serves. It hands on to the
 * served de.keyboardsurfer Crouton's styles.
 */
package de.neofonie.mobile.app.android.widget.crouton;

public final class Style {
    public static final Style ALERT = new Style(de.keyboardsurfer.android.widget.crouton.Style.ALERT);

    final de.keyboardsurfer.android.widget.crouton.Style mStyle;

    private Style(de.keyboardsurfer.android.widget.crouton.Style style) {
        mStyle = style;
    }
}
