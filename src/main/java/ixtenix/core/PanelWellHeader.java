package ixtenix.core;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.LogoCache;

import model3.Well;

import org.apache.commons.lang3.StringUtils;

import util.RectUtils;
import util.SB;

/**
 * The well or free-text header at the top or bottom of a chart panel: a title, optional logo,
 * template name, chart details and well info columns. It is stored as a "|"-separated string by
 * field index.
 */
public class PanelWellHeader {

	private final static Logger LOGGER = Logger.getLogger(PanelWellHeader.class.getName());
	private final static String WELL_INFO_SEPARATOR = ": ";
	private final static float WELL_INFO_VALUE_SEPARATION = 2;
	private final static float HEADER_MARGIN = 2;
	private final static float PADDING = 4;
	public final static float HEADING_PADDING = 4;
	private final static float WELL_INFO_LEFT_PADDING = HEADING_PADDING + 3.5f;
	private final static float TEMPLATE_NAME_BOTTOM_PADDING = 2;
	/**
	 * The total height of the header; draw always uses exactly this much.
	 */
	public float height = 40;
	public boolean wellCode = true;
	public boolean operator = true;
	public boolean location = true;
	public boolean decimalLocation = false;
	public boolean spud = true;
	public boolean border = true;
	public boolean logo = true;
	public boolean comments = false;
	public boolean depthInterval = true;
	public boolean td = false;
	public boolean scale = true;
	public boolean centreName = false;
	public boolean templName = false;
	public boolean templDescr = false;
	public boolean templDate = false;
	public boolean clientName = false;
	public boolean wellListName = false;
	public WellNameDisplay wellNameDisplay = WellNameDisplay.NORMAL;

	/**
	 * NORMAL shows the well name as the title. ALTERNATIVE uses the alternative name as the title
	 * when it is not blank. BOTH adds it as a well item, and CONCAT appends it to the title after
	 * two spaces.
	 */
	public static enum WellNameDisplay {

		NORMAL, ALTERNATIVE, BOTH, CONCAT
	}
	public String title = "";
	public String author = "";
	public String enclosure = ""; 

	public static enum Orientation {

		TOP, BOTTOM
	}
	public Orientation orientation = Orientation.TOP;

	public static enum HeaderStyle {

		WELL, FREE
	}
	public HeaderStyle style = HeaderStyle.WELL;
	private static final DateFormat chartDateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

	public PanelWellHeader() {
	}

