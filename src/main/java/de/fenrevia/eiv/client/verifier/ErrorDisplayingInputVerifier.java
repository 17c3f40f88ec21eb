/*
 * Base for Swing input verifiers: subclasses supply a text check, and verify(JComponent) runs it
 * on a JTextField. It then colors the field, toggles Hauptframe._self through
 * setAllEnabledAndFocus, and shows or clears the stored error text.
 */
package de.fenrevia.eiv.client.verifier;

import de.fenrevia.eiv.client.Hauptframe;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class ErrorDisplayingInputVerifier extends InputVerifier {
    private String _errorText;

    private JComponent _component;

    public ErrorDisplayingInputVerifier(String pErrorTextP) {
        _errorText = pErrorTextP;
    }

    public boolean verify(JComponent pInputComponentP) {
        // Stored before the check so that subclasses can read getComponentName() inside
        // verify(String), as NumberVerifier does.
        this._component = pInputComponentP;
        if (!(pInputComponentP instanceof JTextField)) {
            // Other component types fail without any change to color or message.
            return false;
        }

        boolean result = verify(((JTextField) pInputComponentP).getText());
        if (result) {
            pInputComponentP.setBackground(Hauptframe.DEFAULT_BACKGROUND_COLOR);
            Hauptframe._self.setAllEnabledAndFocus(true, pInputComponentP);
            Hauptframe._self.showErrorInDescription("");
        } else {
            pInputComponentP.setBackground(Hauptframe.VALIDATION_FAILED_BACKGROUND_COLOR);
            Hauptframe._self.setAllEnabledAndFocus(false, pInputComponentP);
            Hauptframe._self.showErrorInDescription(_errorText);
        }
        return result;
    }

    public String getComponentName() {
        if (this._component == null) {
            return null;
        }
        // Null before the first verify call; "Unbekannt" when the component has no name.
        return (this._component.getName() == null) ? "Unbekannt" : this._component.getName();
    }

    abstract public boolean verify(String inputText);

    public String getErrorText() {
        return _errorText;
    }

    public void setErrorText(String errorText) {
        _errorText = errorText;
    }
}
