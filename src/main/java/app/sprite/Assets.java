/*
 * Builds the game's whole drawing set in one constructor run from assets that the AssetManager on
 * Game.getInstance() already holds, so it must be constructed only after those files have finished
 * loading. The atlases, the skin and the background textures are fetched first. Single regions,
 * frame arrays, nine-patches and glyphs are then cut from tileAtlas through three static helpers
 * that wrap each atlas region in a ScaledRegion. After that, the public fields and the frame
 * getters hand out the same objects on every call, and LevelData reads the public TextureRegion
 * fields by reflection when a legend names a region.
 */
package app.sprite;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import onebi.sdk.base.core.Game;

/**
 * Every region, frame array, texture, colour, glyph and skin the game draws, taken from what the
 * splash screen loaded. Game regions and frame arrays (region name with index: 0..n) come from
 * tileAtlas (data/graphics/img.atlas), which also holds the alternate tile set ("tiles/..."), and
 * castleAtlas (data/graphics/mario.atlas) the alternate castle tiles TileTheme loads; atlas
 * (data/graphics/images.atlas) and skin (data/graphics/images.json) are the play screen's controls.
 * Regions are ScaledRegions: their sizes are in level pixels. Glyphs are the "font" regions, keyed
 * by their index as a char. The alias slots hold the same region as their base slot.
 */
public final class Assets
{
	/**
	 * Single tiles and scenery pieces, each cut in the constructor from the tileAtlas region of
	 * the same name. The field names double as the region names a level legend may give to a
	 * "tile" key, because LevelData finds them with Class.getField. Renaming a field therefore
	 * breaks every level that uses the old name. They are not final, so LevelData reads whatever
	 * object a field holds when it builds.
	 */
	public TextureRegion plainGround, lightGround, darkGround, stoneGround, lightBrick, darkBrick, stoneBrick, castleWall;
	public TextureRegion bridge, picketFence, smallHill, bigHill, smallCastle, singleBush, doubleBush, tripleBush;
	public TextureRegion singleCloud, doubleCloud, shortTrimmedBush, tallTrimmedBush, treeTopLeftEnd, treeTopMiddle, treeTopRightEnd, extraSlotOne;
	public TextureRegion extraSlotTwo, extraSlotThree, bigPlatformLeft, bigPlatformRight, blockLeft, blockLeftFlipped, blockRight, blockRightFlipped;
	public TextureRegion chainTile, chainTileAlt, clearTile, doorTile, flagTile, grateTile, hookTile, hookTileFlipped;
	public TextureRegion poleTile, ropeBody, ropeEnd, vineBody, vineEnd, springBase, springBaseAlt, springStem;
	public TextureRegion springStemAlt, springTop, sliderTexture, floorTop, floorBottom, scenery, sceneryAlternate, sceneryDetail;
	public TextureRegion sceneryProp, bannerStrip, blockIcon, blockIconStyle1, blockIconStyle2, castleBrick, castleHead, castleWallTop;
	public TextureRegion columnBase, columnTop, doorClosed, doorOpen, sceneFrame0, sceneFrame1, sceneFrame2, coinSpinFrame0;
	public TextureRegion coinSpinFrame1, coinSpinFrame2, coinSpinFrame3, crusherBody, largeBottomCap, largeTopCap, smallBottomCap, smallTopCap;
	public TextureRegion flag, flagAlt, flagBase, flagTop, groundBrick, groundWall, pole, poleAlt;
	public TextureRegion poleBall, poleRight, poleShadow, score100, score200, score400, score500, score800;
	public TextureRegion score1000, score2000, score5000, flowerRegion, flowerRegionBig, mushroomFrameA, mushroomFrameB, iconRegion0;
	public TextureRegion iconRegion1, iconRegion2, iconRegion3, iconRegion4, iconRegion5, iconRegion6, iconRegion7, iconRegion8;
	public TextureRegion iconRegion10, markerRegion, pendulumRegion, podoboRegion, shatterRegionA, shatterRegionB, shatterRegionC, shellFrame;
	public TextureRegion shellRegion, rainDrop, lightningFlash;
	/**
	 * Assigned from their base fields after those are cut, so each pair holds one object: a flip
	 * or other change made through either name shows in both.
	 */
	public TextureRegion smallCastleAlias, doubleCloudAlias, shortTrimmedBushAlias, tallTrimmedBushAlias;
	/**
	 * The array references are final, but their slots are not.
	 */
	public final TextureRegion[] springFrames, bigModeParts, normalParts, snowFlakes;
	/**
	 * Made with TextureAtlas.createPatch, which needs a region of that name in tileAtlas that
	 * carries nine-patch split data.
	 */
	public final NinePatch ropeStartPatch, ropeEndPatch, fullScreenOverlay;
	/**
	 * Plain textures fetched straight from the AssetManager, not from an atlas, and not wrapped in
	 * ScaledRegion.
	 */
	public final Texture skyLayer, skyOverlay, hillLayer, hillLayerOverlay;
	/**
	 * Each colour is a new copy of the libGDX constant, so tinting or changing one here leaves
	 * Color.BROWN and the other shared constants untouched.
	 */
	public final Color brownColor = new Color(Color.BROWN), goldColor = new Color(Color.GOLD);
	public final Color tintDark = new Color(Color.DARK_GRAY), tintLight = new Color(Color.LIGHT_GRAY);
	/**
	 * Filled at the end of the constructor. A character with no "font" region has no entry, so get
	 * returns null for it.
	 */
	public final Map<Character, TextureRegion> glyphs = new HashMap<Character, TextureRegion>();
	/**
	 * atlas and castleAtlas are only stored here: every region, patch and glyph this class cuts
	 * comes from tileAtlas.
	 */
	public final TextureAtlas atlas, tileAtlas, castleAtlas;
	public final Skin skin;

