package selvolix.smartalytics.render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something a RotatingSceneRenderer draws each frame, in the renderer's model-view space.
 */
public interface Scene {
    void draw(GL10 gl);
}
