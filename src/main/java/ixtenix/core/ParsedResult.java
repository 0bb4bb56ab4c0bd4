package ixtenix.core;

import java.util.List;

/** A more easily used version of the panel tree
 */
record ParsedResult(BlockTemplate template,List<PanelOcc> panelOccs)
{
}
