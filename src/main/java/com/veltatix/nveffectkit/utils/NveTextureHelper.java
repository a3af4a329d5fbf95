package com.veltatix.nveffectkit.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL texture helpers for the renderer; every call must run on the GL thread. The OES conversion
 * keeps one program, framebuffer and output texture until releaseTexture.
 */
public class NveTextureHelper {
    private static final String TAG = "NveTextureHelper";

    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * The external sampler requires the OES_EGL_image_external extension.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    // A full-view quad as a triangle strip: bottom left, bottom right, top left, top right
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * The texture coordinates follow the same vertex order, so before textureCoords turns them the
     * image maps upright.
     */
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Here, as in the next two fields, 0 means not created. convertOesToTexture2D creates them
     * when needed, and releaseTexture sets them back to 0.
     */
    private int mProgram;

    private int mFrameBuffer;

    private int mOutputTexture;

    private int mOutputWidth;

    private int mOutputHeight;

    private NveTextureHelper() {
    }

    public static NveTextureHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * The holder class creates the instance once, on the first getInstance call.
         */
        private static final NveTextureHelper INSTANCE = new NveTextureHelper();
    }

    /**
     * Creates an empty RGBA 2D texture of the given size.
     */
    public int createGlTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps, together with edge clamping, lets GLES 2 use sizes
        // that aren't powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates storage without pixels. The contents are undefined until drawn into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        EGLHelper.checkGlError("createGlTexture");
        return textures[0];
    }

    /**
     * Draws the OES texture into a 2D texture of the given size, turned by the camera orientation
     * and mirrored left to right when asked. The same output texture is reused while the size
     * stays the same, and the framebuffer bound before the call is bound again afterwards.
     */
    public int convertOesToTexture2D(int oesTexture, int width, int height, int cameraOrientation, boolean mirror) {
        if (mProgram == 0) {
            mProgram = createProgram();
        }
        if (mFrameBuffer == 0) {
            int[] frameBuffers = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            mFrameBuffer = frameBuffers[0];
        }
        // A size change, such as 1280x720 to 720x1280, deletes the old output texture and makes a
        // new one.
        if (mOutputTexture <= 0 || mOutputWidth != width || mOutputHeight != height) {
            destroyGlTexture(mOutputTexture);
            mOutputTexture = createGlTexture(width, height);
            mOutputWidth = width;
            mOutputHeight = height;
        }
        int[] preBinds = new int[1];
        // Restoring the caller's framebuffer afterwards keeps the caller's later drawing out of
        // this one.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, preBinds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOutputTexture, 0);
        // The viewport is not restored; the caller has to set its own again.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        // Unit 0 matches the GL_TEXTURE0 made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, tightly packed with a stride of 0.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, toFloatBuffer(VERTICES));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0,
                toFloatBuffer(textureCoords(cameraOrientation, mirror)));
        // Four vertices drawn as a strip make two triangles covering the whole output.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, preBinds[0]);
        EGLHelper.checkGlError("convertOesToTexture2D");
        return mOutputTexture;
    }

    /**
     * Ids of 0 or less name no texture and are ignored.
     */
    public void destroyGlTexture(int textureId) {
        // 0 is GL's name for no texture, so passing an unset field's 0 does nothing.
        if (textureId <= 0) {
            return;
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Frees the conversion's program, framebuffer and output texture; they are made again on the
     * next conversion.
     */
    public void releaseTexture() {
        // Must run on the GL thread of the context that created these objects. Zeroing the fields
        // makes the next conversion create them again.
        destroyGlTexture(mOutputTexture);
        mOutputTexture = 0;
        if (mFrameBuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            mFrameBuffer = 0;
        }
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    private int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        EGLHelper.checkGlError("createProgram");
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is only logged; the shader is returned regardless.
        if (compiled[0] == 0) {
            NveLog.e(TAG, "loadShader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Turns the texture coordinates about the centre by the orientation (a multiple of 90), after
     * mirroring them left to right when asked.
     */
    private static float[] textureCoords(int orientation, boolean mirror) {
        // Rounding keeps cos and sin at -1, 0 or 1 for multiples of 90, and any other angle gives
        // no true rotation. For example, 90 gives cos 0 and sin 1, so corner (0,0) maps to (1,0).
        double radians = Math.toRadians(orientation);
        int cos = (int) Math.round(Math.cos(radians));
        int sin = (int) Math.round(Math.sin(radians));
        float[] coords = new float[TEXTURE_COORDS.length];
        for (int i = 0; i < coords.length; i += 2) {
            // Shifting by 0.5 puts the origin at the centre, so the turn happens about the
            // texture's middle.
            float x = TEXTURE_COORDS[i] - 0.5f;
            float y = TEXTURE_COORDS[i + 1] - 0.5f;
            // Mirroring comes before the turn. At 90 or 270 degrees, swapping the two steps gives
            // a different image.
            if (mirror) {
                x = -x;
            }
            coords[i] = cos * x - sin * y + 0.5f;
            coords[i + 1] = sin * x + cos * y + 0.5f;
        }
        return coords;
    }

    private static FloatBuffer toFloatBuffer(float[] values) {
        // Each float takes 4 bytes. Native byte order is used because GL reads this memory as
        // native floats.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
