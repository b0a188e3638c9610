// Stand-in for iText 5's Chunk (com.itextpdf.text; iText is AGPL and not used here): a piece of text,
// an OpenPDF Chunk.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {

    /** A line break. */
    public static final Chunk NEWLINE = new Chunk("\n");

    public Chunk(String content) {
        super(content);
    }
}
