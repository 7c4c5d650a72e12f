package org.daltedor.javapeno.javapeno3d;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;

/**
 * Renders off screen, copies to a buffered image and returns the
 * buffered image.
 */
class OffScreenCanvas3D extends Canvas3D {

  /**
   * offScreen must be true for the off-screen buffer calls in doRender to apply.
   */
  OffScreenCanvas3D(GraphicsConfiguration grConfig,
                        boolean offScreen) {

    super(grConfig, offScreen);

  }

  /**
   * Blocks until the frame is drawn, then swaps in a 1 by 1 buffer so the returned image is
   * detached from the canvas and the next render gets a new image.
   */
  BufferedImage doRender(int width, int height) {
  
    BufferedImage bImage =
       new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGB, bImage);
    setOffScreenBuffer(buffer);
    renderOffScreenBuffer();
    waitForOffScreenRendering();
    bImage = getOffScreenBuffer().getImage();
    setOffScreenBuffer(new
                ImageComponent2D(ImageComponent.FORMAT_RGB, 1, 1));
    return bImage;

  }

  /**
  * Clear the canvas before rendering.
  * @see Canvas3D#preRender
  */
  public void preRender() {

      super.preRender();
      getGraphicsContext3D().clear();

  }

  /**
   * Does nothing after the swap.
   *
   * @see Canvas3D#postSwap
   */
  public void postSwap() {
  }


}
