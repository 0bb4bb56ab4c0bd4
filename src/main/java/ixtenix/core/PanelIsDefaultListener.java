package ixtenix.core;

/**
 * Listener can be used to note changes to a setting in the {@link ChartManager} that
 * designates a PanelTemplate becomes or ceases to be default.
 */

public interface PanelIsDefaultListener {
  
  /**
   * Called with the template that has become, or ceased to be, default.
   */
  public void defaultTemplateChanged(PanelTemplate template);

}
