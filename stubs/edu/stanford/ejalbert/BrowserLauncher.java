/*
 * Stand-in for BrowserLauncher 1.x (edu.stanford.ejalbert), which is not
 * available: it only starts a browser command with the URL. The command is
 * taken from the system property "browser", else from the environment
 * variable BROWSER, else "xdg-open".
 */
package edu.stanford.ejalbert;

import java.io.IOException;

public class BrowserLauncher
{
   public static void openURL(String url) throws IOException
   {
      String command = System.getProperty("browser", System.getenv("BROWSER"));
      if (command == null || command.trim().length() == 0)
      {
         command = "xdg-open";
      }
      new ProcessBuilder(command.trim(), url).inheritIO().start();
   }
}
