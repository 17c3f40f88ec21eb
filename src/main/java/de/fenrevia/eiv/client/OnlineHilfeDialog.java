/*
 * Shows a help page in a fixed-size dialog with a single close button, reading the page as HTML
 * from a classpath resource. The constructor stores the page name and calls buildDialog.
 * buildDialog loads the resource, fills a read-only editor pane, lays out the window and makes it
 * visible, so a modal dialog blocks the constructor until the user closes it. In-page anchor links
 * are handled by the listener from createHyperLinkListener, and the close button hides and
 * disposes the dialog.
 */
package de.fenrevia.eiv.client;

import de.fenrevia.eiv.client.html.MyHTMLEditorKit;
import de.fenrevia.framework.client.core.services.util.FrwUIToolkit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class OnlineHilfeDialog extends JDialog
{
   private static final String LABEL_CLOSE_BUTTON =
      "Hilfe beenden";
   private JScrollPane scrollPane = new JScrollPane();
   private JPanel southPanel = new JPanel();
   private JEditorPane browserPane = new JEditorPane();
   private JButton closeButton =
      new JButton(LABEL_CLOSE_BUTTON);
   private String startPage;

   public OnlineHilfeDialog(
      Frame frame,
      String title,
      boolean mode,
      String start_page)
   {
      super(frame, title, mode);
      startPage = start_page;
      buildDialog();
   }

   private void buildDialog()
   {
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae)
         {
            setVisible(false);
            dispose();
         }
      });

      // The leading slash makes start_page resolve from the classpath root, not from this class's
      // package. A missing resource aborts construction with a RuntimeException before any
      // component is added.
      InputStream inputStream = getClass().getResourceAsStream("/" + startPage);
      
      // Falls Seite nicht gefunden, dann Hilfehinweis ausgeben
      if(inputStream == null)                                    
      {                                                          
        throw new RuntimeException("Die Seite "+startPage+" kann nicht geladen werden!");
      } 
      
      
      // The reader decodes the page with the platform default charset.
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      MyHTMLEditorKit myHTMLEditorKit = new MyHTMLEditorKit();
      // The kit is installed before read, because read builds the document through the pane's
      // current editor kit.
      browserPane.setEditorKit(myHTMLEditorKit);
      browserPane.setEditable(false);
      browserPane.addHyperlinkListener(createHyperLinkListener());
      // try-with-resources on the existing reader closes it, and with it the stream, after
      // reading. A read failure is rethrown as a RuntimeException carrying the IOException
      // message.
      try (inputStreamReader)
      {
         browserPane.read(inputStreamReader, null);
      } catch (IOException ioe)
      {
         ioe.printStackTrace();
         throw new RuntimeException("Fehler beim Lesen der HTML-Datei: "+ioe.getMessage());
      }
      scrollPane.getViewport().add(browserPane);
      this.getContentPane().add(scrollPane, BorderLayout.CENTER);
      southPanel.add(closeButton);
      this.getContentPane().add(southPanel, BorderLayout.SOUTH);
      // pack lays out the components, then setSize replaces the packed size with a fixed 800 by
      // 600 that the user cannot change.
      this.pack();
      this.setSize(new Dimension(800, 600));
      setResizable(false);                   //Resizing blocken
      FrwUIToolkit.centerComponent(this);
      // This must stay last: when mode is true, the call does not return until the dialog is
      // hidden again.
      this.setVisible(true);
   }

   /**
    * Dieser Listener wertet Links innerhalb der HTML-Darstellung aus.
    * Damit lassen sich Internet-Links vom lokalen Sprungziel unterscheiden
    * und verhindern, dass beim klick auf einen Bereich innerhalb einer Seite
    * diese neu geladen wird.
    * 
    * @return HyperlinkListener zum erkennen von HyperLink-Ereignissen
    */
      public HyperlinkListener createHyperLinkListener()
   {
      return new HyperlinkListener() {
         public void hyperlinkUpdate(HyperlinkEvent e)
         {
           if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
           {
             JEditorPane pane = (JEditorPane)e.getSource();
             // Only fragment links such as "#abschnitt" are acted on, by scrolling to the anchor
             // name without the "#". Any other activated link is ignored, so the shown page is
             // never replaced.
             if(e.getDescription().startsWith("#"))
             {
               pane.scrollToReference(e.getDescription().substring(1));
             } 
           }
         }
      };
   }

} // end class OnlineHilfeDialog
