// Stand-in for iText 5's Image (com.itextpdf.text; iText is AGPL and not used here): a picture (PNG, JPEG,
// GIF, BMP...) read from bytes or a file by OpenPDF and placed in the document or a table cell.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    /**
     * Copies an OpenPDF image (public: OpenPDF copies images through this constructor by reflection).
     */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    /**
     * Reads an image from its encoded bytes.
     */
    public static Image getInstance(byte[] imgb) throws IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads an image from a file path or URL.
     */
    public static Image getInstance(String filename) throws IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.BadElementException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
