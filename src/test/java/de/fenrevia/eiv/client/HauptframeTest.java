/*
 * GUI tests of the main window. Each test starts the program against a base URL through
 * GuiSupport, then drives it with menu clicks, field edits and direct calls made on the event
 * thread. It queues the answers for the dialogs beforehand and checks the form fields, the status
 * panel text, the recorded dialog texts and the report XML that is written or read. Two tests
 * start a second JVM to see how the program ends. ExitMain is that second program for the exit
 * test.
 */
package de.fenrevia.eiv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenrevia.framework.client.core.ui.components.FrwToolbarButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class HauptframeTest extends GuiSupport
{
   static final String URL = "http://localhost:1/eiv/";
   /**
    * The assertions rely on this value passing the number check, and on 2760602007000010012, which
    * differs only in the last digit, being rejected. EFN_A, EFN_B and EFN_C have 15 digits and
    * EFN_19 has 19, and all of them are accepted as EFNs.
    */
   static final String VNR = "2760602007000010011";
   static final String EFN_A = "802760012345673";
   static final String EFN_B = "802760012345681";
   static final String EFN_C = "802760012345699";
   static final String EFN_19 = "8027600123456789014";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The count is passed as text so that a test can write a count that does not match the
    * participants. The fixed participant elements (Basis J, the others N, Referent 0) are exactly
    * the substrings that openReportsEachWrongFile replaces.
    */
   static String report(String vnr, String art, String anzahl, String... efns)
   {
      StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Veranstaltung>\n<VNR>" + vnr
            + "</VNR>\n<Meldungsart>" + art + "</Meldungsart>\n<Teilnehmeranzahl>" + anzahl + "</Teilnehmeranzahl>\n<EMAIL>a@b.de</EMAIL>\n");
      for (String efn : efns)
      {
         xml.append("<Teilnehmer><EFN>" + efn + "</EFN><Punkte_Basis_JN>J</Punkte_Basis_JN><Punkte_Zusatz_Lernkontrolle_JN>N</Punkte_Zusatz_Lernkontrolle_JN>"
               + "<Punkte_Interaktivitaet_JN>N</Punkte_Interaktivitaet_JN><Punkte_Referent>0</Punkte_Referent></Teilnehmer>\n");
      }
      return xml.append("</Veranstaltung>\n").toString();
   }

   File write(String name, String content) throws Exception
   {
      // newFile throws if the name already exists in the folder, so each name may be used once per
      // test.
      File file = tmp.newFile(name);
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   List<String> efns() throws Exception
   {
      // Read on the event thread; the list includes the empty row that always follows the filled
      // ones.
      return onEdt(() -> {
         List<String> result = new ArrayList<String>();
         for (Object t : ((MyTableModel) frame.getTable().getModel()).getTeilnehmer())
         {
            result.add(((TeilnehmerData) t).getEfn());
         }
         return result;
      });
   }

   void fill(String vnr, String... efns) throws Exception
   {
      // Sets the VNR text directly, without running its verifier. Each EFN must be accepted by the
      // editor, or the test fails.
      JTextField vnrTf = field("vnrTf");
      onEdt(() -> vnrTf.setText(vnr));
      for (String efn : efns)
      {
         assertTrue(enterEfn(efn));
      }
   }

   /** without a URL the program ends with a message; with one it opens the main window */
   @Test
   public void startsWithBaseUrlOnly() throws Exception
   {
      // A second JVM with the same class path and no arguments. It must exit with 0 and print the
      // missing-URL message to standard error.
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            Punkteverwaltung.class.getName()).start();
      assertEquals(0, p.waitFor());
      assertTrue(new String(p.getErrorStream().readAllBytes()).contains("Es wurde keine URL-Angegeben"));

      start(URL);
      assertTrue(frame.isShowing());
      assertEquals("EIV-Punktemeldung Fortbildung", frame.getTitle());
      JMenuBar bar = frame.getJMenuBar();
      assertEquals("Datei", bar.getMenu(0).getText());
      // Only the menus at indexes 0 and 2 are checked.
      assertEquals("Hilfe", bar.getMenu(2).getText());
      String texts = texts(frame.getContentPane(), new StringBuilder()).toString();
      assertTrue(texts, texts.contains("Veranstaltungsdaten\n") && texts.contains("Meldungsart\n") && texts.contains("Teilnehmerliste\n"));
   }

   @Test
   public void eventDataVerifiesVnrKeepsEmailAndSwitchesColumns() throws Exception
   {
      start(URL);
      JTextField vnr = field("vnrTf");
      JTextField email = field("emailTf");
      JCheckBox medien = field("medienCB");
      // A VNR with a wrong last digit fails verification, marks the field orange, shows the
      // message in the status panel and leaves the email field disabled.
      assertFalse(onEdt(() -> {
         vnr.setText("2760602007000010012");
         return Hauptframe.verify(vnr);
      }));
      assertEquals(Color.orange, vnr.getBackground());
      assertEquals("Diese Veranstaltungsnummer ist nicht gültig.", description());
      assertFalse(email.isEnabled());

      assertTrue(onEdt(() -> {
         vnr.setText(VNR);
         email.setText("veranstalter@example.de");
         return Hauptframe.verify(vnr) && Hauptframe.verify(email);
      }));
      assertTrue(email.isEnabled());
      // Once verified, the email address is also stored in the program's settings under EMAIL_KEY.
      assertEquals("veranstalter@example.de", frame.getSettings().getProperty(Hauptframe.EMAIL_KEY));

      onEdt(() -> medien.setSelected(true));
      // The media checkbox adds a second table column, and clearing it goes back to one.
      assertEquals(2, frame.getTable().getColumnCount());
      onEdt(() -> medien.setSelected(false));
      assertEquals(1, frame.getTable().getColumnCount());

      JRadioButton loeschen = field("rbLoeschen");
      onEdt(() -> loeschen.setSelected(true));
      // With the delete option chosen, the generated XML carries Meldungsart L.
      assertEquals("L", onEdt(() -> frame.createXML().getElementsByTagName("Meldungsart").item(0).getTextContent()));
   }

   @Test
   public void participantListChecksEfnsCountsAndRemovesRows() throws Exception
   {
      start(URL);
      MyTable table = frame.getTable();
      MyTableModel model = (MyTableModel) table.getModel();
      assertTrue(enterEfn(EFN_A));
      assertTrue(enterEfn(EFN_19));
      // Two EFNs give three rows, because an empty row is kept at the end for the next entry.
      assertEquals(3, model.getRowCount());
      assertEquals("", model.getRowObject(2).getEfn());

      // A 15-digit number differing from EFN_A only in its last digit is refused, and the editing
      // is then cancelled so that the next edit starts cleanly.
      assertFalse(enterEfn("802760012345674"));
      assertEquals("Ungültige EFN.", description());
      onEdt(() -> table.editingCanceled(null));

      // A flag is set in column 2 on the empty row before EFN_A is entered a second time; the
      // assertion then reads isLern on row 3. The repeated EFN is accepted by the editor and
      // reported only by verifyData.
      onEdt(() -> model.setValueAt(Boolean.TRUE, 2, 2));
      assertTrue(enterEfn(EFN_A));
      assertTrue(model.getRowObject(3).isLern());
      assertFalse(onEdt(() -> table.verifyData("")));
      assertEquals("Mehrfaches Vorkommen der EFN '" + EFN_A + "'.", description());

      // The first toolbar button inside content pane component 1 is taken; the tooltip check makes
      // sure it is the delete button.
      FrwToolbarButton remove = find((Container) frame.getContentPane().getComponent(1), FrwToolbarButton.class);
      assertEquals("Lösche die selektierte Zeile.", remove.getToolTipText());
      onEdt(() -> {
         table.getSelectionModel().setSelectionInterval(2, 2);
         remove.doClick(0);
      });
      // After the selected row is removed, EFN_A occurs once, so verifyData passes again.
      assertEquals(List.of(EFN_A, EFN_19, ""), efns());
      assertTrue(onEdt(() -> table.verifyData("")));
      onEdt(() -> frame.recountEFN());
      // recountEFN counts only the filled rows: two EFNs give 2.
      assertEquals("2", ((JTextField) field("anzahlTf")).getText());

      // a table of its own keeps its EFN column with the EFN check
      MyTable other = onEdt(() -> new MyTable());
      for (String efn : new String[] {"802760012345674", EFN_A})
      {
         // The first pass must be rejected and the second accepted, so a new MyTable applies the
         // EFN check even outside the main window.
         assertEquals(efn.equals(EFN_A), onEdt(() -> {
            other.editCellAt(0, 0);
            ((JTextField) other.getEditorComponent()).setText(efn);
            return other.getCellEditor().stopCellEditing();
         }));
      }
   }

   @Test
   public void newAsksBeforeDiscardingChanges() throws Exception
   {
      start(URL);
      fill(VNR, EFN_A);
      JTextField vnr = field("vnrTf");
      // The first question gets "Nein", which keeps the data; the second gets "Ja", which clears
      // the form down to one empty row and a clean state.
      answer("Nein", "Ja");
      menu("Neu");
      assertEquals("Möchten sie alle nicht gespeicherten Änderungen verwerfen?", lastSeen());
      assertEquals(VNR, vnr.getText());
      menu("Neu");
      assertEquals("", vnr.getText());
      assertEquals(List.of(""), efns());
      assertFalse(frame.isDirty());
   }

   @Test
   public void saveWritesTheReportAndStartsAutoSave() throws Exception
   {
      start(URL);
      Thread saver = field("saveThread");
      // Waits until the save thread has reached a timed wait, so that the later checks of the
      // auto-saver do not race its start.
      waitFor(() -> saver.getState() == Thread.State.TIMED_WAITING);
      menu("Neu");
      assertFalse(((AutoSaver) field("_saver")).isRunning());
      fill(VNR, EFN_A, EFN_19);
      // Chosen without an extension; the program writes meldung.xml, as the next lines expect.
      File file = new File(tmp.getRoot(), "meldung");
      answer(file);
      menu("Speichern");
      File saved = new File(tmp.getRoot(), "meldung.xml");
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved);
      assertEquals("Veranstaltung", doc.getDocumentElement().getNodeName());
      assertEquals(VNR, doc.getElementsByTagName("VNR").item(0).getTextContent());
      assertEquals("N", doc.getElementsByTagName("Meldungsart").item(0).getTextContent());
      assertEquals("2", doc.getElementsByTagName("Teilnehmeranzahl").item(0).getTextContent());
      // Participants are written in table order, and the trailing empty row is not written, so
      // there are exactly two.
      assertEquals(EFN_19, doc.getElementsByTagName("EFN").item(1).getTextContent());
      assertEquals(2, doc.getElementsByTagName("Teilnehmer").getLength());
      assertFalse(frame.isDirty());
      // A successful save clears the dirty state and starts the auto-saver, which "Neu" had left
      // stopped.
      assertTrue(((AutoSaver) field("_saver")).isRunning());

      fill(VNR, EFN_C);
      // The same file is chosen again and "Nein" answers the overwrite question, so the file keeps
      // its two participants and EFN_C is not written.
      answer(saved, "Nein");
      menu("Speichern");
      assertTrue(lastSeen().startsWith("Es existiert bereits eine Datei mit diesem Namen."));
      assertEquals(2, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved).getElementsByTagName("Teilnehmer").getLength());

      // a file that cannot be written leaves the changes unsaved
      onEdt(() -> frame.saveToFile(new File("/dev/full")));
      assertTrue(frame.isDirty());
   }

   @Test
   public void openReadsAReport() throws Exception
   {
      start(URL);
      answer(write("k.xml", report(VNR, "K", "2", EFN_A, EFN_19)));
      menu("Öffnen");
      // The filter recorded from the open dialog accepts directories and .xml names only.
      assertTrue(chooserFilter.accept(tmp.getRoot()) && chooserFilter.accept(new File("a.xml")) && !chooserFilter.accept(new File("a.txt")));
      assertEquals(VNR, ((JTextField) field("vnrTf")).getText());
      assertEquals("a@b.de", ((JTextField) field("emailTf")).getText());
      assertEquals("2", ((JTextField) field("anzahlTf")).getText());
      // Meldungsart K in the file selects the correction option.
      assertTrue(((JRadioButton) field("rbKorrektur")).isSelected());
      assertEquals(List.of(EFN_A, EFN_19, ""), efns());
      assertFalse(frame.isDirty());
   }

   /** each kind of wrong file is reported and the form emptied */
   @Test
   public void openReportsEachWrongFile() throws Exception
   {
      start(URL);
      String good = report(VNR, "N", "2", EFN_A, EFN_B);
      // Each case changes one detail of a valid report and gives the text that the first recorded
      // message must end with. The last case claims 3 participants while the file holds 2.
      String[][] cases = {
         {good.replace("Veranstaltung>", "Meldung>"), "Falsches root Element."},
         {good.replace("<VNR>" + VNR + "</VNR>", ""), "Element 'VNR' fehlt."},
         {good.replace(VNR, "2760602007000010012"), "'2760602007000010012' ist keine gültige VNR."},
         {good.replace("<Meldungsart>N<", "<Meldungsart>X<"), "Element 'Meldungsart' darf die Werte 'K','L' oder 'N' annehmen."},
         {good.replace("Teilnehmeranzahl>2<", "Teilnehmeranzahl>-1<"), "Element 'Teilnehmeranzahl' muss positiv oder 0 sein."},
         {good.replace("a@b.de", "kein-mail"), "Element 'EMAIL' muss eine gültige E-Mail-Adresse enthalten."},
         {good.replace(EFN_B, "802760012345674"), "'802760012345674' ist keine gültige EFN."},
         {good.replace(EFN_B, EFN_A), "Mehrfaches Vorkommen der EFN '" + EFN_A + "'."},
         {good.replaceFirst("Basis_JN>J<", "Basis_JN>X<"), "Element 'Punkte_Basis_JN' darf nur 'J' oder 'N' annehmen."},
         {good.replaceFirst("Referent>0<", "Referent>100<"), "Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."},
         {good.replace("Teilnehmeranzahl>2<", "Teilnehmeranzahl>3<"), "Die Anzahl der Teilnehmer stimmt nicht überein."},
      };
      JTextField vnr = field("vnrTf");
      for (String[] c : cases)
      {
         seen.clear();
         // The array's identity hash gives each case its own file name, since newFile refuses a
         // name twice.
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(write("f" + c.hashCode() + ".xml", c[0]));
         // parseXML is called directly, with no file chooser involved.
         onEdt(() -> frame.parseXML(doc.getDocumentElement()));
         assertTrue(seen + " statt " + c[1], seen.size() > 0 && seen.get(0).endsWith(c[1]));
         // After every rejected file, the VNR field and the participant rows must be empty again.
         assertEquals(c[1], "", vnr.getText());
         assertEquals(c[1], 0, ((MyTableModel) frame.getTable().getModel()).getValidRows());
      }
   }

   @Test
   public void importMergesFilesOfTheSameVnr() throws Exception
   {
      start(URL);
      // Without a VNR the import stops before any chooser opens and reports the empty field
      // instead.
      menu("Importieren");
      assertEquals("Das Feld 'Veranstaltungsnummer' muss gefüllt sein.", description());

      fill(VNR, EFN_A);
      File first = write("eins.xml", report(VNR, "N", "2", EFN_A, EFN_B));
      File second = write("zwei.xml", report(VNR, "K", "1", EFN_19));
      File other = write("drei.xml", report("2760602007000010029", "N", "1", EFN_C));
      File points = write("vier.xml", report(VNR, "N", "1", EFN_C).replace("Referent>0<", "Referent>100<"));
      // One chooser answer selects all four files; "Ja" answers the question raised by the second
      // file's different Meldungsart. Messages then follow the file order: EFN_A is skipped as
      // already present, the second file is imported, the third fails on its other VNR and the
      // fourth on its Referent value of 100.
      answer(new File[] {first, second, other, points}, "Ja");
      menu("Importieren");
      assertEquals("Import von Datei 'eins.xml' war erfolgreich:\n \nEFN '" + EFN_A + "' wurde nicht hinzugefügt, da schon vorhanden.", seen.get(0));
      assertTrue(seen.get(1), seen.get(1).startsWith("Die Dateizwei.xml hat eine andere Meldungsart: Gesamtmeldung!"));
      assertEquals("Import von Datei 'zwei.xml' war erfolgreich.", seen.get(2));
      assertTrue(seen.get(3), seen.get(3).startsWith("Import von Datei 'drei.xml' ist fehlgeschlagen:") && seen.get(3).contains("stimmt nicht mit existierender VNR überein"));
      assertTrue(seen.get(4), seen.get(4).endsWith("Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."));
      assertEquals(List.of(EFN_A, EFN_B, EFN_19), efns());
      assertEquals("3", ((JTextField) field("anzahlTf")).getText());
      // The result is EFN_A, EFN_B and EFN_19, and the type option is Nachmeldung rather than the
      // K of the second file.
      assertTrue(((JRadioButton) field("rbNachmeldung")).isSelected());
   }

   @Test
   public void infoShowsTheVersion() throws Exception
   {
      start(URL);
      menu("Info");
      assertTrue(lastSeen(), lastSeen().contains("Version 2.3"));
   }

   @Test
   public void helpShowsThePageAndFollowsAnchors() throws Exception
   {
      start(URL);
      menu("Hilfe");
      assertTrue(lastSeen(), lastSeen().contains("Inhalt") && lastSeen().contains("Teilnehmerliste"));

      // A non-modal instance of the help dialog, so the test thread can go on using its editor
      // pane while it is open.
      OnlineHilfeDialog help = onEdt(() -> new OnlineHilfeDialog(frame, Hauptframe.HELP_TITLE, false, Hauptframe.HELP_PAGE));
      JEditorPane pane = find(help, JEditorPane.class);
      // The link is fired again on each check, because the page may not have finished loading when
      // the first event arrives; the caret moves off 0 only once the anchor is found.
      waitFor(() -> {
         pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#aktionen"));
         return pane.getCaretPosition() > 0;
      });
      // the anchor is in view: scrolled to in the 800 x 600 dialog; without a window manager (bare Xvfb)
      // the dialog may keep its packed size instead, in which the whole page is in view
      assertTrue(onEdt(() -> pane.getVisibleRect().contains(pane.modelToView2D(pane.getCaretPosition()).getBounds().getLocation())));
      onEdt(() -> help.dispose());
   }

   @Test
   public void exitAsksWhenDirtyAndEndsTheProgram() throws Exception
   {
      start(URL);
      // Entering only the VNR is enough to make the form dirty, so leaving the program asks first.
      fill(VNR);
      // "Nein" refuses to leave, so the window must still be displayable afterwards.
      answer("Nein");
      menu("Beenden");
      assertEquals("Die Daten wurden noch nicht gespeichert.\nMöchten sie die Anwendung beenden ohne zu speichern?", lastSeen());
      assertTrue(frame.isDisplayable());

      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            ExitMain.class.getName()).start();
      // Exit code 0 shows that Beenden ended the second JVM itself before ExitMain could reach its
      // own exit call.
      assertEquals(0, p.waitFor());
   }

   /** starts the program unchanged and chooses Beenden; exits with 3 if the program stays */
   public static class ExitMain extends GuiSupport
   {
      public static void main(String[] args) throws Exception
      {
         // Created by hand, so JUnit runs no @Before here and no watcher answers dialogs. The
         // program is not dirty, so none is expected.
         ExitMain main = new ExitMain();
         main.start(URL);
         main.menu("Beenden");
         // Reached only if the menu action returned without ending the JVM.
         System.exit(3);
      }
   }

   @Test
   public void ctrlKeysJumpToVnrEmailAndEmptyRow() throws Exception
   {
      start(URL);
      fill(VNR, EFN_A);
      JTextField vnr = field("vnrTf");
      JTextField email = field("emailTf");
      // Ctrl+F6 moves the focus to the email field and Ctrl+F5 moves it back to the VNR field;
      // each move is awaited because a focus change completes asynchronously.
      onEdt(() -> type(vnr, KeyEvent.VK_F6));
      waitFor(email::isFocusOwner);
      onEdt(() -> type(email, KeyEvent.VK_F5));
      waitFor(vnr::isFocusOwner);
      onEdt(() -> type(vnr, KeyEvent.VK_F7));
      // With one EFN entered, Ctrl+F7 starts editing the empty row 1, and its editor holds an
      // empty value.
      assertEquals(1, frame.getTable().getEditingRow());
      assertEquals("", onEdt(() -> frame.getTable().getCellEditor().getCellEditorValue()));
   }

   static void type(JTextField field, int key)
   {
      // Dispatched straight to the field on the event thread, so the key handling runs before this
      // method returns.
      field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
   }

   /** waits up to 20 s (1000 times 20 ms) for the condition, checked on the event thread */
   static void waitFor(BooleanSupplier condition) throws Exception
   {
      // Each check runs on the event thread; the last one is repeated inside assertTrue, so a
      // condition that becomes true at the very end still passes.
      for (int i = 0; i < 1000 && !onEdt(condition::getAsBoolean); i++)
      {
         Thread.sleep(20);
      }
      assertTrue(onEdt(condition::getAsBoolean));
   }
}
