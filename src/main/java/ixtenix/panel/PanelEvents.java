/*
 * Plots a well interpretation's events as labelled entries beside the block's depth track, and
 * answers hit tests, tooltips, table rows and workspace export from the same entries.
 * getChartObjects filters the interpretation's events, converts their depths to y positions and
 * sorts them. addEvents merges a top and base of one event at one sample into an EventPair, then
 * groups neighbouring entries of equal sample and type into one ChartObject whose payload is a
 * list. When separate is set, BASE groups go to chartObjects2 and the rest to chartObjects. draw,
 * getObject and the export methods walk these two lists, the hit test using the same index as the
 * movedPositions and symbolSizes arrays. With no well, fixed template events are shown instead.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.SectionType;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;
import ixtenix.util.ChartObjectCompareDepth;

import model3.CompositeStandardEvent;
import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.SbugsSampleObject;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.SBException;

/**
 * Registers itself with the loaded WellInterp so that edits to its events mark the panel's data as
 * changed.
 */
public class PanelEvents extends PanelEventsBase implements Observer{

  /**
   * The block supplies the well, the scale converter and the block properties used by every method
   * below.
   */
  final WellBlock block;
  
  /**
   * A null panelOcc is replaced by a new one keyed by the template ID. The template's properties
   * must be a PanelEventsProperties or the cast throws. init runs last because it reads block.
   */
  PanelEvents(final PanelTemplate template, final PanelOcc panelOcc, final WellBlock block) throws SQLException, SBException {
    super(template, panelOcc != null ? panelOcc :new PanelOcc(template.getID()));
    this.block=block;
    p=(PanelEventsProperties) template.getProperties();
    init();
  }

  /**
   * Loads the interpretation list, then loads the selected interpretation and observes it weakly.
   * With no well nothing is loaded, and getChartObjects falls back to template events.
   */
  private void init() throws SBException, SQLException {
    if(block.getWell()!=null){      
      block.getWell().loadInterps();
      final WellInterp interp=block.getWell().getInterp(getInterpID(block));
      block.getWell().loadInterp(interp);
      interp.addWeakObserver(this);
    }
  }

  /**
   * Hit test. i advances for every entry, skipped ones included, so movedPositions[i] and
   * symbolSizes[i] stay matched to the entry. When separate, the right half of the panel searches
   * chartObjects2. The hit band runs from BRACKET above yPos to the bottom of the symbol. For
   * example, at zoom 2 BRACKET is 1.25, so with yPos 100 and symbolSize 12 any y strictly between
   * 98.75 and 112 hits.
   */
  @Override
  public Object getObject(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom){
    if(movedPositions==null)
      return null;
    final float BRACKET= 2.5f/zoom;    
    int i=0;
    final boolean useSecond= separate &&x>getWidth(bp)/2.0F;
    final Iterator<ChartObject> it=useSecond ? chartObjects2.iterator() : chartObjects.iterator();
    while(it.hasNext()) {
      final ChartObject chartObject=it.next(); 
      final float yPos=useSecond? movedPositions2[i] : movedPositions[i];
      final float symbolSize=useSecond ? symbolSizes2[i] : symbolSizes[i];
      if(y>yPos-BRACKET && y<yPos+symbolSize){
        // For a block properties other than the block's own, entries outside its min–max depth are
        // passed over, still advancing i.
        if(bp!=block.getProp()) {
          try {
            if(chartObject.getDepth()<bp.getMin() || chartObject.getDepth()>bp.getMax()) {
              i++;
              continue;
            }
          } catch (final SBException sbe) {
            sbe.printStackTrace();
            return null;
          }
        }
        @SuppressWarnings("unchecked")
        final List<Object> list=(List<Object>) chartObject.getO() ;
        if(list.size()==1)
          return list.get(0);
        // A click in the bracket above the label picks the first object of the group.
        if(y>yPos-BRACKET && y<=yPos)
          return list.get(0);
        // The symbol is split into equal rows, one per grouped object. For example, with 3 objects
        // and symbolSize 12 each row is 4 high, so y=105 above yPos 100 picks index 1. A y exactly
        // on a row boundary matches no row and falls through to the last object.
        final float rowHeight=symbolSize/list.size();
        for(int j=0; j<list.size(); j++)
          if(y>yPos+(j)*rowHeight 
          && y<yPos+(j+1)*rowHeight)
            return list.get(j); 
        return list.get(list.size()-1);
      }
      i++;
    }
    return null;
  }

