package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFooter;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFHeader;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPatriarch;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.util.List;

/**
 * One face for the two POI models the Excel exporters write: the relocated HSSF (xls, Hssf*Wrapper) and
 * the ss.usermodel of XSSF/SXSSF (xlsx, Xssf*Wrapper). AbstractExcelExporter works through the actions only.
 */
public class POIWrapper {

    /**
     * Not instantiated; this class only holds the nested types.
     */
    private POIWrapper() {
    }

    /**
     * Objects returned as Object are the raw POI objects of one model. Callers cast them to that
     * model's types.
     */
    public interface POIWorkbookAction {

        /**
         * The wrapped POI workbook.
         */
        Object getWorkbook();

        /**
         * The sheet of that name, or null.
         */
        Object getSheet(String name);

        void setSheetName(int index, String name);

        int getNumberOfSheets();

        /**
         * A new font of the workbook (the POI font object).
         */
        Object createFont();

        /**
         * Each call makes a new wrapper around the workbook's font. A change through it changes
         * that font for every style using it.
         */
        POIFontAction getFontAt(short index);

        /**
         * format is a POI picture type constant. The returned index is what createPicture expects.
         */
        int addPicture(byte[] data, int format);
    }

    /**
     * Setters fail while no font is wrapped, so call setFont or use the font-taking constructor
     * first.
     */
    public interface POIFontAction {

        /**
         * Sets the wrapped POI font.
         */
        void setFont(Object font);

        /**
         * The wrapped POI font, null before one is set.
         */
        Object getFont();

        /**
         * POI takes this height in twentieths of a point, so 12 pt is 240.
         */
        void setFontHeight(short height);

        void setFontHeightInPoints(short height);

        void setFontName(String name);

        /**
         * HSSF keeps the weight as given; the ss.usermodel wrapper keeps only bold or not bold.
         */
        void setBoldweight(short weight);

        void setItalic(boolean italic);

        void setStrikeout(boolean strikeout);

        void setUnderline(byte underline);

        void setTypeOffset(short offset);

        void setCharSet(byte charSet);
    }

    public interface POICellStyleAction {

        void setDataFormat(short format);

        /**
         * The font must come from the same POI model as the style, or the cast inside fails.
         */
        void setFont(POIFontAction font);

        void setBorderTop(short border);

        void setBorderLeft(short border);

        void setBorderBottom(short border);

        void setBorderRight(short border);

        void setWrapText(boolean wrap);

        void setRotation(short rotation);

        void setAlignment(short align);

        void setVerticalAlignment(short align);
    }

    /**
     * The int is passed to POI unchanged.
     */
    public interface POICellAction {

        /**
         * 0 number, 1 string, 2 formula.
         */
        void setCellType(int type);

        void setCellValue(String value);

        void setCellValue(double value);

        /**
         * POI takes the formula without a leading '='. A formula it can't parse throws.
         */
        void setCellFormula(String formula);

        /**
         * POI throws when the cell holds no formula.
         */
        String getCellFormula();
    }

    public interface POISheetAction {

        void setColumnBreak(short column);

        void setRowBreak(int row);

        void setVerticallyCenter(boolean center);

        /**
         * margin: 0 left, 1 right, 2 top, 3 bottom; size in inches.
         */
        void setMargin(short margin, double size);
    }

    public interface POIPrintSetupAction {

        void setPaperSize(short size);

        void setLandscape(boolean landscape);

        void setLeftToRight(boolean leftToRight);

        void setHeaderMargin(double margin);

        void setFooterMargin(double margin);
    }

    public interface POIHeaderFooterAction {

        void setLeft(String text);

        void setCenter(String text);

        void setRight(String text);
    }

    public interface POIClientAnchorAction {

        /**
         * The raw anchor, cast by the patriarch wrapper of the same model.
         */
        Object getAnchor();

        /**
         * type is a POI client anchor type constant, passed unchanged.
         */
        void setAnchorType(int type);
    }

    public interface POIPatriarchAction {

        /**
         * pictureIndex is a value returned by addPicture on the same workbook.
         */
        void createPicture(POIClientAnchorAction anchor, int pictureIndex);
    }

    // ---- relocated HSSF (xls) ----

    public static class HssfWorkbookWrapper implements POIWorkbookAction {
        /**
         * Held by reference: every call acts directly on this workbook.
         */
        private HSSFWorkbook workbook;

        public HssfWorkbookWrapper(HSSFWorkbook workbook) {
            this.workbook = workbook;
        }

        public Object getWorkbook() {
            return workbook;
        }

        /**
         * POI returns null when no sheet has that name.
         */
        public Object getSheet(String name) {
            return workbook.getSheet(name);
        }

        public void setSheetName(int index, String name) {
            // POI rejects a name that another sheet already uses.
            workbook.setSheetName(index, name);
        }

