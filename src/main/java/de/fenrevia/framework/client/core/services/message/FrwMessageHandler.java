/*
 * Static wrappers around JOptionPane modal dialogs that fix the German window titles and the
 * message icons. They cover plain messages, error and exception notices, free-text or choice
 * input, and a question with one to three option buttons. Each call blocks until the user closes
 * the dialog, which is positioned relative to the given parent component.
 */
package de.fenrevia.framework.client.core.services.message;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FrwMessageHandler {

    private static final String MESSAGE_LABEL = "Nachricht";

    private static final String ERROR_OCCURED_LABEL = "Es ist ein Fehler aufgetreten.";

    private static final String INPUT_EXPECTED_LABEL = "Eingabe erwartet";

    public static void showMessage(Component pParentP, String pMessageP) {
        JOptionPane.showMessageDialog(pParentP,
                pMessageP, MESSAGE_LABEL, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * An array is shown as stacked message lines, one element per line.
     */
    public static void showMessage(Component pParentP, String[] pMessageP) {
      JOptionPane.showMessageDialog(pParentP,
          pMessageP, MESSAGE_LABEL, JOptionPane.INFORMATION_MESSAGE);
    }

    
    public static void showErrorMessage(Component pParentP, String pMessageP) {
        JOptionPane.showMessageDialog(pParentP,
                pMessageP, ERROR_OCCURED_LABEL, JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showErrorMessage(Component pParentP, String[] pMessageP) {
      JOptionPane.showMessageDialog(pParentP,
          pMessageP, ERROR_OCCURED_LABEL, JOptionPane.ERROR_MESSAGE);
    }
    
    
    /**
     * Same title as showErrorMessage, but with the warning icon instead of the error icon.
     */
    public static void showExceptionMessage(Component pParentP, String pMessageP) {
        JOptionPane.showMessageDialog(pParentP,
                pMessageP, ERROR_OCCURED_LABEL, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Offers pInitValuesP as choices with pInitValuesP[pSelectedValueP] preselected. The index
     * must lie inside the array, or an ArrayIndexOutOfBoundsException is thrown. Returns the
     * chosen element, or null when the dialog is cancelled.
     */
    public static Object showInputMessage(Component pParentP, String pMessageP,
                                          Object[] pInitValuesP,
                                          int pSelectedValueP) {
        return JOptionPane.showInputDialog(pParentP,
                                           pMessageP,
                                           INPUT_EXPECTED_LABEL,
                                           JOptionPane.QUESTION_MESSAGE, null,
                                           pInitValuesP,
                                           pInitValuesP[pSelectedValueP]);
    }

    /**
     * Returns the typed text, or null when the dialog is cancelled.
     */
    public static Object showInputMessage(Component pParentP, String pMessageP) {
        return JOptionPane.showInputDialog(pParentP,
                                           pMessageP,
                                           INPUT_EXPECTED_LABEL,
                                           JOptionPane.QUESTION_MESSAGE);
    }
    
    /**
     * Shows pInitValuesP as buttons with pInitValuesP[pSelectedValueP] as the default. Returns the
     * index of the pressed button, or JOptionPane.CLOSED_OPTION (-1) when the window is closed.
     * For example, {"Ja", "Nein"} with index 1 focuses "Nein", and pressing "Ja" returns 0.
     */
    public static int showQuestionMessage(Component pParentP, String pMessageP,
                                          Object[] pInitValuesP, int pSelectedValueP) {
        // Stays -1 for arrays of length 0 or above 3; no dialog is shown, and the result equals
        // that of a closed dialog.
        int answer = -1;
        switch (pInitValuesP.length) {
        // One and two options both use YES_NO_OPTION; three options use YES_NO_CANCEL_OPTION.
        case 1:
            answer = JOptionPane.showOptionDialog(pParentP,
                                                  pMessageP,
                                                  INPUT_EXPECTED_LABEL,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  pInitValuesP,
                                                  pInitValuesP[pSelectedValueP]);
            break;
        case 2:
            answer = JOptionPane.showOptionDialog(pParentP,
                                                  pMessageP,
                                                  INPUT_EXPECTED_LABEL,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  pInitValuesP,
                                                  pInitValuesP[pSelectedValueP]);
            break;
            
        case 3:
            answer = JOptionPane.showOptionDialog(pParentP,
                                                  pMessageP,
                                                  INPUT_EXPECTED_LABEL,
                                                  JOptionPane.YES_NO_CANCEL_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  pInitValuesP,
                                                  pInitValuesP[pSelectedValueP]);

            break;

        default:
            break;
        }
        return answer;
    }

}
