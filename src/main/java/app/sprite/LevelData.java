/*
 * Takes one level of a pack from text to a playable grid in three stages that must run in order.
 * First readLine runs for each header, flag, zone and legend line, and the map rows are put in
 * rows. Then check runs once against the pack's LevelList, then build runs each time the level is
 * loaded. Faults found while reading or checking are only recorded as bits in faults. check turns
 * the lowest recorded code into status and resolves level names into indices. build relies on a
 * passed check and turns each map character, through the legend, into a PlacedEntity holding
 * nothing, a region read by reflection from Assets, or an actor made by create.
 */
package app.sprite;

import app.game.enemy.Bullet2;
import app.game.enemy.CheepCheep;
import app.game.enemy.Crab;
import app.game.enemy.Fish;
import app.game.enemy.Goomba;
import app.game.enemy.ShellTurtle;
import app.game.enemy.Spitter;
import app.game.enemy.Swooper;
import app.game.enemy.Turtle;
import app.level.block.CoinBlock;
import app.level.block.FadingLabel;
import app.level.block.SpecialBlock;
import app.level.entity.BrickBlock;
import app.level.entity.BulletCannon;
import app.level.entity.CastleScene;
import app.level.entity.Crusher;
import app.level.entity.Dummy;
import app.level.entity.FadingSprite;
import app.level.entity.FlagScore;
import app.level.entity.Flagpole;
import app.level.entity.Mover;
import app.level.entity.Pusher;
import app.level.entity.RevealBlock;
import app.render.contract.StateListener;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One level of a pack. The header, legend, zones and map rows are read and checked with the pack;
 * build makes the tile grid and its actors afresh for each load. status is -1 for a good level,
 * else the error code Game shows.
 */
public class LevelData {
    /** The arguments each kind takes after its frames: i an int, b true or false, r a region name. */
    private static final Map<String, String[]> KINDS = new HashMap<String, String[]>();
    /** The kinds that take a zone (StateListener actors). */
    private static final List<String> ZONED = Arrays.asList("CoinBlock", "SpecialBlock", "RevealBlock", "Flagpole", "FlagScore", "CastleScene", "Dummy");

    static {
        // Each row is a kind name followed by one form string per accepted argument list, and an
        // empty form means no arguments. For example, "key g Goomba 3 true" gives args ["3",
        // "true"], which matches Goomba's "ib". CoinBlock and Pusher each accept two lengths.
        String[][] kinds = { { "tile", "r" }, { "empty", "" }, { "CoinBlock", "ii", "iii" }, { "SpecialBlock", "iib" },
            { "BrickBlock", "bbb" }, { "RevealBlock", "ib" }, { "FadingLabel", "" }, { "BulletCannon", "ib" },
            { "Pusher", "i", "ii" }, { "Crusher", "ib" }, { "Mover", "ib" }, { "FadingSprite", "i" }, { "Flagpole", "" },
            { "FlagScore", "bi" }, { "CastleScene", "b" }, { "Dummy", "" }, { "Goomba", "ib" }, { "Turtle", "iib" },
            { "ShellTurtle", "bi" }, { "CheepCheep", "bb" }, { "Fish", "bb" }, { "Crab", "" }, { "Spitter", "b" },
            { "Swooper", "b" }, { "Bullet2", "i" }, { "item.Goomba", "i" } };
        for (String[] kind : kinds) {
            // copyOfRange drops the kind name, so {"CoinBlock", "ii", "iii"} is stored as ["ii",
            // "iii"] and "empty" as [""].
            KINDS.put(kind[0], Arrays.copyOfRange(kind, 1, kind.length));
        }
    }

    /** A legend entry: the kind, its arguments and the modifiers after them. */
    static class Key {
        /**
         * Taken from the character after "key " in the raw line, not from the split words.
         */
        char symbol;
        String kind;
        List<String> args = new ArrayList<String>();
        /**
         * solid marks the built cell as solid for any kind; fits allows mirror only on "tile".
         */
        boolean solid, mirror;
        /**
         * A name from the zones map, checked in check and attached to the actor in build.
         */
        String zone;
    }

    /**
     * The single goal cell (FlagScore or CastleScene) from the last build, or null when the map
     * has none.
     */
    public PlacedEntity overlayTile;
    /**
     * Movers whose first argument is "14" or "15", in column-major order. check requires an even
     * count of them.
     */
    public ArrayList<Mover> balanceMovers = new ArrayList<Mover>();

