/*
 * SimpleUniverse subclass whose static getPreferredConfiguration picks a 3D configuration on a
 * given window's screen device, asking for stereo when the j3d.stereo property says so.
 */
package org.daltedor.javapeno.javapeno3d;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;

public class SUniverse extends SimpleUniverse {

 public SUniverse() {
   super();
 }

 public SUniverse(Canvas3D c) {
   super(c);
 }

  public static GraphicsConfiguration getPreferredConfiguration(Window window) {
    GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
    GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
    // Reads the property inside doPrivileged so a security manager checks this code's permissions
    // rather than its callers'.
    String stereo = (String)AccessController.doPrivileged(
         new PrivilegedAction() {
             public Object run() {
               return System.getProperty("j3d.stereo");
             }
         }
    );
    // Only the exact strings REQUIRED and PREFERRED change the template; any other value leaves
    // its default.
    if(stereo != null) {
      if(stereo.equals("REQUIRED"))
        template.setStereo(GraphicsConfigTemplate3D.REQUIRED);
      else if(stereo.equals("PREFERRED"))
        template.setStereo(GraphicsConfigTemplate3D.PREFERRED);
    }
    return device.getBestConfiguration(template);
  }
}
