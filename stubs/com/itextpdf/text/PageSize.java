// Stand-in for iText 5's PageSize (com.itextpdf.text; iText is AGPL and not used here): the page
// formats, as OpenPDF rectangles.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class PageSize {

    /** ISO A4, 595 x 842 points. */
    public static final Rectangle A4 = com.lowagie.text.PageSize.A4;

    private PageSize() {
    }
}
