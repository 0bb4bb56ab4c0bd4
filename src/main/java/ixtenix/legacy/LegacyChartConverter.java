/*
 * Turns one legacy chart or template into the new chart model. convertLegacyChart runs the stages
 * in order: load the panel rows, create the Chart (charts only), parse and filter the panels,
 * group them into per-well block lists with panel templates, then build a block template for each
 * list. SBChartPanel objects carry the parsed type, well, interpretation, scheme and template from
 * one stage to the next. The used flag and toggledScaleTemplates are per-instance state that lasts
 * for the whole conversion.
 */
package ixtenix.legacy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlockBase;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.LegacyChartPanelConverter;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelScaleProperties;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;
import ixtenix.panel.PanelType;

import model3.SBChart;
import model3.SBdb;
import model3.TxGroup;
import model3.Well;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * Converts a single legacy chart or template into a Chart or BlockTemplate.
 * Each instance may only be used once.
 */
public class LegacyChartConverter {

	private final SBdb sbdb;
	private final ChartManager chartManager;
	private final LegacyChart legacyChart;
	private final LegacyChartPanelOption panelOption;
	
	private final int destinationProjectID;
	
	/**
	 * Scale templates whose property 6 has already been flipped in this conversion. Set.add
	 * returns false for a template that is already present, so a template shared by several feet
	 * blocks is flipped only once rather than flipped back.
	 */
	private final Set<PanelTemplate> toggledScaleTemplates = new HashSet<PanelTemplate>();
	
	public LegacyChartConverter(SBdb sbdb, ChartManager chartManager, LegacyChart legacyChart, LegacyChartPanelOption panelOption, int destinationProjectID) {
		this.sbdb = sbdb;
		this.chartManager = chartManager;
		this.legacyChart = legacyChart;
		this.panelOption = panelOption;
		this.destinationProjectID = destinationProjectID;
	}	
	
	/**
	 * Set in the finally block of convertLegacyChart, so a second call throws even when the first
	 * call returned null or threw.
	 */
	private boolean used;
	/**
	 * @return Either a new Chart for a legacy chart or a BlockTemplate for a legacy template;
	 *  null if no panels could be converted
	 * @throws SQLException 
	 * @throws SBException 
	 * @throws SBPermissionException 
	 * @throws InvalidFieldException 
	 */
	public Object convertLegacyChart() throws SQLException, SBException, SBPermissionException, InvalidFieldException {

		if(used) {
			throw new IllegalStateException("You're not supposed to use this converter more than once!");
		}

		try {
			List<SBChartPanel> panels = loadPanels();
			if (panels.isEmpty()) {
				return null;
			}			
			System.out.println("Initial panel count: " + panels.size());
			// For a TEMPLATE this is null, and the later stages use a null chart to mean that a
			// template is being converted.
			Chart chart = createChart();
			//this method will strip out header/key/footer and unparseable panels from the list
			processPanelProperties(panels, chart);
			// The list can be empty at this point, for example when a chart held only header, key
			// or caption rows.
			if (panels.isEmpty()) {
				return null;
			}
			System.out.println("Processing " + panels.size() + " panels...");

			// Fixed to metres and passed to getPanelTemplate for every panel, whatever depth units
			// the panel itself uses.
			char chartUnits = 'M'; //chart depth units

			List<List<SBChartPanel>> blockLists = createBlockPanelLists(chartUnits, panels);
			if (blockLists.isEmpty()) {
				return null;
			}

			// The index starts at 0, and createBlockForChart turns it into names such as Block1
			// and Block2.
			for (int i = 0; i < blockLists.size(); i++) {

				List<SBChartPanel> panelsForBlock = blockLists.get(i);
				BlockTemplate blockTemplate = createBlockForChart(panelsForBlock, chart, i);
				
				// Templates are never split by well in createBlockPanelLists, so there is one list
				// and its block template is returned straight away.
				if (chart == null) {
					//a template converts to a single block template
					assert blockLists.size() == 1;
					return blockTemplate;
				}
			}

			return chart;
		} finally {
			used = true;
		}
	}

