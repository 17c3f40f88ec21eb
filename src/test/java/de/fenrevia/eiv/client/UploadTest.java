/*
 * Tests the two upload actions and the reading of server answers. A stub server started in the
 * test process on a free port, with a password and a storage folder, receives direct uploads. The
 * browser upload instead runs a shell script named in the browser system property, which records
 * the address it is given. FilePoster is also checked on its own for how it turns an error answer
 * into text.
 */
package de.fenrevia.eiv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eivserver.EivServerStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest extends GuiSupport
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private Server server;

   @After
   public void stopServer() throws Exception
   {
      if (server != null)
      {
         // Runs after every test, including those that failed after starting the server; tests
         // without a server leave it null.
         server.stop();
      }
   }

   private String startServer(File folder) throws Exception
   {
      // Port 0 lets the system pick a free port; the real port is read back from the first
      // connector to build the base URL.
      server = EivServerStub.start(0, "geheim", folder);
      return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/eiv/";
   }

   private File report(String vnr) throws Exception
   {
      // The file name is fixed, so each test may call this only once.
      File file = tmp.newFile("meldung.xml");
      Files.write(file.toPath(), HauptframeTest.report(vnr, "N", "1", HauptframeTest.EFN_A).getBytes(StandardCharsets.UTF_8));
      return file;
   }

   @Test
   public void uploadOpensTheServersPageInTheBrowser() throws Exception
   {
      File opened = new File(tmp.getRoot(), "url");
      File browser = tmp.newFile("browser.sh");
      // The script writes its first argument to the file, which shows what the program passed to
      // the browser.
      Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes(StandardCharsets.UTF_8));
      browser.setExecutable(true);
      // Cleared in finally so that later tests in the same JVM do not inherit the script.
      System.setProperty("browser", browser.getPath());
      try
      {
         start("http://localhost:1/eiv/");
         // A dirty form makes Upload ask first; "Ja" goes on anyway.
         onEdt(() -> frame.setDirty(true));
         answer("Ja");
         menu("Upload");
         assertEquals("Die Datei ist noch nicht gespeichert. Möchten sie fortfahren?", lastSeen());
         // The script runs in its own process, so the test waits for the file to be written.
         HauptframeTest.waitFor(() -> opened.length() > 0);
         // The browser is given the base URL with index.jsp appended.
         assertEquals("http://localhost:1/eiv/index.jsp\n", Files.readString(opened.toPath()));
      }
      finally
      {
         System.clearProperty("browser");
      }
   }

   @Test
   public void directUploadSendsTheFileAndShowsTheServersAnswer() throws Exception
   {
      File folder = tmp.newFolder("ablage");
      String base = startServer(folder);
      // A base URL with an extra path segment makes the server answer 404, which is shown in the
      // status panel. The window is then disposed and started again with the correct base.
      start(base + "falsch/");
      File file = report(HauptframeTest.VNR);
      // The file answers the chooser and the password answers the password dialog that follows it.
      answer(file, "geheim");
      menu("Direkter Upload");
      assertEquals("Der Server hat die Datei nicht erhalten. Fehlercode des Servers: 404", description());
      onEdt(() -> frame.dispose());

      start(base);

      answer(file, "geheim");
      menu("Direkter Upload");
      assertEquals("Die Datei 'meldung.xml' wurde erfolgreich zum Server übertragen.", description());
      // The server stores the upload in its folder under the original file name.
      assertTrue(new File(folder, "meldung.xml").isFile());

      answer(file, "falsch");
      menu("Direkter Upload");
      // A wrong password comes back as a server error shown in a dialog, and the status panel
      // reports that the server could not process the file.
      assertEquals("Das Passwort ist nicht korrekt.", lastSeen());
      assertEquals("Die Datei 'meldung.xml' konnte auf dem Server nicht ordentlich verarbeitet werden.", description());

      // A null password cancels the password dialog, which aborts the upload.
      answer(file, null);
      menu("Direkter Upload");
      assertEquals("Das Passwort wurde nicht gesetzt. Der Vorgang 'direkter Upload' wurde abgebrochen.", description());

      // With the server stopped, the connection fails and a transfer error is reported.
      server.stop();
      answer(file, "geheim");
      menu("Direkter Upload");
      assertEquals("Ein Übertragungsfehler ist aufgetreten.", description());
   }

   /** the answer's errors become the texts of ApplicationResources, with their arguments */
   @Test
   public void filePosterReadsTheErrorAnswer() throws Exception
   {
      FilePoster poster = new FilePoster("http://localhost:1/");
      poster.setResultText("<?xml version=\"1.0\"?><errors/>");
      assertFalse(poster.hasErrors());
      // Each error key is mapped to its text and its arguments are inserted trimmed, so " 123 "
      // becomes '123'. The errors are joined with newlines in document order, and an empty errors
      // element counts as no errors.
      poster.setResultText("<errors><error><key>error.vnr.mismatch</key><args>\n<arg> 123 </arg></args></error>"
            + "<error><key>error.passwd</key></error></errors>");
      assertTrue(poster.hasErrors());
      assertEquals("Die VNR '123' in der Datei stimmt nicht mit der angegebenen Veranstaltungsnummer überein.\n"
            + "Das Passwort ist nicht korrekt.", poster.getErrorString());
   }
}