    final String label;
    int status = -1;
    /** The error codes found so far, one bit each. */
    private int faults;
    private String name, subtitle;
    /**
     * type starts at -1 so that a level with no "type" line fails the header check. linkedId stays
     * -1 unless a "linked" line is present.
     */
    private int type = -1, variant, rightBoundary = -1, linkedId = -1, linkedValue;
    private String linkedTarget;
    /**
     * -1 means no limit. The "time" value is parsed as an int and widened to double.
     */
    private double timeLimit = -1;
    private boolean rain, snow, lightning, underwater, bonusObject, autoScroll;
    final Map<Character, Key> legend = new HashMap<Character, Key>();
    /**
     * Linked, so the zones keep the order the file gave them.
     */
    final Map<String, EdgeZone> zones = new LinkedHashMap<String, EdgeZone>();
    /**
     * Raw target level names per zone, resolved into indices by check.
     */
    private final Map<String, String> zoneTargets = new HashMap<String, String>();
    final List<String> rows = new ArrayList<String>();
    private PlacedEntity[][] tiles;

    LevelData(String label) {
        this.label = label;
    }

    /** Reads one header, zone or legend line; a bad one sets the status of its part. */
    void readLine(String[] w, String line) {
        // w is the line split into words, and w[0] is the keyword. Any RuntimeException here, such
        // as a missing word or a non-number, becomes a fault instead of stopping the read.
        try {
            // substring(4) and substring(8) skip the keyword itself, so "name World One" gives
            // "World One". Spaces inside are kept.
            if (w[0].equals("name")) name = line.substring(4).trim();
            else if (w[0].equals("subtitle")) subtitle = line.substring(8).trim();
            else if (w[0].equals("type")) type = Integer.parseInt(w[1]);
            else if (w[0].equals("variant")) variant = Integer.parseInt(w[1]);
            else if (w[0].equals("time")) timeLimit = Integer.parseInt(w[1]);
            else if (w[0].equals("boundary")) rightBoundary = Integer.parseInt(w[1]);
            else if (w[0].equals("linked")) {
                // A "linked" line with fewer than three words throws
                // ArrayIndexOutOfBoundsException and is recorded as code 2.
                linkedTarget = w[1];
                linkedValue = Integer.parseInt(w[2]);
            } else if (w[0].equals("flags")) readFlags(w);
            else if (w[0].equals("zone")) readZone(w);
            else if (w[0].equals("key")) readKey(w, line);
            else fail(2);
        } catch (RuntimeException e) {
            // The code follows the keyword: "zone" gives 6, "key" gives 5, anything else 2. So
            // "time abc" records 2, and "zone a x 1 2" records 6.
            fail(w[0].equals("zone") ? 6 : w[0].equals("key") ? 5 : 2);
        }
    }

    private void readFlags(String[] w) {
        // An unknown flag records code 2 but the rest are still read; repeating a flag changes
        // nothing.
        for (int i = 1; i < w.length; i++) {
            if (w[i].equals("rain")) rain = true;
            else if (w[i].equals("snow")) snow = true;
            else if (w[i].equals("lightning")) lightning = true;
            else if (w[i].equals("underwater")) underwater = true;
            else if (w[i].equals("bee")) bonusObject = true;
            else if (w[i].equals("autoscroll")) autoScroll = true;
            else fail(2);
        }
    }

