package interfaces;

import java.io.File;

/**
 * Listener of the signature grid: the signature file at position was picked.
 */
public interface IUpdateItemSign {

    void OnChangedItemSign(int position, File file);
}
