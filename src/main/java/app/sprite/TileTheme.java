package app.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Holds two sets of region references for the shared Assets holder: the ones Assets held when this
 * object was built, and alternates loaded from the atlases. switchTheme writes one set or the
 * other into Assets, and state records which set was written last.
 */
public class TileTheme {

    // Packed texture regions for all loaded tiles
    private TextureRegion stoneBrickTile;
    private TextureRegion treeTopLeftEndTile;
    private TextureRegion treeTopMiddleTile;
    private TextureRegion treeTopRightEndTile;
    private TextureRegion extraSlotOne;
    private TextureRegion extraSlotTwo;
    private TextureRegion extraSlotThree;
    private TextureRegion plainGroundOriginal;
    private TextureRegion smallHillOriginal;
    private TextureRegion bigHillOriginal;
    private TextureRegion smallCastleOriginal;
    private TextureRegion castleAliasOriginal;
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
    private Assets game;
    public boolean ready;

    /**
     * Constructor: captures references to all current tile regions and
     * loads the alternate tile regions from the texture atlases.
     */
    public TileTheme(Assets builder) {
        // Store the reference to the asset holder for later access
        this.game = builder;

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
        return new ScaledRegion(this.game.tileAtlas.findRegion(filename.substring(0, filename.length() - 4)));
    }

    // Loads a single castle tile region from the castle atlas, dropping the file extension
    private TextureRegion loadCastleTile(String filename) {
        // Same lookup against the castle atlas. Only smallCastle and castleWall come from this
        // atlas.
        return new ScaledRegion(this.game.castleAtlas.findRegion(filename.substring(0, filename.length() - 4)));
    }

    // Swaps in the alternate tile set loaded from the atlases.
    private void applyCustomTiles() {

        // Writes every alternate into the matching Assets slot. The alias slots receive the same
        // region object as their base slot, because loadTileRegions shares it. stoneBrick and the
        // tree tops take their alternates from the *Tile fields, not from the same-named fields.
        this.state = 1;

        // plainGround is never loaded, so this slot is cleared
        this.game.plainGround = this.plainGround;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the scenery tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.smallHill = this.smallHill;
        this.game.bigHill = this.bigHill;
        this.game.smallCastle = this.smallCastle;
        this.game.smallCastleAlias = this.smallCastleAlias;
        this.game.singleBush = this.singleBush;
        this.game.doubleBush = this.doubleBush;
        this.game.tripleBush = this.tripleBush;
        this.game.singleCloud = this.singleCloud;
        this.game.doubleCloud = this.doubleCloud;
        this.game.doubleCloudAlias = this.doubleCloudAlias;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the ground and decoration tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.lightGround = this.lightGround;
        this.game.darkGround = this.darkGround;
        this.game.stoneGround = this.stoneGround;
        this.game.castleWall = this.castleWall;
        this.game.picketFence = this.picketFence;
        this.game.bridge = this.bridge;
        this.game.shortTrimmedBush = this.shortTrimmedBush;
        this.game.tallTrimmedBush = this.tallTrimmedBush;
        this.game.shortTrimmedBushAlias = this.shortTrimmedBushAlias;
        this.game.tallTrimmedBushAlias = this.tallTrimmedBushAlias;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.treeTopLeftEnd = this.treeTopLeftEndTile;
        this.game.treeTopMiddle = this.treeTopMiddleTile;
        this.game.treeTopRightEnd = this.treeTopRightEndTile;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Swap the brick and extra tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.lightBrick = this.lightBrick;
        this.game.darkBrick = this.darkBrick;
        this.game.stoneBrick = this.stoneBrickTile;
        // These three carry the references copied from Assets at construction. No alternate exists
        // for them, so applying writes back what Assets held when this object was built.
        this.game.extraSlotOne = this.extraSlotOne;
        this.game.extraSlotTwo = this.extraSlotTwo;
        this.game.extraSlotThree = this.extraSlotThree;
    }

