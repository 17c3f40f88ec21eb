/*
 * Accepts empty text or a non-negative integer. For a component named "Punkte" the value must also
 * be below 100, so "100" fails there.
 */
package de.fenrevia.eiv.client.verifier;

import java.math.BigInteger;

public class NumberVerifier extends ErrorDisplayingInputVerifier {

    public NumberVerifier(String pErrorTextP) {
        super(pErrorTextP);
    }

    @Override
    public boolean verify(String pInputTextP) {
        try {
            if(pInputTextP.equals("")) return true;
            BigInteger number = new BigInteger(pInputTextP);

            // Spezialvalidation für Punkte
            if ("Punkte".equals(this.getComponentName())) {
                if (number.signum() >= 0 && number.compareTo(BigInteger.valueOf(100)) < 0) {
                    return true;
                }
                return false;
            }

            if (number.signum() < 0) {
                return false;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
