/*
 * Starts the client. main takes the upload URL from the first argument, sets the Metal look and
 * feel and builds the main frame. The constructor then keeps the frame from shrinking below its
 * initial size, centres it on screen, shows it and marks it as unchanged.
 */
package de.fenrevia.eiv.client;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Enthält die main-Methode
*/
public class Punkteverwaltung
{
   public Punkteverwaltung(String uploadurl)
   {
      Frame frame;

      int neueBreite;
      int neueHoehe;

      frame = new Hauptframe(uploadurl);
      final Frame myFrame = frame;

      // The frame's size right after construction becomes its minimum. On each resize the listener
      // grows any dimension that fell below it, e.g. initial 900x700 resized to 800x750 becomes
      // 900x750.
      neueHoehe = frame.getSize().height;
      neueBreite = frame.getSize().width;

      frame.addComponentListener(new ComponentAdapter()
      {
         public void componentResized(ComponentEvent e)
         {
            myFrame.setSize(
               Math.max(neueBreite,myFrame.getWidth()),
               Math.max(neueHoehe,myFrame.getHeight())
            );
         }// end componentResized
      }// end ComponentAdapter
      );// end addComponentListener

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension currentSize = frame.getSize();

      // getSize returns a copy, so clamping changes only the centring math. This keeps the
      // location at 0,0 or more when the frame is larger than the screen.
      if (currentSize.height > screenSize.height)
      {
          currentSize.height = screenSize.height;
      }
      if (currentSize.width > screenSize.width)
      {
          currentSize.width = screenSize.width;
      }

      frame.setLocation(
         (screenSize.width - currentSize.width) / 2,
         (screenSize.height - currentSize.height) / 2
      );

      frame.setVisible(true);

      // Hauptframe als unverändert markieren
      ((Hauptframe) frame).setDirty(false);
   }// end Punkteverwaltung

   public static void main(String[] args)
   {
      System.out.println("Java-Version in use: " + System.getProperty("java.version"));

      String uploadurl;

      // Without an argument nothing is shown; an error is printed and the program exits with
      // status 0.
      if (args.length > 0)
      {
         uploadurl = args[0];
         System.out.println("Upload geht an: " +uploadurl);

         try
         {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
         } catch (Exception ex)
         {
            ex.printStackTrace();
         }// end try

         new Punkteverwaltung(uploadurl);
      } else
      {
         System.err.println("Es wurde keine URL-Angegeben");
         System.exit(0);
      }// end if
   }// end main
}
