package modelClasses;

import java.io.File;
import java.io.Serializable;

/**
 * A picture taken during a vehicle inspection, stored as a file.
 */
public class PictureFile implements Serializable {

    private File file;

    public PictureFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
