/*
 * Builds Chart objects and their blocks from stored templates and occurrence records. createChart
 * either wraps one BlockTemplate in a new chart, or walks a ChartTemplate's block occurrences,
 * correlation occurrences and stored property strings. Every block goes through createBlock, which
 * decodes the occurrence's property string, loads the well and the well list it names, builds the
 * type-specific block, and then adds panels, the interpretation and the caption before enabling
 * it. Map blocks may take their properties and map extent from map blocks already in a context
 * chart. replaceBlock swaps matching blocks for ones built from the parent template, at the same
 * position.
 */
package ixtenix.core;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlock;
import ixtenix.block.MapBlockProperties;
import ixtenix.block.ProjectBlock;
import ixtenix.block.SchemeBlock;
import ixtenix.block.WellBlock;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.graphics.map.WellEnvelopeHelper;

import model3.IGDScheme;
import model3.LithostratUnit;
import model3.SBdb;
import model3.Well;
import model3.exception.SuppressedSQLException;
import model3.project.WellList;

import org.geotools.geometry.jts.ReferencedEnvelope;

import util.SBException;

public class ChartFactory {
    private static final Logger LOGGER = Logger.getLogger(ChartFactory.class
                .getName());
    
    /**
     * Dispatches on the template type. A BlockTemplate gets a fresh chart whose properties come
     * from the given strings and schID. A ChartTemplate is built from its own stored settings,
     * with only the well, project, interpretation and block properties passed on; chartManager is
     * used only on that path.
     */
    public static Chart createChart (ChartTemplateBase template, ChartManager chartManager, SBdb sbdb, int wellID, int projID, int interpID, String blockProperties, String chartProp, String hdrProp, String keyProp, int schID) throws SQLException, SBException{
        Chart chart;
        if (template instanceof BlockTemplate bt){
            chart = new Chart();
            setChartProperties(chart, sbdb, chartProp, hdrProp, keyProp, schID);
        
            ChartBlockBase block = createBlock(bt, sbdb, wellID, projID, interpID, blockProperties, null);

            chart.addBlock(block);
        }
        else if (template instanceof ChartTemplate ct){
            // This occurrence, with block ID 0, serves only as the source of the well,
            // interpretation and properties for template blocks that inherit a well and name none
            // of their own.
            ChartTemplate.BlockOcc blockOcc = new ChartTemplate.BlockOcc(0,wellID,projID,interpID,blockProperties,null);
            chart = createChart(ct, sbdb, chartManager, blockOcc);
        }
        else{
            // Any other ChartTemplateBase subtype fails the assertion when assertions are enabled,
            // and otherwise yields null.
            assert(false);
            return null;
        }
        
        return chart;
    }

    /**
     * Builds a one-block chart in which the occurrence supplies the well, list, interpretation,
     * block properties and caption.
     */
    public static Chart createChart(BlockTemplate template, ChartManager chartManager, SBdb sbdb, String chartProp, String hdrProp, String keyProp, int schID, ChartTemplate.BlockOcc occ) throws SQLException, SBException {
        Chart chart = new Chart();
        setChartProperties(chart, sbdb, chartProp, hdrProp, keyProp, schID);
      
        ChartBlockBase block = createBlock(sbdb, template, occ);
        chart.addBlock(block);
        return chart;
    }

    /**
     * Property sources are tried in order: an explicit chartProp string, then defaults decoded
     * from the database, then fixed values written into the chart's existing properties. Header
     * and key are replaced only by non-empty strings, so a null or empty string keeps whatever the
     * chosen properties already hold.
     */
    private static void setChartProperties(Chart chart, SBdb sbdb, String chartProp, String hdrProp, String keyProp, int schID) {
        
        if (chartProp != null) {
            chart.setProperties(new ChartProperties(chartProp, schID));
        } else {
            ChartProperties decoded = ChartPropertiesFactory.newDecodedInstance(sbdb);
            if (decoded != null) {
                chart.setProperties(decoded);
            } else {
                // Fallback layout used when neither a property string nor decoded defaults exist:
                // margin 5, panel header height 75, panel caption height 9, and block captions
                // turned off.
                chart.getProperties().margin = 5;
                chart.getProperties().setPanelHeaderHeight(75f);
                chart.getProperties().setPanelCaptionHeight(9);
                chart.getProperties().plotBlockCaptions = false;
            }
        }
        
        if (hdrProp != null && !hdrProp.isEmpty()){
            chart.getProperties().header = new PanelWellHeader(hdrProp);
        }
        
        if (keyProp != null && !keyProp.isEmpty()){
            chart.getProperties().key = new PanelKey(keyProp);
        }
    }

