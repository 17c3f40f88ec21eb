package de.fenrevia.eiv.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/*
   Fragt das Passwort des Benutzers ab, das dann in password
   gespeichert wird
*/
class PasswortDialog 
   extends JDialog 
   implements DocumentListener, KeyListener, ActionListener, WindowConstants
{
   private JButton okButton;
   private JButton cancelButton;
   private JLabel labelDescription;
   private JPasswordField pwField;
   private Document document;
   private String password;
   
   /**
    * Holds the entered text after OK. It is null after Abbrechen or before either button was used.
    */
   protected String getPassword()
   {
      return password;
   }// end getPassword
   
   /**
    * Modal, so the final setVisible(true) blocks until exit(). Callers read getPassword() after
    * this returns.
    */
   protected void initAndShowGui()
   {
      Dimension screenSize;
      Container contentPane;
      Insets insets;

      this.setModal(true);
      this.setSize(270,130);
      this.setResizable(false);
      this.setTitle("Authentifizierungsabfrage");
      // The window close button does nothing. The dialog can only be left through OK or Abbrechen,
      // or Enter or Escape.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centred with the fixed 270x130 size set above. Example: a 1920x1080 screen gives position
      // (825, 475).
      this.setLocation((screenSize.width-this.getSize().width)/2,(screenSize.height-this.getSize().height)/2);
      
      // Entfernt die MinMaxClose-leiste
      this.removeMinMaxClose(this); 
      
      // Komponenten erzeugen
      labelDescription = new JLabel("Bitte geben sie Ihr Passwort ein:"); 
      pwField = new JPasswordField();
      pwField.addKeyListener(this);
      // Doumentlistener auf Änderungen im Textfeld
      document = pwField.getDocument();
      document.addDocumentListener(this);
      
      okButton = new JButton("OK");
      okButton.setVisible(true);
      // OK starts disabled. The document listener enables it only while the field is non-empty.
      okButton.setEnabled(false);
      cancelButton = new JButton("Abbrechen");
      // Button-Standardrand ist zu breit, 
      // erhalte ihn in allen 4 Richtungen um 5 Punkte
      insets = new Insets(5,5,5,5);
      cancelButton.setMargin(insets);
      cancelButton.setVisible(true);
      okButton.setActionCommand("ok");
      cancelButton.setActionCommand("cancel");
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      // Komponenten auf Layout setzen
      contentPane = this.getContentPane();
      // Null layout, so the bounds below are absolute pixels inside the 270x130 dialog.
      contentPane.setLayout(null);
      labelDescription.setBounds(35,10,195,15);
      pwField.setBounds(35,30,195,19);
      okButton.setBounds(45,60,85,26);
      cancelButton.setBounds(135,60,85,26);
      
      //Komponenten auf den Frame
      contentPane.add(labelDescription);
      contentPane.add(pwField);
      contentPane.add(okButton);
      contentPane.add(cancelButton);
      this.setVisible(true);
   }// end initAndShowGui
      
   protected void exit()
   {
     // Schließen
     setVisible(false);
     dispose();
   }
   
   public void changedUpdate(DocumentEvent e)
   {
      // Wenn eine gesetzte Formatierung in dem 
      // beobachteten Dokument sich verändert...
      if(e.getDocument() == this.document)
      {
         disableIfEmpty(this.document);
      }// end if
   }// end changedUpdate
   
   public void insertUpdate(DocumentEvent e)
   {
      // Wenn Text ins beobachtete Document eingefügt wird
      if(e.getDocument() == this.document)
      {
         disableIfEmpty(this.document);
      }// end if
   }// end insertUpdate
   
   public void removeUpdate(DocumentEvent e)
   {
      // Wenn Text aus dem beobachteten Dokument entfernt wird
      if(e.getDocument() == this.document)
      {
         disableIfEmpty(this.document);
      }// end if
   }// end removeUpdate

   private void disableIfEmpty(Document document)
   {
      // OK is enabled exactly while the field contains at least one character.
      okButton.setEnabled(document.getLength()>0);
   }// end disableIfEmpty
   
   public void actionPerformed(ActionEvent e)
   {
      if(e.getActionCommand().equals("ok"))
      {
         password = new String(pwField.getPassword());
         this.exit();
      }// end if
      if(e.getActionCommand().equals("cancel"))
      {
         password = null;
         this.exit();
      }// end if

   }// end actionPerformed
   
   /**
    * Entfernt die Minimieren, Maximieren, Schließen-Leiste bei Dialogen.
    * 
    * @param c Container auf den der Fix angewendet werden soll.
    */
   private void removeMinMaxClose(Component c)
   {
      // Removes every AbstractButton in the tree below c. It runs before okButton and cancelButton
      // are added, so they are not removed.
      if(c instanceof AbstractButton)
      {
         c.getParent().remove(c);
      }// end if

      if(c instanceof Container)
      {
         Component[] children = ((Container) c).getComponents();
         for(int i = 0; i < children.length; i++)
         {
            removeMinMaxClose(children[i]);
         }
      }
   }// end removeMinMaxClose   

   public void keyPressed(KeyEvent e)
   {
      // wenn Return gedrückt wird
      if(e.getKeyCode() == KeyEvent.VK_ENTER)
      {
         // While the field is empty OK is disabled, and doClick then has no effect.
         okButton.doClick();
      }// end if
      // wenn Escape gedrückt wird 
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
         cancelButton.doClick();
      }// end if
   }// end keyPressed

   public void keyReleased(KeyEvent e)
   {

   }// end keyReleased
   
   public void keyTyped(KeyEvent e)
   {

   }// end keyTyped
}
