package ixtenix.core;

import java.sql.SQLException;

import util.SBException;

/**
 * Listener notified when the templated blocks of a chart have been replaced.
 */
public interface TemplatedBlockListener {
    /**
     * The templated blocks of the given chart have been replaced.
     * @param chart the chart whose blocks were replaced
     */
	void blocksBlatted(Chart chart) throws SQLException, SBException;
}
