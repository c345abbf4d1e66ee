package dev.pririvan.minigames.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test stand-in for a screen: the surface's holder hands the game loop a 480x800 Canvas over a
 * Bitmap, as a device's surface would, where Robolectric's own holder gives none.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    /** Frames handed out so far, by every holder. */
    public static volatile int frames;
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private Bitmap bitmap;

        @Override
        public synchronized Canvas lockCanvas() {
            frames++;
            if (bitmap == null)
                bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
