/*
 * Maps a panel template's type to the panel or map layer that draws it, casting the generic block
 * to the block subtype that panel's constructor takes. createPanel is the single dispatch point:
 * several types share one class (four scheme types go to PanelIGDScheme, four taxon groups to
 * PanelTaxonGroup), and each case picks its own cast to ChartBlock, WellBlock, SchemeBlock or
 * MapBlock. No instance is ever created; both methods are static.
 */
package ixtenix.panel;

import java.sql.SQLException;

import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.MapBlock;
import ixtenix.block.SchemeBlock;
import ixtenix.block.WellBlock;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.panel.spatial.LayerAccumulationRate;
import ixtenix.panel.spatial.LayerDataCoverage;
import ixtenix.panel.spatial.LayerEnv;
import ixtenix.panel.spatial.LayerLithology;
import ixtenix.panel.spatial.LayerPresenceAbsence;
import ixtenix.panel.spatial.LayerShape;
import ixtenix.panel.spatial.LayerSuCrop;
import ixtenix.panel.spatial.LayerTaxon;
import ixtenix.panel.spatial.LayerWellLocation;
import ixtenix.panel.spatial.SidetrackLayer;

import util.SBException;

public class PanelFactory {

  /**
   * Private so the class is used only through its static methods.
   */
  private PanelFactory() {
  }
  
  /**
   * The caller must pass a block whose runtime class matches the cast in that type's case,
   * otherwise the cast throws ClassCastException, e.g. a MapBlock passed with a SAMPLES template.
   * SQLException and SBException come from the panel constructors.
   */
  public static ChartPanel createPanel(ChartBlockBase block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
    // Checked only when assertions are enabled; with them off, a block the type cannot plot
    // reaches the cast without this guard.
    assert template != null;
    assert template.getType().canPlot(block.getBlockType());
    
    // Constructor argument order differs between panel classes (template first, occurrence before
    // block, or block first), so keep each case's order when adding a type.
    switch (template.getType()) {
      case SCALE:
        return new PanelScale(template, (ChartBlock)block, occ);
      case SAMPLES:
        return new PanelSamples(template, (WellBlock)block, occ);
      case BIOCOMS:
        return new PanelBiocoms(template, (WellBlock) block, occ);
      case SQPICK:
        return new PanelSQPicks(template, (WellBlock) block, occ);
      case SURFACE: 
        return new PanelSurfaces(template, (SchemeBlock)block, occ);
      // These four scheme types share one panel class; the type itself travels inside the
      // template.
      case CHRONOSCHEME:
      case BIOSCHEME:
      case SEQUENCE:
      case MAGNETOSCHEME:
        return new PanelIGDScheme(template, (SchemeBlock)block,occ);
      case LITHOSCHEME:
        return new PanelLithostratScheme(template,(SchemeBlock)block,occ);
      case EVENT:
        return new PanelEvents(template,occ,(WellBlock)block);
      case CMPSTD:
        return new PanelCompositeStandard(template,occ,(SchemeBlock)block); 
      case CHRONOZONE:
      case LITHOZONE:
        return new PanelZones(template,occ,(WellBlock)block); 
      case MICROZONE:  
      case PALYZONE: 
      case NANNOZONE:
      case MACROZONE:   
        return new PanelBiozones(template,occ,(WellBlock)block); 
      case SAMPLELITH:
        return new PanelSampleLithology(template,(WellBlock)block,occ);
      case INTLITH:
        return new PanelIntLith(template,(WellBlock)block,occ); 
      case DEPTHAGE:
      case SUBSIDENCE:
        return new PanelWellDepthAge((WellBlock)block, template,occ);
      case ACCUMRATE:
        return new PanelAccumulationRate((WellBlock)block, template,occ);
      case MICRO: 
      case PALY: 
      case NANNO: 
      case MACRO:
        return new PanelTaxonGroup((WellBlock)block, template,occ);
      case VS:
        return new PanelWellVS((WellBlock)block, template,occ);
      case RANGE:
        return new PanelRange((SchemeBlock)block, template,occ);
      case AGECURVE:
        return new PanelAgeCurve(template, (SchemeBlock)block, occ);
      case ENV:
        return new PanelEnv(template, (WellBlock)block, occ);
        
      case CASING:
        return new PanelCasing(template, (WellBlock)block, occ);
      case MARKERS:
        return new PanelMarkers(template, (WellBlock)block, occ);      
      case CORES:
        return new PanelCores(template, (WellBlock)block, occ);      
      case COREIMAGES:
        return new PanelCoreImages(template, (WellBlock)block, occ);      
      case WLOG:
        return new PanelWirelineLog(template, (WellBlock)block, occ);      
      case INTCOM:
        return new PanelIntcoms(template, (WellBlock)block, occ);
        
      case CHROMALOG:
          return new PanelChromalog(template, (WellBlock)block, occ);      
        
      case BLANK:
        return new PanelBlank(template, (ChartBlock)block, occ);
      // Cases from here on build map layers and need a MapBlock rather than a chart block.
      case PIN:
        return new LayerWellLocation(template, occ, (MapBlock)block);
      case SHAPE:
        return new LayerShape(template, occ, (MapBlock)block);
      case ENVLAYER:
        return new LayerEnv(template, occ, (MapBlock)block);
      case LITHLAYER:
        return new LayerLithology(template, occ, (MapBlock)block);
      case SETLAYER:
        return new LayerTaxon(template, occ, (MapBlock)block);
      case COVERAGE:
        return new LayerDataCoverage(template, occ, (MapBlock)block);  
      case S_CROP_LAYER:
        return new LayerSuCrop(template, occ, (MapBlock)block);  
      case PRESABSLAYER:
        return new LayerPresenceAbsence(template, occ, (MapBlock)block);
      case ACCUMRATELAYER:
        return new LayerAccumulationRate(template, occ, (MapBlock)block);
      case SIDETRACKLAYER:
        return new SidetrackLayer(template, occ, (MapBlock)block);
    }
    // Reached for any template type without a case above, so a new PanelType value fails here at
    // runtime until it gets one.
    throw new IllegalStateException("Cannot create panel type: " + template.getType());
  }

  /**
   * Builds a blank panel from the block alone, without a template or occurrence.
   */
  public static SBPanel createBlankPanel(ChartBlock block) {
    return new PanelBlank(block);
  }
}