    public static Chart createChart(ChartTemplate templ, SBdb sbdb, ChartManager manager) throws SQLException, SBException{
        return createChart(templ, sbdb, manager, null);
    }
    
    public static Chart createChart(ChartTemplate templ, SBdb sbdb, ChartManager manager, ChartTemplate.BlockOcc templOcc) throws SQLException, SBException{
        // Blocks are added in the template's occurrence order. Then come correlations from
        // template occurrences and from standard occurrences, then the template-level properties,
        // header and key, and last the tags.
        Chart chart = new Chart(templ);
        BlockProperties sharedProperties = null;
        
        for (ChartTemplate.BlockOcc occ : templ.getBlocks()) {
            BlockTemplate blockTemplate;
            try{
                //occ can reference a BlockTemplate or a BlockTemplateParent
                blockTemplate = manager.getBlockTemplate(occ.getBlockID());
            }
            catch(BlockTemplateChildException ex){
                LOGGER.log(Level.WARNING, "Caught BlockTemplateChildException (id:{0}) - loading parent instead", ex.getChildTemplateID());
                // When the ID names a well-specific child template, the manager signals this by
                // the exception and the parent is used. For a WELL block, createBlock can still
                // switch to the child once the well is known.
                blockTemplate = manager.getParentBlockTemplate(occ.getBlockID());
            }
            ChartBlockBase block;
            // A well ID of 0 in the inner occurrence marks a block that takes its well,
            // interpretation and properties from templOcc. An occurrence that names its own well
            // keeps it.
            if (templOcc != null && BlockType.inheritsWell(blockTemplate.getType()) && occ.getWellID() == 0) {
                //We are using a BlockTemplate with well parentage as the block in a ChartTemplate
                //So we can get the well from the BlockOcc for the parent ChartTemplate
                block = createBlock(sbdb, blockTemplate, new ChartTemplate.BlockOcc(
                            occ.getBlockID(),
                            templOcc.getWellID(),
                            0,
                            templOcc.getInterpID(),
                            templOcc.getProps(),
                            occ.getCaption()));
                //These blocks will always apply the template properties: a Block
                //can have more than one occurrence within a Chart, and these 
                //occurrences need to share the same properties
                if (sharedProperties == null){
                    // The first such block's properties become the shared instance. Each later
                    // well-inheriting block is handed that same BlockProperties object instead of
                    // its own.
                    sharedProperties = ((ChartBlock)block).getProp();
                }
                ((ChartBlock)block).setProperties(sharedProperties);
            }
            else{
                block = createBlock(sbdb, blockTemplate, occ);
            }
            chart.addBlock(block);
        }

        for (CorrTemplateOcc occ : templ.getCorrOccs()) {
            // Correlation templates are fetched from the manager by scheme ID, while standard
            // occurrences are built directly from the database.
            CorrelationTemplate cTempl = manager.getCorrTemplate(occ.getCorrschID());
            chart.addCorrelation(Correlation.createCorrelation(cTempl, occ));
        }

        for (CorrStdOcc occ : templ.getCorrStdOccs()) {
            chart.addCorrelation(Correlation.createCorrelation(occ, sbdb));
        }

        String props = templ.getProperties();
        // The template's property string replaces the chart properties only when it is non-empty.
        // Header and key are assigned after this step so that they attach to the properties in
        // effect after any replacement.
        if (props != null && !props.isEmpty()){
            chart.setProperties(new ChartProperties(props, templ.getSchID()));
        }
        
        String headerProps = templ.getHeaderProperties();
        if (headerProps != null && !headerProps.isEmpty()){
            chart.getProperties().header = new PanelWellHeader(headerProps);
        }
        
        String keyProps = templ.getKeyProperties();
        if (keyProps != null && !keyProps.isEmpty()){
            chart.getProperties().key = new PanelKey(keyProps);
        }
        
        // Tags are computed from the finished chart, so this step has to come after all blocks and
        // correlations are added.
        chart.setTags(new ArrayList<>(templ.getTags(chart)));
        
        return chart;
    }
    
