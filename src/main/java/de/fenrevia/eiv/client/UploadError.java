/*
 * Describes one upload error as a resource key plus ordered arguments, turned into text only when
 * getDescription is called.
 */
package de.fenrevia.eiv.client;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class UploadError
{
   private String key;
   private List<String> arguments = new ArrayList<String>();
   
   protected String getKey()
   {
      return key;
   }// end getKey
   
   protected void setKey(String key)
   {
      this.key = key;
   }// end setKey
   
   protected void addArgument(String argument)
   {
      this.arguments.add(argument);
   }// end addArgument

   protected List getArguments()
   {
      return this.arguments;
   }// end getArguments
   
   protected String getDescription()
   {
      // The key's pattern comes from the ApplicationResources bundle for the default locale. Its
      // placeholders are filled in add order, so the first argument replaces {0}, and an unknown
      // key throws MissingResourceException.
      return MessageFormat.format(ResourceBundle.getBundle("de.fenrevia.eiv.client.ApplicationResources").getString(key),arguments.toArray());
   }// end getDescription
   
   
}// end class UploadError
