package app.sprite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A level pack: a UTF-8 text file read line by line (the format is in the README). A pack is valid
 * when it was read, names its title on a "pack" line, holds at least one "level" and has no other
 * line outside a level. Each level carries its own status, which findLevel hands to Level.
 */
public class LevelList {
    private String title;
    private final List<LevelData> levels = new ArrayList<LevelData>();
    private boolean valid;

    public LevelList(File file) {
        try {
            valid = read(new String(Files.readAllBytes(file.toPath()), Game.charsetName).split("\n"));
        } catch (IOException e) {
            valid = false;
        }
    }

    private boolean read(String[] lines) {
        boolean known = true;
        LevelData level = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].replace("\r", "");
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("pack")) {
                title = line.trim().substring(4).trim();
            } else if (words[0].equals("level")) {
                level = new LevelData(words.length > 1 ? words[1] : null);
                levels.add(level);
            } else if (level == null) {
                known = false;
            } else if (words[0].equals("map")) {
                // The next 28 lines are the rows of the grid, taken as they stand.
                for (int row = 0; row < 28 && i + 1 < lines.length; row++) {
                    level.rows.add(lines[++i].replace("\r", ""));
                }
            } else {
                level.readLine(words, line.trim());
            }
        }
        for (LevelData data : levels) {
            data.check(this);
        }
        return known && title != null && !levels.isEmpty();
    }

    /** The index of the level with this label or number, or -2 when there is none. */
    int indexOf(String target) {
        for (int i = 0; i < levels.size(); i++) {
            if (target.equals(levels.get(i).label)) return i;
        }
        try {
            return Integer.parseInt(target);
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public int levelCount() {
        return levels.size();
    }

    public String getTitle() {
        return title;
    }

    /** The level with its tiles and actors made afresh, or a level with status 1 when there is none. */
    public LevelData findLevel(Game game, int id) {
        if (id < 0 || id >= levels.size()) {
            LevelData missing = new LevelData(null);
            missing.status = 1;
            return missing;
        }
        LevelData data = levels.get(id);
        if (data.getStatus() == -1) data.build(game);
        return data;
    }

    /** The level's zones, where Level looks up the entry the player starts at. */
    public LinkedList getZones(int id) {
        if (id < 0 || id >= levels.size()) return new LinkedList<EdgeZone>();
        return new LinkedList<EdgeZone>(levels.get(id).zones.values());
    }
}
