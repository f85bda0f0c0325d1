/*
 * Checks, under native graphics rendering, that the event detail screen's hero image has opaque
 * top corners, transparent bottom corners and an unchanged source colour in its middle; it first
 * waits until the shown drawable is the 40-pixel-wide bitmap, then samples single pixels.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.midavel.allstar.android.activity.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroImageTest {
    @Test
    public void heroImageGetsRoundedBottomCornersOnly() {
        final EventDetailActivity activity = EventsTest.eventDetail("1");
        // Polling stops only once the drawable is a bitmap 40 pixels wide, so earlier placeholder
        // images never reach the pixel checks.
        Ui.until(() -> {
            Drawable d = activity.heroImage.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
        Bitmap hero = ((BitmapDrawable) activity.heroImage.getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(hero.getPixel(0, 0)));
        assertEquals(255, Color.alpha(hero.getPixel(39, 0)));
        // Row 29 is the last row of a 30-pixel-high image, so these two reads hit the bottom
        // corners.
        assertEquals(0, Color.alpha(hero.getPixel(0, 29)));
        assertEquals(0, Color.alpha(hero.getPixel(39, 29)));
        assertEquals(Color.rgb(30, 90, 200), hero.getPixel(20, 15));
    }
}
