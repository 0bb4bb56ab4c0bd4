package com.stratadata.model3.taxon;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A taxon of the dictionary (table TAXON, its genus from GENUS): species id, genus, species name, author and
 * category. {@code model3.Taxon} is the same thing under its older name.
 */
public class Taxon {
    /** The columns read by the constructor, from TAXON t joined with GENUS g. */
    public static final String FIELDS = "t.spec_id,t.gen_id,g.genus,t.species,t.author,t.cat_mnem";

    private final int specID;
    private final Integer genID;
    private final String genus;
    private final String species;
    private final String author;
    private final String catMnem;

    /**
     * Columns are read by name, so the result set must contain those in FIELDS. A NULL gen_id
     * stays null, while a NULL spec_id reads as 0.
     */
    protected Taxon(ResultSet rs) throws SQLException {
        specID = rs.getInt("spec_id");
        genID = rs.getObject("gen_id", Integer.class);
        genus = rs.getString("genus");
        species = rs.getString("species");
        author = rs.getString("author");
        catMnem = rs.getString("cat_mnem");
    }

    public int getSpecID() {
        return specID;
    }

    public Integer getGenID() {
        return genID;
    }

    public String getCatMnem() {
        return catMnem;
    }

    public String toString(boolean withAuthor, boolean withCategory) {
        return toString(withAuthor, withCategory, false);
    }

    /** "Genus species", the genus abbreviated to "G." when asked, with the author and "[category]" as asked. */
    public String toString(boolean withAuthor, boolean withCategory, boolean abbreviateGenus) {
        // A missing genus gives "", so the species stands alone. Abbreviation keeps only the first
        // letter: "Globorotalia" becomes "G.".
        String s = genus == null || genus.isEmpty() ? "" : (abbreviateGenus ? genus.charAt(0) + "." : genus);
        if (species != null && !species.isEmpty()) {
            // This avoids a leading space when there is no genus.
            s = s.isEmpty() ? species : s + " " + species;
        }
        if (withAuthor && author != null && !author.isEmpty()) {
            s += " " + author;
        }
        // Only null is skipped, so an empty mnemonic still adds " []".
        if (withCategory && catMnem != null) {
            s += " [" + catMnem + "]";
        }
        return s;
    }

    /** The name with the genus abbreviated ("G. species") when asked, and the author when asked. */
    public String toGenString(boolean abbreviateGenus, boolean withAuthor) {
        // Note the argument order: abbreviation comes first here, author first in toString.
        return toString(withAuthor, false, abbreviateGenus);
    }

    @Override
    public String toString() {
        return toString(false, false);
    }
}
