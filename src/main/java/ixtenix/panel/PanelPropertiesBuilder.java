/*
 * Collects the IDs, member block, analysts, log definitions and inner taxon panels that describe
 * one stored panel, then builds the PanelProperties subclass that matches its PanelType. Callers
 * first feed values through the setter-style methods, where zero or negative IDs are stored as
 * absent, and only then call build. build loads every referenced scheme object from the SBdb, and
 * the shape store from the ShapeStoreService, before it picks a constructor. The type and the
 * serialised props string are fixed at construction. The other fields stay null until set, and
 * each constructor receives only the pieces its type needs.
 */
package ixtenix.panel;

import com.stratadata.model3.user.Userdef;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import ixtenix.block.ChartBlock;
import ixtenix.block.SchemeBlock;
import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;
import ixtenix.panel.spatial.LayerAccumulationRateProperties;
import ixtenix.panel.spatial.LayerDataCoverageProperties;
import ixtenix.panel.spatial.LayerEnvProperties;
import ixtenix.panel.spatial.LayerLithologyProperties;
import ixtenix.panel.spatial.LayerPresenceAbsenceProperties;
import ixtenix.panel.spatial.LayerShapeProperties;
import ixtenix.panel.spatial.LayerSuCropProperties;
import ixtenix.panel.spatial.LayerTaxonProperties;
import ixtenix.panel.spatial.LayerWellLocationProperties;
import ixtenix.panel.spatial.SBShapeStore;
import ixtenix.panel.spatial.ShapeStoreService;
import ixtenix.panel.spatial.SidetrackLayerProperties;

import model3.AgeCurve;
import model3.CompositeStandard;
import model3.EnvScheme;
import model3.IGDScheme;
import model3.SBdb;
import model3.TxGroupSet;

public class PanelPropertiesBuilder {

   private final PanelType type;
   private final String props;
   // Scheme based elements
   private Integer schID;
   /**
    * Like schID, each of these IDs is either a positive value or null, so build only has to test
    * for null before querying the database.
    */
   private Integer cmpStdID;
   private Integer envSchID;
   private Integer grpSetID;
   private Integer ageCurveID;
   private Integer shapeStoreID;
   /**
    * Only DEPTHAGE and SUBSIDENCE use this block, and they cast it to SchemeBlock, so for those
    * types it must be a SchemeBlock or null.
    */
   private ChartBlock mbrBlock;
   // Options specific to some types
   private int synSchID = 0;
   /**
    * Created on the first innerPanel call; it stays null for builders that get none and is passed
    * on as null to the taxon group constructor.
    */
   private LinkedList<PanelTaxonOcc> txInnerPanels;
   /**
    * Being a set, adding the same Userdef twice keeps one entry; getAnalystStrings follows its
    * iteration order.
    */
   private HashSet<Userdef> analysts;
   /**
    * Keeps log abbreviations in insertion order; a repeated abbreviation replaces the earlier
    * definition.
    */
   private LinkedHashMap<String, String> logDef;

   public PanelPropertiesBuilder(PanelType type, String props) {
      this.type = type;
      this.props = props;
   }

