/*
 * Holds one participant row: the EFN, three flags and a point value, defaulting to an empty EFN,
 * basis set, the other flags cleared and 0 points.
 */
package de.fenrevia.eiv.client;

public class TeilnehmerData
{
   private String efn = "";
   private boolean basis = true;
   private boolean lern = false;
   private boolean inter = false;
   private int punkte = 0;
   
   public void setEfn(String efn)
   {
      this.efn = efn;
   }
   public String getEfn()
   {
      return efn;
   }
   public void setBasis(boolean basis)
   {
      this.basis = basis;
   }
   public boolean isBasis()
   {
      return basis;
   }
   public void setLern(boolean lern)
   {
      this.lern = lern;
   }
   public boolean isLern()
   {
      return lern;
   }
   public void setInter(boolean inter)
   {
      this.inter = inter;
   }
   public boolean isInter()
   {
      return inter;
   }
   public void setPunkte(int punkte)
   {
      this.punkte = punkte;
   }
   public int getPunkte()
   {
      return punkte;
   }
   
   /**
    * A participant counts as valid once its EFN is non-null and non-empty; the flags and points
    * play no part.
    */
   public boolean isValid()
   {
      return (efn != null && !efn.equals(""));
   }
}
