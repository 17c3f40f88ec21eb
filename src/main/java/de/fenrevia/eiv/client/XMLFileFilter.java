package de.fenrevia.eiv.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter der Dateiauswahl: zeigt Verzeichnisse und XML-Dateien.
 */
public class XMLFileFilter extends FileFilter
{
   public boolean accept(File file)
   {
      return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
   }// end accept

   public String getDescription()
   {
      return "XML-Dateien (*.xml)";
   }// end getDescription
}// end class XMLFileFilter
