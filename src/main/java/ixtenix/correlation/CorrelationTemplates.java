/*
 * Caches correlation templates read from the database, both by ID and by type. get loads a missing
 * template and registers it. loadCorrTemplates fetches the whole list for a type and swaps in any
 * already-cached instance, so each ID keeps a single object. The list is then stored under that
 * type. A type's list stays null until it has been loaded, and putCorrTemplate only appends to
 * lists that already exist, re-sorting them.
 */
package ixtenix.correlation;

import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import model3.SBdb;

public class CorrelationTemplates {
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
    private final SBdb sbdb; // Connection to the database

    public CorrelationTemplates(SBdb sbdb) {
        this.sbdb = sbdb;
        this.corrTemplates = new HashMap<Integer, CorrelationTemplate>();
        this.corrByType = new EnumMap<CorrelationType, List<CorrelationTemplate>>
                                      (CorrelationType.class);
	
	// Initialise the map
	for (CorrelationType type : CorrelationType.values()) {
	    // A null entry marks a type whose list has not been loaded yet.
	    corrByType.put(type, null);
	}
    }
    
    public CorrelationTemplate get(int id) throws SQLException {
	CorrelationTemplate templ = corrTemplates.get(id);
	// When the load returns null, nothing is cached, so a later call for the same ID queries the
	// database again.
	if (templ == null && (templ = CorrelationTemplate.load(sbdb, id)) != null) {
	    putCorrTemplate(templ);
	}
	return templ;
    }

    // ------------------------------------------------------------------------
    // Database-wide Correlation Templates
    
    /** Add a new correlation template */
    private void putCorrTemplate(CorrelationTemplate templ) {	
	synchronized (this.corrTemplates) {
	    // Registering the same ID twice throws instead of overwriting the cached template.
	    if (this.corrTemplates.put(templ.getID(), templ) != null) {
		throw new IllegalStateException("Corrupt correlation scheme mapping");
	    }  
	}
	
	// New templates join a type list only once that list exists, and the list is re-sorted by
	// CorrelationTemplate's ordering.
	if (this.corrByType.get(templ.getType()) != null) {
	    this.corrByType.get(templ.getType()).add(templ);
	    Collections.sort(this.corrByType.get(templ.getType()));
	}
    }

    /** Load the templates of the given type */ 
    private void loadCorrTemplates(CorrelationType type) throws SQLException {
	// Grab a list of current correlation templates from database
	List<CorrelationTemplate> list = CorrelationTemplate.load(sbdb, type);
	ListIterator<CorrelationTemplate> it = list.listIterator();
	
	// putCorrTemplate locks the same map again, which Java's reentrant monitors allow.
	synchronized (this.corrTemplates) {
	    while (it.hasNext()) {
		CorrelationTemplate t = it.next();
                // Reusing the cached object means callers that already hold a template share it
                // with the new list.
                if (this.corrTemplates.get(t.getID()) != null) {
                    // Set to the current saved one
                    it.set(this.corrTemplates.get(t.getID()));
                } else {
                    this.putCorrTemplate(t);
                }
	    }
	}
	
	// The list is stored only after the loop, so templates newly added during the loop go into the
	// ID map but not into a previous list for this type.
	this.corrByType.put(type, list);
    }


}
