package com.midavel.allstar.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Waiting for the app's background loads, and finding what a screen shows. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds: AsyncTasks finish on real threads. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The text that the share action of owner (an activity or fragment whose menu holds a
     * ShareActionProvider) hands on, once its menu is built.
     */
    public static String sharedText(final Object owner) throws Exception {
        final Field provider = owner.getClass().getDeclaredField("mShareActionProvider");
        provider.setAccessible(true);
        until(() -> {
            try {
                return provider.get(owner) != null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, RuntimeEnvironment.getApplication(), ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
