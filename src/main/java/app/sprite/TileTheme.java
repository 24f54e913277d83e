package app.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Holds two sets of region references for the shared Assets holder: the ones Assets held when this
 * object was built, and alternates loaded from the atlases. switchTheme writes one set or the
 * other into Assets, and state records which set was written last.
 */
public class TileTheme {

    // Packed texture regions for all loaded tiles
    private TextureRegion stoneBrick;
    private TextureRegion treeTopLeftEnd;
    private TextureRegion treeTopMiddle;
    private TextureRegion treeTopRightEnd;
    private TextureRegion extraSlotOne;
    private TextureRegion extraSlotTwo;
    private TextureRegion extraSlotThree;
    private TextureRegion plainGroundOriginal;
    private TextureRegion smallHillOriginal;
    private TextureRegion bigHillOriginal;
    private TextureRegion smallCastleOriginal;
    private TextureRegion smallCastleAliasOriginal;
    private TextureRegion singleBushOriginal;
    private TextureRegion doubleBushOriginal;
    private TextureRegion tripleBushOriginal;
    private TextureRegion singleCloudOriginal;
    private TextureRegion doubleCloudOriginal;
    private TextureRegion doubleCloudAliasOriginal;
    private TextureRegion lightGroundOriginal;
    private TextureRegion darkGroundOriginal;
    private TextureRegion stoneGroundOriginal;
    private TextureRegion castleWallOriginal;
    private TextureRegion picketFenceOriginal;
    private TextureRegion bridgeOriginal;
    private TextureRegion shortTrimmedBushOriginal;
    private TextureRegion tallTrimmedBushOriginal;
    private TextureRegion shortTrimmedBushAliasOriginal;
    private TextureRegion tallTrimmedBushAliasOriginal;
    private TextureRegion lightBrickOriginal;
    private TextureRegion darkBrickOriginal;
    private TextureRegion stoneBrickOriginal;
    private TextureRegion treeTopLeftEndOriginal;
    private TextureRegion treeTopMiddleOriginal;
    private TextureRegion treeTopRightEndOriginal;
    private TextureRegion extraSlotOneOriginal;
    private TextureRegion extraSlotTwoOriginal;
    private TextureRegion extraSlotThreeOriginal;
    private TextureRegion plainGround;
    private TextureRegion smallHill;
    private TextureRegion bigHill;
    private TextureRegion smallCastle;
    private TextureRegion smallCastleAlias;
    private TextureRegion singleBush;
    private TextureRegion doubleBush;
    private TextureRegion tripleBush;
    private TextureRegion singleCloud;
    private TextureRegion doubleCloud;
    private TextureRegion doubleCloudAlias;
    private TextureRegion lightGround;
    private TextureRegion darkGround;
    private TextureRegion stoneGround;
    private TextureRegion castleWall;
    private TextureRegion picketFence;
    private TextureRegion bridge;
    private TextureRegion shortTrimmedBush;
    private TextureRegion tallTrimmedBush;
    private TextureRegion shortTrimmedBushAlias;
    private TextureRegion tallTrimmedBushAlias;
    private TextureRegion lightBrick;
    private TextureRegion darkBrick;
    private int state = 0;
    private Assets assets;
    public boolean ready;

    /**
     * Constructor: captures references to all current tile regions and
     * loads the alternate tile regions from the texture atlases.
     */
    public TileTheme(Assets assets) {
        // Store the reference to the asset holder for later access
        this.assets = assets;

        // Set before loading so that only a throw clears it. If loading throws partway, the fields
        // after the failing step stay null. switchTheme never reads this flag.
        this.ready = true;

        // Wrap the tile-loading code in try/catch so that a missing region
        // does not crash the startup process.  If it fails, the
        // ready flag is cleared and the stack trace is printed.
        try {
            loadTiles();

        } catch (Exception exceptionObj) {
            this.ready = false;

            exceptionObj.printStackTrace();
        }
    }

