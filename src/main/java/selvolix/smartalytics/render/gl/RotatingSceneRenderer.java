package selvolix.smartalytics.render.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Spins every scene together around the (1,1,1) diagonal. Rotation advances per frame, not per
 * unit of time, so the on-screen speed depends on the frame rate.
 */
public class RotatingSceneRenderer implements GLSurfaceView.Renderer {

    protected Scene[] scenes; // the scenes
    protected float rotationSpeed; // speed in degree added per frame (rotate by rotationSpeed degrees per frame)

    private float rotationAngle; // current rotation angle

    /**
     * Written on the GL render thread and read by getFps/formatStats from other threads, hence
     * volatile.
     */
    private volatile long frameTimeNanos;

    public RotatingSceneRenderer(float rotationSpeed, Scene... scenes) {
        this.rotationSpeed = rotationSpeed;
        this.scenes = scenes;
    }

    /**
     * Derived from the duration of the draw call, not from the interval between frames. For
     * example, 4 ms per frame gives 250 FPS. Before the first frame the value is 0, and the double
     * division yields Infinity.
     */
    public double getFps() {
        return 1000000000d / frameTimeNanos;
    }

    public String formatStats() {
        return String.format("FPS %.1f | %.2f ms/frame", getFps(), frameTimeNanos / 1000000d);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Only the work inside this method is timed. Buffer swap and vsync waits happen outside
        // it.
        long tstart = SystemClock.elapsedRealtimeNanos();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);  // clear screen and depth buffer
        gl.glLoadIdentity(); // reset the matrix to its default state
        // z = -75 keeps the scene between the near (0.1) and far (100) planes set in
        // onSurfaceChanged.
        gl.glTranslatef(-18, 3, -75); // translate the object away from the screen
        gl.glRotatef(rotationAngle, 1, 1, 1); // apply rotation

        // The field is read once, so the null check and the loop see the same array even if scenes
        // is reassigned mid-frame.
        Scene[] shapes = scenes;
        if(shapes != null) {
            for (Scene shape : shapes) {
                shape.draw(gl);
            }
        }
        // Leaves the modelview matrix clean for anything drawn after this renderer.
        gl.glLoadIdentity(); // reset the matrix to its default state
        rotationAngle += rotationSpeed; // increase the rotation angle

        // cache frame render time
        frameTimeNanos = SystemClock.elapsedRealtimeNanos() - tstart;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height); // set the size of the viewport of the canvas
        // The projection is rebuilt on every size change because the aspect ratio depends on width
        // and height.
        gl.glMatrixMode(GL10.GL_PROJECTION);  // set matrixmode to projection
        gl.glLoadIdentity();  // reset the projection
        GLU.gluPerspective(gl, 45, (float) width / (float) height, 0.1f, 100); // set the camera's perspective
        // Must end in MODELVIEW so the glLoadIdentity/glTranslatef calls in onDrawFrame act on the
        // modelview matrix, not the projection.
        gl.glMatrixMode(GL10.GL_MODELVIEW); // set matrixmode to modelview
        gl.glLoadIdentity(); // reset the modelviewmatrix matrix
    }

    /**
     * Runs again whenever the GL context is recreated, so all GL state must be set here rather
     * than once.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 0.5f); // (r,g,b,alpha) black with 0.5 alpha
        gl.glClearDepthf(1.0f);  // clear depth buffer to 'infinitely' far away
        gl.glEnable(GL10.GL_DEPTH_TEST); // enable depth testing
        gl.glDepthFunc(GL10.GL_LEQUAL); // set the depth test to 'less than or equal to'
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); // select best perspective correction
    }
}
