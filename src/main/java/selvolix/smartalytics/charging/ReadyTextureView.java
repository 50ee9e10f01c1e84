/*
 * Creates a TextureView, registers itself as its surface listener and runs the given runnable
 * whenever the surface texture becomes available; the other surface callbacks do nothing.
 */
package selvolix.smartalytics.charging;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import selvolix.smartalytics.cards2.ViewWrapper;

/** Wrapper for a TextureView that runs the listener once its surface texture is available */
public class ReadyTextureView extends ViewWrapper<TextureView> implements TextureView.SurfaceTextureListener {

    Runnable readyListener;

    public ReadyTextureView(Context context, Runnable readyListener) {
        view = new TextureView(context);
        view.setSurfaceTextureListener(this);
        this.readyListener = readyListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        if (readyListener != null) { readyListener.run(); }
    }

    /**
     * Returns null until the surface texture is available.
     */
    public SurfaceTexture getSurfaceTexture() {
        return view.getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        // no need
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // no need
    }
}
