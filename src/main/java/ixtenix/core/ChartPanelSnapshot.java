package ixtenix.core;

import java.util.Objects;
import java.util.logging.Logger;

import model3.InterpHdr;

import util.SB;

/**
 * Holds a PanelOcc together with an optional temporary copy, so that
 *     changes can be made to the copy and only written back to the
 *     original PanelOcc when updateRealPanelOcc is called.
 */
public class ChartPanelSnapshot
{
	// The original PanelOcc and an optional temporary copy of it.
	// If panelOccTemp is null, the original is the active panel.
	private final PanelOcc panelOcc;
	private final PanelOcc panelOccTemp;
	private final PanelTemplate panelTemplate;
	/**
	 * Create a snapshot of a panel occurrence with an optional temporary copy
	 * and an optional panel template, which must match the panel ID.
	 */
	public ChartPanelSnapshot(final PanelOcc panelOcc,final PanelOcc panelOccTemp,final PanelTemplate panelTemplate)
	{
		Objects.requireNonNull(panelOcc);
		// A panel occurrence without a panel number may not have a temporary copy.
		if(panelOcc.getPanelNo() == null && panelOccTemp != null) 
			throw new IllegalStateException("Expected panelOccTemp to be null in ChartPanelSnapshot");
		if(panelTemplate != null && panelTemplate.getID() != panelOcc.panelID)
			throw new IllegalStateException("ID mismatch in PanelTemplate vs panelOcc");
		this.panelOcc = panelOcc;
		this.panelOccTemp = panelOccTemp;
		this.panelTemplate = panelTemplate;
		// A copy with a different panel ID is accepted, but a warning is logged.
		if(panelOccTemp != null && panelOccTemp.panelID != panelOcc.panelID) 
		    Logger.getLogger(ChartPanelSnapshot.class.getName()).warning(
		        "Panel snapshot being used to update panel template ID");
	}
	/**
	 * Return the temporary panel occurrence if there is one, else the real one.
	 */
	public PanelOcc getActivePanelOcc()
	{
		if(panelOccTemp != null)
			return panelOccTemp;
		return panelOcc;
	}
	public PanelOcc getRealPanelOcc()
	{
		return panelOcc;
	}
	/**
	 * Update real panel occurrence with temporary values, and notify observers of the change.
	 */
	public void updateRealPanelOcc()
	{
		// There is nothing to write back when there is no copy, or when the copy is the original
		// itself.
		if(panelOccTemp == null || panelOccTemp == panelOcc) 
			return;
		
		// This is computed before copyFields so the comparison sees the original's previous interp
		// ID. The argument stays null unless the interp ID changes. It then carries the old ID, or
		// InterpHdr.class when there was none.
		Object arg = null;
		if(!SB.equal(panelOccTemp.getInterpID(),panelOcc.getInterpID()))
			arg = panelOcc.getInterpID() != null ? panelOcc.getInterpID() : InterpHdr.class;
		panelOcc.copyFields(panelOccTemp);
		panelOcc.notifyObservers(arg);
	}
	public PanelTemplate getPanelTemplate()
	{
		return panelTemplate;
	}
	
}
