package selvolix.smartalytics.app.gl;

import selvolix.smartalytics.render.gl.Scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A unit cube at (x, y) in the scene's plane; a grid of them spells the rotating text of the
 * discharge test's GL load.
 */
public class ScenePoint implements Scene {
    static final float[] VERTICES = {
            -0.5f, -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, -0.5f, 0.5f, -0.5f,
            -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f};
    static final byte[] INDICES = {
            0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3,
            3, 7, 4, 3, 4, 0, 4, 7, 6, 4, 6, 5, 3, 0, 1, 3, 1, 2};
    static FloatBuffer vertexBuffer;
    static ByteBuffer indexBuffer;

    protected final float x, y;

    public ScenePoint(float x, float y) {
        this.x = x;
        this.y = y;
        if (vertexBuffer == null) {
            ByteBuffer bytes = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder());
            FloatBuffer vertices = bytes.asFloatBuffer();
            vertices.put(VERTICES).position(0);
            ByteBuffer indices = ByteBuffer.allocateDirect(INDICES.length);
            indices.put(INDICES).position(0);
            indexBuffer = indices;
            vertexBuffer = vertices;
        }
    }

    @Override
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColor4f(0.3f + Math.abs(x) / 80f, 0.8f, 0.3f + Math.abs(y) / 20f, 1f);
        gl.glDrawElements(GL10.GL_TRIANGLES, INDICES.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glPopMatrix();
    }
}