    public static ChartBlockBase createBlock(BlockTemplate template, SBdb sbdb, int wellID, int projID, int interpID, String blockProperties, String caption) throws SQLException, SBException{
        // Packs the loose arguments into a BlockOcc that carries the template's own ID; a null
        // caption is passed through unchanged.
        ChartTemplate.BlockOcc blockOcc = new ChartTemplate.BlockOcc(template.getID(), wellID, projID, interpID, blockProperties, caption);
        return createBlock(sbdb, template, blockOcc);
    }
    
    public static ChartBlockBase createBlock(SBdb sbdb, BlockTemplate templ) throws SQLException, SBException{
        // A null occurrence means defaults only: no well, well list, interpretation, property
        // string or caption is applied.
        return createBlock(sbdb, templ, (ChartTemplate.BlockOcc)null);
    }
    
    public static ChartBlockBase createBlock(SBdb sbdb, BlockTemplate templ, ChartTemplate.BlockOcc occ) throws SQLException, SBException{
        return createBlock(sbdb, templ, occ, null);
    }
    
    /**
     * Creates a new block.
     *
     * @param sbdb database
     * @param templ block template
     * @param occ block occurrence - if null, apply default settings only
     * @param existingChartContext an existing Chart context, used when determining the
     * position of the map area. If null, position map area to contain all
     * wells in block.
     * @return new instance of the block
     */
    public static ChartBlockBase createBlock(SBdb sbdb, BlockTemplate templ, ChartTemplate.BlockOcc occ, Chart existingChartContext) throws SQLException, SBException {
        // Properties are decoded before any well is loaded. For map blocks this step may consult
        // the map blocks already in existingChartContext.
        IBlockProperties bp = createBlockProperties(templ.getType(), occ != null ? occ.getProps() : null, sbdb, existingChartContext);
        Well well = null;
        
        // Only a positive ID loads a well, and its samples and interpretations are loaded before
        // any block receives it.
        if (occ != null && occ.getWellID() > 0){
            well = sbdb.getWell(occ.getWellID());
            well.initSamples();
            well.loadInterps();
        }
        
        WellList wellList = null;
        // Only a positive well list ID loads a list, through the database's well list service.
        if (occ != null && occ.getWellListID() > 0){
            wellList = sbdb.getWellListService().getWellList(occ.getWellListID());
        }

        ChartBlockBase block;

        switch (templ.getType()) {
            case WELL:
                // When a well is present, a WELL template is cast to BlockTemplateParent. If it
                // holds a child for this well's ID, the child replaces templ for the rest of the
                // method, including the panels added below.
                if (well != null){
                    //Check if we have a Well specific template
                    BlockTemplateParent parent = (BlockTemplateParent)templ;
                    if (parent.getChild(well.getWellID()) != null){
                        //We have a specific version for the well, use that instead
                        templ = parent.getChild(well.getWellID());
                    }
                }
                
                block = new WellBlock(sbdb, templ, well, (BlockProperties) bp);
                break;
                
            case SCHEME:
                block = new SchemeBlock(sbdb, templ, (BlockProperties) bp);
                
                // For scheme blocks a single well takes precedence over a well list when both are
                // given.
                if (well != null) {
                    block.setWell(well);
                } else if (wellList != null) {
                    block.setWellList(wellList);
                }
                break;
                
            case PROJECT:
                ChartBlock pBlock = new ProjectBlock(templ, wellList, sbdb, (BlockProperties) bp);
                // Interpretations are loaded only for project blocks scaled by age.
                if (pBlock.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {
                    pBlock.loadInterps();
                }
                
                block = pBlock;
                break;
                
            case MAP:
                MapBlock mBlock = new MapBlock(sbdb, templ, (MapBlockProperties) bp);
                
                // For map blocks the precedence is reversed: a well list wins over a single well.
                if (wellList != null){
                    mBlock.setWellList(wellList);
                }
                else if (well != null){
                    mBlock.setWell(well);
                }
                
                mBlock.loadInterps();
                
                //If no properties for the MapBlock were supplied, position the
                //block based on the wells that will be plotted within it
                if (((occ == null || occ.getProps() == null)
                        && (existingChartContext == null || 
                            existingChartContext.getBlocks().stream()
                            .filter(b -> b.getBlockType() == BlockType.MAP)
                            .count() == 0))){
                    setDefaultMapBlockArea(mBlock.getProp(), mBlock.getWells());
                }

                block = mBlock;
                break;
            default:
                // Any other block type fails the assertion when assertions are enabled, and
                // otherwise causes an exception, so no partly built block is returned.
                assert false;
                throw new NullPointerException("No block created");
        }

        if (occ != null) {
            // The interpretation ID is set only when an occurrence exists, and this happens before
            // the panels are added.
            block.setInterpID(occ.getInterpID());
        }
        
        for (PanelOcc po : templ.getPanels()) {
            // A panel template that fails to load is logged and skipped, so the block is still
            // built with its remaining panels.
            try {
                PanelTemplate panelTemplate = templ.getPanelTemplate(po.getPanelID());
                block.addNewMember(panelTemplate, po);
            } catch (SBException se) {
                LOGGER.log(Level.SEVERE, "Caught SBException while loading panel template: {0}", se.getMessage());
            }
        }

        // A scheme block that was given no usable property string falls back to its template's own
        // properties.
        if (bp == null && templ.getType() == BlockType.SCHEME) {
            ((SchemeBlock) block).setTemplateProperties();
        }

        if(occ != null) {
            block.setCaption(occ.getCaption());
        }
                
        // The block is enabled last, after its well, panels, interpretation and caption are in
        // place.
        block.enable();
        
        return block;
    }

    private static IBlockProperties createBlockProperties(BlockType blockType, String propString, SBdb sbdb, Chart existingChartContext) {
        switch (blockType){
            case MAP:
                //If no properties are given and the chart already holds MapBlocks,
                //use the properties of those MapBlocks as a basis
                if (propString == null && existingChartContext != null){
                    // With exactly one existing map block, its property string is copied as is.
                    // With several, a fresh MapBlockProperties takes each setting only where all
                    // blocks agree with the first: within 0.1 for symbol size and dimensions, and
                    // within 0.01 for each of the four extent values. Otherwise it keeps its
                    // defaults; for example, symbol sizes 2.0 and 2.05 give 2.0, while 2.0 and 2.2
                    // leave the default.
                    List<MapBlock> mapBlocks = existingChartContext.getBlocks().stream()
                            .filter(b -> b.getBlockType() == BlockType.MAP)
                            .map (b -> (MapBlock)b).toList();
                    if (!mapBlocks.isEmpty()){
                        //Already blocks present - null property string
                        if (mapBlocks.size() == 1){
                            //Just one map block, copy from that
                            propString = mapBlocks.get(0).getProperties();
                        }
                        else{
                            //Create MapBlockProperties with a commonality of shared settings
                            MapBlockProperties defaultProp = new MapBlockProperties();
                            MapBlockProperties firstProp = mapBlocks.get(0).getProp();
                            // The supplier makes a fresh stream for each test, because a Java
                            // stream can be consumed only once.
                            Supplier<Stream<MapBlockProperties>> sup = () -> mapBlocks.stream().map(b -> b.getProp());
                            if (sup.get().allMatch(p -> p.getCrsCode() == firstProp.getCrsCode())){
                                defaultProp.setCrsCode(firstProp.getCrsCode());
                            }
                                    
                            if (sup.get().allMatch(p -> Math.abs(p.getSymbolSize() - firstProp.getSymbolSize()) < 0.1)){
                                defaultProp.setSymbolSize(firstProp.getSymbolSize());
                            }
                            
                            if (sup.get().allMatch(p -> Math.abs(p.getDimension(true) - firstProp.getDimension(true)) < 0.1)){
                                defaultProp.setDimension(true, firstProp.getDimension(true));
                            }
                            
                            if (sup.get().allMatch(p -> Math.abs(p.getDimension(false) - firstProp.getDimension(false)) < 0.1)){
                                defaultProp.setDimension(false, firstProp.getDimension(false));
                            }
                            
                            for (int i = 0; i < 4; i ++){
                                // j is an effectively final copy of i, so the lambda below can
                                // capture it.
                                int j = i;
                                if (sup.get().allMatch(p -> Math.abs(p.getMapExtent(j) - firstProp.getMapExtent(j)) < 0.01)){
                                    defaultProp.setMapExtent(j, firstProp.getMapExtent(j));
                                }
                            }
                            propString = defaultProp.getProperties();
                        }
                    }
                }
                //End of check to set up a non-empty property string
                
                MapBlockProperties mapProp = new MapBlockProperties(propString);
                // When an upper unit ID is set, the schemes are searched in order, and the first
                // one containing the upper unit supplies the scheme, the upper unit and the lower
                // unit; the lower unit may be null. SQL failures are rethrown through
                // SuppressedSQLException.withoutRollback.
                if (mapProp.getUpperLithostratUnitID() > 0){
                    try {
                        for (IGDScheme lithostratScheme : sbdb.getIGDSchemes(2, true)) {
                            LithostratUnit upperUnit = (LithostratUnit)lithostratScheme.findUnitBase(mapProp.getUpperLithostratUnitID());
                            LithostratUnit lowerUnit = (LithostratUnit)lithostratScheme.findUnitBase(mapProp.getLowerLithostratUnitID());
                            if (upperUnit != null) {
                                mapProp.setLithostratScheme(lithostratScheme, upperUnit, lowerUnit);
                                break;
                            } 
                        }
                    } catch (SQLException sqlex) {
                        throw SuppressedSQLException.withoutRollback(sqlex);
                    }
                }
                return mapProp;
            default:
                // Other block types get BlockProperties only from a non-empty string. A null or
                // empty string yields null, which the scheme case in createBlock treats as a call
                // for template properties.
                if (propString != null && !propString.isEmpty()){
                    return new BlockProperties(propString);
                }
        }
        return null;
    }

    private static void setDefaultMapBlockArea(MapBlockProperties prop, Collection<Well> wells){
        // The map extent is set to the envelope that surrounds the given wells.
        ReferencedEnvelope e = WellEnvelopeHelper.getWellEnvelope(wells);
        prop.updateExtent(e);
    }
    
    /**
     * Looks through the chart blocks, looking for blocks that are based on the
     * provided template and the provided well. Where a block is found, it is
     * replaced with a block based on the parent template. Blocks based on the
     * template but with a different well are not replaced.
     * @param templateToReplace Block template to find
     * @param wellID ID of well to look for
     * @returns whether a block was replaced
     */
    public static boolean replaceBlock(Chart chart, BlockTemplate templateToReplace, int wellID, SBdb sbdb) throws SQLException, SBException, IOException{
        //Track whether a block is actually replaced in the chart
        boolean replacementMade = false;
        List<ChartBlockBase> copyOfBlocks = chart.getBlocks();
        
        // The loop goes by index so that each replacement can be inserted at the position of the
        // block it replaces.
        for (int index = 0; index < copyOfBlocks.size(); index ++) {
            ChartBlockBase block = copyOfBlocks.get(index);
            // A block is replaced only when both its template ID and its well ID match. Blocks
            // from the same template with another well are left alone.
            if (block.getTemplate().getID() == templateToReplace.getID() &&
                block.getWell().getWellID() == wellID){

                //This block needs replacing
                //Determine parent of template
                BlockTemplate parentTemplate = templateToReplace;
                // A template with a parent ID is replaced by its parent, which is looked up
                // through the template itself.
                if (parentTemplate.getParentID() != null){
                    //Get the parent instead
                    parentTemplate = templateToReplace.getBlockTemplate(templateToReplace.getParentID());
                }

                //Create a replacement block
                ChartBlockBase replacementBlock = createBlock(parentTemplate, 
                        sbdb, 
                        block.getWellID(), 
                        block.getWellListID(), 
                        block.getInterpID(), 
                        block.getProperties(),
                        block.getCaption());
                
                // The new block keeps the old block's well ID, well list ID, interpretation,
                // property string and caption; only the template changes.
                assert replacementBlock.getTemplate().getID() != templateToReplace.getID();
                
                //Replace this block with the new block
                chart.removeBlock(block);
                // The old block is removed and the new one inserted at the same index, which keeps
                // the block order. Data is loaded into the new block only after it is in the
                // chart.
                chart.insertBlock(replacementBlock, index); //Position at the same index
                chart.setData(replacementBlock); //Load data into new block
                
                replacementMade = true;
            }
        }
        return replacementMade;
    }
}
