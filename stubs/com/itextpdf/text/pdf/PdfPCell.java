// Stand-in for iText 5's PdfPCell (com.itextpdf.text.pdf; iText is AGPL and not used here): a table cell
// holding text, an image or a nested table, an OpenPDF PdfPCell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
        super();
    }

    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(Image image) {
        super(image);
    }

    public PdfPCell(PdfPTable table) {
        super(table);
    }
}