	/**
	 * Animation frame arrays handed out by the getters below. Each getter returns this very array,
	 * not a copy, so a caller that writes into a slot changes the frames for every other user.
	 */
	private final TextureRegion[] player, playerAlt, indicator, beetle, bowser, bullet;
	private final TextureRegion[] coin, explosion, bee, fire, fireSpawn, swooper;
	private final TextureRegion[] banner, goomba, turtle, shellTurtle, cheepCheep, fish;
	private final TextureRegion[] crab, spitter, coinBlock, specialBlock, brickBlock, pipe;
	private final TextureRegion[] label, cannon, crusher, mover, fadingSprite, flagpole;
	private final TextureRegion[] plant, plantAlt, plantFlipped, plantAltFlipped;

	/**
	 * Runs top to bottom with no fallbacks. AssetManager.get throws when the asset at a path is
	 * not loaded, so loading must be complete before this runs. The atlases come first because
	 * every later step reads from tileAtlas.
	 */
	public Assets()
	{
		AssetManager manager = Game.getInstance().assets;
		atlas = manager.get("data/graphics/images.atlas", TextureAtlas.class);
		tileAtlas = manager.get("data/graphics/img.atlas", TextureAtlas.class);
		castleAtlas = manager.get("data/graphics/mario.atlas", TextureAtlas.class);
		skin = manager.get("data/graphics/images.json", Skin.class);

		hillLayer = manager.get("data/graphics/bg1.jpg", Texture.class);
		hillLayerOverlay = manager.get("data/graphics/para1.png", Texture.class);
		skyLayer = manager.get("data/graphics/bg3.jpg", Texture.class);
		skyOverlay = manager.get("data/graphics/para3.png", Texture.class);

		// TextureAtlas.findRegion returns null for a name the atlas lacks, and that null goes
		// straight into ScaledRegion, so each string here must match an atlas region name exactly.
		plainGround = region(tileAtlas, "plainGround");
		lightGround = region(tileAtlas, "lightGround");
		darkGround = region(tileAtlas, "darkGround");
		stoneGround = region(tileAtlas, "stoneGround");
		lightBrick = region(tileAtlas, "lightBrick");
		darkBrick = region(tileAtlas, "darkBrick");
		stoneBrick = region(tileAtlas, "stoneBrick");
		castleWall = region(tileAtlas, "castleWall");
		bridge = region(tileAtlas, "bridge");
		picketFence = region(tileAtlas, "picketFence");
		smallHill = region(tileAtlas, "smallHill");
		bigHill = region(tileAtlas, "bigHill");
		smallCastle = region(tileAtlas, "smallCastle");
		singleBush = region(tileAtlas, "singleBush");
		doubleBush = region(tileAtlas, "doubleBush");
		tripleBush = region(tileAtlas, "tripleBush");
		singleCloud = region(tileAtlas, "singleCloud");
		doubleCloud = region(tileAtlas, "doubleCloud");
		shortTrimmedBush = region(tileAtlas, "shortTrimmedBush");
		tallTrimmedBush = region(tileAtlas, "tallTrimmedBush");
		treeTopLeftEnd = region(tileAtlas, "treeTopLeftEnd");
		treeTopMiddle = region(tileAtlas, "treeTopMiddle");
		treeTopRightEnd = region(tileAtlas, "treeTopRightEnd");
		extraSlotOne = region(tileAtlas, "extraSlotOne");
		extraSlotTwo = region(tileAtlas, "extraSlotTwo");
		extraSlotThree = region(tileAtlas, "extraSlotThree");
		bigPlatformLeft = region(tileAtlas, "bigPlatformLeft");
		bigPlatformRight = region(tileAtlas, "bigPlatformRight");
		blockLeft = region(tileAtlas, "blockLeft");
		blockLeftFlipped = region(tileAtlas, "blockLeftFlipped");
		blockRight = region(tileAtlas, "blockRight");
		blockRightFlipped = region(tileAtlas, "blockRightFlipped");
		chainTile = region(tileAtlas, "chainTile");
		chainTileAlt = region(tileAtlas, "chainTileAlt");
		clearTile = region(tileAtlas, "clearTile");
		doorTile = region(tileAtlas, "doorTile");
		flagTile = region(tileAtlas, "flagTile");
		grateTile = region(tileAtlas, "grateTile");
		hookTile = region(tileAtlas, "hookTile");
		hookTileFlipped = region(tileAtlas, "hookTileFlipped");
		poleTile = region(tileAtlas, "poleTile");
		ropeBody = region(tileAtlas, "ropeBody");
		ropeEnd = region(tileAtlas, "ropeEnd");
		vineBody = region(tileAtlas, "vineBody");
		vineEnd = region(tileAtlas, "vineEnd");
		springBase = region(tileAtlas, "springBase");
		springBaseAlt = region(tileAtlas, "springBaseAlt");
		springStem = region(tileAtlas, "springStem");
		springStemAlt = region(tileAtlas, "springStemAlt");
		springTop = region(tileAtlas, "springTop");
		sliderTexture = region(tileAtlas, "sliderTexture");
		floorTop = region(tileAtlas, "floorTop");
		floorBottom = region(tileAtlas, "floorBottom");
		scenery = region(tileAtlas, "scenery");
		sceneryAlternate = region(tileAtlas, "sceneryAlternate");
		sceneryDetail = region(tileAtlas, "sceneryDetail");
		sceneryProp = region(tileAtlas, "sceneryProp");
		bannerStrip = region(tileAtlas, "bannerStrip");
		blockIcon = region(tileAtlas, "blockIcon");
		blockIconStyle1 = region(tileAtlas, "blockIconStyle1");
		blockIconStyle2 = region(tileAtlas, "blockIconStyle2");
		castleBrick = region(tileAtlas, "castleBrick");
		castleHead = region(tileAtlas, "castleHead");
		castleWallTop = region(tileAtlas, "castleWallTop");
		columnBase = region(tileAtlas, "columnBase");
		columnTop = region(tileAtlas, "columnTop");
		doorClosed = region(tileAtlas, "doorClosed");
		doorOpen = region(tileAtlas, "doorOpen");
		sceneFrame0 = region(tileAtlas, "sceneFrame0");
		sceneFrame1 = region(tileAtlas, "sceneFrame1");
		sceneFrame2 = region(tileAtlas, "sceneFrame2");
		coinSpinFrame0 = region(tileAtlas, "coinSpinFrame0");
		coinSpinFrame1 = region(tileAtlas, "coinSpinFrame1");
		coinSpinFrame2 = region(tileAtlas, "coinSpinFrame2");
		coinSpinFrame3 = region(tileAtlas, "coinSpinFrame3");
		crusherBody = region(tileAtlas, "crusherBody");
		largeBottomCap = region(tileAtlas, "largeBottomCap");
		largeTopCap = region(tileAtlas, "largeTopCap");
		smallBottomCap = region(tileAtlas, "smallBottomCap");
		smallTopCap = region(tileAtlas, "smallTopCap");
		flag = region(tileAtlas, "flag");
		flagAlt = region(tileAtlas, "flagAlt");
		flagBase = region(tileAtlas, "flagBase");
		flagTop = region(tileAtlas, "flagTop");
		groundBrick = region(tileAtlas, "groundBrick");
		groundWall = region(tileAtlas, "groundWall");
		pole = region(tileAtlas, "pole");
		poleAlt = region(tileAtlas, "poleAlt");
		poleBall = region(tileAtlas, "poleBall");
		poleRight = region(tileAtlas, "poleRight");
		poleShadow = region(tileAtlas, "poleShadow");
		score100 = region(tileAtlas, "score100");
		score200 = region(tileAtlas, "score200");
		score400 = region(tileAtlas, "score400");
		score500 = region(tileAtlas, "score500");
		score800 = region(tileAtlas, "score800");
		score1000 = region(tileAtlas, "score1000");
		score2000 = region(tileAtlas, "score2000");
		score5000 = region(tileAtlas, "score5000");
		flowerRegion = region(tileAtlas, "flowerRegion");
		flowerRegionBig = region(tileAtlas, "flowerRegionBig");
		mushroomFrameA = region(tileAtlas, "mushroomFrameA");
		mushroomFrameB = region(tileAtlas, "mushroomFrameB");
		iconRegion0 = region(tileAtlas, "iconRegion0");
		iconRegion1 = region(tileAtlas, "iconRegion1");
		iconRegion2 = region(tileAtlas, "iconRegion2");
		iconRegion3 = region(tileAtlas, "iconRegion3");
		iconRegion4 = region(tileAtlas, "iconRegion4");
		iconRegion5 = region(tileAtlas, "iconRegion5");
		iconRegion6 = region(tileAtlas, "iconRegion6");
		iconRegion7 = region(tileAtlas, "iconRegion7");
		iconRegion8 = region(tileAtlas, "iconRegion8");
		iconRegion10 = region(tileAtlas, "iconRegion10");
		markerRegion = region(tileAtlas, "markerRegion");
		pendulumRegion = region(tileAtlas, "pendulumRegion");
		podoboRegion = region(tileAtlas, "podoboRegion");
		shatterRegionA = region(tileAtlas, "shatterRegionA");
		shatterRegionB = region(tileAtlas, "shatterRegionB");
		shatterRegionC = region(tileAtlas, "shatterRegionC");
		shellFrame = region(tileAtlas, "shellFrame");
		shellRegion = region(tileAtlas, "shellRegion");
		rainDrop = region(tileAtlas, "rainDrop");
		lightningFlash = region(tileAtlas, "lightningFlash");
		// These copy references rather than cutting new regions, so they must stay after their
		// base fields are assigned, or they would hold null.
		smallCastleAlias = smallCastle;
		doubleCloudAlias = doubleCloud;
		shortTrimmedBushAlias = shortTrimmedBush;
		tallTrimmedBushAlias = tallTrimmedBush;

		// Each array gathers every tileAtlas region sharing one name, placed by its index. spring
		// fills the public springFrames, and the rest fill the private arrays behind the getters.
		springFrames = frames(tileAtlas, "spring");
		bigModeParts = frames(tileAtlas, "bigModeParts");
		normalParts = frames(tileAtlas, "normalParts");
		snowFlakes = frames(tileAtlas, "snowFlakes");
		player = frames(tileAtlas, "player");
		playerAlt = frames(tileAtlas, "playerAlt");
		indicator = frames(tileAtlas, "indicator");
		beetle = frames(tileAtlas, "beetle");
		bowser = frames(tileAtlas, "bowser");
		bullet = frames(tileAtlas, "bullet");
		coin = frames(tileAtlas, "coin");
		explosion = frames(tileAtlas, "explosion");
		bee = frames(tileAtlas, "bee");
		fire = frames(tileAtlas, "fire");
		fireSpawn = frames(tileAtlas, "fireSpawn");
		swooper = frames(tileAtlas, "swooper");
		banner = frames(tileAtlas, "banner");
		goomba = frames(tileAtlas, "goomba");
		turtle = frames(tileAtlas, "turtle");
		shellTurtle = frames(tileAtlas, "shellTurtle");
		cheepCheep = frames(tileAtlas, "cheepCheep");
		fish = frames(tileAtlas, "fish");
		crab = frames(tileAtlas, "crab");
		spitter = frames(tileAtlas, "spitter");
		coinBlock = frames(tileAtlas, "coinBlock");
		specialBlock = frames(tileAtlas, "specialBlock");
		brickBlock = frames(tileAtlas, "brickBlock");
		pipe = frames(tileAtlas, "pipe");
		label = frames(tileAtlas, "label");
		cannon = frames(tileAtlas, "cannon");
		crusher = frames(tileAtlas, "crusher");
		mover = frames(tileAtlas, "mover");
		fadingSprite = frames(tileAtlas, "fadingSprite");
		flagpole = frames(tileAtlas, "flagpole");
		plant = frames(tileAtlas, "plant");
		plantAlt = frames(tileAtlas, "plantAlt");
		// The flipped sets are built from the upright arrays just made, so these lines must stay
		// after plant and plantAlt are assigned. Otherwise flipped would receive null and throw on
		// frames.length.
		plantFlipped = flipped(plant);
		plantAltFlipped = flipped(plantAlt);

		ropeStartPatch = tileAtlas.createPatch("ropeStartPatch");
		ropeEndPatch = tileAtlas.createPatch("ropeEndPatch");
		// A dark veil over the whole screen in castle levels.
		fullScreenOverlay = tileAtlas.createPatch("fullScreenOverlay");
		// White leaves the patch's own colours as they are and only sets alpha, so the veil draws
		// at 35% opacity.
		fullScreenOverlay.setColor(new Color(1.0f, 1.0f, 1.0f, 0.35f));

		// Every region named "font" becomes one glyph, keyed by its atlas index cast to char: a
		// region with index 65 is stored under 'A'. Two regions with the same index leave only the
		// later one in the map.
		for (AtlasRegion glyph : tileAtlas.findRegions("font"))
		{
			glyphs.put((char) glyph.index, new ScaledRegion(glyph));
		}
	}

