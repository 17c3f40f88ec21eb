package de.fenrevia.eiv.client;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Laesst in einem Textfeld nur Zahlen zu
 */
public class NumberDocumentFilter extends DocumentFilter
{
      /**
       * Matches zero or more ASCII digits only. An empty insert passes, while signs, spaces or
       * other digit scripts do not.
       */
      Pattern p = Pattern.compile("[0123456789]*");

      /**
       * A text with a single non-digit is rejected whole. The exception cancels the edit, so the
       * document stays unchanged.
       */
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
      {
         //Only correctly format strings are allowed
         if(!p.matcher(text).matches())
           throw new BadLocationException("Only digits here", 0);
         //If ok, let the superclass do its work.
         super.insertString(fb, offset, text, attr);
      }

      /**
       * The same rule applies to replacements, so pasting over a selection is filtered too.
       */
      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
      {
          //Only correctly format strings are allowed
          if(!p.matcher(text).matches())
              throw new BadLocationException("Only digits here", 0);
          //If ok, let the superclass do its work.
          super.replace(fb, offset, length, text, attrs);
      }
} // end class NumberDocumentFilter
