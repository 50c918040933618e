package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodecInfo;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.IOException;

/**
 * A MediaEncoder2 whose frames are drawn with OpenGL: start() makes an EGL context current on the
 * calling thread, drawing into the encoder's input surface, and setVideoTime hands the frame drawn
 * since the last call to the encoder.
 */
public class MediaEncoder extends MediaEncoder2 {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public MediaEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        super(width, height, frameRate, sampleRate, bitRate);
    }

    @Override
    protected int colorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

    @Override
    protected void startVideoInput() throws IOException {
        inputSurface = videoEncoder.createInputSurface();
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IOException("eglInitialize failed");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IOException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IOException("eglMakeCurrent failed");
        }
    }

    /**
     * Sends the frame drawn since the last call, shown at the given time in ms.
     */
    public boolean setVideoTime(long timeMs) {
        if (videoEncoder == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeMs * 1000000L);
        boolean swapped = EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        drainVideo(false);
        return swapped;
    }

    /**
     * Ends the video input and frees the EGL objects, on the drawing thread.
     */
    @Override
    protected void endVideoInput() {
        videoEncoder.signalEndOfInputStream();
        releaseEgl();
    }

    private void releaseEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    @Override
    public void release() {
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
