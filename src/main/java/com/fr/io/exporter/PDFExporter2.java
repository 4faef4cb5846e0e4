package com.fr.io.exporter;

import com.fr.third.com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;

/**
 * PDF导出 (extype=rs): 同PDFExporter, 但文字画成图形, 任何Java字体 (如中文字体) 都照原样显示, 不依赖PDF的字体.
 */
public class PDFExporter2 extends PDFExporter {

    public PDFExporter2() {
        this(false);
    }

    public PDFExporter2(boolean isPrint) {
        super(isPrint);
    }

    protected Graphics2D createGraphics(PdfContentByte cb, float width, float height) {
        // Text is drawn as shapes, so no font mapping is needed. The text in the PDF can't be
        // selected or searched.
        return cb.createGraphicsShapes(width, height);
    }
}
