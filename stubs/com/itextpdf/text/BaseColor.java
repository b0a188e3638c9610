// Stand-in for iText 5's BaseColor (com.itextpdf.text; iText is AGPL and not used here). PDF output is
// written by OpenPDF (com.lowagie.text), whose colours are java.awt.Color, so BaseColor is such a colour.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
    public static final BaseColor DARK_GRAY = new BaseColor(64, 64, 64);
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
