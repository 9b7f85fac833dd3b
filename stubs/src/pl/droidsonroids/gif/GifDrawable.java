/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable; the served aar needs its native decoder).
 * It does not animate: it shows the resource's first frame (as the framework decodes it) and only keeps the
 * running state that start()/stop() set.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private final Drawable frame;
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        frame = res.getDrawable(id, null);
        if (frame == null) {
            throw new IOException("cannot decode drawable " + id);
        }
        running = true;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frame.getOpacity();
    }
}
