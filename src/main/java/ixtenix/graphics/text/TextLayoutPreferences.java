/*
 * Holds the layout options for a block of text: alignments, direction, font, a minimum font size
 * for shrinking, and flags for wrapping, truncating and hiding overflow. Each setter returns the
 * same instance so calls can be chained. buildSettings packs only the alignments, direction and
 * font into an immutable TextSettings, and the other values are read through getters. Call order
 * matters because setFont resets the minimum size to the new font's size, so minFontSize must come
 * after setFont to keep a smaller minimum.
 */
package ixtenix.graphics.text;

public class TextLayoutPreferences {

    private HorizontalAlignment hozAlign = HorizontalAlignment.Left;
    private VerticalAlignment vertAlign = VerticalAlignment.Top;
    private TextDirection textDirection = TextDirection.Horizontal;
    private SBFont font = new SBFont("Arial", 0, 10f);
    private boolean hideOnOverflow = false;
    private boolean wrapText = false;
    /**
     * Lower bound for font shrinking, which defaults to 10; setFont and dontResizeText both
     * overwrite it with the font's own size.
     */
    private float minFontSize = 10f;
    private boolean truncateText = false;

    private ITruncationHandler truncationHandler = null;
    
    /**
     * Copies every option except truncationHandler, which stays null on the copy, and shares the
     * same SBFont reference rather than duplicating it.
     */
    public TextLayoutPreferences copy(){
        // minFontSize is chained after setFont because setFont overwrites the minimum; in the
        // reverse order the copy would lose a smaller minimum.
        TextLayoutPreferences tlp = new TextLayoutPreferences()
                .setHorizontalAlignment(hozAlign)
                .setVerticalAlignment(vertAlign)
                .setTextDirection(textDirection)
                .setFont(font)
                .minFontSize(minFontSize);
        // Each flag is set through its explicit on or off method, so the copy mirrors the source
        // whatever the defaults are.
        if(hideOnOverflow)
            tlp.hideOnOverflow();
        else
            tlp.overflowVisible();
        if(wrapText)
            tlp.wrapText();
        else
            tlp.singleLineOfText();
        if(truncateText)
            tlp.truncateText();
        else
            tlp.dontTruncateText();
        return tlp;
    }

    public TextLayoutPreferences setHorizontalAlignment(HorizontalAlignment value) {
        hozAlign = value;
        return this;
    }

    public TextLayoutPreferences setVerticalAlignment(VerticalAlignment value) {
        vertAlign = value;
        return this;
    }

    public TextLayoutPreferences setTextDirection(TextDirection value) {
        textDirection = value;
        return this;
    }

    public TextLayoutPreferences setFont(SBFont value) {
        font = value;
        // Shrinking is off after every font change until minFontSize is set again afterwards.
        minFontSize = font.getSize();
        return this;
    }

    public TextLayoutPreferences hideOnOverflow() {
        hideOnOverflow = true;
        return this;
    }

    public TextLayoutPreferences overflowVisible() {
        hideOnOverflow = false;
        return this;
    }

    public TextLayoutPreferences truncateText() {
        truncateText = true;
        return this;
    }

    public TextLayoutPreferences wrapText() {
        wrapText = true;
        return this;
    }

    public TextLayoutPreferences singleLineOfText() {
        wrapText = false;
        return this;
    }

    public TextLayoutPreferences dontTruncateText() {
        truncateText = false;
        return this;
    }

    public TextLayoutPreferences minFontSize(float value) {
        minFontSize = value;
        return this;
    }

    public TextLayoutPreferences dontResizeText() {
        // Makes the minimum equal the current font size, so there is no gap left for shrinking.
        minFontSize = font.getSize();
        return this;
    }

    public TextLayoutPreferences setTruncationHandler(ITruncationHandler handler) {
        truncationHandler = handler;
        return this;
    }

    public HorizontalAlignment getHorizontalAllignment() {
        return hozAlign;
    }

    public VerticalAlignment getVerticalAllignment() {
        return vertAlign;
    }

    public TextDirection getTextDirection() {
        return textDirection;
    }

    public SBFont getFont() {
        return font;
    }

    public float getMinFontSize() {
        return minFontSize;
    }

    public boolean getWrapText() {
        return wrapText;
    }

    public boolean shouldTruncate() {
        return truncateText;
    }

    public boolean shouldHideIfOverflow() {
        return hideOnOverflow;
    }

    public boolean hasTruncationHandler() {
        // A null handler means none was set.
        return truncationHandler != null;
    }

    public ITruncationHandler getTruncationHandler() {
        return truncationHandler;
    }

    
    /**
     * TextSettings fields are final, so later setter calls on this object do not change settings
     * already built; wrap, truncate and minimum-size options are not carried over.
     */
    public TextSettings buildSettings(){
        TextSettings settings = new TextSettings( 
                this.getHorizontalAllignment(), 
                this.getVerticalAllignment(), 
                this.getTextDirection(), 
                this.getFont());
        return settings;
    }

}