  /**
   * Appends the interpretation only when there is a well and a valid ID. An SBException is printed
   * and the plain "Events" name is kept.
   */
  @Override
  public String toString(){
    String name="Events";
    try {
      if(block!=null && getInterpID(block)>=0 && block.getWell()!=null)
        name+=" : "+block.getWell().getInterp(getInterpID(block));
    } catch (final SBException sbe) {
      sbe.printStackTrace();
    }
    return name;
  }
  
  @Override
  public String getTooltip(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom){
    final Object o=getObject(x, y, cp, bp, zoom);
    // Both events of a pair share sample and event, so the first stands for the pair.
    if(o!=null && o instanceof PanelEvents.EventPair)
      return ((EventPair) o).e1.toString(false,true,true,bp.getUnits(),true,false,false) + " (combined)";
    if(o!=null && o instanceof WellEvent)
      return ((WellEvent) o).toString(true,true,true,bp.getUnits(),true,false,false);
    return null;
  }

  /**
   * Only changes to the observed interpretation matter. They trigger a redraw when the argument is
   * a WellEvent or the Integer 20. An update from a different interpretation trips the assertion
   * when assertions are enabled, and is otherwise ignored. Other observables go to the base class.
   */
  @Override
  public void update(final Observable o, final Object arg) {
    if(o instanceof WellInterp){
      if(((WellInterp) o).getHeader().getInterpID()==getInterpID(block)) {
        if(arg!=null && (arg instanceof WellEvent || (arg.getClass()==Integer.class && (Integer) arg==20))){
          setDataChanged();
          notifyListeners();
        }
      } else
        assert false;
      return;
    }
    super.update(o,arg); 
  }

  /**
   * Merges the sample of every entry in both lists into the shared sample list, using the block's
   * units. The count includes entries whose insert threw, since the increment comes before the
   * insert.
   */
  @Override
  public int addSamples(final LinkedList<Sample> samples, final ChartProperties cp) {
    int nSamples=0;
    final List<List<ChartObject>> lists=new LinkedList<List<ChartObject>>();
    lists.add(chartObjects);
    if(chartObjects2!=null)
      lists.add(chartObjects2);
    for(final List<ChartObject> list : lists){
      for(final ChartObject pe:list)
        try{
          nSamples++;
          Sample.insert(samples,pe.getSample(),block.getProp().getUnits());
        } catch (final SBException e) {}
    }
    return nSamples;
  }
  
  /**
   * Builds one HTML table cell for the sample at index. Pairs are flattened into both events, and
   * events match the row by identity of their Sample object. Several events are joined with <br>.
   * The sample depth is prefixed only when at least one event matched and depths are shown.
   */
  @Override
  public String getRowString(final LinkedList<Sample> samples, final int index, final ChartProperties cp) {
    final Sample sample=samples.get(index);
    String row="";    
    final List<ChartObject> chtObjects = new LinkedList<ChartObject>(chartObjects);
    if(chartObjects2!=null)
      chtObjects.addAll(chartObjects2);
    for(final ChartObject pe:chtObjects){
      @SuppressWarnings("unchecked")
      final
      List<Object> objs=(List<Object>) pe.getO();
      final List<WellEvent> list=new LinkedList<WellEvent>();
      for(final Object o : objs)
        if(o instanceof PanelEvents.EventPair){
          list.add(((PanelEvents.EventPair) o).e1);
          list.add(((PanelEvents.EventPair) o).e2);
        } else
          list.add((WellEvent) o);
      for(final WellEvent event : list){
        if(event.getSample()==sample){
          if(row.length()!=0)
            row+="<br>";
          if(p.useColours())
            row+=getHTMLFontColour(p.getColor(event.getDiscipline()));
          row+=event.toString(true, true, false);
          if(p.useColours())
            row+="</font>";
        }
      }
    }
    if(row.length()!=0 && p.showDepths())
      row=sample.toString(block.getProp().getUnits(),false,false)+"<br>"+row;
    return "<td>"+row+"</td>";
  }
  
