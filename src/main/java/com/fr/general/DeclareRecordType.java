package com.fr.general;

/**
 * What a logged operation was: executing, exporting, printing or writing a template, and in which format.
 */
public enum DeclareRecordType {
    /**
     * Each type string differs from every other (pdf for export, pdf_print for printing), so a
     * string identifies one constant.
     */
    EXECUTE_TYPE_VIEW("view"), EXECUTE_TYPE_WRITE("write"), EXECUTE_TYPE_FORM("form"),
    EXPORT_TYPE_CPT("cpt"), EXPORT_TYPE_CSV("csv"), EXPORT_TYPE_EXCEL_LARGE("excel_large"),
    EXPORT_TYPE_EXCEL_ORIGINAL("excel_original"), EXPORT_TYPE_EXCEL_PAGE("excel_page"),
    EXPORT_TYPE_EXCEL_PAGESHEET("excel_pagesheet"), EXPORT_TYPE_HTML("html"),
    EXPORT_TYPE_IMAGE_PNG("png"), EXPORT_TYPE_IMAGE_JPG("jpg"), EXPORT_TYPE_IMAGE_GIF("gif"),
    EXPORT_TYPE_IMAGE_BMP("bmp"), EXPORT_TYPE_IMAGE_WBMP("wbmp"), EXPORT_TYPE_PDF("pdf"),
    EXPORT_TYPE_SVG("svg"), EXPORT_TYPE_TEXT("text"), EXPORT_TYPE_WORD("word"),
    EXPORT_TYPE_WRITE_HTML("write_html"), PRINT_TYPE_APPLET("applet"), PRINT_TYPE_FLASH("flash"),
    PRINT_TYPE_PDF("pdf_print"), WEB_WRITE_TYPE_FORM("web_form"), WEB_WRITE_TYPE_PAGE("web_page"),
    WEB_WRITE_TYPE_WRITE("web_write");

    private final String typeString;

    DeclareRecordType(String typeString) {
        this.typeString = typeString;
    }

    /** The format or kind name; for images the image format (png, jpg...). */
    public String getTypeString() {
        return typeString;
    }
}
