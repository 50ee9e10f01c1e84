/*
 * Hosts a 1×1 GLSurfaceView inside a relative layout in order to read the OpenGL vendor and
 * renderer strings. It stores them in static fields of DevSpecsHolderFactory and then runs the
 * optional onReady callback. The renderer draws nothing, and its callbacks run on the
 * GLSurfaceView's rendering thread, not the UI thread. setOnReady should be called before the
 * surface is created, or that creation runs without the callback.
 */
package selvolix.smartalytics.charging;

import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.cards.DevSpecsHolderFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceHolder extends ViewWrapper<RelativeLayout> implements GLSurfaceView.Renderer {
    protected Runnable onReady;
    public GlSurfaceHolder() {
        super();
        view = ViewFactory.relativeLayout();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A failed query leaves the string empty instead of stopping the callback.
        DevSpecsHolderFactory.glVendor = ObjectUtils.callOrDefaultLogged(() -> gl.glGetString(GL10.GL_VENDOR), "");
        DevSpecsHolderFactory.glRenderer = ObjectUtils.callOrDefaultLogged(() -> gl.glGetString(GL10.GL_RENDERER), "");
        // Read into a local once, so the null check and the call use the same reference even if
        // setOnReady runs on another thread at the same moment.
        Runnable onReady = this.onReady;
        if (onReady != null) {
            onReady.run();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public GlSurfaceHolder attachSurface() {
        GLSurfaceView glSurfaceView = new GLSurfaceView(Session.getContext());
        glSurfaceView.setRenderer(this);
        // A 1×1 size is enough, because the surface is only needed to get a GL context, not to
        // show anything.
        view.addView(glSurfaceView, LayoutParamsFactory.layoutParams(1, 1));
        return this;
    }

    public GlSurfaceHolder setOnReady(Runnable onReady) {
        this.onReady = onReady;
        return this;
    }
}