	/**
	 * Reads the member rows for this chart or template ID in panel_no order and splits each
	 * trimmed attributes string on '|', so "3|x|y" gives ["3","x","y"]. String.split drops
	 * trailing empty fields, so a later index such as attributes[11] can be out of range;
	 * processPanelProperties handles that case.
	 */
	private List<SBChartPanel> loadPanels() throws SQLException {

		List<SBChartPanel> panels = new LinkedList<SBChartPanel>();
		String sql = "SELECT panel_no,attributes FROM " + sbdb.DBTableName(legacyChart.type.mbrTableName)
				+ " WHERE " + legacyChart.type.idName + "=" + legacyChart.ID + " ORDER BY panel_no";
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				int panelNo = rs.getInt("panel_no");
				String attributes = rs.getString("attributes");
				SBChartPanel panel = new SBChartPanel(panelNo, attributes.trim().split("\\|"));
				panels.add(panel);
			}
		}
		return panels;
	}


	
	/**
	 * Only a CHART gets a Chart, built on the destination project's default well list.
	 * plotBlockCaptions starts as false and is set to true only if a type-11 pseudo-panel is found
	 * later.
	 */
	private Chart createChart() throws SQLException {
		Chart chart = null;
		if (legacyChart.type == LegacyChartType.CHART) {
			chart = new Chart(new ChartTemplate(chartManager, 0 ,legacyChart.name, "Generated from legacy chart " + legacyChart.name,
				//use the well list of the converter's project
				destinationProjectID, sbdb.getDefaultWellList(destinationProjectID).getID(), "", 0, null, null, null, 0));
			chart.getProperties().plotBlockCaptions = false;
		}

		return chart;
	}

	/**
	 * Uses a ListIterator so that panels can be removed while walking the list. Attribute 0 holds
	 * the legacy type code, which getPanelType maps to a PanelType, or to null for pseudo-panels.
	 * For charts, typed panels must refer to an existing well, and an interpretation ID is kept
	 * only if that well has it.
	 */
	private void processPanelProperties(List<SBChartPanel> panels, Chart chart) throws SQLException, SBException {

		//remove the pseudo-panel types and panels that cannot be parsed, biozone panels must have a scheme
		ListIterator<SBChartPanel> it = panels.listIterator();
		while (it.hasNext()) {
			SBChartPanel panel = it.next();

            try {
            	// A non-numeric code throws NumberFormatException, which the catch below handles
            	// by dropping the panel.
            	int panelType = Integer.parseInt(panel.attributes[0]);

            	panel.panelType = LegacyChartPanelConverter.getPanelType(panelType, panel.attributes);
                if (panel.panelType == null) {
                	switch (panelType) {
                	case 11:
            			if (chart != null) {
            				chart.getProperties().plotBlockCaptions = true;
            			}
                		break;
                	case 12:
            			if (chart != null) {
            				chart.getProperties().header = LegacyChartPanelConverter.getHeaderPanel(panel.attributes);
            			}
            			break;
                	case 13:
            			if (chart != null) {
            				chart.getProperties().key = LegacyChartPanelConverter.getKeyPanel(panel.attributes);
            			}
            			break;
                	default:
                		System.out.println("Could not process SBPanelType: " + panel.attributes[0]);
                	}
                	// Runs for every null-typed panel, including codes 11 to 13, so pseudo-panels
                	// never reach the block stage.
                	it.remove();
                	continue;
                	
                } else {
                	if (legacyChart.type == LegacyChartType.CHART) {
                		// getWellAttNo gives the index of the well ID attribute for this code, or
                		// -1. The bounds check leaves wellID at 0 when the attribute is missing.
                		int wellAttNo = SBChart.Panel.getWellAttNo(panelType); 
    					if (wellAttNo > -1 && wellAttNo < panel.attributes.length) {
    						panel.wellID = Integer.parseInt(panel.attributes[wellAttNo]); 
                    	}
                    	// BLANK and SCALE panels without a well are kept, but the continue also
                    	// skips the title, trace and biozone steps, so their title stays null.
                    	if (panel.wellID < 1) {
                    		if ((panel.panelType != null && panel.panelType != PanelType.BLANK && panel.panelType!=PanelType.SCALE)) {
                    			System.out.println("No well ID for panel " + panel.attributes[0]);
                    			it.remove();
                    		}
                    		continue;
                    	}
                    	else {
                    		//remove the panel if its well doesn't exist
                    		if (sbdb.getWell(panel.wellID) == null) {
                    			System.out.println("No well for " + panel.panelType + ", well ID: "  + panel.wellID); 
                    			it.remove();
                    			continue;
                    		} else {
                    			// The ID is kept only if getInterp finds it among the well's
                    			// loaded interpretations; an SBException from getInterp resets it
                    			// to null.
                    			panel.interpID = LegacyChartPanelConverter.getInterpID(panelType, panel.attributes);
                    			if (panel.interpID != null && panel.interpID > 0) {
                    				Well well = sbdb.getWell(panel.wellID);
                    				well.loadInterps();
                    				try {
                    					well.getInterp(panel.interpID);
                    				} catch (SBException sbe) {
                    					//interp not found in wells
                    					panel.interpID = null;
                    				}
                    			}
                    		}
                    	}
                    }
                    // Code 9 is the biozone panel, which this check handles for both charts and
                    // templates; a scheme ID of -1 means no scheme was resolved.
                    if (panelType == 9) {
                    	panel.schID = LegacyChartPanelConverter.getPanelZonesSchemeID(sbdb, panel.attributes);
                    	if (panel.schID == -1) {
                    		System.out.println("No scheme for biozone panel - removing");
                    		it.remove();
                    	}
                    }
                }
                
                
                //the panel title is attribute 11
                panel.title = panel.attributes[11];
                // The trace rows are appended to moreAtts in query order and later handed to
                // getPanelProperties together with the main attributes.
                if (panel.panelType == PanelType.WLOG) {
                	//load the trace configuration
            		String sql = "SELECT attributes FROM " + sbdb.DBTableName("SBLOGTRC")
            				+ " WHERE chart_id=" + legacyChart.ID +" AND panel_no=" + panel.panelNo + " ORDER BY panel_no";
            		try (Statement statement = sbdb.getDatabase().createStatement();) {
            			ResultSet rs = statement.executeQuery(sbdb.modQuery(sql));
            			while (rs.next()) {
            				panel.moreAtts.add(rs.getString("attributes"));
            			}
            		}
                }
            } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
            	System.out.println(nfe.getClass().getName() + " parsing panel: " + nfe.getMessage() + " : " + Arrays.toString(panel.attributes));
            	it.remove();
            }
		}
	}

	/**
	 * Builds properties from the panel attributes and returns null when they cannot be built.
	 * Taxon panels lose their filters and groups from other projects. When decoupled is false, the
	 * first existing template of the same type that is global or in the destination project and
	 * has equal properties is reused. Otherwise a new template is added, and the last argument is
	 * false for the INVISIBLE_TEMPLATES case.
	 */
	private PanelTemplate getPanelTemplate(char chartUnits, SBChartPanel panel, boolean decoupled) throws SQLException, SBException, SBPermissionException {
		
		PanelProperties p = LegacyChartPanelConverter.getPanelProperties(sbdb, chartUnits, panel.panelType, panel.attributes, panel.moreAtts);
		if (p == null) {
			return null;
		}
		PanelType type = p.getPanelType();
		
		if (PanelType.isTaxonPanel(type)) {
			//filters and groups belonging to other projects are dropped
			PanelTaxonGroupProperties prop = (PanelTaxonGroupProperties) p;
			LinkedList<PanelTaxonOcc> innerPanels = prop.getInnerPanels();
			for (PanelTaxonOcc o : innerPanels) {
				// The whole filter is cleared if either the filter group or the filter set belongs
				// to another project.
				if ((o.getFilterGroup() != null && o.getFilterGroup().getProjID() != destinationProjectID)
					|| (o.getFilterSet() != null && o.getFilterSet().getProjID() != destinationProjectID)) {
					o.setFilter(null);
				}
				if (o.getProperties() instanceof PanelTaxonProperties) {
					PanelTaxonProperties innerProps = (PanelTaxonProperties) o.getProperties();
					
					//groups are in properties 5 and 46
					Object prop_value = innerProps.getProperty(46);
					// The cast expects property 46, and property 5 below, to hold a TxGroup or
					// null.
					TxGroup highlightGroup = (TxGroup) prop_value;
					if (highlightGroup != null && highlightGroup.getProjID() != destinationProjectID) {
						innerProps.setProperty(46, null);
					}

					prop_value = innerProps.getProperty(5);
					TxGroup excludeGroup = (TxGroup) prop_value;
					if (excludeGroup != null && excludeGroup.getProjID() != destinationProjectID) {
						innerProps.setProperty(5, null);
					}					
				}
			}
		}
		if (!decoupled) {
			//reuse an existing matching template so that multiple SBChart panels map to the same template
			List<PanelTemplate> panels = chartManager.getPanels(type, null, true);
			for (PanelTemplate templ : panels) {
				// A project ID of 0 or less marks a template usable from any project; templates
				// tied to other projects are skipped.
				if (templ.getProjID() > 0 && templ.getProjID() != destinationProjectID) {
					continue;
				}
				if (templ.getProperties().equalsLegacyPanelProperties(p)) {
					return templ;
				}
			}
			//no matches, create a new panel template			
			System.out.println("Adding panel template... (" + type + ")");
		}
		// Panels with no title get a fallback such as WLOG/North, made from the panel type and the
		// chart name.
		String title = (panel.title != null ? panel.title : panel.panelType + "/" + legacyChart.name);
		String descr = decoupled ? "" : "Created during parsing of legacy chart '" + legacyChart.name + "'";
		PanelTemplate template = chartManager.addPanelTemplate(type,	title, descr, destinationProjectID, p, null, !decoupled);
		return template;
	}

	/**
	 * Puts panels into lists, starting a new list when a chart panel's well differs from the last
	 * well seen; BLANK and SCALE panels never start a list. Trace with wells [A, BLANK, B]: A sets
	 * lastWellId, BLANK is added without a check, B differs so [A, BLANK] is closed and B starts
	 * [B]. Trimming the trailing blank then gives [A] and [B]. Panels with no template are left
	 * out, but their well still updates lastWellId.
	 */
	private List<List<SBChartPanel>> createBlockPanelLists(char chartUnits, List<SBChartPanel> panels) throws SQLException, SBException, SBPermissionException {
		
		// create list of blocks - in charts a change of well starts a new block, blank panels/scales do not map to wells
		List<List<SBChartPanel>> blockLists = new LinkedList<List<SBChartPanel>>();
		
		List<SBChartPanel> currentPanelList = new LinkedList<SBChartPanel>();
		int lastWellId = 0;
		for (SBChartPanel panel : panels) {
			if (  legacyChart.type == LegacyChartType.CHART
				&& panel.panelType != PanelType.BLANK && panel.panelType != PanelType.SCALE) {
				if (lastWellId > 0 && panel.wellID != lastWellId) {
					if (!currentPanelList.isEmpty()) {
						blockLists.add(currentPanelList);
						currentPanelList = new LinkedList<SBChartPanel>();
					}
					lastWellId = 0;
				} 
			} if (panel.panelType != PanelType.BLANK && panel.panelType != PanelType.SCALE) {
				lastWellId = panel.wellID;
			}

			//find or create the panel template according to the panel option
			switch (panelOption) {
				case CREATE_TEMPLATES:
					panel.template = getPanelTemplate(chartUnits, panel, false);
					break;
				case INVISIBLE_TEMPLATES:
					panel.template = getPanelTemplate(chartUnits, panel, true);
					break;
				case DEFAULT_TEMPLATES:
					panel.template = chartManager.getDefaultPanelTemplate(panel.panelType);
					break;
				default:
					//do nothing
			}
			// A null template also comes from getPanelTemplate when the properties could not be
			// built, not only from a missing default.
			if (panel.template == null) {
				System.out.println("Warning: no default panel template for type: " + panel.panelType);
				continue;
			}
			currentPanelList.add(panel);
		}
		if (!currentPanelList.isEmpty()) {
			blockLists.add(currentPanelList); //catch this manually for the last list
		}
		
		//remove a blank panel from the end of any block
		for (List<SBChartPanel> blockList: blockLists) {
			// Lists are added only when non-empty, so get(size-1) is valid. Only one trailing
			// BLANK is removed from each block.
			if (blockList.get(blockList.size() - 1).panelType == PanelType.BLANK) {
				blockList.remove(blockList.size() - 1);
			} 
		}
		
		
		return blockLists;
	}

	/**
	 * Makes a PanelOcc for each panel in order. It takes the depth range and scale from the
	 * non-blank panels and picks feet or metres by majority. It reuses a chart block template with
	 * an identical panel list or creates a new one, and for charts it adds a block bound to the
	 * first non-zero panel well.
	 */
	private BlockTemplate createBlockForChart(List<SBChartPanel> panels, Chart chart, int blockNo) throws SQLException, InvalidFieldException, SBPermissionException, SBException {
		
		List<PanelOcc> panelOccs = new ArrayList<PanelOcc>();
		
		BlockProperties bp = null;
		int wellID = 0;
		int nMetres = 0;
		int nFeet = 0;
		for (SBChartPanel panel : panels) {

			PanelOcc occ = new PanelOcc(panel.template.getID(), panel.interpID, panel.title, null, null, panel.schID);
			panelOccs.add(occ);

			// A leading BLANK or SCALE panel has well 0, so the first panel with a real well sets
			// the block's well.
			if (wellID == 0) {
				wellID = panel.wellID;
			}
			//blank panels are not used for the depth extents
			if (panel.panelType == PanelType.BLANK) {
				continue;
			} 
			try {
				//attributes 6-9: top depth, base depth, scale, depth units
				float topDepth = Float.parseFloat(panel.attributes[6]);
				float baseDepth = Float.parseFloat(panel.attributes[7]);
				// Only panels with a units attribute are converted to metres and counted; others
				// keep their raw depths and add to neither tally.
				if (panel.attributes[9] != null && !panel.attributes[9].isEmpty()) {
					DepthUnits d = DepthUnits.getUnits(panel.attributes[9].charAt(0));
					topDepth = DepthUtils.convToM(topDepth, d.getChar());
					baseDepth = DepthUtils.convToM(baseDepth, d.getChar());
					if (d == DepthUnits.F) {
						nFeet++;
					} else {nMetres++;}
				}
				// Depth ranges widen across panels, so 100–200 and 150–300 give 100–300. The scale
				// is overwritten by each panel, so the last parsed scale wins.
				if (bp == null) {
					bp = new BlockProperties(BlockProperties.ScaleType.MD);
					bp.setMin(topDepth);
					bp.setMax(baseDepth);
				} else {
					bp.setMin(Math.min(bp.getMin(), topDepth));
					bp.setMax(Math.max(bp.getMax(), baseDepth));
				}
				float scale = Float.parseFloat(panel.attributes[8]);
				bp.setScale(scale);
			} catch (IndexOutOfBoundsException | NumberFormatException oob) {
				System.out.println("Non-fatal error parsing panel depth: " + oob.getMessage());
			}
			
		}
		//mostly feet: use feet for the block and toggle the bottom scale visibility of scale panels
		if (nFeet > nMetres) {
			bp.setUnits('F');
			for (SBChartPanel panel : panels) {
				if (panel.panelType == PanelType.SCALE && panelOption != LegacyChartPanelOption.DEFAULT_TEMPLATES
						&& toggledScaleTemplates.add(panel.template)) {
					PanelScaleProperties p = (PanelScaleProperties) panel.template.getProperties();
					if (p.getProperty(6) == Boolean.FALSE) {
						p.setProperty(6, true);
					} else {
						p.setProperty(6, false);
					}
				}
			}
		}

		BlockTemplate blockTemplate = null;

		//reuse the template of an existing block with the same panels
		if (chart != null) {
			for (ChartBlockBase block : chart.getBlocks()) {
				// List.equals compares the PanelOcc lists element by element in order, so the same
				// panels in a different order do not match.
				if (block.getTemplate().getPanels().equals(panelOccs)) {
					blockTemplate = block.getTemplate();
					break;
				}
			}
		}

		if (blockTemplate == null) {
			// Block index 0 of chart North gives the name Block1/North.
			blockTemplate = TemplateFactory.newBlockTemplate(chartManager, BlockType.WELL, "Block" + (blockNo+1) + "/" + legacyChart.name, "Created from " + legacyChart.name, destinationProjectID);
			for (PanelOcc pOcc : panelOccs) {
				blockTemplate.addPanel(pOcc);
			}
		}

		if (chart != null) {
			// The block's depth properties come from bp, or are empty when no panel depths could
			// be parsed.
			ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(0, wellID, 0, 0, (bp != null ? bp.getProperties() : ""), null);
			
			//add the well to the destination project if it is not a member yet
			if (destinationProjectID > 0) {
				Well well = sbdb.getWell(wellID);
				if (!sbdb.getWellListService().isWellProjectMember(destinationProjectID, well.getWellID())) {
					sbdb.addWellToProject(well, destinationProjectID);
					System.out.println("Added well " + well.getWellCode() + " to project " + destinationProjectID);
				}
			}
			
			try {
				ChartBlockBase block = ChartFactory.createBlock(sbdb, blockTemplate, occ);
				//can throw IllegalArgumentException
				chart.addBlock(block);
			} catch (IllegalArgumentException e) {
				// The IllegalArgumentException is rethrown as an InvalidFieldException that
				// carries the block template.
				throw new InvalidFieldException(e.getMessage(), blockTemplate);
			}
		}
		// For templates this block template is the result; for charts it has also been added to
		// the chart as a block.
		return blockTemplate;
	}



}
