/*
 * Gives fixed yes/no rules, by block kind, for which settings and links apply; it holds no state
 * and cannot be instantiated. The scale type and units links allow exactly WELL and PROJECT, and
 * the well-or-project link allows exactly the other two kinds.
 */
package ixtenix.block;

/**
 * Helper class telling which settings and links apply to each BlockType.
 */
public class BlockTypeHelper {

    private BlockTypeHelper() {

    }

    public static boolean canSetSingleWell(BlockType type) {
        return type != BlockType.PROJECT;
    }

    public static boolean canSetProject(BlockType type) {
        return type != BlockType.WELL;
    }

    public static boolean canSetUnassignedWell(BlockType type) {
        switch (type) {
            case WELL:
            case MAP:
                return true;
            default:
                return false;

        }
    }

    public static boolean canSetNullWells(BlockType type) {
        return type == BlockType.SCHEME;
    }

    public static boolean canLinkScaleType(BlockType type) {
        return type != BlockType.SCHEME && type != BlockType.MAP;
    }

    public static boolean canLinkUnits(BlockType type) {
        return type != BlockType.SCHEME && type != BlockType.MAP;
    }

    public static boolean canLinkWellOrProject(BlockType type) {
        return type == BlockType.SCHEME || type == BlockType.MAP;
    }
}
