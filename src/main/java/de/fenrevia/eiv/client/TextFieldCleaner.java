package de.fenrevia.eiv.client;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Bei Änderungen im Textfeld werden alle Komponenten freigegeben, der Infotext gesetzt
 * und der Hintergrund des Textfelds zurückgesetzt.
 */
public class TextFieldCleaner implements DocumentListener
{
   private JTextField source;
   /**
    * With the one-argument constructor this stays empty, so the info text is cleared.
    */
   private String cleanText = "";
   
   public TextFieldCleaner(JTextField field)
   {
      this(field,"");
   }// end TextFieldCleaner
   
   
   public TextFieldCleaner(JTextField source, String cleanText)
   {
      super();

      this.source = source;
      this.cleanText = cleanText;
   }// end TextFieldCleaner
   
   public void changedUpdate(DocumentEvent e)
   {
      // Every kind of change resets the same three things: it enables all controls, sets the info
      // text and restores the background.
      Hauptframe._self.setAllEnabledAndFocus(true,source);
      Hauptframe._self.showInfoInDescription(cleanText);
      source.setBackground(Hauptframe.DEFAULT_BACKGROUND_COLOR);
   }// end changedUpdate
   
   public void insertUpdate(DocumentEvent e)
   {
      Hauptframe._self.setAllEnabledAndFocus(true,source);
      Hauptframe._self.showInfoInDescription(cleanText);
      source.setBackground(Hauptframe.DEFAULT_BACKGROUND_COLOR);
   }// end insertUpdate
   
   public void removeUpdate(DocumentEvent e)
   {
      Hauptframe._self.setAllEnabledAndFocus(true,source);
      Hauptframe._self.showInfoInDescription(cleanText);
      source.setBackground(Hauptframe.DEFAULT_BACKGROUND_COLOR);
   }// end removeUpdate
}