	private static TextureRegion region(TextureAtlas atlas, String name)
	{
		// Serves every single-region field; there is no check here, so a missing name is not
		// reported at this point.
		return new ScaledRegion(atlas.findRegion(name));
	}

	/**
	 * The regions of that name ordered by their index.
	 */
	private static TextureRegion[] frames(TextureAtlas atlas, String name)
	{
		// findRegions collects every region with this name; the array length is their count.
		Array<AtlasRegion> regions = atlas.findRegions(name);
		TextureRegion[] frames = new TextureRegion[regions.size];
		for (AtlasRegion region : regions)
		{
			// Slots follow each region's index, not the order findRegions returns. So indices must
			// run from 0 to size - 1: regions indexed 0, 1, 2 fill a length-3 array. An index of 3
			// among three regions, or a region with no index (-1), throws
			// ArrayIndexOutOfBoundsException, and a repeated index leaves one slot null.
			frames[region.index] = new ScaledRegion(region);
		}
		return frames;
	}

	private static TextureRegion[] flipped(TextureRegion[] frames)
	{
		// The result has the same length and order as the input, so frame i upside down matches
		// upright frame i, and an empty input gives an empty result.
		TextureRegion[] result = new TextureRegion[frames.length];
		for (int i = 0; i < frames.length; i++)
		{
			result[i] = new ScaledRegion(frames[i]);
			// flip(false, true) mirrors along y only. It is called on the new ScaledRegion, not on
			// the frame it was made from, so the upright arrays keep their orientation.
			result[i].flip(false, true);
		}
		return result;
	}

