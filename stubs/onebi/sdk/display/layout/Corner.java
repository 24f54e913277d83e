// Stands in for the screen corner (where the SDK placed its ad) of the maker's in-house SDK (onebi.sdk,
// served nowhere).
package onebi.sdk.display.layout;

public enum Corner {
    TopLeft
}
