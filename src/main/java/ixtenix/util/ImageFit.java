package ixtenix.util;

/**
 * Enum for types of Section image fit.
 */
public enum ImageFit 
{SPACE ("True Scale"),
 WIDTH ("Fit Width"),
 HEIGHT("Fit Height");
 String fitType;
 private ImageFit (String fitType) {this.fitType = fitType;}
 /**
  * Returns the display label; valueOf still needs the constant name.
  */
 public String toString () {return fitType;}
}