        public int getNumberOfSheets() {
            return workbook.getNumberOfSheets();
        }

        public Object createFont() {
            return workbook.createFont();
        }

        public POIFontAction getFontAt(short index) {
            // Throws ClassCastException-free wrappers only: the font is always an HSSF font of
            // this workbook.
            return new HssfFontWrapper(workbook.getFontAt(index));
        }

        public int addPicture(byte[] data, int format) {
            return workbook.addPicture(data, format);
        }
    }

    public static class HssfFontWrapper implements POIFontAction {
        private HSSFFont font;

        /**
         * Leaves font null until setFont is called.
         */
        public HssfFontWrapper() {
        }

        public HssfFontWrapper(HSSFFont font) {
            this.font = font;
        }

        public void setFont(Object font) {
            // A font from the ss.usermodel side fails this cast.
            this.font = (HSSFFont) font;
        }

        public Object getFont() {
            return font;
        }

        public void setFontHeight(short height) {
            font.setFontHeight(height);
        }

        public void setFontHeightInPoints(short height) {
            font.setFontHeightInPoints(height);
        }

        public void setFontName(String name) {
            font.setFontName(name);
        }

        public void setBoldweight(short weight) {
            // The weight is passed unchanged to HSSF.
            font.setBoldweight(weight);
        }

        public void setItalic(boolean italic) {
            font.setItalic(italic);
        }

        public void setStrikeout(boolean strikeout) {
            font.setStrikeout(strikeout);
        }

        public void setUnderline(byte underline) {
            font.setUnderline(underline);
        }

        public void setTypeOffset(short offset) {
            font.setTypeOffset(offset);
        }

        public void setCharSet(byte charSet) {
            font.setCharSet(charSet);
        }
    }

    public static class HssfCellStyleWrapper implements POICellStyleAction {
        private HSSFCellStyle style;

        public HssfCellStyleWrapper(HSSFCellStyle style) {
            this.style = style;
        }

        public void setDataFormat(short format) {
            style.setDataFormat(format);
        }

        public void setFont(POIFontAction font) {
            // An XssfFontWrapper here fails the cast to HSSFFont.
            style.setFont((HSSFFont) font.getFont());
        }

        public void setBorderTop(short border) {
            style.setBorderTop(border);
        }

        public void setBorderLeft(short border) {
            style.setBorderLeft(border);
        }

        public void setBorderBottom(short border) {
            style.setBorderBottom(border);
        }

        public void setBorderRight(short border) {
            style.setBorderRight(border);
        }

        public void setWrapText(boolean wrap) {
            style.setWrapText(wrap);
        }

        public void setRotation(short rotation) {
            style.setRotation(rotation);
        }

        public void setAlignment(short align) {
            style.setAlignment(align);
        }

        public void setVerticalAlignment(short align) {
            style.setVerticalAlignment(align);
        }
    }

    public static class HssfCellWrapper implements POICellAction {
        private HSSFCell cell;

        public HssfCellWrapper(HSSFCell cell) {
            this.cell = cell;
        }

        public void setCellType(int type) {
            cell.setCellType(type);
        }

        public void setCellValue(String value) {
            cell.setCellValue(value);
        }

        public void setCellValue(double value) {
            cell.setCellValue(value);
        }

        public void setCellFormula(String formula) {
            cell.setCellFormula(formula);
        }

        public String getCellFormula() {
            return cell.getCellFormula();
        }
    }

    public static class HssfSheetWrapper implements POISheetAction {
        private HSSFSheet sheet;

        public HssfSheetWrapper(HSSFSheet sheet) {
            this.sheet = sheet;
        }

        public void setColumnBreak(short column) {
            sheet.setColumnBreak(column);
        }

        public void setRowBreak(int row) {
            sheet.setRowBreak(row);
        }

        public void setVerticallyCenter(boolean center) {
            sheet.setVerticallyCenter(center);
        }

        public void setMargin(short margin, double size) {
            sheet.setMargin(margin, size);
        }
    }

    public static class HssfPrintSetupWrapper1 implements POIPrintSetupAction {
        private HSSFPrintSetup setup;

        public HssfPrintSetupWrapper1(HSSFPrintSetup setup) {
            this.setup = setup;
        }

        public void setPaperSize(short size) {
            setup.setPaperSize(size);
        }

        public void setLandscape(boolean landscape) {
            setup.setLandscape(landscape);
        }

        public void setLeftToRight(boolean leftToRight) {
            setup.setLeftToRight(leftToRight);
        }

        public void setHeaderMargin(double margin) {
            setup.setHeaderMargin(margin);
        }

        public void setFooterMargin(double margin) {
            setup.setFooterMargin(margin);
        }
    }

