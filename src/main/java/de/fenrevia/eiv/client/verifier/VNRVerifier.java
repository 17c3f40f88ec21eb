/*
 * Accepts an empty field; otherwise the text must be exactly 19 characters long and pass
 * MyTableModel.isLuhn.
 */
package de.fenrevia.eiv.client.verifier;

import de.fenrevia.eiv.client.MyTableModel;

public class VNRVerifier extends ErrorDisplayingInputVerifier {

    public VNRVerifier(String pErrorTextP) {
        super(pErrorTextP);
    }

    @Override
    public boolean verify(String pInputTextP) {
        if (pInputTextP.length() == 0) {
            return true;
        }
        if (pInputTextP.length() != 19) {
            return false;
        }

        return MyTableModel.isLuhn(pInputTextP);
    }


}
