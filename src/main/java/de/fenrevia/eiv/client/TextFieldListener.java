package de.fenrevia.eiv.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Führt Verifyinput bei dem mitgegebenen TextFeld aus
 */
public class TextFieldListener implements ActionListener
{
   private String _message;
   
   public TextFieldListener()
   {
      super();
      
      _message = "";
   }// end TextFieldListener

   public TextFieldListener(String message)
   {
      super();
      
      _message = message;
   }// end TextFieldListener
   
   public void actionPerformed(ActionEvent e)
   {
      // The source must be a JTextField with an InputVerifier set.
      JTextField source = (JTextField) e.getSource();
      // Runs the verifier with its side effects. The return value is ignored, so focus is not
      // moved here.
      source.getInputVerifier().shouldYieldFocus(source); // Verifier feuern.
   }
}
