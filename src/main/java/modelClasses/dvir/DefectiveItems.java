package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Empty list of defective items per asset, stored in a DVIR report row when its defect list
 * cannot be written.
 */
public class DefectiveItems implements Serializable {

    private List<AssetDVIRDefect> assetList = new ArrayList<>();
}
