package model3.project;

/**
 * Something that belongs to a project (0 when global).
 */
public interface ProjectMember {

    /**
     * Returns 0 for a member shared by all projects.
     */
    int getProjID();
}
