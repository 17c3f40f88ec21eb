/*
 * Checks email-style input step by step with string tests and NAME_Pattern. When the
 * component-based check passes and settings were given through setSettings, it also stores the
 * accepted text in PersistentSettings under Hauptframe.EMAIL_KEY.
 */
package de.fenrevia.eiv.client.verifier;

import de.fenrevia.eiv.client.Hauptframe;
import de.fenrevia.eiv.client.PersistentSettings;

import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class EmailVerifier extends ErrorDisplayingInputVerifier {
    final static String EMAIL_PATTERN_STRING = "(([\\w\u00E4\u00FC\u00F6\u00DF\u00C4\u00D6\u00DC_\\-\\_]+(\\.[\\w\u00E4\u00FC\u00F6\u00DF\u00C4\u00D6\u00DC_\\-\\_]+)*))+@([\\w\u00E4\u00FC\u00F6\u00DF\u00C4\u00D6\u00DC_\\-\\_]+[.])+[a-zA-Z]{2,6}$|^$";
    final static Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_PATTERN_STRING);
    final static Pattern NAME_Pattern = Pattern.compile("(([\\w\u00E4\u00FC\u00F6\u00DF\u00C4\u00D6\u00DC_\\-\\_]+(\\.[\\w\u00E4\u00FC\u00F6\u00DF\u00C4\u00D6\u00DC_\\-\\_]+)*))+");
    private PersistentSettings settings = null;

    public EmailVerifier(String pErrorTextP) {
        super(pErrorTextP);
    }

    @Override
    public boolean verify(JComponent pInputComponentP) {
        // The cast below runs only when super returned true, and super returns true only for a
        // JTextField.
        boolean result = super.verify(pInputComponentP);
        if (result && settings != null) {
            settings.setProperty(Hauptframe.EMAIL_KEY, ((JTextField)pInputComponentP).getText());
        }
        return result;
    }    


    @Override
    public boolean verify(String pInputTextP) {
        if (pInputTextP.length() == 0) {
            return true;
        }
      if (pInputTextP.indexOf('@') < 0) return false;
      
      int pos = pInputTextP.length()-5; if (pos <0 ) pos = 0;
      String ending = pInputTextP.substring(pos,pInputTextP.length()-1);
      if (ending.indexOf('.')<0) return false;
      
      int atPos = pInputTextP.indexOf('@');
      if (atPos < 1) return false;
      
      String localPart = pInputTextP.substring(0,atPos);
      if(!NAME_Pattern.matcher(localPart).matches()) return false;
      String domain = pInputTextP.substring(atPos+1);
      // Counts the last dot plus what follows it: "mail.de" gives 7 - 4 = 3, so two to four
      // characters after the dot pass.
      int suffixLength = domain.length() - domain.lastIndexOf('.');
      if (suffixLength>5 || suffixLength<3) return false;
      // A second '@' fails here, because NAME_Pattern does not admit it.
      if(!NAME_Pattern.matcher(domain).matches()) return false;
      
      return true;
    }

    /**
     * @param settings
     *            The settings to set.
     */
    public void setSettings(PersistentSettings settings) {
        this.settings = settings;
    }
}