    // Loads a single tile region from the tile atlas, dropping the file extension
    private TextureRegion loadTile(String filename) {
        // The last four characters are cut off, so "tiles/smallHill.png" looks up the region
        // "tiles/smallHill", folder prefix included. A name shorter than four characters throws
        // here, and the constructor catches it. findRegion returns null when no region has that
        // name.
        return new ScaledRegion(this.assets.tileAtlas.findRegion(filename.substring(0, filename.length() - 4)));
    }

    // Loads a single castle tile region from the castle atlas, dropping the file extension
    private TextureRegion loadCastleTile(String filename) {
        // Same lookup against the castle atlas. Only smallCastle and castleWall come from this
        // atlas.
        return new ScaledRegion(this.assets.castleAtlas.findRegion(filename.substring(0, filename.length() - 4)));
    }

    // Swaps in the alternate tile set loaded from the atlases.
    private void applyCustomTiles() {

        // Writes every alternate into the matching Assets slot. The alias slots receive the same
        // region object as their base slot, because loadTileRegions shares it.
        this.state = 1;

        // plainGround is never loaded, so this slot is cleared
        this.assets.plainGround = this.plainGround;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the scenery tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.smallHill = this.smallHill;
        this.assets.bigHill = this.bigHill;
        this.assets.smallCastle = this.smallCastle;
        this.assets.smallCastleAlias = this.smallCastleAlias;
        this.assets.singleBush = this.singleBush;
        this.assets.doubleBush = this.doubleBush;
        this.assets.tripleBush = this.tripleBush;
        this.assets.singleCloud = this.singleCloud;
        this.assets.doubleCloud = this.doubleCloud;
        this.assets.doubleCloudAlias = this.doubleCloudAlias;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the ground and decoration tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.lightGround = this.lightGround;
        this.assets.darkGround = this.darkGround;
        this.assets.stoneGround = this.stoneGround;
        this.assets.castleWall = this.castleWall;
        this.assets.picketFence = this.picketFence;
        this.assets.bridge = this.bridge;
        this.assets.shortTrimmedBush = this.shortTrimmedBush;
        this.assets.tallTrimmedBush = this.tallTrimmedBush;
        this.assets.shortTrimmedBushAlias = this.shortTrimmedBushAlias;
        this.assets.tallTrimmedBushAlias = this.tallTrimmedBushAlias;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.treeTopLeftEnd = this.treeTopLeftEnd;
        this.assets.treeTopMiddle = this.treeTopMiddle;
        this.assets.treeTopRightEnd = this.treeTopRightEnd;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the brick and extra tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.lightBrick = this.lightBrick;
        this.assets.darkBrick = this.darkBrick;
        this.assets.stoneBrick = this.stoneBrick;
        // These three carry the references copied from Assets at construction. No alternate exists
        // for them, so applying writes back what Assets held when this object was built.
        this.assets.extraSlotOne = this.extraSlotOne;
        this.assets.extraSlotTwo = this.extraSlotTwo;
        this.assets.extraSlotThree = this.extraSlotThree;
    }

