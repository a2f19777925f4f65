package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.IntBuffer;

import com.pribenia.mergemonster.MainGameScreen;
import unnamed.ErrorLog;

/**
 * Renders a widget into an offscreen RGBA buffer of its own size. The pixels, flipped to top-down
 * rows, are handed to platform.shareImage.
 */
public class SnapshotRenderer {

  private final InputDispatcher stage = InputDispatcher.INSTANCE;

  public void captureSnapshot (Component widget) {
      FrameBuffer fbo = null;
      try {
        // Sizes truncate, so a width of 99.7 gives 99.
        int w = (int)widget.getWidth();
        int h = (int)widget.getHeight();

        //Computing the ratio of backbuffer of the actual screen compared to the viewport world
        float ratioX = stage.viewport.getWorldWidth() / Gdx.graphics.getWidth();
        float ratioY = stage.viewport.getWorldHeight() / Gdx.graphics.getHeight();

        // Creating buffer
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false); 
        fbo.begin();

        // Maps drawing onto the w×h buffer instead of the window.
        Gdx.gl20.glViewport(0, 0, w, h);

        //Clearing color 
        Gdx.gl.glClearColor(0, 0, 0, 0);
        // Zero alpha leaves any area the widget does not paint transparent.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        stage.painter.begin();
        
        //Drawing the widget into the framebuffer
        widget.setScale(Gdx.graphics.getWidth()/widget.getWidth() * ratioX, Gdx.graphics.getHeight()/widget.getHeight() * ratioY);
		    widget.prepareDraw();
		    widget.draw(stage.painter);
		    
		    stage.painter.end();

        //getting the pixels
        int[] p  = new int[w*h];
        int[] pixels = new int[w*h];
   	    // One int per pixel holds the four RGBA bytes read below.
   	    IntBuffer buffer = BufferUtils.newIntBuffer(w*h);
	    ((Buffer) buffer).position(0);
	    Gdx.gl.glReadPixels(0, 0, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer);
	    buffer.get(p);

	    // flip vertically and swap the red and blue channels
	    for(int i = 0; i < h; i++){
	    	for(int j = 0; j < w; j++){
	    		// glReadPixels returns rows bottom-up, so row i goes to row h-1-i; with h = 4, row
	    		// 0 lands in row 3. The alpha and green bits stay in place.
	    		pixels[(h-i-1)*w+j] = ((p[i*w+j] << 16) & 0xff0000) | ((p[i*w+j] >> 16) & 0xff) |
	    		                        (p[i*w+j] & 0xff00ff00);
	    	}
	    }
	    
	    ((MainGameScreen)stage).platform.shareImage(pixels, w, h);
        
      } catch (Exception e) {ErrorLog.log(e);} finally {
        // Runs even when drawing or reading fails, so the default framebuffer is restored and the
        // buffer's GPU memory is released. Exceptions are only logged.
        if (fbo != null) {    
          fbo.end();
          fbo.dispose();
        }  
      }
  }
  
}
