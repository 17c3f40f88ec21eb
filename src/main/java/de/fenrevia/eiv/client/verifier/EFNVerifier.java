/*
 * Accepts an empty field, rejects text that BigInteger cannot parse, and otherwise returns
 * MyTableModel.isEFNLuhnValid for the text.
 */
package de.fenrevia.eiv.client.verifier;

import de.fenrevia.eiv.client.MyTableModel;

import java.math.BigInteger;

public class EFNVerifier extends ErrorDisplayingInputVerifier {

    public EFNVerifier(String pErrorTextP) {
        super(pErrorTextP);
    }

    @Override
    public boolean verify(String pInputTextP) {
        if ("".equals(pInputTextP)) {
            return true;
        }
        try {
            // Parsed only so that non-numeric input is rejected before the check.
            new BigInteger(pInputTextP);
        } catch (Exception e) {

            return false;
        }

        return MyTableModel.isEFNLuhnValid(pInputTextP);
    }
}
