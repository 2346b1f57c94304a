/*
 * Compiles a two-shader program once in the constructor and reuses it for each draw, which samples
 * a GL_TEXTURE_EXTERNAL_OES texture through the given 4x4 matrix onto a quad over the whole
 * viewport. Positions and texture coordinates share one interleaved direct buffer read through two
 * attribute pointers. draw resets the program and texture bindings to 0 when done, and
 * deleteProgram frees the program.
 */
package com.tencent.pandora.player;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture as a full-screen quad into the bound framebuffer. Must be created,
 * drawn and deleted on the thread that owns the GL context.
 */
public class Square {
    /**
     * Bind target for external textures, matching samplerExternalOES in the fragment shader.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    // x, y, u, v for a triangle strip covering the viewport
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    private final FloatBuffer mVertices;
    private int mProgram;
    private final int mPositionLoc;
    private final int mTexCoordLoc;
    private final int mMatrixLoc;
    private final int mSamplerLoc;

    public Square() {
        // Direct, native-ordered memory, because GL reads the client-side vertex array outside the
        // Java heap; 16 floats take 64 bytes.
        mVertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound after put, which leaves the position at the end.
        mVertices.put(VERTICES).position(0);

        int vs = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vs);
        GLES20.glAttachShader(mProgram, fs);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; construction goes on with the program id.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("pandora", "Square link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // The program keeps the shaders; they go when it is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);

        mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "sTexture");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Compile errors are logged and the shader id is still returned, so problems also surface
        // at link time.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("pandora", "Square shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void draw(float[] stMatrix, int oesTextureId) {
        GLES20.glUseProgram(mProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(mSamplerLoc, 0);
        // Sent untransposed, so the 16 floats must be in column-major order.
        GLES20.glUniformMatrix4fv(mMatrixLoc, 1, false, stMatrix, 0);

        // Each vertex is 4 floats, a 16-byte stride: positions start at float 0, texture
        // coordinates at float 2. Rewinding to 0 matters because the previous draw left the
        // position at 2.
        mVertices.position(0);
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 16, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        mVertices.position(2);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 16, mVertices);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);

        // Four strip vertices give two triangles, (0,1,2) and (1,2,3), covering clip space from -1
        // to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionLoc);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
        // Unbinding leaves no program or external texture bound for other code using the same
        // context.
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void deleteProgram() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            // Zeroed so a second call deletes nothing.
            mProgram = 0;
        }
    }
}