   /**
    * Every present ID is resolved before the switch, whatever the panel type, so a lookup failure
    * surfaces as SQLException even for types that ignore that object. Types not listed in the
    * switch reach the default branch and get an IllegalArgumentException.
    */
   public PanelProperties build(SBdb sbdb, ShapeStoreService storeLoader) throws SQLException {
      // Deserialise the scheme objects
      final IGDScheme scheme = (schID != null ? sbdb.getIGDScheme(schID) : null);
      final CompositeStandard cmpStd = (cmpStdID != null ? sbdb.getCompositeStandard(cmpStdID) : null);
      final EnvScheme envScheme = (envSchID != null ? sbdb.getEnvScheme(envSchID) : null);
      final TxGroupSet txGroupSet = (grpSetID != null ? sbdb.getTxGroupSet(grpSetID) : null);
      final AgeCurve ageCurve = (ageCurveID != null ? sbdb.getAgeCurve(ageCurveID) : null);
      final SBShapeStore shapeStore = (shapeStoreID != null ? storeLoader.getShapeStore(shapeStoreID) : null);

      // And create the correct type of panel properties object
      switch (type) {
      case SCALE:
         return new PanelScaleProperties(props);
      case SAMPLES:
         return new PanelSamplesProperties(props);
      case BIOCOMS:
         return new PanelBiocomsProperties(props, getAnalystStrings());
      // SURFACE needs a scheme and then falls through to the SQPICK constructor, keeping its own
      // type; SQPICK itself goes straight to that constructor with whatever scheme was loaded,
      // including null.
      case SURFACE:
         if (scheme == null) {
            throw new IGDScheme.MissingSchemeException("No sequence scheme for surfaces panel");
         }
      case SQPICK:
         return new PanelSequencesProperties(props, scheme, type);
      case CHRONOSCHEME:
      case BIOSCHEME:
      case SEQUENCE:
      case MAGNETOSCHEME:
         // The four scheme types share one check, and the scheme's min and max ages, narrowed to
         // float, become the initial age range.
         if (scheme == null) {
            throw new IGDScheme.MissingSchemeException("No scheme for IGDScheme panel. Scheme ID: " + schID);
         }
         return new PanelIGDSchemeProperties(scheme, (float) scheme.getMinAge(), (float) scheme.getMaxAge(), props);
      case LITHOSCHEME:
         return new PanelLithostratSchemeProperties(scheme, props);
      case CMPSTD:
         // CMPSTD requires a composite standard, then falls through to build PanelEventsProperties
         // like EVENT while keeping the CMPSTD type; EVENT passes cmpStd on even when it is null.
         if (cmpStd == null) {
            throw new IGDScheme.MissingSchemeException("No composite for Composite Standard panel, cmpStdID=" + cmpStdID);
         }
      case EVENT:
         return new PanelEventsProperties(props, sbdb, cmpStd, type);
      case CHRONOZONE:
      case MICROZONE:
      case PALYZONE:
      case MACROZONE:
      case NANNOZONE:
      case LITHOZONE:
         return new PanelZonesProperties(props, type);
      case SAMPLELITH:
         return new PanelSampleLithologyProperties(props);
      case INTLITH:
         return new PanelIntLithProperties(props);
      case DEPTHAGE:
      case SUBSIDENCE:
         return new PanelWellDepthAgeProperties(sbdb, type, (SchemeBlock) mbrBlock, cmpStd, scheme, envScheme, props);
      case ACCUMRATE:
         return new PanelAccumulationRateProperties(props);
      case MICRO:
      case NANNO:
      case PALY:
      case MACRO:
         return new PanelTaxonGroupProperties(type, sbdb, props, txInnerPanels, synSchID, txGroupSet, analysts);
      case VS:
         return new PanelWellVSProperties(sbdb, props, scheme, logDef);
      case RANGE:
         return new PanelRangeProperties(sbdb, props, cmpStd, txGroupSet);
      case AGECURVE:
         return new PanelAgeCurveProperties(ageCurve, props);
      case ENV:
         return new PanelEnvProperties(props, envScheme, getAnalystStrings());
      case CASING:
         return new PanelCasingProperties(props);
      case MARKERS:
         return new PanelMarkersProperties(props);
      case CORES:
         return new PanelCoresProperties(props);
      case COREIMAGES:
         return new PanelCoreImagesProperties(props);
      case WLOG:
         return new PanelWirelineLogProperties(props, logDef);
      case INTCOM:
         return new PanelIntcomsProperties(props);
      case BLANK:
         return new PanelBlankProperties(props);
      case CHROMALOG:
         return new PanelChromalogProperties(props);
      case PIN:
         return new LayerWellLocationProperties(props);
      case SHAPE:
         // If a shapestore was requested, set it up now
         if (shapeStore != null) {
            storeLoader.initShapeStore(shapeStore);
         }
         return new LayerShapeProperties(props, shapeStore);
      case ENVLAYER:
         // ENVLAYER and LITHLAYER are built without the props string.
         return new LayerEnvProperties();
      case LITHLAYER:
         return new LayerLithologyProperties();
      case SETLAYER:
         return new LayerTaxonProperties(props, txGroupSet);
      case COVERAGE:
         return new LayerDataCoverageProperties(props);
      case S_CROP_LAYER:
         return new LayerSuCropProperties(props, scheme);
      case PRESABSLAYER:
         return new LayerPresenceAbsenceProperties(props, sbdb);
      case ACCUMRATELAYER:
         return new LayerAccumulationRateProperties(props);
      case SIDETRACKLAYER:
         return new SidetrackLayerProperties(props);
      default:
         throw new IllegalArgumentException("Unexpected panel type: " + type);
      }
   }