	/**
	 * big picks the second plant (pipe kinds 2, 3 and 11).
	 */
	public TextureRegion[] getPlantFrames(boolean big)
	{
		// Returns the stored array itself; which plant is chosen rests only on big.
		return big ? plantAlt : plant;
	}

	/**
	 * The plant frames upside down, for plants hanging from a pipe.
	 */
	public TextureRegion[] getFlippedPlantFrames(boolean big)
	{
		// Returns the arrays flipped built once in the constructor, so repeated calls give the
		// same objects rather than flipping again.
		return big ? plantAltFlipped : plantFlipped;
	}

	/**
	 * Like every frame getter below, this hands out the field itself. LevelData's create passes
	 * such arrays straight into actor constructors, so those actors share one array.
	 */
	public TextureRegion[] playerFrames()
	{
		return player;
	}

	public TextureRegion[] playerAltFrames()
	{
		return playerAlt;
	}

	public TextureRegion[] indicatorFrames()
	{
		return indicator;
	}

	public TextureRegion[] beetleFrames()
	{
		return beetle;
	}

	public TextureRegion[] bowserFrames()
	{
		return bowser;
	}

	public TextureRegion[] bulletFrames()
	{
		return bullet;
	}

	/**
	 * LevelData also gives these coin frames to the "item.Goomba" kind.
	 */
	public TextureRegion[] coinFrames()
	{
		return coin;
	}

