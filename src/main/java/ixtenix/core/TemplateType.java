package ixtenix.core;

/**
 * Provides a noun describing the kind of template.
 */
public interface TemplateType {
    /**
     * Noun for the kind of template, not for one template.
     */
    String getNoun();
}
