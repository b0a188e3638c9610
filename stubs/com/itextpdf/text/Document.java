// Stand-in for iText 5's Document (com.itextpdf.text; iText is AGPL and not used here): an OpenPDF
// Document; content added to it is written by the PdfWriter bound with PdfWriter.getInstance.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    /**
     * Adds a paragraph, phrase, table, image... to the document; an OpenPDF error is raised as a
     * com.itextpdf.text.DocumentException.
     */
    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
