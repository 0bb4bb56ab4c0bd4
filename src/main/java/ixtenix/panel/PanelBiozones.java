/*
 * Supplies biozone data to PanelZones for one biozone scheme: zone lists, the column map and
 * captions. The scheme ID comes from the panel occurrence. When the ID is positive, the scheme
 * name is looked up in the database; otherwise the panel's discipline abbreviation stands in.
 * Zones come from the well interpretation chosen by getInterpID for the block, and per-column
 * lists are limited to the column map's hierarchy range. When the underplot panel is also a
 * biozone panel, its interpretation supplies the column map instead.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.List;

import ixtenix.block.WellBlock;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import model3.IGDColMap;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.WellInterp;

import util.SBException;

public class PanelBiozones extends PanelZones
{
    public PanelBiozones( PanelTemplate template, PanelOcc occ, WellBlock block ) throws SQLException, SBException
    {
        super( template, occ, block );
    }

    @Override
    public String toString()
    {
        // Builds text of the form type name, then " : interp" when an interpretation string
        // exists, then " : scheme".
        String string = IGDInterval.getIGDName( getIGDType() );
        String interpString = getInterpString();
        string += interpString!=null ? " : "+interpString : "";
        try
        {
            int schID = getSchID();
            String schemeString = "";
            // A positive scheme ID names a stored scheme and shows "Hidden Scheme" when the lookup
            // returns null; zero or less uses the discipline's abbreviation.
            if( schID > 0 )
            {
                IGDScheme scheme = getDb().getIGDScheme( schID );
                schemeString = scheme != null ? getDb().getIGDScheme( schID ).getName() : "Hidden Scheme";
            }
            else schemeString = getProperties().getDisc().getAbr( true );
            string += " : "+schemeString;
        }
        catch( SQLException e )
        {
            // A database error leaves the label without the scheme part.
            e.printStackTrace();
        }
        return string;
    }

    @Override
    List<IGDIntervalZone> getIGDList() throws SBException, SQLException
    {
        WellInterp wellInterp = getBlock().getWell().getInterp( getInterpID(getBlock()) );

        // Without an interpretation for this block there are no zones to list, so the call fails.
        if( wellInterp == null )
            throw new SBException("Well interp null in PanelBiozones");

        // All biozones of this panel's scheme and discipline, with no hierarchy limit.
        return wellInterp.getBiozones(
                        getSchID(),
                        getProperties().getDisc() );
    }

    @Override
    List<IGDIntervalZone> getIGDList( int column ) throws SBException, SQLException
    {
        WellInterp wellInterp = getBlock().getWell().getInterp( getInterpID(getBlock()) );

        if( wellInterp == null )
            throw new SBException("Well interp null in PanelZones");

        IGDColMap colmap;
        SBPanel underplotPanel = getUnderplotPanel();
        // The column map comes from the underplot biozone panel's interpretation when there is
        // one, but the zones still come from this panel's own interpretation.
        if( underplotPanel != null && PanelType.isBiozonePanel( underplotPanel.getPanelType() ) )
        {
            WellInterp underplotWellInterp = getBlock().getWell().getInterp( underplotPanel.getInterpID(getBlock()) );
            colmap = underplotWellInterp.getColMap( getBlock().getWellID(), this.getIGDType() );
        }
        else
        {
            colmap = wellInterp.getColMap( getBlock().getWell().getWellID(), this.getIGDType() );
        }
        if( colmap != null )
        {
            // Limits the zones to the column's minimum and maximum hierarchy levels.
            return wellInterp.getBiozones(
                             getSchID(),
                        getProperties().getDisc(),
                        colmap.getMinhier( column ),
                        colmap.getMaxhier( column ) );
        }
        else throw new SBException("Colmap is null in PanelBiozones");
    }

    @Override
    IGDColMap getColMap() throws SBException, SQLException
    {
        // Chooses the column-map source by the same rule as getIGDList(int).
        SBPanel underplotPanel = getUnderplotPanel();
        if( underplotPanel != null && PanelType.isBiozonePanel( underplotPanel.getPanelType() ) )
        {
            WellInterp underplotWellInterp = getBlock().getWell().getInterp( underplotPanel.getInterpID(getBlock()) );
            return underplotWellInterp.getColMap( getBlock().getWellID(), this.getIGDType() );
        }
        else
        {
            return getBlock().getWell().getInterp( getInterpID(getBlock()) ).getColMap( getBlock().getWell().getWellID(), this.getIGDType() );
        }
    }

    @Override
    protected String getDefaultPanelCaption() throws SQLException
    {
        return getPanelTitle();
    }

    /**
     * Produces "Biozones: " followed by the scheme name, "Hidden Scheme", or the discipline
     * abbreviation, using the same rules as toString.
     */
    String getPanelTitle() throws SQLException
    {
        String schemeString = "";
        if( this.getSchID() > 0 )
        {
            IGDScheme scheme = getDb().getIGDScheme( getSchID() );
            schemeString = scheme!=null ? getDb().getIGDScheme( getSchID() ).getName() : "Hidden Scheme";
        }
        else schemeString = getProperties().getDisc().getAbr( true );
        return "Biozones: "+schemeString;
    }

    @Override
    public int getSchID()
    {
        return getPanelOcc().getSchID();
    }
}
