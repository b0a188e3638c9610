package interfaces;

import modelClasses.Asset;

/**
 * Listener of the trailer list: a trailer was picked, or it could not be picked.
 */
public interface IUpdateItemTrailer {

    void OnChangedItemTrailer(Asset asset);

    void OnFailSelectedItemTrailer();
}
