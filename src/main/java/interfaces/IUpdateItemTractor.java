package interfaces;

import modelClasses.Asset;

/**
 * Listener of the tractor list: a tractor was picked.
 */
public interface IUpdateItemTractor {

    void OnChangedItemTractor(Asset tractor);
}