  @Override
  protected String getDepthString(Object o, final ixtenix.core.ChartProperties cp) throws SBException {
    String depth="";
    if(o instanceof PanelEvents.EventPair)
      // a pair is represented by its first event
      o= ((PanelEvents.EventPair)o).e1;
    if(o instanceof WellEvent) {
      final WellEvent event=(WellEvent) o;
      try {
        // Depth is corrected per the chart's depth and cuttings settings, then converted to TVD
        // when the block labels in TVD, then rounded in the block's units.
        double corrSampleDepth=block.getWell().getDepth(event.getSample(),cp.correctDepths, cp.correctCuttings);
        if(block.getProp().getWorkingLabelScaleType() == BlockProperties.ScaleType.TVD)
          corrSampleDepth = getBlock().getWell().getTVDlist(false).getTVD(corrSampleDepth).getTVDepth();
        depth=Sample.roundSampleDepth(DepthUtils.convFromM(corrSampleDepth,block.getProp().getUnits()),event.getSample().getType());
      } catch (final SQLException e) {
        throw new SBException(e.getMessage());
      }
    } else if(o instanceof PanelEventsBase.TemplateEvent){
      final PanelEventsBase.TemplateEvent templateEvent=(PanelEventsBase.TemplateEvent) o;
      depth=Sample.roundSampleDepth(DepthUtils.convFromM(templateEvent.sample.getDepth(),block.getProp().getUnits()),templateEvent.sample.getType());
    }
    // override depth with -ve for outcrop
    if(block.getWell()!=null && block.getWell().getHeader().getSectionType() == SectionType.OUTCROP) {
      depth=depth.trim();
      if(depth.charAt(0)=='-')
        depth=depth.substring(1);
      else if(!depth.equals("0.0") && !depth.equals("0") && !depth.equals("0.00")) // negative for outcrop
        depth="-"+depth;
    }
    return depth;
  }
  
