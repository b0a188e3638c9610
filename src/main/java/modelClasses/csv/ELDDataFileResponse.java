/*
 * Pairs an integer response code with a list of files. The list starts empty and mutable, and the
 * getter returns it directly so callers can add files in place.
 */
package modelClasses.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ELDDataFileResponse {

    private int response;
    private List<File> fileList;

    public ELDDataFileResponse(int response){
        this.response = response;
        fileList = new ArrayList<>();
    }

    public List<File> getFilesRequestList() {
        return fileList;
    }

    public int getResponse() {
        return response;
    }

    public void setFilesRequestList(List<File> fileList) {
        this.fileList = fileList;
    }

    public void setResponse(int response) {
        this.response = response;
    }
}
