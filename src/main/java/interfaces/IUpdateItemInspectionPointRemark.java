package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Told when the remark of an inspection point is to be edited.
 */
public interface IUpdateItemInspectionPointRemark {

    void OnChangedItemRemark(InspectionPoint item, int position);
}
