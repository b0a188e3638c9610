// Stand-in for iText 5's PdfPTable (com.itextpdf.text.pdf; iText is AGPL and not used here): a table of
// PdfPCells, an OpenPDF PdfPTable.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }
}
