package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Listener of the inspection point list: a point was checked or unchecked, or its remark was tapped.
 */
public interface IUpdateItemInspectionPoint {

    void OnChangedItem();

    void OnChangedItemRemark(InspectionPoint item, int position);
}
