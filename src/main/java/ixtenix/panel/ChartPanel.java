package ixtenix.panel;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.core.ChartPanelSnapshot;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.listener.ChartNode;

import model3.InterpHdr;
import model3.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * A ChartNode for one display panel. Edits go into panelOccTemp and reach the committed panelOcc
 * only through updatePanelOcc.
 */
public abstract class ChartPanel extends ChartNode implements Observer, PanelTemplate.Listener {

	/**
	 * ChartPanels hold the components used to generate a display:
	 * <p>
	 * <ul>
	 * <li> PanelOcc - the occurrence of the panel
	 * <li> a temporary PanelOcc holding unapplied changes, if any
	 * <li> PanelTemplate object or null if this panel is not generated from a
	 * template
	 * </ul>
	 */
	private final PanelTemplate template;
	private final PanelOcc panelOcc;
	private PanelOcc panelOccTemp;

	public abstract void setOutline(boolean outline);

	// derived panels should implement the getProperties method
	public abstract PanelProperties getProperties();

	protected Class<? extends PanelProperties> getPropertiesClass() {
		return null;
	}

	private boolean isTemplateSelected = false;
	private boolean isPanelOccSelected = false;

	/**
	 * Creates a new panel from a template and/or panelOcc. The panel observes
	 * both only if both are given.
	 *
	 * @param template panel template that this panel was created from, or null
	 * @param panelOcc panel occurrence properties
	 */
	protected ChartPanel(PanelTemplate template, PanelOcc panelOcc) {
		this.template = template;
		this.panelOcc = panelOcc;
		// we only listen if we have a valid template AND a valid panelocc.
		if (template != null && panelOcc != null) {
			template.addWeakObserver(this);
			template.addListener(this);
			panelOcc.addWeakObserver(this);
		}
	}

	public void terminate() {
		if (template != null) {
			template.deleteWeakObserver(this);
		}
		if (panelOcc != null) {
			panelOcc.deleteWeakObserver(this);
		}
	}

	/**
	 * Swaps in a new PanelProperties object, which must be of the class
	 * returned by getPropertiesClass()
	 *
	 * @param properties the new PanelProperties object
	 */
	public void setProperties(PanelProperties properties) {
		// Requires an exact class match, so subclasses are rejected. With the default null
		// getPropertiesClass every call throws.
		if (properties.getClass() != getPropertiesClass()) {
			throw new IllegalArgumentException("Wrong type of panel properties for "
					+ this.getClass() + ": " + properties.getClass());
		}
		// first, find out if this caused any change in the properties
		if (properties.equals(getProperties()) == false) {
			setPropertyChanged();
		}
		try {
			Field pField;
			try {
				// Only the concrete class and its direct superclass are searched for a field named
				// "p". If it is not found, the error is reported and the properties are not
				// swapped.
				pField = this.getClass().getDeclaredField("p");
			} // the field may be declared on the superclass
			catch (NoSuchFieldException e) {
				pField = this.getClass().getSuperclass().getDeclaredField("p");
			}
			pField.setAccessible(true);
			pField.set(this, properties);
			pField.setAccessible(false);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			StackError.showStackError(e);
		}
	}

	public Integer getTemplateID() {
		if (template != null) {
			return template.getID();
		}
		return null;
	}

	/**
	 * Get the template used to construct this panel
	 *
	 * @return the panel template, or null
	 */
	public PanelTemplate getTemplate() {
		return template;
	}

	/**
	 * Get the panelOcc of this panel, the temporary one if it exists
	 *
	 * @return the PanelOcc object
	 */
	public final PanelOcc getPanelOcc() {
		// Unapplied edits take precedence over the committed occurrence.
		if (panelOccTemp != null) {
			return panelOccTemp;
		}
		return panelOcc;
	}

	/**
	 * Gets a snapshot of the key objects that 'drive' this panels visualization.
	 *
	 * @return the ChartPanelSnapshot
	 */
	public final ChartPanelSnapshot createPanelSnapshot() {
		// With no panel number on the committed occurrence, the temporary one is treated as the
		// only occurrence.
		if (panelOcc.getPanelNo() == null && panelOccTemp != null) {
			return new ChartPanelSnapshot(panelOccTemp, null, template);
		} else {
			return new ChartPanelSnapshot(panelOcc, panelOccTemp, template);
		}
	}

	public PanelType getPanelType() {
		if (template != null) {
			return template.getType();
		}
		return getProperties().getPanelType();
	}

	String toTemplateString() {
		if (template != null) {
			return template.toString();
		}
		return toString();
	}

	public void setTemplateSelected(boolean isSelected) {
		this.isTemplateSelected = isSelected;
	}

	public void setPanelOccSelected(boolean isSelected) {
		this.isPanelOccSelected = isSelected;
	}

	public boolean isTemplateSelected() {
		return isTemplateSelected;
	}

	public boolean isPanelOccSelected() {
		return isPanelOccSelected;
	}

