/*
 * Unit tests without a window for the number and format rules and for merging event data. They
 * call the static checks on MyTableModel and the field verifiers directly, then build
 * VeranstaltungsData objects from EFN lists and assert what merge keeps and what it drops.
 */
package de.fenrevia.eiv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenrevia.eiv.client.verifier.EFNVerifier;
import de.fenrevia.eiv.client.verifier.EmailVerifier;
import de.fenrevia.eiv.client.verifier.NumberVerifier;
import de.fenrevia.eiv.client.verifier.VNRVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RulesTest
{
   /** check digit and lengths of VNR and EFN */
   @Test
   public void checkDigitsAndLengths()
   {
      // The known-good VNR passes, the same number with its last digit changed fails, and a
      // non-digit in the middle fails.
      assertTrue(MyTableModel.isLuhn(HauptframeTest.VNR));
      assertFalse(MyTableModel.isLuhn("2760602007000010012"));
      assertFalse(MyTableModel.isLuhn("27606020070000100x1"));
      // isEFNLuhnValid accepts the empty string, the 15-digit and 19-digit test EFNs and a
      // 30-digit string. It rejects a non-digit, the 14-digit prefix of EFN_A and EFN_A with a
      // digit appended.
      assertTrue(MyTableModel.isEFNLuhnValid(""));
      assertTrue(MyTableModel.isEFNLuhnValid(HauptframeTest.EFN_A));
      assertTrue(MyTableModel.isEFNLuhnValid(HauptframeTest.EFN_19));
      assertFalse(MyTableModel.isEFNLuhnValid("802760012345674"));
      assertTrue(MyTableModel.isEFNLuhnValid("123456789012345678901234567890"));
      assertFalse(MyTableModel.isEFNLuhnValid("12345678901234567890123456789x"));
      assertFalse(MyTableModel.isEFNLuhnValid("80276001234567"));
      assertFalse(MyTableModel.isEFNLuhnValid("8027600123456730"));

      // The VNR verifier accepts an empty field and rejects a valid EFN.
      VNRVerifier vnr = new VNRVerifier("");
      assertTrue(vnr.verify(""));
      assertTrue(vnr.verify(HauptframeTest.VNR));
      assertFalse(vnr.verify(HauptframeTest.EFN_A));
      assertFalse(new EFNVerifier("").verify("80276001234567a"));
   }

   @Test
   public void emailAndNumberVerifiers()
   {
      EmailVerifier email = new EmailVerifier("");
      assertTrue(email.verify(""));
      // A domain with an umlaut is accepted. A missing local part, a domain without a dot, the
      // six-letter ending museum and a space are all rejected.
      assertTrue(email.verify("veranstalter@ärztekammer.de"));
      assertTrue(email.verify("a.b-c@x.info"));
      assertFalse(email.verify("veranstalter.de"));
      assertFalse(email.verify("@example.de"));
      assertFalse(email.verify("a@example"));
      assertFalse(email.verify("a@example.museum"));
      assertFalse(email.verify("a b@example.de"));

      NumberVerifier number = new NumberVerifier("");
      // Only non-negative digit strings pass; a minus sign or a letter fails.
      assertTrue(number.verify("150"));
      assertFalse(number.verify("-1"));
      assertFalse(number.verify("x"));
   }

   private static TeilnehmerData teilnehmer(String efn)
   {
      TeilnehmerData data = new TeilnehmerData();
      data.setEfn(efn);
      return data;
   }

   private static VeranstaltungsData data(String vnr, String art, String... efns)
   {
      ArrayList<TeilnehmerData> list = new ArrayList<TeilnehmerData>();
      for (String efn : efns)
      {
         list.add(teilnehmer(efn));
      }
      // Every event is built with a count of 7, so a different count after merge comes from the
      // merge itself.
      return new VeranstaltungsData(vnr, art, 7, "a@b.de", list);
   }

   /** a valid event keeps its data and gains the new participants once; else the other is taken */
   @Test
   public void mergeOfEventData()
   {
      // The valid VNR and the Meldungsart of the receiving event are kept while the other's are
      // ignored. The empty EFN is dropped and the repeated EFN_A appears once, which gives a count
      // of 2 instead of 7.
      VeranstaltungsData merged = data(HauptframeTest.VNR, "N", HauptframeTest.EFN_A, "")
            .merge(data("2760602007000010029", "K", HauptframeTest.EFN_A, HauptframeTest.EFN_B));
      assertEquals(HauptframeTest.VNR, merged.getVnr());
      assertEquals("N", merged.getMeldungsart());
      assertEquals(2, merged.getAnzahl());
      assertEquals(new HashSet<String>(Arrays.asList(HauptframeTest.EFN_A, HauptframeTest.EFN_B)), merged.getEfns());

      // With an empty VNR of its own, the result takes the other's VNR, its Meldungsart and only
      // its participants.
      merged = data("", "N", HauptframeTest.EFN_A).merge(data(HauptframeTest.VNR, "L", HauptframeTest.EFN_B));
      assertEquals(HauptframeTest.VNR, merged.getVnr());
      assertEquals("L", merged.getMeldungsart());
      assertEquals(Arrays.asList(HauptframeTest.EFN_B), efns(merged));

      // A receiving VNR of 1 gives a result with the other's empty VNR and no participants at all,
      // not even the other's EFN_B.
      merged = data("1", "N", HauptframeTest.EFN_A).merge(data("", "L", HauptframeTest.EFN_B));
      assertEquals("", merged.getVnr());
      assertEquals(0, merged.getTeilnehmer().size());
   }

   private static ArrayList<String> efns(VeranstaltungsData data)
   {
      ArrayList<String> result = new ArrayList<String>();
      for (Object t : data.getTeilnehmer())
      {
         result.add(((TeilnehmerData) t).getEfn());
      }
      return result;
   }
}
