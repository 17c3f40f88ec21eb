package de.fenrevia.eiv.client;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of TeilnehmerData, one row per participant. The five columns are
 * addressed by index in getValueAt, setValueAt and getColumnClass.
 */
public class MyTableModel extends AbstractTableModel
{
   /**
    * The order of these names must match the column indexes used below: 0 EFN, 1 to 3 the flags, 4
    * the points.
    */
   public static String[] columnNames =
   {
      "EFN",
      "Basispunkte",
      "Lernerfolg",
      "Interaktivit\u00e4t",
      "Punkte Referent/Moderator"
   };
   private ArrayList data;

   /**
    * Konstruktor
    */
   public MyTableModel()
   {
      data = new ArrayList();
   }

   /**
    * 
    * ermittelt den Wert der Spalte des Teilnehmers.
    * @param spalte Spalte
    * @param data Teilnehmer
    * @return Attributwert
    */
   private Object getValueAt(int spalte, TeilnehmerData data)
   {
      // Any index outside 0 to 4 falls back to the EFN column.
      switch (spalte)
         {
            case 0 :
               return data.getEfn();

            case 1 :
               return new Boolean(data.isBasis());

            case 2 :
               return new Boolean(data.isLern());

            case 3 :
               return new Boolean(data.isInter());

            case 4 :
               return new Integer(data.getPunkte());

            default :
               return data.getEfn();
         }
   }
   /**
    * 
    * Setzt den Attributwert einer Spalte für den Teilnehmer.
    * @param spalte Spalte
    * @param data Teilnehmer
    * @param value Attributwert
    */
   private void setValueAt(int spalte, TeilnehmerData data, Object value)
   {
      // Column 0 stores value.toString(), so a null value throws here. Columns 1 to 3 require a
      // Boolean.
      switch (spalte)
         {
            case 0 :
               data.setEfn(value.toString());
            break;

            case 1 :
               data.setBasis(((Boolean) value).booleanValue());
            break;

            case 2 :
               data.setLern(((Boolean) value).booleanValue());
            break;

            case 3 :
               data.setInter(((Boolean) value).booleanValue());
            break;

            case 4 :
               // An Integer is stored directly. Any other type is parsed from its text, and an
               // empty text counts as 0. Unparseable text only prints the trace, and the old
               // points stay. Example: "12" gives 12, "" gives 0, "x" leaves the value unchanged.
               try
               {
                  data.setPunkte(((Integer) value).intValue());
               } catch (java.lang.ClassCastException cc)
               {
                  try
                  {
                     String p = value.toString();
                     if(p.equals(""))
                     {
                        p = "0";
                     }// end if
                     data.setPunkte(Integer.parseInt(p));
                  } catch (java.lang.NumberFormatException ne)
                  {
                     ne.printStackTrace();
                  }// end try
               }// end try
            break;

            default :
               data.setEfn(value.toString());
         }
         // Every single-cell edit announces a full data change to the table.
         fireTableDataChanged();
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getColumnCount()
    * Abfrage der Anzahl an Spalten.
    * 
    * @return Anzahl an Spalten.
    */
   public int getColumnCount()
   {
      return columnNames.length;
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getRowCount()
    * Abfrage der Anzahl an Zeilen.
    * @return Anzahl an Zeilen.
    */
   public int getRowCount()
   {
      if (data == null)
      {
         return 1;
      } else
      {
         return data.size();
      }
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getColumnName(int)
    * Spaltenname  Ermitteln eines Spaltennamens
    * @param col Spaltennummer
    * @return Spaltennamen
    */
   public String getColumnName(int col)
   {
      return columnNames[col];
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    * Werte holen
    * @param row Zeile
    * @param col Spalte
    * @return Der Wert in Zeile row und Spalte col
    */
   public Object getValueAt(int row, int col)
   {
      TeilnehmerData teilnehmer = (TeilnehmerData) data.get(row);
      return getValueAt(col, teilnehmer);
   }

   /*
    * JTable verwendet diese Methode, um zu ermitteln,
    * welche Standard-Zelleneditoren für das Bearbeiten
    * der Zeile verwendet werden. Wir müssen uns also
    * eine Objektklasse für jede Spalte nehmen.
    *Wir beschränken uns auf das erste Objekt der Zeile
    * 
    * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
    * Spaltenklasse ermitteln
    * @param c Spaltennummer
    * @return Spaltenklasse
    */
   public Class getColumnClass(int c)
   {
      // Columns 0, 1, 2 and 4 have fixed classes, so JTable picks text, checkbox and number
      // editors. Column 3 takes its class from the value in row 0, so it needs at least one row.
      switch (c)
         {
            case 0 :
               return String.class;

            case 4 :
               return Integer.class;

            case 1 :
               return Boolean.class;

            case 2 :
               return Boolean.class;

            default :
               return this.getValueAt(0, c).getClass();
         }
   }

   /* 
    * Mit der folgenden Methode muss festgestellt werden,
    * welche Zellen zum Bearbeiten erlaubt sind.
    * Wir gestatten alles zum Bearbeiten.
    * 
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    * Feststellung, ob Zelle zum bearbeiten erlaubt ist
    * @param row Zeile
    * @param col Spalte
    * @return boolean, ob Zelle bearbeitbar
    */
   public boolean isCellEditable(int row, int col)
   {
      return true;
   }

   /*
    * Mit der folgenden Methode müssen wir die Daten in unserem
    * Datenmodell ändern
    * 
    * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
    * Werte setzen
    * @param value Wert
    * @param row Zeile
    * @param col Spalte
    */
   public void setValueAt(Object value, int row, int col)
   {
      try
      {
         // Out-of-range rows are clamped to the nearest existing row. Example: with 5 rows, row 7
         // becomes 4. On an empty list the row becomes 0, get throws, and the exception is only
         // printed.
         if (row > data.size() - 1)
         {
            row = data.size() - 1;
         }// end if
         if (row < 0)
         {
            row = 0;
         }// end if
         TeilnehmerData teilnehmer = (TeilnehmerData) data.get(row);
         this.setValueAt(col, teilnehmer, value);
      } catch (Exception e)
      {
         e.printStackTrace();
      }// end try

      // Fires for the clamped row, even when the edit above failed.
      fireTableCellUpdated(row, col);
   }
   
   /**
    * Fügt einen neuen Teilnehmer hinzu. Als Grundlage wird der vorige neue Teilnehmer verwendet.
    *
    */
   public void addRow(TeilnehmerData teilnehmer)
   {
      Boolean l;

      if (data.size() == 0)
      {
         data.add(teilnehmer);
      } else
      {
         // The Lernerfolg flag of the current last row is read before the new row is appended.
         // Reading it afterwards would return the new row's own flag.
         l = (Boolean) this.getValueAt(data.size() - 1, 2);
         data.add(teilnehmer);
         teilnehmer.setLern(l.booleanValue());
      }// end if
      this.fireTableDataChanged();       
   }
   
   /**
    * Fügt einen neuen Teilnehmer hinzu, ohne Werte vom vorigen Teilnehmer zu übernehmen.
    *
    */
   public void addRowWithoutCopy(TeilnehmerData teilnehmer)
   {
      data.add(teilnehmer);
      this.fireTableDataChanged();
   }
   /**
    * Fügt einen neuen leeren Teilnehmer hinzu
    *
    */
   public void addRow()
   {
      this.addRow(new TeilnehmerData());
   }
   
   /**
    * Returns the index of the last row whose EFN is null or empty, or -1 if there is none. All
    * rows are scanned, so a later match wins.
    */
   public int getEmptyRow()
   {
      int index = -1;
      TeilnehmerData t = null;
      for(int i =0;i<this.getRowCount();i++)
      {
         t = getRowObject(i);
         if(t.getEfn() == null || t.getEfn().equals(""))
         {
            index = i;
         }// end if
      }// end for
      return index;
   }// end getEmptyRow
   
   /**
    * Entfernt einen Teilnehmer
    *
    */
   public void removeRow(int index)
   {
      // x-Koordinate ist negativ, also keine Einträge zum löschen
      if(index < 0 )
      {
         // A negative index, such as -1 from getEmptyRow, is ignored and fires no event.
         return;
      }// end if
      try
      {
         // An index past the end is only printed, and the change event is still fired.
         data.remove(index);
      } catch (Exception e)
      {
         e.printStackTrace();
      }// end try
      this.fireTableDataChanged();
   }// end remove
   
   /**
    * 
    * Ermittelt eine Zeilendatensätze.
    * @param row Zeile
    * @return Infozeile in der Zelle des Teilnehmers
    */
   public TeilnehmerData getRowObject(int row)
   {
     return (TeilnehmerData) this.data.get(row);
   }

   /**
    * Prüfziffer mittels Luhn-Berechnung
    * @param efn Nummer die geprüft werden soll
    * @return true, wenn die Prüfziffer gültig ist
    */
   public static boolean isEFNLuhnValid(String efn)
   {
      // EFN muss: 
      // leer, 15-, 19- oder 30-stellig sein
      if(
         (efn.length() == 15) || 
         (efn.length() == 19) || 
         (efn.length() == 30) ||
         (efn.length() == 0)
      )
      {
         // Empty EFNs pass. Lengths 15 and 19 need a valid Luhn check digit. Length 30 only has to
         // parse as a BigInteger and has no check digit. Every other length fails. A null efn
         // throws.
         switch(efn.length())
         {
            case 0:
            {
               return true;
            }
            case 15:
            case 19:
            {
               return MyTableModel.isLuhn(efn);
            }// end case
            case 30:
            {
               try
               {
                  new BigInteger(efn);
                  return true;
               }catch(NumberFormatException nfe)
               {
                  return false;
               }// end try
            }// end case
         }// end switch
      }else
      {
         return false;
      }// end if
      return false;
   }// end isEFNLuhnValid

   /**
    * Algorithmus zur prüfung ob {EFN} gültig
    * @param String s Zu prüfende Zifernfolge
    * @return boolean
    */
   public static boolean isLuhn(String s)
   {
      // Digits are weighted from the left: even indexes count once, odd indexes are doubled and
      // digit-summed, and the last digit is added plainly. For the odd lengths 15 and 19 this
      // doubles every second digit going left from the check digit. Example "79927398713": 39 + 28
      // + 3 = 70, which is valid.
      try
      {
         int sum = 0;
         String ts;
         int level = s.length();

         // wir durchlaufen s einmal von links nach rechts und nehmen die einzelnen Ziffern
         for(int v = 0; v < level - 1; v++)
         {
            // aktuelle Stelle ermitteln
            ts = s.substring(v, v + 1);
            if((v % 2) == 0) // gerade Stellen
            {
               sum += Integer.parseInt(ts);
            } else
            {
               sum += qsumdouble(ts);
            } // off if gerade -> }
         } // off for level -> }
         // abschließend Summe der letzten Stelle hinzuaddieren und kontrolle machen
         sum += Integer.parseInt(s.substring(level - 1, level));
         // Valid only if the total is a multiple of 10. Any non-digit character makes parseInt
         // throw, which yields false.
         return((sum % 10) == 0);
      } catch(NumberFormatException e)
      {
         // keine Ziffernfolge, also ungültig
         return false;
      }// end try
   } // off isLuhn -> }

   /**
    * Hilfsfunktion, gibt die Quersumme der verdoppelten Zahl
    * zurück.
    * 
    * @param ts    Zahl die Verdoppelt und deren Quersumme berechnet werden soll.
    * @return   Gibt die Quersumme der verdoppelten Zahl zurück.
    */
   private static int qsumdouble(String ts)
   {
      //1. Verdopple Nummer
      String erg = Integer.toString(Integer.parseInt(ts) * 2);

      //2. Ziehe Quersumme
      int dsum = 0;
      // Digit sum of the doubled digit, always 0 to 9. Example: 7 gives 14, which gives 5.
      for(int i = 0; i < erg.length(); i++) // berechnet Quersume von  2xEingangsparameter
      {
         dsum += Integer.parseInt(erg.substring(i, i + 1));
      } // off for i -> }
      return dsum;
   } // off qsumdouble -> }
   
   /**
    * Counts rows with a non-empty EFN. Empty rows in between are skipped, not counted.
    */
   public int getValidRows()
     {
        int rows = 0;
        TeilnehmerData teilnehmer;

        Iterator iter = this.data.iterator();
        while(iter.hasNext())
        {
           teilnehmer = (TeilnehmerData) iter.next();
           if (teilnehmer.isValid())
           {
              rows++;
           }// end if
        }// end while
        return rows;
     } // end getValidRows

     /**
      * Returns the backing list itself. Changes made through it fire no table events.
      */
     public ArrayList getTeilnehmer()
     {
        return this.data;
     }// end getTeilnehmer
     
     /**
      * Index of the last row with a non-empty EFN. Returns 0 when there is none, which looks the
      * same as row 0.
      */
     private int getLastValidRow()
     {
        int rows = 0;
        int row = 0;

        TeilnehmerData teilnehmer;

        Iterator iter = this.data.iterator();
        while(iter.hasNext())
        {
           teilnehmer = (TeilnehmerData) iter.next();
           if (teilnehmer.isValid())
           {
              row = rows;
           }// end if
           rows++;
        }// end while
        return row;
     } // end getLastValidRow
     
   /**
    *  
    * Ermittelt ob für mindestens einen Teilnehmer Lernerfolg gesetzt wurde
    * @return boolean, ob für mindestens einen Teilnehmer ein Lernerfolg abgefragt
    *         wurde.
    */
   public boolean isSelected_Lernerfolg()
   {
      Iterator iter = this.data.iterator();
      boolean erg = false;

      // Stops at the first participant with Lernerfolg set. An empty list gives false.
      while(iter.hasNext() && erg == false)
      {
         TeilnehmerData model = (TeilnehmerData) iter.next();
         erg = model.isLern();
      }
      return erg;
   }   // end isSelected_Lernerfolg
}