  /**
   * Draws only when the panel area is visible or the key is shown. For another block properties,
   * the visibility test starts at the scaled depth of that section's first edge, which is its max
   * when the scale is not normal. Returns the x after the panel: the properties' panel width when
   * events were drawn, otherwise getWidth(bp).
   */
  @Override
  public float draw(final SBGraphics g, final float x, final float y, final ChartProperties cp, final BlockProperties bp, final Chart.Mode mode, final EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines){
    final ScaleConverter sc=block.getScaleConverter();
    if(g.isVisible(x, y+(bp==block.getProp() ? 0 : block.scaleMeasuredDepth(bp.getNormal() ? bp.getMin() : bp.getMax(),sc))+getPanelHeaderHeight(cp,mode), getWidth(bp), bp.getHeight()) || cp.keyIsVisible()) {
      drawSeaBed(g, cp, bp, block, sc, x, y+getPanelHeaderHeight(cp,mode));
      if(getInterpID(block)>=0 && 
        (chartObjects!=null 
            && (!chartObjects.isEmpty()
                 || (chartObjects2!=null && !chartObjects2.isEmpty())))){
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize(p.fontSize));
        g.setStroke(0.1F);
        // i counts positions in chartObjects and j counts positions in chartObjects2, BASE ones
        // when separate. Each passes its own index to drawEvents.
        int i=0;
        int j=0;
        try{
          // The two lists are concatenated, so every first-column entry is drawn before any
          // second-column entry.
          final List<ChartObject> compositeList=new LinkedList<ChartObject>();
          compositeList.addAll(chartObjects);
          if(chartObjects2!=null)
            compositeList.addAll(chartObjects2);
          final Iterator<ChartObject> it=   compositeList.iterator();
            while(it.hasNext()){
            final ChartObject chartObject= it.next();

            @SuppressWarnings("unchecked")
            final List<Object> events=(List<Object>) chartObject.getO();
            final EventType type = getEventType(events.get(0));
            if(bp!=block.getProp()){
              // The 0.0029 tolerance keeps entries lying on a section edge. Entries above the
              // section still advance their counter to keep indices aligned. Entries below it are
              // skipped without counting, as only deeper entries follow in a depth-sorted list.
              if(chartObject.getDepth()+0.0029f>=bp.getMin()){
                if(chartObject.getDepth()-0.0029f>bp.getMax())
                  continue;
              } else {
                if(separate &&type==EventType.BASE)
                  j++;
                else
                  i++;
                continue;
              }
            }
            drawEvents(g,cp,mode, x, y, separate&& type==EventType.BASE ? j : i, chartObject, block.getProp().getUnits(),cLines.get(CorrelationType.EVENT));
            if(separate &&type==EventType.BASE)
              j++;
            else
              i++;
          }
        }catch (final Exception e){System.out.println("Exception in Event plotting: "+e.getMessage()); e.printStackTrace();}
      
        g.setColor(Color.BLACK);
        return x+p.panelWidth();
      }
    }
    return x+getWidth(bp);
  }
  
  /**
   * Uses the block's own properties and passes no extra argument for the last parameter.
   */
  @Override
  public void setData(final ChartProperties cp, final double sections[][]) throws SQLException, SBException{
    setData(cp, block.getProp(), sections, null);
  }

  @Override
  protected String getCaption(){
    // A caption set on the panel occurrence replaces the default.
    if(getPanelOcc()!=null && getPanelOcc().getCaption()!=null)
      return getPanelOcc().getCaption();
    return "Events";
  }
  
  /**
   * Combines the interpretation header, shown only for IDs above 0, with the composite standard's
   * name in brackets. For example, with no header and a standard named X, " (X)" trims to "(X)".
   * An empty result gives null.
   */
  @Override
  protected String getSubCaption(){
    final InterpHdr hdr = block.getVersion(getInterpID(block));
    String subCap="";
    if(hdr!=null && hdr.getInterpID()>0)
      subCap=hdr.toString();
    if(p.getCmpStd()!=null){
      subCap+=" (";
      subCap+=p.getCmpStd().getName();
      subCap+=")";
    }
    subCap=subCap.trim();
    return subCap.isEmpty() ? null : subCap;
  }
    
  /**
   * Keeps events that pass the discipline, category, type and confidence-range filters. The
   * composite standard's events are loaded first because hasEvent depends on them.
   */
  @Override
  List<ChartObject> getChartObjects(final ChartProperties cp) throws SBException, SQLException{
    if(block.getWell()==null)
      return getTemplateEvents(cp);
    if(p.getCmpStd()!=null)
      p.getCmpStd().loadEvents();
    final ScaleConverter sc=block.getScaleConverter();
    final List<ChartObject> compositeList=new LinkedList<ChartObject>();
    for(final WellEvent event:block.getWell().getInterp(getInterpID(block)).getEventsByDepth()){
      if(p.plotEventDisc(event.getDiscIDTaxon()) && p.plotEventCategory(event.getEvent().getCatMnem()) && p.plotEventType(event.getCharType()) && event.getConfidence().getDBint()<=p.maxUnconfidence && event.getConfidence().getDBint()>=p.minUnconfidence){
          // EXCLUDE_CMPSTDEV drops events found in the composite standard, and
          // INCLUDE_ONLY_CMPSTDEV drops those not found.
          if(p.cmpStdExclude()!=PanelEventsProperties.EventFilter.INCLUDE_ALL && p.getCmpStd()!=null){
            final boolean hasEvent=p.getCmpStd().hasEvent(new CompositeStandardEvent.Builder().event(event.getEvent()).type(event.getTypeObj()), null, true);
            if(p.cmpStdExclude()==PanelEventsProperties.EventFilter.EXCLUDE_CMPSTDEV && hasEvent || p.cmpStdExclude()==PanelEventsProperties.EventFilter.INCLUDE_ONLY_CMPSTDEV && !hasEvent)
              continue;
          }
          final double correctedDepth= block.getWell().getDepth(event.getSample(), cp.correctDepths, cp.correctCuttings);
          // Events outside the plottable range are dropped. A corrected depth is stored only when
          // it differs from the sample depth by more than 0.0029.
          if(sc.isWithinPlottableRange(correctedDepth)){
            final float yPos=block.scaleMeasuredDepth(correctedDepth,sc);
            final ChartObject cObj= new ChartObject(event, yPos);
            if( Math.abs(correctedDepth-event.getSample().getDepth()) > 0.0029f)
              cObj.setCorrDepth(correctedDepth);
            compositeList.add(cObj);
        }
      }
    }
    // Depth order is required by addEvents, which groups only neighbouring entries.
    Collections.sort(compositeList,new ChartObjectCompareDepth());
    return compositeList;
  }

  /**
   * Adds the merged entries to chartObjects and, when separate, to chartObjects2. Both lists must
   * already exist.
   */
  @SuppressWarnings("unchecked")
  @Override
  void addEvents(final ChartProperties cp,final List<ChartObject> compositeList) throws SBException, SQLException{
    // Wraps a run of entries as one entry whose payload is the list of their payloads. It takes
    // the last member's position and corrected depth.
    class ChartObjectCompounder {
      ChartObject createChartObject(final LinkedList<ChartObject> list) {
        final LinkedList<Object> events= new LinkedList<Object>();
        for(final ChartObject co: list)
          events.add(co.getO());
        final ChartObject combinedObject= new ChartObject<LinkedList<Object>>(events, list.getLast().getyPos());
        combinedObject.setCorrDepth(list.getLast().getCorrDepth());
        return combinedObject;
      }      
    }
    final ChartObjectCompounder compounder= new ChartObjectCompounder();

    final List<ChartObject> compositeList2=new LinkedList<ChartObject>();      
    final LinkedList<ChartObject> listWithCombined= new LinkedList<ChartObject>();
    // combine pairs of events of the same sample and event but different type
    for(final ChartObject chartObject:compositeList)
      listWithCombined: {
        for(final ListIterator<ChartObject> littleIt= listWithCombined.listIterator();littleIt.hasNext();) {
          final ChartObject co= littleIt.next();
          if(chartObject!=co 
            && !(co.getO() instanceof EventPair)
            && co.getO() instanceof WellEvent
            && chartObject.getO() instanceof WellEvent
            && getEventSample(chartObject.getO())==getEventSample(co.getO())
            && getEventID((WellEvent)co.getO())==getEventID((WellEvent)chartObject.getO())
            && getEventType(co.getO())!=getEventType(chartObject.getO())
            ){
              // combine pairs here
              littleIt.remove();
              final ChartObject combinedObj= new ChartObject<EventPair>(new EventPair(((WellEvent) co.getO()), ((WellEvent) chartObject.getO())), chartObject.getyPos());
              combinedObj.setCorrDepth(chartObject.getCorrDepth());
              littleIt.add(combinedObj);
              break listWithCombined;
          }
        }
        listWithCombined.add(chartObject);
      }
    LinkedList<ChartObject> list=null;
    Iterator<ChartObject> it=listWithCombined.iterator();
    // Groups consecutive entries whose sample is the same object and whose type matches the last
    // member of the current run. A change of either closes the run.
    while(it.hasNext()){
      final ChartObject chartObject=it.next();
      if(list==null){
        list=new LinkedList<ChartObject>();
        list.add(chartObject);
      } else {
        final Object lastObject=list.getLast().getO();
        if(getEventSample(chartObject.getO())==getEventSample(lastObject) &&
            getEventType(chartObject.getO())==getEventType(lastObject)){
          list.add(chartObject);
        }
        else {
          compositeList2.add(compounder.createChartObject(list));
          list=new LinkedList<ChartObject>();
          list.add(chartObject);
        }
      }
    }
    // Closes the last run. An empty input leaves list null and adds nothing.
    if(list!=null && !list.isEmpty())
      compositeList2.add(compounder.createChartObject(list));

    // When separate, BASE groups go to the second column and all other groups to the first.
    for(final ChartObject co : compositeList2)
      if(separate){
        final EventType type = getEventType(co.getO());
        if(type==EventType.BASE)
          chartObjects2.add(co);
        else
          chartObjects.add(co);          
      } else
        chartObjects.add(co);
  }

  /**
   * Gives a fixed preview layout for the block's template samples. The first five samples get set
   * labels and any further sample gets a generic TOP event.
   */
  private List<ChartObject> getTemplateEvents(final ChartProperties cp) {
    final LinkedList<Sample> templateSamples=block.getTemplateSamples();
    final LinkedList<ChartObject> list=new LinkedList<ChartObject>();
    final ScaleConverter sc=block.getScaleConverter(null);
    for(int i=0; i<templateSamples.size(); i++){
      final Sample sample=templateSamples.get(i);
      final float ypos=block.scaleMeasuredDepth(sample.getDepth(),sc);
      switch(i){
      case 0:
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "species A", sample, Discipline.MICRO),ypos));
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "species B", sample, Discipline.MICRO),ypos));
        break;
      case 1:
        list.add(new ChartObject(new TemplateEvent(EventType.BASE, "Rosalia spp [C]", sample, Discipline.MICRO),ypos));
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "Event 2", sample, Discipline.NANNO),ypos));
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "Abundance peak of Y", sample, Discipline.PALY),ypos));
        break;
      case 2:
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "Acme Genus spp.", sample, Discipline.NANNO),ypos));
        list.add(new ChartObject(new TemplateEvent(EventType.BASE, "species B", sample, Discipline.MICRO),ypos));
        break;
      case 3:
        list.add(new ChartObject(new TemplateEvent(EventType.BASE, "species A", sample, Discipline.MICRO),ypos));
        list.add(new ChartObject(new TemplateEvent(EventType.BASE, "Abundance peak of Y", sample, Discipline.PALY),ypos));
        break;
      case 4:
        list.add(new ChartObject(new TemplateEvent(EventType.SINGLE, "Band X", sample, Discipline.PALY),ypos));
        break;
      default:
        list.add(new ChartObject(new TemplateEvent(EventType.TOP, "Event", sample, Discipline.PALY),ypos));
        break;
      }
    }
    return list;
  }

  /**
   * Starts at the scaled minimum of the plottable range, lowered by half the label font size.
   */
  @Override
  float gethPosition(final ChartProperties cp, final BlockProperties bp){
    return block.scaleLimitOfPlottableRange(block.getScaleConverter(), IBlockProperties.ScaleLimitType.MIN)+
           cp.getFontSize(p.fontSize)/2.0F;
  }

  @Override
  public WellBlock getBlock(){
    return block;
  }

  /**
   * A pair answers with its first event's sample. Any other type throws IllegalArgumentException.
   */
  private static Sample getEventSample(Object o) {
    if(o instanceof PanelEvents.EventPair)
      o= ((PanelEvents.EventPair) o).e1;
    if(o instanceof WellEvent)
      return ((WellEvent) o).getSample();
    else if(o instanceof PanelEventsBase.TemplateEvent)
      return ((PanelEventsBase.TemplateEvent) o).sample;
    else throw new IllegalArgumentException("Unexpected object: "+o);
  }
  
  /**
   * Merges both lists and sorts them by their natural order. upper returns the first entry's depth
   * and the other case the last entry's. Returns null when empty or when the depth lookup throws.
   */
  @Override
  public Float getDataBound(final boolean upper) {
    if(chartObjects==null && chartObjects2==null)
      return null;
    final List<ChartObject> objs= new LinkedList<ChartObject>();
    objs.addAll(chartObjects);
    if(chartObjects2!=null)
      objs.addAll(chartObjects2);
    if(objs.isEmpty())
      return null;
    Collections.sort(objs);
    try {
      return upper ? ((float) objs.get(0).getDepth()) : ((float)objs.get(objs.size()-1).getDepth());
    } catch (final SBException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Collects every plotted event, unpacking pairs from the first list into both events. It then
   * copies the interpretation into the workspace well and fills these events, recording data type
   * code 16. Nothing is written when no events are plotted.
   */
  @Override
  public void fillWorkspaceWellData (final SBdb ws, final Set<Integer> dataTypes) throws SQLException, SBException{
    final List<WellEvent> dbEvents=new ArrayList<WellEvent>();
    if(chartObjects!=null)
      for(final ChartObject o: chartObjects)
        for (final Object e :(List)o.getO()) {
          if (e instanceof PanelEvents.EventPair) {
            dbEvents.add(((PanelEvents.EventPair)e).e1);
            dbEvents.add(((PanelEvents.EventPair)e).e2);
          }
          else
            dbEvents.add((WellEvent) e);
        }
    if(chartObjects2!=null)
      for(final ChartObject o: chartObjects2)
        for (final Object e :(List)o.getO())
          dbEvents.add((WellEvent)e);

    if(!dbEvents.isEmpty()){
      final WsWell wsWell=ws.getWell(block.getWell().getWellID());
      wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillEvents(wsWell, true, dbEvents.toArray(new WellEvent[dbEvents.size()]));
      dataTypes.add(16);
    }
  }
  
  /**
   * True when either column holds at least one entry.
   */
  @Override
  public boolean hasData(final BlockProperties bp){
    return (chartObjects!=null && !chartObjects.isEmpty()) ||
    (chartObjects2!=null && !chartObjects2.isEmpty());
  }
  
  /**
   * Holds the top and base of one event at one sample, shown as a single entry. The constructor
   * requires equal sample IDs and equal event IDs and throws otherwise. The sample is taken from
   * e1.
   */
  static class EventPair implements SbugsSampleObject {
    final WellEvent e1;
    final WellEvent e2;

    EventPair(final WellEvent e1, final WellEvent e2)  {
      if(e1.getSampID()!=e2.getSampID())
        throw new IllegalStateException("Incorrect use of EventPair");
      if(e1.getEvent().getEvID()!=e2.getEvent().getEvID())
        throw new IllegalStateException("Incorrect use of EventPair");
      this.e1= e1;
      this.e2= e2;
    }

    @Override
    public Sample getSample() {
      return e1.getSample();
    }
  }
}
