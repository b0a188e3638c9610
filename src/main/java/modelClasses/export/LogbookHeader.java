package modelClasses.export;

/**
 * The header of a driver's logbook report (the ELD output file's header and the PDF's): the same
 * fields as the unidentified-driving report's header.
 */
public class LogbookHeader extends LogbookHeaderUnidentified {
}