	/**
	 * Constructs PanelWellHeader from a String.
	 *
	 * Note that for backwards compatability, when adding new fields they should
	 * be added to the end, so that the ability to set properties by index is
	 * unchanged.
	 *
	 * @param prop String to use to set the properties of a PanelWellHeader
	 */
	public PanelWellHeader(String prop) {
		// A null or empty string leaves every field at its default.
		if (prop == null || prop.isEmpty()) {
			return;
		}

		String[] s = prop.split("\\|");
		// Each field is applied on its own, so one bad value is logged and skipped while the rest
		// still apply. Fields beyond the end of a shorter string keep their defaults.
		for (int i = 0; i < s.length; i++) {
			try {
				setPropertyByIndexAndString(i, s[i]);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception \"{0}\" while setting property {1} with value \"{2}\".",
						new Object[]{e.getMessage(), i, s[i]});
			}
		}
	}

	/**
	 * Sets an individual property field
	 *
	 * @param i   Field index
	 * @param s   Field value.
	 */
	private void setPropertyByIndexAndString(final int i, final String s) {
		// Indexes follow the stored order, not the order the fields are declared in; for example
		// scale is 9 and depthInterval is 19. Flags are true only for "1". Any other integer gives
		// false, and a non-integer throws, which the constructor catches. Unknown indexes are
		// ignored.
		switch (i) {
			case 0:
				height = Float.parseFloat(s);
				break;
			case 1:
				wellCode = Integer.parseInt(s) == 1;
				break;
			case 2:
				operator = Integer.parseInt(s) == 1;
				break;
			case 3:
				location = Integer.parseInt(s) == 1;
				break;
			case 4:
				decimalLocation = Integer.parseInt(s) == 1;
				break;
			case 5:
				spud = Integer.parseInt(s) == 1;
				break;
			case 6:
				border = Integer.parseInt(s) == 1;
				break;
			case 7:
				logo = Integer.parseInt(s) == 1;
				break;
			case 8:
				comments = Integer.parseInt(s) == 1;
				break;
			case 9:
				scale = Integer.parseInt(s) == 1;
				break;
			case 10:
				centreName = Integer.parseInt(s) == 1;
				break;
			case 11:
				// Enum names are stored with name() and read with valueOf, so renaming a constant
				// makes older stored strings fail for this field.
				orientation = Orientation.valueOf(s);
				break;
			case 12:
				title = s;
				break;
			case 13:
				author = s;
				break;
			case 14:
				enclosure = s;
				break;
			case 15:
				templName = Integer.parseInt(s) == 1;
				break;
			case 16:
				templDescr = Integer.parseInt(s) == 1;
				break;
			case 17:
				style = HeaderStyle.valueOf(s);
				break;
			case 18:
				templDate = Integer.parseInt(s) == 1;
				break;
			case 19:
				depthInterval = Integer.parseInt(s) == 1;
				break;
			case 20:
				clientName = Integer.parseInt(s) == 1;
				break;
			case 21:
				wellNameDisplay = WellNameDisplay.valueOf(s);
				break;
			case 22:
				td = Integer.parseInt(s) == 1;
				break;
			case 23:
				wellListName = Integer.parseInt(s) == 1;
				break;
			default:
				break;
		}
	}

	/**
	 *
	 * @param g               SBGraphics to draw on
	 * @param x               Top-left corner x
	 * @param y               Top-left corner y
	 * @param width           Total width of this drawing element
	 * @param cp              Chart properties
	 * @param well            Current well
	 * @param scaleString     Description of Scale
	 * @param templ           Template whose name and description are shown
	 * @param depthStr        Depth Range string
	 * @param tdStr           TD string.
	 * @param wellListDetails Well list name for project details.
	 * @return The y-coordinate of the bottom of this item, given the top is at
	 *         the supplied y-coordinate.
	 */
	float draw(SBGraphics g, float x, float y, float width, ChartProperties cp, Well well, String scaleString, TemplateDescr templ, String depthStr, String tdStr, String wellListDetails) {
		// Nothing is drawn for a width under 1, but the full height is still reported so later
		// items keep their place.
		if (width < 1) {
			return y + height;
		}

		float titleSize = cp.getFontSizeHeader() * 3;
		g.setColor(cp.foreground);

		//--- Draw the logo and calculate its width
		float imgwidth = drawLogo(titleSize, width, g, x, y);
		
		//--- title size changing to fit in box
		String titleText;
		if (style == HeaderStyle.WELL && well != null) {
			if (wellNameDisplay == WellNameDisplay.ALTERNATIVE && StringUtils.isNotBlank(well.getHeader().getWellAltName())) {
				titleText = well.getHeader().getWellAltName();
			} else {
				titleText = well.getWellName();
			}
			if (wellNameDisplay == WellNameDisplay.CONCAT && StringUtils.isNotBlank(well.getHeader().getWellAltName())) {
				titleText += "  " + well.getHeader().getWellAltName();
			}
		} else {
			titleText = title;
		}
		g.setFont(cp.font, Font.BOLD, titleSize);
		// Each pass shrinks the font to three quarters until half the title fits between the
		// centre and the logo plus 8. Example: width 400 and logo 92 give a limit of 100, so the
		// title may be 200 wide; a 300-wide title at size 30 goes to 22.5 and then 16.875. The
		// check before the loop means it only runs when that limit is positive.
		if (centreName) { // only adjust font size if drawing centered name
			if (width / 2.0 - imgwidth - 8.0 > 0) {
				while (g.stringWidth(titleText) / 2.0 > width / 2.0 - imgwidth - 8.0) {
					titleSize *= 0.75;
					g.setFont(cp.font, Font.BOLD, titleSize);
				}
			}
		}

		final Rectangle2D.Float headerBounds = new Rectangle2D.Float(x + HEADER_MARGIN, y + HEADER_MARGIN, width - PADDING, height - PADDING);

		//--- Draw Title
		Rectangle2D.Float titleDrawnArea = drawTitle(cp, titleSize, g, titleText, headerBounds);

		//---- Template Name
		// We now have an estimate of the area the template name will fill. However, if the title is drawn beside the template name we may not have enough room so there will be a check for this when the template
		// name is drawn.
		Rectangle2D.Float templateNameAvailableArea = RectUtils.copyRect(headerBounds);
		// A centred title spans the whole header, so in that mode the template name area is not
		// moved down below it.
		if (!centreName) {
			RectUtils.shrinkRectFromTop(templateNameAvailableArea, titleDrawnArea.height + HEADING_PADDING);
		}

		final float templateLineHeight = g.calculateLineHeight(new SBFont(cp.font, Font.BOLD, cp.getFontSizeHeader()));
		final float wellInfoLineHeight = g.calculateLineHeight(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel()));

		// Room is needed for the template name, its bottom padding and one line of well info.
		final float requiredHeight = templateLineHeight + TEMPLATE_NAME_BOTTOM_PADDING + wellInfoLineHeight;

		// If the title leaves less height than the template name plus one line of well info, the
		// template name moves to the right of the title, starting just below the top padding.
		if (templateNameAvailableArea.height <= requiredHeight) {
			// Not enough room. Draw beside the title instead
			templateNameAvailableArea = RectUtils.copyRect(headerBounds);
			RectUtils.shrinkRectFromLeft(templateNameAvailableArea, titleDrawnArea.width + HEADING_PADDING);
			RectUtils.shrinkRectFromTop(templateNameAvailableArea, HEADING_PADDING);
		}
		Rectangle2D.Float templateNameDrawnArea = drawTemplateName(templateNameAvailableArea, templ, cp, g);

		
		//---- Chart Details
		final float remainingWidth;
		final Rectangle2D.Float chartDetailsAvailableArea = RectUtils.copyRect(templateNameAvailableArea);

		// Chart details start below whatever the template name used. When no name was drawn, its
		// area is empty, so only the bottom padding is removed.
		RectUtils.shrinkRectFromTop(chartDetailsAvailableArea, templateNameDrawnArea.height + TEMPLATE_NAME_BOTTOM_PADDING);

		// Contains the entire chart details box
		final Rectangle2D.Float chartDetailsDrawnArea = drawChartDetails(cp, g, chartDetailsAvailableArea, scaleString, templ, wellListDetails);
		remainingWidth = chartDetailsDrawnArea.width;

		//----------------------------------------------------------------------
		// Draw Well Info
		//----------------------------------------------------------------------
		final Rectangle2D.Float wellItemsAvailableArea = RectUtils.copyRect(chartDetailsAvailableArea);
		// Well info starts right of the chart details column, 7.5 beyond their drawn width.
		RectUtils.shrinkRectFromLeft(wellItemsAvailableArea, remainingWidth + WELL_INFO_LEFT_PADDING);

		drawWellInfo(g, well, wellItemsAvailableArea, cp, depthStr, tdStr);
		// The border is drawn last, so it sits on top of any content that reaches the edge.
		if (border) {
			g.setStroke(0.4f);
			g.drawRect(x, y, width, height);
		}
		// The header always takes its configured height, whatever content fitted.
		return y + height;
	}

	/**
	 * @param titleSize Size of title text
	 * @param width   Total width of the header
	 * @param g       SBGraphics to use for drawing
	 * @param x       Top-left corner x
	 * @param y       Top-left corner y
	 * @return Width of the drawn logo, or 0 if none was drawn
	 */
	private float drawLogo(float titleSize, float width, SBGraphics g, float x, float y) {
		float imgwidth = 0;
		if (this.logo) {
			BufferedImage image = LogoCache.getLogo(); //load logo here
			if (image != null) {
				// The logo keeps its aspect ratio. Its height is at most height - 8 and at most
				// twice the title size. Example: a 200x100 image with height 40 and title size 30
				// is limited to a height of 32, which gives 64x32. At width 200 the cap is 50, so
				// it becomes 46 wide and 23 high.
				float availHeight = this.height - 8;
				float maxHeight = titleSize * 2;
				if (availHeight > maxHeight) {
					availHeight = maxHeight;
				}
				float imgheight = image.getHeight();
				imgwidth = image.getWidth();
				if (imgheight > availHeight) {
					imgwidth /= (imgheight / availHeight);
					imgheight = availHeight;
				}
				if (width / 4 > 4) {
					if (imgwidth > width / 4) {
						float newImgWidth = (width / 4) - 4;
						imgheight *= (newImgWidth / imgwidth);
						imgwidth = newImgWidth;
					}
					g.drawImage(image, x + width - imgwidth - 4, y + 4, imgwidth, imgheight);
				} else {
					image = null;
					imgwidth = 0;
				}
			}
		}
		return imgwidth;
	}

	/**
	 * @param cp        ChartProperties
	 * @param titleSize Size of title text.
	 * @param g         SBGraphics to use for drawing text
	 * @param titleText Text of Title
	 * @param headerBox Box with the entire header area.
	 * @return Area used for Well Name
	 */
	private Rectangle2D.Float drawTitle(final ChartProperties cp, final float titleSize, final SBGraphics g, final String titleText, final Rectangle2D.Float headerBox) {
		TextLayoutPreferences titleLayout = new TextLayoutPreferences()
				.truncateText()
				.setFont(new SBFont(cp.font, Font.BOLD, titleSize));

		Rectangle2D.Float space;

		if (centreName) {
			titleLayout.setHorizontalAlignment(HorizontalAlignment.Centre)
					.setVerticalAlignment(VerticalAlignment.Middle);
			space = g.drawStringWithinBox(titleText, headerBox, titleLayout);
		} else {
			titleLayout.setHorizontalAlignment(HorizontalAlignment.Left)
					.setVerticalAlignment(VerticalAlignment.Top);

			space = g.drawStringWithinBox(titleText, headerBox, titleLayout);
		}
		return space;
	}

	/**
	 * @param availableArea Area allocated for template name
	 * @param templ         Template whose name is drawn
	 * @param cp            ChartProperties
	 * @param g             SBGraphics to use for drawing text
	 * @return Area used
	 */
	private Rectangle2D.Float drawTemplateName(final Rectangle2D.Float availableArea, TemplateDescr templ, final ChartProperties cp, final SBGraphics g) {
		TextLayoutPreferences templateNameLayout = new TextLayoutPreferences()
				.setFont(new SBFont(cp.font, Font.BOLD, cp.getFontSizeHeader()))
				.wrapText()
				.truncateText();

		Rectangle2D.Float bounds = new Rectangle2D.Float(availableArea.x, availableArea.y, 0, 0);

		if (templName && templ != null) {
			String templName;
			if (templ instanceof BlockTemplateChild) {
				// If the parent name cannot be read, the exception message is drawn in its place.
				try {
					templName = ((BlockTemplateChild) templ).getParentName();
				} catch (SQLException e) {
					templName = e.getMessage();
					e.printStackTrace();
				}
			} else {
				templName = templ.getName();
			}
			bounds = g.drawStringWithinBox(templName, availableArea, templateNameLayout);
		}
		return bounds;
	}

	/**
	 * @param cp            ChartProperties
	 * @param g             SBGraphics to use for drawing text
	 * @param availableArea Area to be used by the chart details.
	 * @return The area of the details that was used.
	 */
	private Rectangle2D.Float drawChartDetails(final ChartProperties cp, final SBGraphics g, final Rectangle2D.Float availableArea, final String scaleString, final TemplateDescr templ,
	                                           final String wellListName) {
		TextLayoutPreferences detailsLayout = new TextLayoutPreferences()
				.setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel())).
				hideOnOverflow();
		float lh = g.calculateLineHeight(detailsLayout);

		// Area which will be drawn on - as items get added to chart details this will be used to work out what parts of the the box are filled.
		Rectangle2D.Float nextDetailBox = new Rectangle2D.Float(availableArea.x, availableArea.y, availableArea.width, availableArea.height);
		float maxWidth = 0;
		
		// Draw the Chart Details
		Rectangle2D.Float chartDetailsDrawnArea = new Rectangle2D.Float(availableArea.x, availableArea.y, 0, 0);

		for (String d : getChartDetails(scaleString, templ, wellListName)) {
			Rectangle2D.Float r = g.drawStringWithinBox(d, nextDetailBox, detailsLayout);
			chartDetailsDrawnArea = RectUtils.calculateContainingRectanlge(chartDetailsDrawnArea, r);

			if (r.width > maxWidth) {
				maxWidth = r.width;
			}
			RectUtils.shrinkRectFromTop(nextDetailBox, r.height);
			// When less than one line of height is left, a new column starts right of everything
			// drawn so far. maxWidth then tracks only the new column. Once no width is left, the
			// remaining details are dropped.
			if (nextDetailBox.height < lh) { // Not enough room - start a new column for chart details
				nextDetailBox = RectUtils.calculateRectShrunkFromLeft(availableArea, chartDetailsDrawnArea.width + HEADING_PADDING);
				maxWidth = 0;
			}
			if (nextDetailBox.width <= 0) {
				break;
			}

		}

		// If template description will fit in the available width and height then draw it
		detailsLayout.setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel()));
		if (templDescr && templ != null && templ.getComments() != null && !templ.getComments().isEmpty()) {
			boolean fitsInExistingColumn = false;
			String[] wrappedComments = null;
			// The description is wrapped to the current column's width, but never narrower than
			// 100. If it does not fit below that column's lines, it starts a new column and is
			// wrapped at 100.
			if (maxWidth > 0) {
				// Use a minimum column width for the description
				if (maxWidth < 100) {
					maxWidth = 100;
				}
				wrappedComments = g.wrapHorizontalText(templ.getComments(), maxWidth, detailsLayout);

				// Check if they fit in the existing column
				if (g.measureText(wrappedComments, detailsLayout).getHeight() < nextDetailBox.height) {
					fitsInExistingColumn = true;
				} else {
					nextDetailBox = RectUtils.calculateRectShrunkFromLeft(availableArea, chartDetailsDrawnArea.width + HEADING_PADDING);
				}
			}
			if (!fitsInExistingColumn) {
				wrappedComments = g.wrapHorizontalText(templ.getComments(), 100, detailsLayout);
			}
			TextSettings settings = detailsLayout.buildSettings();
			DimensionF dims = new DimensionF(nextDetailBox.width, nextDetailBox.height);
			Rectangle2D.Float r;
			// If the wrapped description does not fit its box at all, it is left out, and an empty
			// area is recorded so that the well info does not move.
			if (!g.getTextMeasurer().calculateTextDimensions(wrappedComments, settings).fitsInside(dims)) {
				// Does not fit: record an empty area instead of drawing
				r = new Rectangle2D.Float(nextDetailBox.x, nextDetailBox.y, 0, 0);
			} else {
				r = g.renderLinesWithinBox(wrappedComments, nextDetailBox, settings);
			}
			chartDetailsDrawnArea = RectUtils.calculateContainingRectanlge(chartDetailsDrawnArea, r);
		}
		return chartDetailsDrawnArea;
	}

	private void drawWellInfo(final SBGraphics g, final Well well, final Rectangle2D.Float wellItemsAvailableArea, final ChartProperties cp, final String depthStr, final String tdStr) {

		TextLayoutPreferences wellInfoLayout = new TextLayoutPreferences()
				.setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel()))
				.hideOnOverflow();

		if (style == HeaderStyle.WELL && well != null) {
			// Space left for drawing well items.
			Rectangle2D.Float nextItemBox = new Rectangle2D.Float(wellItemsAvailableArea.x, wellItemsAvailableArea.y, wellItemsAvailableArea.width, wellItemsAvailableArea.height);

			Rectangle2D.Float wellItemsDrawnArea = new Rectangle2D.Float(wellItemsAvailableArea.x, wellItemsAvailableArea.y, 0, 0); // Will be updated after each element is drawn

			List<TextItem> items = buildWellItems(well, cp, depthStr, tdStr);

			// Draw items into columns
			List<TextItem> column = new LinkedList<>();
			float lineHeight = g.calculateLineHeight(wellInfoLayout);

			// This is how many lines fit in one column, for example a height of 30 with 9-high
			// lines gives 3. If not even one line fits, no well items are drawn. Each pass removes
			// at least one item, so the loop always ends.
			int numItemsInColumn = (int) Math.floor(wellItemsAvailableArea.height / lineHeight);
			while (!items.isEmpty() && (numItemsInColumn > 0)) {
				// Add items into column
				for (int i = 0; i < numItemsInColumn; i++) {
					column.add(items.remove(0));
					if (items.isEmpty()) {
						break;
					}
				}

				float maxTitleWidth = 0;
				for (TextItem textItem : column) {
					float w = g.measureText(textItem.title + WELL_INFO_SEPARATOR, wellInfoLayout).getWidth();
					if (w > maxTitleWidth) {
						maxTitleWidth = w;
					}
				}

				Rectangle2D.Float r;
				// Draw column
				for (TextItem textItem : column) {
					float vWidth = g.measureText(textItem.value, wellInfoLayout).getWidth();
					// An item whose title and value do not fit is dropped, not carried to the next
					// column, and the following items move up into its row.
					if ((maxTitleWidth + WELL_INFO_VALUE_SEPARATION + vWidth) > nextItemBox.width) {
						// Item will not fit in column
						continue;
					}

					r = g.drawStringWithinBox(textItem.title + WELL_INFO_SEPARATOR, nextItemBox, wellInfoLayout);
					// Record area drawn in
					wellItemsDrawnArea = RectUtils.calculateContainingRectanlge(r, wellItemsDrawnArea);
					// Values start at a common offset after the widest title in the column. The
					// matching negative shrink below puts the box back to the column's left edge
					// for the next row.
					RectUtils.shrinkRectFromLeft(nextItemBox, maxTitleWidth + WELL_INFO_VALUE_SEPARATION);

					r = g.drawStringWithinBox(textItem.value, nextItemBox, wellInfoLayout);
					// Record area drawn in
					wellItemsDrawnArea = RectUtils.calculateContainingRectanlge(r, wellItemsDrawnArea);
					RectUtils.shrinkRectFromLeft(nextItemBox, -maxTitleWidth - WELL_INFO_VALUE_SEPARATION);
					// Prepare to draw next item in column
					RectUtils.shrinkRectFromTop(nextItemBox, lineHeight);
				}
				nextItemBox = RectUtils.calculateRectShrunkFromLeft(wellItemsAvailableArea, wellItemsDrawnArea.width + HEADING_PADDING);
				column.clear();
			}

			//--- draw comments if they fit
			if (comments) {
				// The comments go to the right of all well item columns.
				Rectangle2D.Float commentBox = RectUtils.calculateRectShrunkFromLeft(wellItemsAvailableArea, wellItemsDrawnArea.width + HEADING_PADDING);
				String descrip = well.getHeader().getDescription();
				if (descrip != null && !descrip.isEmpty()) {
					// Wrapping is turned on only after the item columns are drawn, so it affects
					// the comments alone.
					wellInfoLayout.wrapText();
					g.drawStringWithinBox(descrip, commentBox, wellInfoLayout);
				}
			}
		}
	}

	private List<TextItem> buildWellItems(final Well well, final ChartProperties cp, final String depthStr, final String tdStr) {
		List<TextItem> items = new ArrayList<>();
		// Items are drawn in the order they are added here, top to bottom and then column by
		// column.
		if (wellNameDisplay == WellNameDisplay.BOTH && StringUtils.isNotBlank(well.getHeader().getWellAltName())) {
			items.add(new TextItem("Alternative Name", well.getHeader().getWellAltName()));
		}

		if (wellCode) {
			items.add(new TextItem("Well Code", well.getWellCode()));
		}

		if (operator && !well.getHeader().getOperator().isEmpty()) {
			items.add(new TextItem("Operator", well.getHeader().getOperator()));
		}

		if (spud && well.getHeader().getSpudDate() != null) {
			items.add(new TextItem("Spudded", well.getHeader().getSpudDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))));
		}

		if (spud && well.getHeader().getCompletionDate() != null) {
			items.add(new TextItem("Completed", well.getHeader().getCompletionDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))));
		}

		// Location is shown only when both latitude and longitude are set. A datum, if present, is
		// added to the label in parentheses.
		if (location && well.getHeader().getLat_dec() != null && well.getHeader().getLong_dec() != null) {
			String value = well.getHeader().getLatString(decimalLocation);
			value += " " + well.getHeader().getLongString(decimalLocation);
			String locString = "Location";
			if (well.getHeader().getGeoDatum() != null && !well.getHeader().getGeoDatum().isEmpty()) {
				locString += " (" + well.getHeader().getGeoDatum() + ")";
			}
			items.add(new TextItem(locString, value));
		}

		if (cp.chartGenDate != null) {
			items.add(new TextItem("Chart date", DateFormat.getDateInstance(DateFormat.MEDIUM).format(cp.chartGenDate)));
		}

		if (depthInterval) {
			items.add(new TextItem("Interval", depthStr));
		}

		if (td && StringUtils.isNotBlank(tdStr)) {
			items.add(new TextItem("TD", tdStr));
		}

		String client = well.getHeader().getClient();
		if (clientName && !StringUtils.isBlank(client)) {
			items.add(new TextItem("Client", client));
		}
		return items;
	}

	private List<String> getChartDetails(String scaleString, TemplateDescr templ, String wellListString) {
		List<String> details = new ArrayList<>();
		if (wellListName && wellListString != null && !wellListString.isBlank()) {
			details.add(("Project: " + wellListString));
		}

		if (!author.isEmpty()) {

			details.add(author);
		}
		if (templDate) {
			// This shows the current date at draw time, unlike the "Chart date" well item, which
			// comes from cp.chartGenDate.
			details.add("Chart date: " + chartDateFormat.format(Calendar.getInstance().getTime()));
		}
		if (scale && !scaleString.isEmpty()) {
			details.add("Scale: " + scaleString);
		}
		if (!enclosure.isEmpty()) {
			details.add(enclosure);
		}
		return details;
	}

	@Override
	public String toString() {
		return "Well Header";
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PanelWellHeader other = (PanelWellHeader) obj;
		// Height is compared by bit pattern, so NaN equals NaN, and 0.0 and -0.0 differ.
		if (Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height)) {
			return false;
		}
		//--- properties always compared flag to flag
		if (this.scale != other.scale) {
			return false;
		}
		if (this.centreName != other.centreName) {
			return false;
		}
		if (this.orientation != other.orientation) {
			return false;
		}
		//---- properties always compared value to value
		if (!SB.equal(this.author, other.author)) {
			return false;
		}
		if (!SB.equal(this.enclosure, other.enclosure)) {
			return false;
		}
		if (templName != other.templName) {
			return false;
		}
		if (wellListName != other.wellListName) {
			return false;
		}
		if (templDescr != other.templDescr) {
			return false;
		}
		if (templDate != other.templDate) {
			return false;
		}
		//----- properties compared flag to flag dependant on style.
		if (style != other.style) {
			return false;
		}
		// The well item flags, border and logo are compared only in WELL style. In FREE style,
		// only the title is compared beyond the shared fields.
		if (style == HeaderStyle.WELL) {
			if (this.wellCode != other.wellCode) {
				return false;
			}
			if (this.operator != other.operator) {
				return false;
			}
			if (this.location != other.location) {
				return false;
			}
			if (this.decimalLocation != other.decimalLocation) {
				return false;
			}
			if (this.spud != other.spud) {
				return false;
			}
			if (this.border != other.border) {
				return false;
			}
			if (this.logo != other.logo) {
				return false;
			}
			if (this.comments != other.comments) {
				return false;
			}
			if (this.depthInterval != other.depthInterval) {
				return false;
			}
			if (this.td != other.td) {
				return false;
			}
			if (clientName != other.clientName) {
				return false;
			}

		} else if (style == HeaderStyle.FREE) {
			//--- properties compared value by value dependant on style.
			if (!SB.equal(this.title, other.title)) {
				return false;
			}
		}
		if (wellNameDisplay != other.wellNameDisplay) {
			return false;
		}
		if (this.orientation != other.orientation) {
			return false;
		}
		return true;
	}

	//--- Header properties as a string for storing
	String getProperties() {
		return getProperties(null);
	}

	String getProperties(PanelWellHeader pd) { // with defaults
		// The field order here must match the indexes read in setPropertyByIndexAndString, since
		// stored strings are read back by position. With a non-null pd, title and enclosure are
		// written from pd instead of this header. For a default header the result is
		// "40.0|1|1|1|0|1|1|1|0|1|0|TOP||||0|0|WELL|0|1|0|NORMAL|0|0|".
		String[] props = new String[24];

		props[0] = "" + height;
		props[1] = "" + (wellCode ? 1 : 0);
		props[2] = "" + (operator ? 1 : 0);
		props[3] = "" + (location ? 1 : 0);
		props[4] = "" + (decimalLocation ? 1 : 0);
		props[5] = "" + (spud ? 1 : 0);
		props[6] = "" + (border ? 1 : 0);
		props[7] = "" + (logo ? 1 : 0);
		props[8] = "" + (comments ? 1 : 0);
		props[9] = "" + (scale ? 1 : 0);
		props[10] = "" + (centreName ? 1 : 0);
		props[11] = orientation.name();
		if (pd == null) {
			props[12] = title != null ? title : "";
		} else {
			props[12] = pd.title; // default
		}
		props[13] = author != null ? author : "";
		if (pd == null) {
			props[14] = enclosure != null ? enclosure : "";
		} else {
			props[14] = pd.enclosure; // default
		}
		props[15] = "" + (templName ? 1 : 0);
		props[16] = "" + (templDescr ? 1 : 0);
		props[17] = style.name();
		props[18] = "" + (templDate ? 1 : 0);
		props[19] = "" + (depthInterval ? 1 : 0);
		props[20] = "" + (clientName ? 1 : 0);
		props[21] = "" + wellNameDisplay.name();
		props[22] = "" + (td ? 1 : 0);
		props[23] = "" + (wellListName ? 1 : 0);

		String string = new String();
		for (String prop : props) {
			// Every field, the last included, is followed by "|". String.split drops the trailing
			// empty piece, so reading back still gives 24 fields. Text values must not contain
			// "|", because it is the field separator.
			string += prop + "|";
		}
		return string;
	}

	private static class TextItem {

		final String title;
		final String value;

		TextItem(String title, String value) {
			this.title = title;
			this.value = value;
		}
	}
}
