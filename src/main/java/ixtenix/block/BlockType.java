/*
 * Lists the four kinds of block, each with a display name, a short name and three icons (plain,
 * folder and selected). The icons are loaded from class-path resources under /icon/block/ when the
 * enum initialises. It also answers which kinds inherit a well, and what their members are called.
 */
package ixtenix.block;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.core.TemplateType;

/**
 * A BlockType describes specific types of Block.
 */
public enum BlockType implements TemplateType {
    WELL("Well Block", "well", "blockWell.png", "blockWellFolder.png", "blockWell_w.png"),
    SCHEME("Scheme Block", "scheme", "blockScheme.png", "blockSchemeFolder.png", "blockScheme_w.png"),
    PROJECT("Project Block", "project", "blockProject.png", "blockProjectFolder.png", "blockProject_w.png"),
    MAP("Map Block", "map", "blockMap.png", "blockMapFolder.png", "blockMap_w.png");
    private final String descr, shortDescr;
    private final ImageIcon icon, iconFolder, iconSelected;

    /**
     * Icons are resolved once per constant at class initialisation.
     */
    BlockType(String descr, String shortDescr, String iconString, String iconFolderString, String iconSelectedString) {
        this.descr = descr;
        this.shortDescr = shortDescr;
        icon = getIcon(iconString);
        iconFolder = getIcon(iconFolderString);
        iconSelected = getIcon(iconSelectedString);
    }
    private static final String ICON_PATH = "/icon/block/";

    private static ImageIcon getIcon(String pathSuffix) {
        String path = ICON_PATH + pathSuffix;
        try {
            return new ImageIcon(BlockType.class.getResource(path));
        } catch (Exception e) {
            Logger.getLogger(BlockType.class.getName()).log(Level.WARNING, "Failed to load icon from path: " + path, e);
            return null;
        }
    }

    @Override
    public String toString() {
        return descr;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getIconSelected() {
        return iconSelected;
    }

    public Icon getIconFolder() {
        return iconFolder;
    }

    public String getShortDescr() {
        return shortDescr;
    }

    /**
     * Only WELL and SCHEME inherit a well.
     */
    public static boolean inheritsWell(BlockType type) {
        switch (type) {
            case WELL:
            case SCHEME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getNoun() {
        return descr;
    }

    /**
     * Members of MAP blocks are called layers; the other kinds have panels.
     */
    public String memberTypeString() {
        switch (this) {
            case MAP:
                return "Layer";
            default:
                return "Panel";
        }
    }

}
