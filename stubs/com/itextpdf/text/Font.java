// Stand-in for iText 5's Font (com.itextpdf.text; iText is AGPL and not used here): an OpenPDF font
// (com.lowagie.text.Font, whose NORMAL/BOLD style constants it inherits) chosen by font family.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /** The standard PDF font families. */
    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER),
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN),
        SYMBOL(com.lowagie.text.Font.SYMBOL),
        ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS);

        private final int code;

        FontFamily(int code) {
            this.code = code;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.code, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.code, size, style, color);
    }
}