	public void setPanelOccProperty(int nProp, Object prop) {
		PanelOcc po;
		if (panelOccTemp != null) {
			po = panelOccTemp;
		} else {
			// Copying on the first edit leaves panelOcc untouched until updatePanelOcc.
			po = PanelOcc.copy(panelOcc);
		}
		// A rejected value changes nothing and notifies nothing.
		if (po.setProperty(nProp, prop) == false) {
			return;
		}
		// Edits equal to the committed values drop the temp. A change is raised only if a temp
		// existed, since the shown occurrence reverts.
		if (panelOcc.equals(po)) {
			// the new 'temp' properties are identical to the old ones, no
			// need to hold them
			if (panelOccTemp != null) {
				setPropertyChanged();
			}
			po = null;
		} else {
			setPropertyChanged();
		}
		panelOccTemp = po;
		notifyListeners();
	}

	// called when an observed panelocc changes
	@Override
	public void update(Observable o, Object arg) {
		if (o == panelOcc || o == panelOccTemp) {
			// arg matches updatePanelOcc's result: an Integer is the previous interp ID,
			// InterpHdr.class means there was none.
			if (o == panelOcc && arg != null && getPanelType().isInterpPanel()) {
				// if the interpID has changed, we need to listen now to a new
				// WellInterp object
				WellInterp newInterp = null;
				WellInterp origInterp;
				try {
					if (arg instanceof Integer) {
						origInterp = getBlock().getWell() != null
								? getBlock().getWell().getInterp((Integer) arg) : null;
					} else if (arg == InterpHdr.class) {
						origInterp = ((ChartBlock) getBlock()).getInterp();
					} else {
						assert (false);
						origInterp = null;
					}
					if (getBlock().getWell() != null) {
						getBlock().getWell().loadInterps();
						// The committed interp ID is used, or the block's when it is null.
						newInterp = getBlock().getWell().getInterp(
								panelOcc.getInterpID() != null
										? panelOcc.getInterpID().intValue() : getBlock().getInterpID());
					}
				} catch (SBException | SQLException sbe) {
					origInterp = null;
					newInterp = null;
				}

				if (origInterp != null) {
					origInterp.deleteWeakObserver(this);
				}
				if (newInterp != null) {
					newInterp.addWeakObserver(this);
				}
			}
			setPropertyChanged();
			notifyListeners();
		}
	}

	// listen to templates to see when they are being edited
	@Override
	public void onTemplateEditingStarted(PanelProperties newEditableProperties) {
		// Only a template-selected panel switches to the editable properties.
		if (isTemplateSelected == false) {
			return;
		}
		setProperties(newEditableProperties);
		notifyListeners();
	}

	@Override
	public void onTemplateEditingFinished(boolean wasReverted) {
		// setProperties raises a change if the object differs; kept edits raise one in any case.
		setProperties(template.getProperties());
		if (wasReverted == false) {
			setPropertyChanged();
		}
		notifyListeners();
	}

	@Override
	public void onTemplatePropertyChanged(PanelProperties propertiesThatChanged) {
		// Identity comparison: equal but distinct properties are ignored.
		if (propertiesThatChanged != getProperties()) {
			return; // not the properties this panel uses
		}
		setPropertyChanged();
		notifyListeners();
	}

	// if the template is being edited, the panel should use the editable properties
	public void useEditingProperties() {
		// Requires a template; same for doPropertyChangeNotify.
		if (template.isEditing()) {
			if (getProperties() != template.getEditableProp()) {
				setProperties(template.getEditableProp());
				setPropertyChanged();
			}
		}
		notifyListeners();
	}

	public void doPropertyChangeNotify() {
		// Precondition: the panel is not using the template's own properties. With assertions off,
		// only a pending event is notified.
		if (getProperties() == template.getProperties()) {
			assert (false);
		} else {
			setPropertyChanged();
		}
		notifyListeners();
	}

	public void doDataChangeNotify() {
		setDataChanged();
		notifyListeners();
	}

	public abstract ChartBlockBase getBlock();

	// copies the temporary PanelOcc into the real one; returns the previous
	// interpretation indicator if the interpretation changed
	public Object updatePanelOcc() {
		// Committed ID 3 and temp 5 give 3. Committed null and temp 5 give InterpHdr.class. Equal
		// IDs or no temp give null.
		Object arg = null;
		if (panelOccTemp != null) {
			if (SB.equal(panelOccTemp.getInterpID(), panelOcc.getInterpID())) {
				arg = null;
			} else {
				arg = panelOcc.getInterpID() != null ? panelOcc.getInterpID() : InterpHdr.class;
			}
			// The committed object is updated in place, so its observers stay attached.
			panelOcc.copyFields(panelOccTemp);
			panelOccTemp = null;
		}
		return arg;
	}

	public void clearPanelOccTemp() {
		panelOccTemp = null;
	}

	// clients should override this if they use schemes
	public Set<Integer> getVisibleSchemes(int igdType) throws SBException, SQLException {
		// Default: no schemes visible.
		return Collections.emptySet();
	}

}