    /** zone NAME KIND COLUMN ROW [id N] [to LEVEL ENTRY] [open] [wait] [count N] */
    private void readZone(String[] w) {
        // Options left out stay at -1, and the target stays the string "-1".
        int id = -1, count = -1, entry = -1;
        boolean open = false, wait = false;
        String target = "-1";
        // Options start after the four fixed words, and ++i consumes each option's value. A value
        // missing at the end of the line throws, which readLine records as 6.
        for (int i = 5; i < w.length; i++) {
            if (w[i].equals("id")) id = Integer.parseInt(w[++i]);
            else if (w[i].equals("to")) {
                target = w[++i];
                entry = Integer.parseInt(w[++i]);
            } else if (w[i].equals("open")) open = true;
            else if (w[i].equals("wait")) wait = true;
            else if (w[i].equals("count")) count = Integer.parseInt(w[++i]);
            else fail(6);
        }
        // A duplicate name records 6, yet the later definition still replaces the earlier in both
        // maps.
        if (zones.containsKey(w[1])) fail(6);
        // The kind word (w[2]), the column and the row must all be integers and are passed in that
        // reordered position. For example, "zone gate 2 40 12 to next 0 open" gives id -1, count
        // -1, entry 0 and open true.
        zones.put(w[1], new EdgeZone(open, wait, id, count, -1, entry, Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[2])));
        zoneTargets.put(w[1], target);
    }

    /** key CHAR KIND ARGS... [solid] [mirror] [zone NAME] */
    private void readKey(String[] w, String line) {
        Key key = new Key();
        // The symbol is the character after "key ", so it may be any character but a space.
        key.symbol = line.charAt(4);
        // A "key x" line with no kind word throws here and is recorded as code 5.
        key.kind = w[2];
        // Modifiers may sit anywhere among the arguments; every other word becomes an argument in
        // order.
        for (int i = 3; i < w.length; i++) {
            if (w[i].equals("solid")) key.solid = true;
            else if (w[i].equals("mirror")) key.mirror = true;
            else if (w[i].equals("zone")) key.zone = w[++i];
            else key.args.add(w[i]);
        }
        // w[1] must be exactly the one symbol character, so "key ab Goomba" fails. '.' is kept for
        // empty cells and a symbol may appear once. The entry is stored even when it fails.
        if (!w[1].equals(String.valueOf(key.symbol)) || key.symbol == '.' || legend.containsKey(key.symbol)) fail(5);
        legend.put(key.symbol, key);
    }

    private void fail(int code) {
        // One bit per code, so fail(5) sets bit 32, and repeating a code changes nothing.
        faults |= 1 << code;
    }

    /** Checks the parts in order (header, map, legend, zones, balance movers); the first faulty part gives the status. */
    void check(LevelList list) {
        // type must lie in 0..6.
        if (name == null || subtitle == null || type < 0 || type > 6) fail(2);
        // linkedId is assigned inside the condition, so it keeps the looked-up index. A result of
        // -2 records a header fault.
        if (linkedTarget != null && (linkedId = list.indexOf(linkedTarget)) == -2) fail(2);
        // Exactly 28 rows are needed. The emptiness check on row 0 runs only when there are rows,
        // thanks to the short-circuit ||.
        if (rows.size() != 28 || rows.get(0).isEmpty()) fail(3);
        for (String row : rows) {
            if (row.length() != rows.get(0).length()) fail(3);
        }
        for (Key key : legend.values()) {
            // Every legend entry is checked, even one the map never uses.
            if (!fits(key)) fail(5);
        }
        int goals = 0, balances = 0;
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                Key key = legend.get(c);
                // '.' with no legend entry is an empty cell; any other character without an entry
                // records code 4.
                if (c != '.' && key == null) fail(4);
                else if (key != null && (key.kind.equals("FlagScore") || key.kind.equals("CastleScene"))) goals++;
                else if (key != null && key.kind.equals("Mover") && fits(key) && isBalance(key)) balances++;
            }
        }
        // Goals are counted per map cell, not per key, so one goal symbol drawn twice fails too.
        if (goals > 1) fail(5);
        for (Map.Entry<String, String> target : zoneTargets.entrySet()) {
            // Stores each zone's resolved target index into its targetLevel field as a side
            // effect; -2 records code 6.
            if ((zones.get(target.getKey()).targetLevel = list.indexOf(target.getValue())) == -2) fail(6);
        }
        for (Key key : legend.values()) {
            boolean goal = key.kind.equals("FlagScore") || key.kind.equals("CastleScene");
            // && binds tighter than ||. A named zone must exist, and a goal key must always name a
            // zone.
            if (key.zone != null && !zones.containsKey(key.zone) || goal && key.zone == null) fail(6);
        }
        // Balance movers pair up, so an odd count such as three records code 7.
        if (balances % 2 != 0) fail(7);
        // The lowest recorded code wins: faults with bits 3 and 5 give status 3. The loop stops as
        // soon as status leaves -1, so a second check cannot change the first result.
        for (int code = 2; code <= 7 && status == -1; code++) {
            if ((faults & 1 << code) != 0) status = code;
        }
    }

    private static boolean isBalance(Key key) {
        // A plain string compare, so "014" does not count as a balance mover.
        return key.args.get(0).equals("14") || key.args.get(0).equals("15");
    }

    /** True when the entry's kind is known, its arguments match one of the kind's forms and its modifiers suit it. */
    private static boolean fits(Key key) {
        String[] forms = KINDS.get(key.kind);
        if (forms == null) return false;
        // A mirror on any kind but "tile" is rejected outright.
        if (key.mirror && !key.kind.equals("tile")) return false;
        // A zone is allowed only on the kinds in ZONED, which is what lets build cast those actors
        // to StateListener.
        if (key.zone != null && !ZONED.contains(key.kind)) return false;
        // CoinBlock throws on a negative coin count.
        if (key.kind.equals("CoinBlock") && key.args.size() == 3 && key.args.get(2).startsWith("-")) return false;
        for (String form : forms) {
            // A form is tried only when its length equals the argument count. A failed form moves
            // on to the next, and the entry fits if any one form matches all its arguments.
            if (form.length() != key.args.size()) continue;
            boolean fits = true;
            for (int i = 0; i < form.length(); i++) {
                String arg = key.args.get(i);
                char t = form.charAt(i);
                // Accepts an optional minus and digits only, so "+3" and "3.0" are rejected.
                if (t == 'i' && !arg.matches("-?\\d+")) fits = false;
                // Only the exact lowercase words count; "True" fails.
                if (t == 'b' && !arg.equals("true") && !arg.equals("false")) fits = false;
                // The region name must be a public TextureRegion field of Assets.
                if (t == 'r' && region(arg) == null) fits = false;
            }
            if (fits) return true;
        }
        return false;
    }

    /** The public TextureRegion field of Assets with this name, or null. */
    private static Field region(String name) {
        try {
            // getField finds only public fields, so the private frame arrays are never found. A
            // TextureRegion[] field such as springFrames is found but rejected by the type test.
            Field field = Assets.class.getField(name);
            return TextureRegion.class.isAssignableFrom(field.getType()) ? field : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Fills the grid column by column, so balance movers pair up from left to right. A goal
     * (FlagScore or CastleScene) becomes overlayTile and leaves an empty cell in the grid.
     */
    void build(Game game) {
        // PlacedEntity keeps the region objects, so the level's tile set is made current first.
        game.tileTheme.switchTheme(themeIdFor(type));
        // Column count is taken from row 0; check already made every row that wide.
        int columns = rows.get(0).length();
        // A fresh grid, overlay and mover list on every build, so a reload keeps nothing from the
        // last one.
        tiles = new PlacedEntity[28][columns];
        overlayTile = null;
        balanceMovers = new ArrayList<Mover>();
        // Column-major order fixes the order of balanceMovers: a pair at columns 10 and 30 is
        // added 10 first.
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < 28; row++) {
                Key key = legend.get(rows.get(row).charAt(col));
                PlacedEntity cell;
                // key is null only for '.', since check rejected any other unmapped character.
                if (key == null || key.kind.equals("empty")) {
                    cell = new PlacedEntity(game, row, col);
                } else if (key.kind.equals("tile")) {
                    cell = new PlacedEntity(game, row, col, regionOf(game, key.args.get(0)), key.mirror);
                } else {
                    Actor2 actor = create(game, key);
                    // The cast assumes every ZONED kind's actor implements StateListener.
                    if (key.zone != null) ((StateListener) actor).setZone(zones.get(key.zone));
                    if (actor instanceof FlagScore || actor instanceof CastleScene) {
                        // The goal is kept out of the grid and its cell left empty. check allows
                        // only one, so nothing is overwritten.
                        overlayTile = new PlacedEntity(game, row, col, actor);
                        cell = new PlacedEntity(game, row, col);
                    } else {
                        cell = new PlacedEntity(game, row, col, actor);
                    }
                    if (actor instanceof Mover && isBalance(key)) balanceMovers.add((Mover) actor);
                }
                // A key's solid flag applies even to an empty or goal cell; '.' cells are never
                // solid.
                cell.solid = key != null && key.solid;
                tiles[row][col] = cell;
            }
        }
    }

    private static TextureRegion regionOf(Game game, String name) {
        try {
            // Reads the field from the Assets instance currently held by game, so the region
            // reflects the theme build just switched to.
            return (TextureRegion) region(name).get(game.assets);
        } catch (IllegalAccessException e) {
            // The field is public, so the checked exception is only wrapped.
            throw new IllegalStateException(e);
        }
    }

    private static Actor2 create(final Game game, Key key) {
        List<String> args = key.args;
        Assets assets = game.assets;
        // fits admitted only kinds in KINDS, and build handles "tile" and "empty" before calling
        // this, so the default is reached only by "Swooper".
        switch (key.kind) {
            case "CoinBlock":
                // Three arguments choose the constructor with a coin count, which fits has already
                // kept non-negative.
                return args.size() == 3 ? new CoinBlock(game, assets.coinBlockFrames(), intArg(args, 0), intArg(args, 1), intArg(args, 2))
                    : new CoinBlock(game, assets.coinBlockFrames(), intArg(args, 0), intArg(args, 1));
            case "SpecialBlock": return new SpecialBlock(game, assets.specialBlockFrames(), intArg(args, 0), intArg(args, 1), boolArg(args, 2));
            case "BrickBlock": return new BrickBlock(game, assets.brickBlockFrames(), boolArg(args, 0), boolArg(args, 1), boolArg(args, 2));
            case "RevealBlock": return new RevealBlock(game, assets.pipeFrames(), intArg(args, 0), boolArg(args, 1));
            case "FadingLabel":
                // An anonymous subclass whose initializer sets the frames; it reads game, which is
                // why that parameter is final.
                return new FadingLabel() {
                    {
                        setFrames(game.assets.labelFrames());
                    }
                };
            case "BulletCannon": return new BulletCannon(game, assets.cannonFrames(), intArg(args, 0), boolArg(args, 1));
            case "Pusher":
                // Made with no frames; the optional second argument overrides rows.
                Pusher pusher = new Pusher(game, null, intArg(args, 0));
                if (args.size() == 2) pusher.rows = intArg(args, 1);
                return pusher;
            case "Crusher": return new Crusher(game, assets.crusherFrames(), intArg(args, 0), boolArg(args, 1));
            case "Mover": return new Mover(game, assets.moverFrames(), intArg(args, 0), boolArg(args, 1));
            case "FadingSprite": return new FadingSprite(game, assets.fadingSpriteFrames(), intArg(args, 0));
            case "Flagpole": return new Flagpole(game, assets.flagpoleFrames());
            case "FlagScore": return new FlagScore(game, boolArg(args, 0), intArg(args, 1));
            // The boss fires only for these three characters, so "true" passes one of them.
            case "CastleScene": return new CastleScene(game, boolArg(args, 0) ? '\u00df' : key.symbol);
            case "Dummy": return new Dummy(game, null);
            case "Goomba": return new Goomba(game, assets.goombaFrames(), intArg(args, 0), boolArg(args, 1));
            case "Turtle": return new Turtle(game, assets.turtleFrames(), intArg(args, 0), intArg(args, 1), boolArg(args, 2));
            case "ShellTurtle": return new ShellTurtle(game, assets.shellTurtleFrames(), boolArg(args, 0), intArg(args, 1));
            case "CheepCheep": return new CheepCheep(game, assets.cheepCheepFrames(), boolArg(args, 0), boolArg(args, 1));
            case "Fish": return new Fish(game, assets.fishFrames(), boolArg(args, 0), boolArg(args, 1));
            case "Crab": return new Crab(game, assets.crabFrames());
            case "Spitter": return new Spitter(game, assets.spitterFrames(), boolArg(args, 0));
            // A one-frame array made on each call from podoboRegion.
            case "Bullet2": return new Bullet2(game, new TextureRegion[] { assets.podoboRegion }, intArg(args, 0));
            // Fully qualified because the enemy Goomba is the imported one.
            case "item.Goomba": return new app.player.item.Goomba(game, assets.coinFrames(), intArg(args, 0));
            // Swooper takes a single true-or-false argument.
            default: return new Swooper(game, assets.swooperFrames(), boolArg(args, 0));
        }
    }

    private static int intArg(List<String> args, int index) {
        // fits has already required digits here.
        return Integer.parseInt(args.get(index));
    }

    private static boolean boolArg(List<String> args, int index) {
        // parseBoolean treats any word but "true" as false; fits already limited these to "true"
        // or "false".
        return Boolean.parseBoolean(args.get(index));
    }

    public int getStatus() {
        return status;
    }

    public String getLevelName() {
        return name;
    }

    public String getLevelSubtitle() {
        return subtitle;
    }

    public boolean hasTimeLimit() {
        // "time 0" still counts as a limit; only the -1 default means none.
        return timeLimit >= 0;
    }

    public double getTimeLimit() {
        return timeLimit;
    }

    public PlacedEntity[][] getTiles() {
        // Null until build runs, and replaced by each build.
        return tiles;
    }

    public int getRightBoundary() {
        // -1 when the level has no "boundary" line.
        return rightBoundary;
    }

    public boolean hasBonusObject() {
        // Set by the "bee" flag.
        return bonusObject;
    }

    public boolean hasRain() {
        return rain;
    }

    public boolean hasSnow() {
        return snow;
    }

    public boolean hasLightning() {
        return lightning;
    }

    public boolean hasUnderwater() {
        return underwater;
    }

    public boolean hasAutoScroll() {
        return autoScroll;
    }

    /** The tile set TileTheme.switchTheme(type) makes current: 1 (the alternates) for type 1, else 0. */
    public static int themeIdFor(int type) {
        // For example, type 1 gives 1, while types 0 and 6 give 0.
        return type == 1 ? 1 : 0;
    }

    public int getType() {
        return type;
    }

    public int getVariant() {
        return variant;
    }

    public int getLinkedId() {
        // -1 when there is no "linked" line, else the index check looked up.
        return linkedId;
    }

    public int getLinkedValue() {
        // 0 when there is no "linked" line.
        return linkedValue;
    }
}