	public TextureRegion[] explosionFrames()
	{
		return explosion;
	}

	public TextureRegion[] beeFrames()
	{
		return bee;
	}

	public TextureRegion[] getFireFrames()
	{
		return fire;
	}

	public TextureRegion[] getFireSpawn()
	{
		return fireSpawn;
	}

	/**
	 * LevelData reaches these through the default branch of create, the branch a "Swooper" key
	 * ends in.
	 */
	public TextureRegion[] swooperFrames()
	{
		return swooper;
	}

	public TextureRegion[] bannerFrames()
	{
		return banner;
	}

	public TextureRegion[] goombaFrames()
	{
		return goomba;
	}

	public TextureRegion[] turtleFrames()
	{
		return turtle;
	}

	public TextureRegion[] shellTurtleFrames()
	{
		return shellTurtle;
	}

	public TextureRegion[] cheepCheepFrames()
	{
		return cheepCheep;
	}

	public TextureRegion[] fishFrames()
	{
		return fish;
	}

	public TextureRegion[] crabFrames()
	{
		return crab;
	}

	public TextureRegion[] spitterFrames()
	{
		return spitter;
	}

	/**
	 * LevelData passes these to CoinBlock for both of that kind's argument forms.
	 */
	public TextureRegion[] coinBlockFrames()
	{
		return coinBlock;
	}

	public TextureRegion[] specialBlockFrames()
	{
		return specialBlock;
	}

	public TextureRegion[] brickBlockFrames()
	{
		return brickBlock;
	}

	/**
	 * LevelData hands the pipe frames to RevealBlock, not to a pipe kind.
	 */
	public TextureRegion[] pipeFrames()
	{
		return pipe;
	}

	/**
	 * Read inside the FadingLabel initializer that LevelData's create builds, through setFrames.
	 */
	public TextureRegion[] labelFrames()
	{
		return label;
	}

	public TextureRegion[] cannonFrames()
	{
		return cannon;
	}

	public TextureRegion[] crusherFrames()
	{
		return crusher;
	}

	/**
	 * Shared by every Mover LevelData makes, balance movers included.
	 */
	public TextureRegion[] moverFrames()
	{
		return mover;
	}

	public TextureRegion[] fadingSpriteFrames()
	{
		return fadingSprite;
	}

	public TextureRegion[] flagpoleFrames()
	{
		// Used by LevelData for the "Flagpole" kind; the goal kinds FlagScore and CastleScene get
		// no frames from here.
		return flagpole;
	}
}