   /**
    * Values of zero or less clear the ID to null; for example schID(0) after schID(5) leaves no
    * scheme to load.
    */
   public void schID(int schID) {
      this.schID = (schID > 0 ? schID : null);
   }

   public void cmpStdID(int cmpStdID) {
      this.cmpStdID = (cmpStdID > 0 ? cmpStdID : null);
   }

   public void envSchID(int envSchID) {
      this.envSchID = (envSchID > 0 ? envSchID : null);
   }

   public void grpSetID(int grpSetID) {
      this.grpSetID = (grpSetID > 0 ? grpSetID : null);
   }

   /**
    * Unlike the other IDs, the synonym scheme marks absence with 0 rather than null, because it is
    * passed to the taxon group constructor as an int.
    */
   public void synSchID(int synSchID) {
      this.synSchID = (synSchID > 0 ? synSchID : 0);
   }

   public void ageCurveID(int ageCurveID) {
      this.ageCurveID = (ageCurveID > 0 ? ageCurveID : null);
   }

   public void shapeStoreID(int shapeStoreID) {
      this.shapeStoreID = (shapeStoreID > 0 ? shapeStoreID : null);
   }

   public void mbrBlock(ChartBlock block) {
      this.mbrBlock = block;
   }

   /**
    * Null-initialised until the first analyst arrives, so builds with no analysts see a null set.
    */
   public void analyst(Userdef analyst) {
      if (analysts == null) {
         analysts = new HashSet<>();
      }
      analysts.add(analyst);
   }

   /**
    * Created lazily; VS and WLOG panels receive null when no definition was added.
    */
   public void logDef(String abr, String defString) {
      if (logDef == null) {
         logDef = new LinkedHashMap<>();
      }
      logDef.put(abr, defString);
   }

   /**
    * Maps each analyst to its abbreviation. An unset or empty set yields null rather than an empty
    * list, and the order follows HashSet iteration, not the order of the analyst calls.
    */
   private Collection<String> getAnalystStrings() {
      if (analysts == null || analysts.isEmpty()) {
         return null;
      } else {
         final LinkedList<String> analystStrings = new LinkedList<>();
         for (final Userdef analyst : analysts) {
            analystStrings.add(analyst.getAbr());
         }
         return analystStrings;
      }
   }

   /**
    * Only taxon panel types accept inner panels; for any other type an assertion fails when
    * assertions are enabled, and otherwise the call is ignored.
    */
   public void innerPanel(PanelTaxonOcc occ) {
      if (!PanelType.isTaxonPanel(type)) {
         assert false;
         return;
      }

      // The first inner panel only creates the list, since there is nothing yet to share
      // properties with.
      if (txInnerPanels == null) {
         txInnerPanels = new LinkedList<>();
      } else if (occ.isDefault()) {
         // Ensure that default inner panels share properties objects
         for (PanelTaxonOcc o : txInnerPanels) {
            // A default occurrence is pointed at the properties object of the first earlier
            // default of the same type, so later edits to either one apply to both; the assertion
            // checks that they were equal beforehand.
            if (o.type == occ.type && o.isDefault()) {
               assert o.getProperties().equals(occ.getProperties());
               occ.setPropertiesObj(o.getProperties());
               break;
            }
         }
      }

      txInnerPanels.add(occ);
   }

   /**
    * Accepts an IGDScheme, CompositeStandard or AgeCurve and routes its ID through the matching
    * setter, so non-positive IDs still become null; any other object is ignored. Returns this so
    * calls can be chained.
    */
   public PanelPropertiesBuilder schemeObject(Object scheme) {
      if (scheme instanceof IGDScheme) {
         schID(((IGDScheme) scheme).getID());
      } else if (scheme instanceof CompositeStandard) {
         cmpStdID(((CompositeStandard) scheme).getStdID());
      } else if (scheme instanceof AgeCurve) {
         ageCurveID(((AgeCurve) scheme).getCurveID());
      }
      return this;
   }
}
