package ixtenix.core;

/**
 * An interface for classes which contain references to Chart objects. Called
 * when Charts are added, updated or removed.
 */
public interface ChartContainer {

    /**
     * Delete references to the chart.
     *
     * @param chartID
     */
    void chartWillBeDeleted(int chartID);

    /**
     * Call when a BaseBlock will be deleted. Ensure blocks contained within
     * list replace them or delete them.
     *
     * @param blockID
     * @param deleteFromChart if true, remove block from parent
     * chart/template - false if deleting child only
     */
    void blockWillBeDeleted(int blockID, boolean deleteFromChart);

    /**
     * Call when a Well will be deleted.
     *
     * @param wellID
     */
    void wellWillBeDeleted(int wellID);

    /**
     * Call when Well blocks are removed from the chart.
     *
     * @param templateID
     */
    void templateWellBlockRemovedFromChart(int templateID);

    /**
     * Call when a well will be removed from a project.
     *
     * @param projectID
     * @param wellID
     */
    void wellWillbeRemovedFromProject(int wellID, int projectID);

    /**
     * Call when a panel template will be deleted.
     *
     * @param panelID
     */
    void panelTemplateWillBeDeleted(int panelID);

    /**
     * Call when a template correlation will be deleted.
     *
     * @param corrschID
     */
    void corrTemplateWillBeDeleted(int corrschID);

    /**
     * Called when a template description is updated.
     */
    void templateDescrUpdated(TemplateDescr newDescr);

    /**
     * Called when a template is added. The new template's description is passed in.
     */
    void templateAdded(TemplateDescr templateDescr);

}
