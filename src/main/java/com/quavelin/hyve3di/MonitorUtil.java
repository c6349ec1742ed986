/*
 * Enumerates the local screens through AWT, pairing each device's default-configuration bounds
 * with the scale factors of its default transform, then picks the screen to the right of the one
 * at origin (0,0). main chains getMonitors and findRightOfPrimary, then multiplies the chosen
 * logical bounds by the scale to print physical pixel values.
 */
package com.quavelin.hyve3di;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class MonitorUtil {
   /**
    * Snapshot of one screen. scaleX and scaleY are the default transform's factors, e.g. 1.5 on a
    * display scaled to 150%.
    */
   public static class MonitorInfo {
        public final GraphicsDevice device;
        public final Rectangle bounds; // logische Koordinaten + Größe
        public final double scaleX;
        public final double scaleY;

        public MonitorInfo(GraphicsDevice d, Rectangle b, double sx, double sy) {
           device = d;
           bounds = b;
           scaleX = sx;
           scaleY = sy;
        }

        @Override
        public String toString() {
           return String.format("%s: pos=(%d,%d) size=%dx%d scale=(%.2f,%.2f)",
               device.getIDstring(),
               bounds.x, bounds.y,
               bounds.width, bounds.height,
               scaleX, scaleY);
        }
    }

    public static MonitorInfo[] getMonitors() {
       GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
       GraphicsDevice[] devices = ge.getScreenDevices();
       MonitorInfo[] infos = new MonitorInfo[devices.length];

       for (int i = 0; i < devices.length; i++) {
          GraphicsConfiguration config = devices[i].getDefaultConfiguration();
          Rectangle bounds = config.getBounds();
          AffineTransform tx = config.getDefaultTransform();
          double sx = tx.getScaleX();
          double sy = tx.getScaleY();
          infos[i] = new MonitorInfo(devices[i], bounds, sx, sy);
        }
       return infos;
    }

    /**
     * The primary is the first screen starting at (0,0), otherwise index 0, and an empty array
     * throws there. The result is the first screen in array order whose x reaches the primary's
     * right edge minus one, not necessarily the nearest: with a primary 1920 wide, x=1920
     * qualifies and x=-1280 does not. If none qualifies, the primary itself is returned.
     */
    public static MonitorInfo findRightOfPrimary(MonitorInfo[] infos) {
       // Primary-Monitor = der, dessen Ursprung (0,0)
       MonitorInfo primary = infos[0];
       for (MonitorInfo m : infos) {
          if (m.bounds.x == 0 && m.bounds.y == 0) {
             primary = m;
             break;
            }
        }

       // Monitor mit x-Position direkt rechts vom Primary
       MonitorInfo best = primary;
       int rightEdge = primary.bounds.x + primary.bounds.width;
       for (MonitorInfo m : infos) {
          if (m.bounds.x >= rightEdge - 1 && m.bounds.x != primary.bounds.x) {
             best = m;
             break;
            }
        }
       return best;
    }

    public static void main(String[] args) {
       MonitorInfo[] infos = getMonitors();
       System.out.println("\ud83d\udcfa Erkannte Monitore:");
       for (MonitorInfo m : infos) {
          System.out.println("  " + m);
        }

       MonitorInfo target = findRightOfPrimary(infos);
       System.out.println("\n\ud83c\udfaf Zielmonitor: " + target.device.getIDstring());

       // logische Koordinaten in physische Pixel umrechnen
       int pixelX = (int) Math.round(target.bounds.x * target.scaleX);
       int pixelY = (int) Math.round(target.bounds.y * target.scaleY);
       int pixelW = (int) Math.round(target.bounds.width * target.scaleX);
       int pixelH = (int) Math.round(target.bounds.height * target.scaleY);

       System.out.printf("\u2192 Position: (%d,%d)  Gr\u00f6\u00dfe: %dx%d\n",
           pixelX, pixelY, pixelW, pixelH);
    }
}
