/*
 * Re-validates a text field after every document change with the field's InputVerifier and reports
 * the outcome through Hauptframe._self. When the text is valid it enables the components and
 * clears the description; otherwise it disables them and shows the stored message.
 */
package de.fenrevia.eiv.client;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextFieldChecker implements DocumentListener
{
   protected JTextField _field;
   private String _message;
   
   public TextFieldChecker(JTextField field, String message)
   {
      super();
      
      _field = field;
      _message = message;
   }// end TextFieldChecker


   protected void doCheck()
   {
      if(this.check())
      {
         // Wenn inhalt gültig
         Hauptframe._self.setAllEnabledAndFocus(true, _field);
         // Text löschen
         Hauptframe._self.showErrorInDescription("");
      }else
      {
         Hauptframe._self.setAllEnabledAndFocus(false, _field);
         Hauptframe._self.showErrorInDescription(this._message);
      }// end if
   }
   public boolean check()
   {
      // The field must have an InputVerifier set before its text changes, because getInputVerifier
      // returns null otherwise.
      return _field.getInputVerifier().verify(_field);
   }
   
   public void changedUpdate(DocumentEvent e)
   {
      doCheck();
   }// end changedUpdate
   
   public void insertUpdate(DocumentEvent e)
   {     
      doCheck();
   }// end insertUpdate
   
   public void removeUpdate(DocumentEvent e)
   {
      doCheck();
   }// end removeUpdate
}
