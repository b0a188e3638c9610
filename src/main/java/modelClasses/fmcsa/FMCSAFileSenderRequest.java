package modelClasses.fmcsa;

import java.io.File;

/**
 * What FMCSAFileSenderTaskController sends to the FMCSA ELD web service: the ELD output file and
 * the output file comment entered for it.
 */
public class FMCSAFileSenderRequest {

    private File file;
    private String fileComment;

    public FMCSAFileSenderRequest(File file, String fileComment) {
        this.file = file;
        this.fileComment = fileComment;
    }

    public File getFile() {
        return file;
    }

    public String getFileComment() {
        return fileComment;
    }
}
