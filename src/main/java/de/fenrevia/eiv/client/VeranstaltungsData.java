/*
 * Holds one event's number, report type, participant count, e-mail and participants, together with
 * the set of their EFNs. Participants enter through addTeilnehmer, which drops those whose isValid
 * is false and records each EFN in efns. merge builds a fresh object from two instances. It takes
 * the header fields from the first one whose vnr passes VNRVerifier and recomputes the count from
 * the distinct EFNs.
 */
package de.fenrevia.eiv.client;

import de.fenrevia.eiv.client.verifier.VNRVerifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Beinhaltet Daten zu Veranstaltungen.
 */
public class VeranstaltungsData
{
   private String vnr;
   private String meldungsart;
   private int anzahl;
   private String email;
   /**
    * Keeps every valid participant added, duplicates included, while efns keeps each EFN once.
    */
   private ArrayList teilnehmer;
   private HashSet efns;
   
   public VeranstaltungsData()
   {
      this.vnr = "";
      this.meldungsart = "";
      this.anzahl = 0;
      this.email = "";
      this.teilnehmer = new ArrayList();
      this.efns = new HashSet();
   }// end VeranstaltungsData
	
	/**
	 * The given list is not stored; its valid entries are copied into a new list, so entries
	 * without an EFN are dropped.
	 */
	public VeranstaltungsData(String vnr, String meldungsart, int anzahl, String email, ArrayList teilnehmer)
	{
	   this.vnr = vnr;
	   this.meldungsart = meldungsart;
	   this.anzahl = anzahl;
	   this.email = email;
	   this.efns = new HashSet();
	   this.teilnehmer = new ArrayList();
	   this.addTeilnehmer(teilnehmer);  
   }// end construktor
   
   public int getAnzahl()
   {
      return anzahl;
   }
   public void setAnzahl(int anzahl)
   {
      this.anzahl = anzahl;
   }
   public String getEmail()
   {
      return email;
   }
   public void setEmail(String email)
   {
      this.email = email;
   }
   public String getMeldungsart()
   {
      return meldungsart;
   }
   public void setMeldungsart(String meldungsart)
   {
      this.meldungsart = meldungsart;
   }
   public ArrayList getTeilnehmer()
   {
      return teilnehmer;
   }
   public void setTeilnehmer(ArrayList teilnehmer)
   {
      this.teilnehmer = teilnehmer;
   }
   public String getVnr()
   {
      return vnr;
   }
   public void setVnr(String vnr)
   {
      this.vnr = vnr;
   }
   public void addTeilnehmer(TeilnehmerData teilnehmer)
   {
      if (teilnehmer.isValid())
      {
         this.teilnehmer.add(teilnehmer);
         this.efns.add(teilnehmer.getEfn());
      }// end if
   }// end addTeilnehmer

   public void addTeilnehmer(ArrayList teilnehmer)
   {
      Iterator iter = teilnehmer.iterator();
      TeilnehmerData model;
      while (iter.hasNext())
      {
         model = (TeilnehmerData) iter.next();
         addTeilnehmer(model);
      }// end while
   }// end addTeilnehmer
   
   
   /**
    * Diese Methode fasst zwei VeranstaltungsData-Objekte zu einer neuen zusammen.
    * 
    * @param other zweites Datenobjekt
    * @return neues Datenobjekt
    */
   public VeranstaltungsData merge(VeranstaltungsData other)
   {
      VeranstaltungsData vneu = new VeranstaltungsData();
      
      VNRVerifier vv = new VNRVerifier("");
      
      // Wenn this gueltig ist, beide Teilnehmerlisten uebernehmen
      if(
         this.vnr != null &&
         vv.verify(this.vnr) &&
         !this.vnr.equals("")
      )
      {
         vneu.vnr = this.vnr;
         vneu.email = this.email;
         vneu.meldungsart = this.meldungsart;                                       
      
         vneu.addTeilnehmer(this.teilnehmer);
         vneu.addTeilnehmer(other.teilnehmer);
         // anzahl counts distinct EFNs. If this holds A and B and other holds B and C, teilnehmer
         // gets four entries but efns is {A, B, C}, so anzahl is 3.
         vneu.anzahl = vneu.efns.size();
      
      // Sonst den anderen Datensatz uebernehmen, falls gueltig
      }else if(
         other.vnr != null &&
         vv.verify(other.vnr) && 
         !other.vnr.equals("")
      )
      {
         // Here only the other object's participants are taken, and the count again becomes the
         // number of its distinct valid EFNs.
         vneu.vnr = other.vnr;
         vneu.email = other.email;
         vneu.meldungsart = other.meldungsart;                                       
      
         vneu.addTeilnehmer(other.teilnehmer);
         vneu.anzahl = other.anzahl;
         vneu.anzahl = vneu.efns.size();
      }// end if
      
      // When neither vnr passes, the result is the empty object built by the default constructor.
      return vneu;
   }// end merge

   public HashSet getEfns()
   {
      return efns;
   }// end return
}// end class VeranstaltungsData
