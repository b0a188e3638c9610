// Stand-in for iText 5's Phrase (com.itextpdf.text; iText is AGPL and not used here): a run of text in
// one font, an OpenPDF Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
