/*
 * Checks how LevelList parses a pack text file: whether the file is valid at all, which status
 * each faulty level gets from findLevel, and how zone lines turn labels and numbers into EdgeZone
 * fields. read writes the text to a new file in the rule's temporary folder and parses it; map
 * builds the 28-row map section that ends each level.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pack reader's rules and error codes (faulty levels are never built, so no game is needed). */
public class LevelListTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The lines these levels carry before their map: name, subtitle and type.
     */
    private static final String HEADER = "name WORLD\nsubtitle 1-1\ntype 0\n";

    /** A 28-row map: the given row first, then empty rows of its length. */
    private static String map(String row) {
        StringBuilder sb = new StringBuilder("map\n").append(row).append('\n');
        // The regex . matches every character, so each later row is dots of the first row's
        // length.
        for (int i = 1; i < 28; i++) sb.append(row.replaceAll(".", ".")).append('\n');
        return sb.toString();
    }

    private LevelList read(String text) throws IOException {
        File file = dir.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new LevelList(file);
    }

    @Test
    public void fileRules() throws IOException {
        // A file that does not exist yields an invalid list, with no exception.
        assertFalse(new LevelList(new File(dir.getRoot(), "missing.txt")).isValid());
        // Without a leading pack line the file is invalid.
        assertFalse(read("level a\n" + HEADER + map("....")).isValid());
        // An unknown line between pack and level makes the file invalid.
        assertFalse(read("pack P\nstray\nlevel a\n" + HEADER + map("....")).isValid());
        // A pack with only a # comment and no level is invalid.
        assertFalse(read("pack P\n# no level\n").isValid());
        // Comments and blank lines are skipped, a level line may lack a label, and the title keeps
        // its inner space.
        LevelList list = read("# comment\npack MY PACK\n\nlevel a\n" + HEADER + map("....") + "level\n" + HEADER + map("...."));
        assertTrue(list.isValid());
        assertEquals(2, list.levelCount());
        assertEquals("MY PACK", list.getTitle());
    }

    @Test
    public void eachFaultGivesItsCode() throws IOException {
        String good = "key # tile lightGround solid\n";
        // Level index i in this pack carries fault i, and codes[i] is the status findLevel reports
        // for it.
        LevelList list = read("pack P\n"
            + "level\nname W\ntype 0\n" + map("##")                                              // 0: no subtitle
            + "level\n" + HEADER + "speed 3\n" + map("##")                                       // 1: unknown line
            + "level\n" + HEADER + good + map("##").replaceFirst("\\.\\.\n", "...\n")            // 2: rows of two lengths
            + "level\n" + HEADER + good + map("#x")                                              // 3: x has no key
            + "level\n" + HEADER + "key n CoinBlock 0 2 -1 solid\n" + map("n.")                  // 4: negative coin count
            + "level\n" + HEADER + "key # tile noSuchRegion\n" + map("#.")                        // 5: unknown region
            + "level\n" + HEADER + "key g Goomba 0 true zone z\nzone z 0 1 1\n" + map("g.")      // 6: Goomba takes no zone
            + "level\n" + HEADER + "key E FlagScore false 0\n" + map("E.")                       // 7: goal without zone
            + "level\n" + HEADER + "zone z 3 1 1 to nowhere 0\n" + map("..")                     // 8: unknown target
            + "level\n" + HEADER + "key m Mover 14 false\nkey n Mover 15 false\n" + map("mmn.")  // 9: three balance movers
            + "level\n" + HEADER + "flags rain hail\n" + map("..")                                // 10: unknown flag
            + "level\n" + HEADER + "linked nowhere 0\n" + map("..")                             // 11: unknown linked level
            + "level\n" + HEADER + "key f Fish true\n" + map("f.")                               // 12: Fish without inWater
            + "level\n" + HEADER + "key b Bullet2 true\n" + map("b.")                            // 13: Bullet2 takes a variant
            + "level\n" + HEADER + "key z item.Goomba\n" + map("z."));                           // 14: the pickup takes its type
        // 2 is for a missing header line, unknown lines, flags and links; 3 for uneven rows; 4 for
        // a map character without a key; 5 for bad key arguments or regions; 6 for zone faults; 7
        // for the balance movers.
        int[] codes = { 2, 2, 3, 4, 5, 5, 5, 6, 6, 7, 2, 2, 5, 5, 5 };
        for (int i = 0; i < codes.length; i++) {
            assertEquals("level " + i, codes[i], list.findLevel(null, i).getStatus());
        }
        // An index past the last level, or a negative one, reports status 1.
        assertEquals(1, list.findLevel(null, codes.length).getStatus());
        assertEquals(1, list.findLevel(null, -1).getStatus());
    }

    @Test
    public void zonesAndLinksResolveLabelsAndNumbers() throws IOException {
        LevelList list = read("pack P\n"
            + "level one\n" + HEADER + "zone a 3 4 20 id 0 to two 1 open wait\nzone b 5 0 0 to 999 0 count 7\n" + map("....")
            + "level two\n" + HEADER + map(".."));
        // Level 0's zones come back in file order.
        LinkedList zones = list.getZones(0);
        assertEquals(2, zones.size());
        EdgeZone a = (EdgeZone) zones.get(0), b = (EdgeZone) zones.get(1);
        assertEquals(0, a.id);
        // After the label come the kind, then grid x and grid y.
        assertEquals(3, a.kind);
        assertEquals(4, a.gridX);
        assertEquals(20, a.gridY);
        // "to two" resolves the second level's label to index 1, and the number after it is the
        // target entry.
        assertEquals(1, a.targetLevel);
        assertEquals(1, a.targetEntry);
        assertTrue(a.open && a.wait);
        // Without id the zone's id is -1, and a numeric target such as 999 is kept as given even
        // though no such level exists.
        assertEquals(-1, b.id);
        assertEquals(999, b.targetLevel);
        assertEquals(7, b.count);
        // open and wait are set only when their words appear.
        assertFalse(b.open);
        assertEquals(0, list.getZones(1).size());
        // An index with no level gives an empty list.
        assertEquals(0, list.getZones(5).size());
    }
}