    public static class HssfHeaderWrapper implements POIHeaderFooterAction {
        private HSSFHeader header;

        public HssfHeaderWrapper(HSSFHeader header) {
            this.header = header;
        }

        public void setLeft(String text) {
            header.setLeft(text);
        }

        public void setCenter(String text) {
            header.setCenter(text);
        }

        public void setRight(String text) {
            header.setRight(text);
        }
    }

    public static class HssfFooterWrapper implements POIHeaderFooterAction {
        private HSSFFooter footer;

        public HssfFooterWrapper(HSSFFooter footer) {
            this.footer = footer;
        }

        public void setLeft(String text) {
            footer.setLeft(text);
        }

        public void setCenter(String text) {
            footer.setCenter(text);
        }

        public void setRight(String text) {
            footer.setRight(text);
        }
    }

    public static class HssfClientAnchorWrapper implements POIClientAnchorAction {
        private HSSFClientAnchor anchor;

        public HssfClientAnchorWrapper(HSSFClientAnchor anchor) {
            this.anchor = anchor;
        }

        public Object getAnchor() {
            return anchor;
        }

        public void setAnchorType(int type) {
            anchor.setAnchorType(type);
        }
    }

    public static class HssfPatriarchWrapper implements POIPatriarchAction {
        private HSSFPatriarch patriarch;

        public HssfPatriarchWrapper(HSSFPatriarch patriarch) {
            this.patriarch = patriarch;
        }