    // Reverts to the original tile art by restoring the saved backup references
    private void restoreOriginalTiles() {

        // Writes back the snapshot taken in loadTiles. Each alias is restored from its own saved
        // reference, so it need not equal its base slot afterwards.
        this.state = 0;

        // Restore the original first tile slot
        this.game.plainGround = this.plainGroundOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original scenery tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.smallHill = this.smallHillOriginal;
        this.game.bigHill = this.bigHillOriginal;
        this.game.smallCastle = this.smallCastleOriginal;
        // The saved reference for smallCastleAlias lives in castleAliasOriginal, which breaks the
        // naming pattern of the other fields.
        this.game.smallCastleAlias = this.castleAliasOriginal;
        this.game.singleBush = this.singleBushOriginal;
        this.game.doubleBush = this.doubleBushOriginal;
        this.game.tripleBush = this.tripleBushOriginal;
        this.game.singleCloud = this.singleCloudOriginal;
        this.game.doubleCloud = this.doubleCloudOriginal;
        this.game.doubleCloudAlias = this.doubleCloudAliasOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original ground and decoration tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.lightGround = this.lightGroundOriginal;
        this.game.darkGround = this.darkGroundOriginal;
        this.game.stoneGround = this.stoneGroundOriginal;
        this.game.castleWall = this.castleWallOriginal;
        this.game.picketFence = this.picketFenceOriginal;
        this.game.bridge = this.bridgeOriginal;
        this.game.shortTrimmedBush = this.shortTrimmedBushOriginal;
        this.game.tallTrimmedBush = this.tallTrimmedBushOriginal;
        this.game.shortTrimmedBushAlias = this.shortTrimmedBushAliasOriginal;
        this.game.tallTrimmedBushAlias = this.tallTrimmedBushAliasOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.treeTopLeftEnd = this.treeTopLeftEndOriginal;
        this.game.treeTopMiddle = this.treeTopMiddleOriginal;
        this.game.treeTopRightEnd = this.treeTopRightEndOriginal;

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Restore the original brick and extra tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.game.lightBrick = this.lightBrickOriginal;
        this.game.darkBrick = this.darkBrickOriginal;
        this.game.stoneBrick = this.stoneBrickOriginal;
        this.game.extraSlotOne = this.extraSlotOneOriginal;
        this.game.extraSlotTwo = this.extraSlotTwoOriginal;
        this.game.extraSlotThree = this.extraSlotThreeOriginal;
    }

    // Snapshots all current tile references, loads the alternate tiles from
    // the atlases, and captures the extra tile references.
    private void loadTiles() {

        // Save the original first tile slot before any loading
        this.plainGroundOriginal = this.game.plainGround;

        // Save original references for scenery tiles so they can be restored later
        this.smallHillOriginal = this.game.smallHill;
        this.bigHillOriginal = this.game.bigHill;
        this.smallCastleOriginal = this.game.smallCastle;
        this.castleAliasOriginal = this.game.smallCastleAlias;
        this.singleBushOriginal = this.game.singleBush;
        this.doubleBushOriginal = this.game.doubleBush;
        this.tripleBushOriginal = this.game.tripleBush;
        this.singleCloudOriginal = this.game.singleCloud;
        this.doubleCloudOriginal = this.game.doubleCloud;
        this.doubleCloudAliasOriginal = this.game.doubleCloudAlias;

        // Save original references for ground and decoration tiles
        this.lightGroundOriginal = this.game.lightGround;
        this.darkGroundOriginal = this.game.darkGround;
        this.stoneGroundOriginal = this.game.stoneGround;
        this.castleWallOriginal = this.game.castleWall;
        this.picketFenceOriginal = this.game.picketFence;
        this.bridgeOriginal = this.game.bridge;
        this.shortTrimmedBushOriginal = this.game.shortTrimmedBush;
        this.tallTrimmedBushOriginal = this.game.tallTrimmedBush;
        this.shortTrimmedBushAliasOriginal = this.game.shortTrimmedBushAlias;
        this.tallTrimmedBushAliasOriginal = this.game.tallTrimmedBushAlias;

        // Save original references for tree top tiles
        this.treeTopLeftEndOriginal = this.game.treeTopLeftEnd;
        this.treeTopMiddleOriginal = this.game.treeTopMiddle;
        this.treeTopRightEndOriginal = this.game.treeTopRightEnd;

        // Save original references for brick and extra tiles
        this.lightBrickOriginal = this.game.lightBrick;
        this.darkBrickOriginal = this.game.darkBrick;
        this.stoneBrickOriginal = this.game.stoneBrick;
        this.extraSlotOneOriginal = this.game.extraSlotOne;
        this.extraSlotTwoOriginal = this.game.extraSlotTwo;
        this.extraSlotThreeOriginal = this.game.extraSlotThree;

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
        this.stoneBrickTile = loadTile("tiles/brick/stoneBrick.png");

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // Load the tree top tile images
        // -----------------------------------------------------------------------------------------------------------------------------------------
        this.treeTopLeftEndTile = loadTile("tiles/tree/treeTopLeftEnd.png");
        this.treeTopMiddleTile = loadTile("tiles/tree/treeTopMiddle.png");
        this.treeTopRightEndTile = loadTile("tiles/tree/treeTopRightEnd.png");

    }

    // Copies the current extra tile references
    private void captureExtraTiles() {

        this.extraSlotOne = this.game.extraSlotOne;
        this.extraSlotTwo = this.game.extraSlotTwo;
        this.extraSlotThree = this.game.extraSlotThree;
    }

    // Returns the active theme mode: 0 for original tiles, 1 for alternate tiles
    public int getState() {

        // Starts at 0 whatever Assets held, and changes only through switchTheme.
        return this.state;
    }

    /**
     * Public entry point for switching the active tile set.
     *
     * @param options  the supplied selector value describing which theme to use
     * @return true if the theme was toggled, false if no change was necessary
     */
    public boolean switchTheme(int options) {

        // False only when the requested set is already the active one.
        boolean applied = true;

        // A selector of 0 means "restore the original assets"
        if (options == 0) {

            if (this.state != 0) {
                restoreOriginalTiles();

            } else {
                applied = false;
            }

        } else if (options == 1) {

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