    // Reverts to the original tile art by restoring the saved backup references
    private void restoreOriginalTiles() {

        // Writes back the snapshot taken in loadTiles. Each alias is restored from its own saved
        // reference, so it need not equal its base slot afterwards.
        this.state = 0;

        // Restore the original first tile slot
        this.assets.plainGround = this.plainGroundOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original scenery tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.smallHill = this.smallHillOriginal;
        this.assets.bigHill = this.bigHillOriginal;
        this.assets.smallCastle = this.smallCastleOriginal;
        this.assets.smallCastleAlias = this.smallCastleAliasOriginal;
        this.assets.singleBush = this.singleBushOriginal;
        this.assets.doubleBush = this.doubleBushOriginal;
        this.assets.tripleBush = this.tripleBushOriginal;
        this.assets.singleCloud = this.singleCloudOriginal;
        this.assets.doubleCloud = this.doubleCloudOriginal;
        this.assets.doubleCloudAlias = this.doubleCloudAliasOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original ground and decoration tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.lightGround = this.lightGroundOriginal;
        this.assets.darkGround = this.darkGroundOriginal;
        this.assets.stoneGround = this.stoneGroundOriginal;
        this.assets.castleWall = this.castleWallOriginal;
        this.assets.picketFence = this.picketFenceOriginal;
        this.assets.bridge = this.bridgeOriginal;
        this.assets.shortTrimmedBush = this.shortTrimmedBushOriginal;
        this.assets.tallTrimmedBush = this.tallTrimmedBushOriginal;
        this.assets.shortTrimmedBushAlias = this.shortTrimmedBushAliasOriginal;
        this.assets.tallTrimmedBushAlias = this.tallTrimmedBushAliasOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.treeTopLeftEnd = this.treeTopLeftEndOriginal;
        this.assets.treeTopMiddle = this.treeTopMiddleOriginal;
        this.assets.treeTopRightEnd = this.treeTopRightEndOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original brick and extra tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.assets.lightBrick = this.lightBrickOriginal;
        this.assets.darkBrick = this.darkBrickOriginal;
        this.assets.stoneBrick = this.stoneBrickOriginal;
        this.assets.extraSlotOne = this.extraSlotOneOriginal;
        this.assets.extraSlotTwo = this.extraSlotTwoOriginal;
        this.assets.extraSlotThree = this.extraSlotThreeOriginal;
    }

    // Snapshots all current tile references, loads the alternate tiles from
    // the atlases, and captures the extra tile references.
    private void loadTiles() {

        // Save the original first tile slot before any loading
        this.plainGroundOriginal = this.assets.plainGround;

        // Save original references for scenery tiles so they can be restored later
        this.smallHillOriginal = this.assets.smallHill;
        this.bigHillOriginal = this.assets.bigHill;
        this.smallCastleOriginal = this.assets.smallCastle;
        this.smallCastleAliasOriginal = this.assets.smallCastleAlias;
        this.singleBushOriginal = this.assets.singleBush;
        this.doubleBushOriginal = this.assets.doubleBush;
        this.tripleBushOriginal = this.assets.tripleBush;
        this.singleCloudOriginal = this.assets.singleCloud;
        this.doubleCloudOriginal = this.assets.doubleCloud;
        this.doubleCloudAliasOriginal = this.assets.doubleCloudAlias;

        // Save original references for ground and decoration tiles
        this.lightGroundOriginal = this.assets.lightGround;
        this.darkGroundOriginal = this.assets.darkGround;
        this.stoneGroundOriginal = this.assets.stoneGround;
        this.castleWallOriginal = this.assets.castleWall;
        this.picketFenceOriginal = this.assets.picketFence;
        this.bridgeOriginal = this.assets.bridge;
        this.shortTrimmedBushOriginal = this.assets.shortTrimmedBush;
        this.tallTrimmedBushOriginal = this.assets.tallTrimmedBush;
        this.shortTrimmedBushAliasOriginal = this.assets.shortTrimmedBushAlias;
        this.tallTrimmedBushAliasOriginal = this.assets.tallTrimmedBushAlias;

        // Save original references for tree top tiles
        this.treeTopLeftEndOriginal = this.assets.treeTopLeftEnd;
        this.treeTopMiddleOriginal = this.assets.treeTopMiddle;
        this.treeTopRightEndOriginal = this.assets.treeTopRightEnd;

        // Save original references for brick and extra tiles
        this.lightBrickOriginal = this.assets.lightBrick;
        this.darkBrickOriginal = this.assets.darkBrick;
        this.stoneBrickOriginal = this.assets.stoneBrick;
        this.extraSlotOneOriginal = this.assets.extraSlotOne;
        this.extraSlotTwoOriginal = this.assets.extraSlotTwo;
        this.extraSlotThreeOriginal = this.assets.extraSlotThree;

        // The snapshot above must come first. A restore brings back whatever Assets held at
        // construction, even if Assets slots were replaced later.
        emptyStep();

        // Reads only from the atlases and writes only to this object. Assets is not touched until
        // switchTheme is called.
        loadTileRegions();

        // Runs after the snapshot, so the extra slots hold the same references in both sets.
        captureExtraTiles();
    }

