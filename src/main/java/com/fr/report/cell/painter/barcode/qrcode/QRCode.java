package com.fr.report.cell.painter.barcode.qrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * A QR code symbol for given bytes, built with zxing: error correction level (L, M, Q, H), version
 * (1-40), and the module matrix, true for dark modules, indexed [x][y]. The bytes are encoded as they
 * are (one ISO-8859-1 char per byte), so a reader gets back the same bytes.
 */
public class QRCode {

    private char errorCorrect = 'M';
    private char encodeMode = 'B';
    /**
     * 0 lets the encoder pick the smallest version that fits.
     */
    private int version = 0;

    public void setQrcodeErrorCorrect(char c) {
        this.errorCorrect = c;
    }

    public void setQrcodeEncodeMode(char c) {
        this.encodeMode = c;
    }

    public char getQrcodeEncodeMode() {
        return encodeMode;
    }

    public void setQrcodeVersion(int v) {
        this.version = v;
    }

    /**
     * The module matrix of the data; throws when the data does not fit the version set (0: the
     * smallest version that fits).
     */
    public boolean[][] calQrcode(byte[] data) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // ISO-8859-1 maps each byte 0-255 to one char and back, so the data reaches the symbol
        // unchanged.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        if (version > 0) {
            // A fixed version too small for the data makes encode throw WriterException.
            hints.put(EncodeHintType.QR_VERSION, Integer.valueOf(version));
        }
        String content = new String(data, StandardCharsets.ISO_8859_1);
        ByteMatrix matrix = Encoder.encode(content, level(), hints).getMatrix();
        // Indexed [x][y], width first.
        boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // 1 marks a dark module; everything else is light.
                modules[x][y] = matrix.get(x, y) == 1;
            }
        }
        return modules;
    }

    private ErrorCorrectionLevel level() {
        switch (errorCorrect) {
            case 'L':
                return ErrorCorrectionLevel.L;
            case 'Q':
                return ErrorCorrectionLevel.Q;
            case 'H':
                return ErrorCorrectionLevel.H;
            default:
                // Any other letter gives M, lower case included.
                return ErrorCorrectionLevel.M;
        }
    }
}
