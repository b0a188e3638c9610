// Stand-in for iText 5's Paragraph (com.itextpdf.text; iText is AGPL and not used here): a block of text
// starting on a new line, with alignment and spacing, an OpenPDF Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, Font font) {
        super(string, font);
    }

    public Paragraph(Chunk chunk) {
        super(chunk);
    }
}
