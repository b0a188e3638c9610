// Stand-in for iText 5's Element (com.itextpdf.text; iText is AGPL and not used here): the alignment
// constants (ALIGN_LEFT, ALIGN_CENTER, ...) of OpenPDF's Element, which have the same values.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
