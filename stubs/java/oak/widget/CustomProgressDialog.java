/*
 * Stand-in for the oak library's CustomProgressDialog, which no registry serves: a dialog that
 * shows the given drawables as a running animation.
 */
package oak.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

public class CustomProgressDialog extends Dialog {
    private static final int FRAME_DURATION_MS = 50;

    private final AnimationDrawable mAnimation = new AnimationDrawable();

    public CustomProgressDialog(Context context, int[] frames) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        for (int frame : frames) {
            mAnimation.addFrame(context.getResources().getDrawable(frame), FRAME_DURATION_MS);
        }
        mAnimation.setOneShot(false);
        ImageView image = new ImageView(context);
        image.setImageDrawable(mAnimation);
        setContentView(image);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnimation.start();
    }

    @Override
    protected void onStop() {
        mAnimation.stop();
        super.onStop();
    }
}