    // Performs no operations
    private void emptyStep() {
    }

    // Loads the alternate tile regions from the atlases: scenery tiles
    // (hills, castles, bushes, clouds), ground tiles, bricks and tree tops.
    private void loadTileRegions() {

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Load the scenery tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.smallHill = loadTile("tiles/smallHill.png");
        this.bigHill = loadTile("tiles/bigHill.png");
        this.smallCastle = loadCastleTile("tiles/smallCastle.png");
        // The alias shares the base region object rather than a second lookup.
        this.smallCastleAlias = this.smallCastle;
        this.singleBush = loadTile("tiles/singleBush.png");
        this.doubleBush = loadTile("tiles/doubleBush.png");
        this.tripleBush = loadTile("tiles/tripleBush.png");
        this.singleCloud = loadTile("tiles/singleCloud.png");
        this.doubleCloud = loadTile("tiles/doubleCloud.png");
        // Shares the doubleCloud region object, like the castle alias above.
        this.doubleCloudAlias = this.doubleCloud;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Load the ground and decoration tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.lightGround = loadTile("tiles/lightGround.png");
        this.darkGround = loadTile("tiles/darkGround.png");
        this.stoneGround = loadTile("tiles/stoneGround.png");
        this.castleWall = loadCastleTile("tiles/castleWall.png");
        this.picketFence = loadTile("tiles/picketFence.png");
        this.bridge = loadTile("tiles/bridge.png");
        this.shortTrimmedBush = loadTile("tiles/shortTrimmedBush.png");
        this.tallTrimmedBush = loadTile("tiles/tallTrimmedBush.png");
        // Both aliases share their base regions, so each pair shows the same image while
        // alternates are active.
        this.shortTrimmedBushAlias = this.shortTrimmedBush;
        this.tallTrimmedBushAlias = this.tallTrimmedBush;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Load the brick tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.lightBrick = loadTile("tiles/brick/lightBrick.png");
        this.darkBrick = loadTile("tiles/brick/darkBrick.png");
        this.stoneBrick = loadTile("tiles/brick/stoneBrick.png");

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Load the tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.treeTopLeftEnd = loadTile("tiles/tree/treeTopLeftEnd.png");
        this.treeTopMiddle = loadTile("tiles/tree/treeTopMiddle.png");
        this.treeTopRightEnd = loadTile("tiles/tree/treeTopRightEnd.png");

    }

    // Copies the current extra tile references
    private void captureExtraTiles() {

        this.extraSlotOne = this.assets.extraSlotOne;
        this.extraSlotTwo = this.assets.extraSlotTwo;
        this.extraSlotThree = this.assets.extraSlotThree;
    }

    // Returns the active theme mode: 0 for original tiles, 1 for alternate tiles
    public int getState() {

        // Starts at 0 whatever Assets held, and changes only through switchTheme.
        return this.state;
    }

    /**
     * Public entry point for switching the active tile set.
     *
     * @param themeId  the supplied selector value describing which theme to use
     * @return true if the theme was toggled, false if no change was necessary
     */
    public boolean switchTheme(int themeId) {

        // False only when the requested set is already the active one.
        boolean applied = true;

        // A selector of 0 means "restore the original assets"
        if (themeId == 0) {

            if (this.state != 0) {
                restoreOriginalTiles();

            } else {
                applied = false;
            }

        } else if (themeId == 1) {

            if (this.state != 1) {
                applyCustomTiles();

            } else {
                applied = false;
            }

        } else {

            // Default fallback: any other selector reverts to the original tiles
            // if the alternate tiles are active.
            if (this.state != 0) {
                restoreOriginalTiles();

            } else {
                applied = false;
            }

        }

        return applied;
    }

}
