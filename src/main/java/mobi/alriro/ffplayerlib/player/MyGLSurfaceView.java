/*
 * Sets up an OpenGL ES 2 surface view whose renderer is an OesTextureRenderer; it exposes that
 * renderer's SurfaceTexture and ties the renderer to the view's lifecycle.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class MyGLSurfaceView extends GLSurfaceView {

  public MyGLSurfaceView(Context paramContext) {
    this(paramContext, null);
  }

  public MyGLSurfaceView(
      Context context, AttributeSet attrs) {
    super(context, attrs);
    initRenderer();
  }

  private void initRenderer(){
    setEGLContextClientVersion(2);
      renderer = new OesTextureRenderer();
    setRenderer(renderer);
    Log.i("@@@","setrenderer");
  }

    OesTextureRenderer renderer;
    public SurfaceTexture getSurfaceTexture() {
       return renderer.getSurfaceTexture();
    }

  @Override
  public void onPause(){
    // The renderer is released before the GL thread pauses, and its timer is reset only after the
    // thread resumes.
    renderer.release();
    super.onPause();
  }
  @Override
  public void onResume(){
    super.onResume();
      renderer.resetTimer();
  }


}
