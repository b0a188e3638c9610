// Stand-in for iText 5's DocumentException (com.itextpdf.text; iText is AGPL and not used here): the error
// raised while a PDF document is built. It extends OpenPDF's DocumentException (an unchecked exception),
// which is what the OpenPDF classes behind these stand-ins raise.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause);
    }
}