        public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
            // The anchor must wrap an HSSFClientAnchor.
            patriarch.createPicture((HSSFClientAnchor) anchor.getAnchor(), pictureIndex);
        }
    }

    // ---- ss.usermodel (xlsx: XSSF and the streaming SXSSF) ----

    public static class XssfWorkbookWrapper implements POIWorkbookAction {
        /**
         * Typed as the Workbook interface, so both XSSF and the streaming SXSSF workbook fit.
         */
        private Workbook workbook;

        public XssfWorkbookWrapper(Workbook workbook) {
            this.workbook = workbook;
        }

        public Object getWorkbook() {
            return workbook;
        }

        public Object getSheet(String name) {
            return workbook.getSheet(name);
        }

        public void setSheetName(int index, String name) {
            workbook.setSheetName(index, name);
        }

        public int getNumberOfSheets() {
            return workbook.getNumberOfSheets();
        }

        public Object createFont() {
            return workbook.createFont();
        }

        public POIFontAction getFontAt(short index) {
            // As on the HSSF side, a new wrapper each call around the workbook's own font.
            return new XssfFontWrapper(workbook.getFontAt(index));
        }

        public int addPicture(byte[] data, int format) {
            return workbook.addPicture(data, format);
        }
    }

    public static class XssfFontWrapper implements POIFontAction {
        private Font font;

        public XssfFontWrapper() {
        }

        public XssfFontWrapper(Font font) {
            this.font = font;
        }

        public void setFont(Object font) {
            // An HSSF font passed here is still a Font and is accepted. It then fails when the
            // style of an xlsx workbook takes it.
            this.font = (Font) font;
        }

        public Object getFont() {
            return font;
        }

        public void setFontHeight(short height) {
            font.setFontHeight(height);
        }

        public void setFontHeightInPoints(short height) {
            font.setFontHeightInPoints(height);
        }

        public void setFontName(String name) {
            font.setFontName(name);
        }

        /**
         * Any weight from 700 up is bold. For example, 600 comes out as normal.
         */
        public void setBoldweight(short weight) {
            // 700 is bold, 400 normal
            font.setBold(weight >= 700);
        }

        public void setItalic(boolean italic) {
            font.setItalic(italic);
        }

        public void setStrikeout(boolean strikeout) {
            font.setStrikeout(strikeout);
        }

        public void setUnderline(byte underline) {
            font.setUnderline(underline);
        }

        public void setTypeOffset(short offset) {
            font.setTypeOffset(offset);
        }

        public void setCharSet(byte charSet) {
            font.setCharSet(charSet);
        }
    }

    public static class XssfCellStyleWrapper implements POICellStyleAction {
        private CellStyle style;

        public XssfCellStyleWrapper(CellStyle style) {
            this.style = style;
        }

        public void setDataFormat(short format) {
            style.setDataFormat(format);
        }

        public void setFont(POIFontAction font) {
            // The font must belong to the same workbook as the style.
            style.setFont((Font) font.getFont());
        }

        public void setBorderTop(short border) {
            style.setBorderTop(border);
        }

        public void setBorderLeft(short border) {
            style.setBorderLeft(border);
        }

        public void setBorderBottom(short border) {
            style.setBorderBottom(border);
        }

        public void setBorderRight(short border) {
            style.setBorderRight(border);
        }

        public void setWrapText(boolean wrap) {
            style.setWrapText(wrap);
        }

        public void setRotation(short rotation) {
            style.setRotation(rotation);
        }

        public void setAlignment(short align) {
            style.setAlignment(align);
        }

        public void setVerticalAlignment(short align) {
            style.setVerticalAlignment(align);
        }
    }

    public static class XssfCellWrapper implements POICellAction {
        private Cell cell;

        public XssfCellWrapper(Cell cell) {
            this.cell = cell;
        }

        public void setCellType(int type) {
            // The int is passed to POI unchanged, as on the HSSF side.
            cell.setCellType(type);
        }

        public void setCellValue(String value) {
            cell.setCellValue(value);
        }

        public void setCellValue(double value) {
            cell.setCellValue(value);
        }

        public void setCellFormula(String formula) {
            cell.setCellFormula(formula);
        }

        public String getCellFormula() {
            return cell.getCellFormula();
        }
    }

    public static class XssfSheetWrapper implements POISheetAction {
        private Sheet sheet;

        public XssfSheetWrapper(Sheet sheet) {
            this.sheet = sheet;
        }

        public void setColumnBreak(short column) {
            sheet.setColumnBreak(column);
        }

        public void setRowBreak(int row) {
            sheet.setRowBreak(row);
        }

        public void setVerticallyCenter(boolean center) {
            sheet.setVerticallyCenter(center);
        }

        public void setMargin(short margin, double size) {
            sheet.setMargin(margin, size);
        }
    }

    public static class XssfPrintSetupWrapper1 implements POIPrintSetupAction {
        private PrintSetup setup;

        public XssfPrintSetupWrapper1(PrintSetup setup) {
            this.setup = setup;
        }

        public void setPaperSize(short size) {
            setup.setPaperSize(size);
        }

        public void setLandscape(boolean landscape) {
            setup.setLandscape(landscape);
        }

        public void setLeftToRight(boolean leftToRight) {
            setup.setLeftToRight(leftToRight);
        }

        public void setHeaderMargin(double margin) {
            setup.setHeaderMargin(margin);
        }

        public void setFooterMargin(double margin) {
            setup.setFooterMargin(margin);
        }
    }

    public static class XssfHeaderWrapper implements POIHeaderFooterAction {
        private Header header;

        public XssfHeaderWrapper(Header header) {
            this.header = header;
        }

        public void setLeft(String text) {
            header.setLeft(text);
        }

        public void setCenter(String text) {
            header.setCenter(text);
        }

        public void setRight(String text) {
            header.setRight(text);
        }
    }

    public static class XssfFooterWrapper implements POIHeaderFooterAction {
        private Footer footer;

        public XssfFooterWrapper(Footer footer) {
            this.footer = footer;
        }

        public void setLeft(String text) {
            footer.setLeft(text);
        }

        public void setCenter(String text) {
            footer.setCenter(text);
        }

        public void setRight(String text) {
            footer.setRight(text);
        }
    }

    public static class XssfClientAnchorWrapper implements POIClientAnchorAction {
        private ClientAnchor anchor;

        public XssfClientAnchorWrapper(ClientAnchor anchor) {
            this.anchor = anchor;
        }

        public Object getAnchor() {
            return anchor;
        }

        public void setAnchorType(int type) {
            anchor.setAnchorType(type);
        }
    }

    public static class XssfPatriarchWrapper implements POIPatriarchAction {
        /**
         * The sheet's drawing stands in for the HSSF patriarch.
         */
        private Drawing drawing;

        public XssfPatriarchWrapper(Drawing drawing) {
            this.drawing = drawing;
        }

        public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
            // The anchor must wrap a ClientAnchor of the ss.usermodel side.
            drawing.createPicture((ClientAnchor) anchor.getAnchor(), pictureIndex);
        }
    }

    /**
     * The paper of report index: the export's paper setting list (one a report) when it has one there,
     * else the report's own paper setting.
     */
    public static class PaperSettingWrapper {
        private PaperSettingProvider paperSetting;

        public PaperSettingWrapper(List paperSettingList, int index, ReportSettingsProvider reportSettings) {
            // The list entry is used only when the list exists, the index is in range and the
            // entry is not null.
            if (paperSettingList != null && index >= 0 && index < paperSettingList.size() && paperSettingList.get(index) != null) {
                paperSetting = (PaperSettingProvider) paperSettingList.get(index);
            } else {
                // Otherwise reportSettings must not be null, since its paper setting is used
                // instead.
                paperSetting = reportSettings.getPaperSetting();
            }
        }

        public Margin getMargin() {
            return paperSetting.getMargin();
        }

        public PaperSize getPaperSize() {
            return paperSetting.getPaperSize();
        }

        public int getOrientation() {
            return paperSetting.getOrientation();
        }
    }
}
