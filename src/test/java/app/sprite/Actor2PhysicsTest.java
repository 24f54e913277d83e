/*
 * Drives Actor2's tile collision through Goomba actors by hand, without Game.update. step repeats
 * one 16 ms frame: save the position, move x by velocity, apply gravity, then resolve against the
 * tiles. Each test checks the final pixel position. Tiles are eight pixels and are indexed row
 * first.
 */
package app.sprite;

import static com.c.a.screen.Harness.bareGameOnGround;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.player.item.Goomba;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;

/**
 * Actor2's tile collisions, on a 40-column level with solid ground in row 20 (top at y 160).
 * The actor is the placed-coin pickup, 16x16 (no frames), moved by Actor2's own physics.
 */
public class Actor2PhysicsTest {
    private Game game;
    private Level level;

    @Before
    public void setUp() throws Exception {
        game = bareGameOnGround();
        level = game.currentLevel;
        // placedActorEntersPlayFromItsCell checks this list for the handed-over entity.
        level.entities = new LinkedList();
    }

    private Goomba actorAt(int tileX, int tileY) {
        Goomba actor = new Goomba(game, null, 0);
        actor.setTilePosition(tileX, tileY);
        return actor;
    }

    private void step(Goomba actor, int frames) {
        for (int i = 0; i < frames; i++) {
            actor.savePreviousPosition(16);
            // At 64 px/s each frame moves 64 × 16 / 1000 = 1.024 px.
            actor.worldX += actor.velocityX * 16 / 1000.0;
            actor.accelerateY(16, Level.GRAVITY);
            actor.updatePhysics();
        }
    }

    @Test
    public void fallingActorLandsOnTheGroundAndStaysOnIt() {
        Goomba actor = actorAt(5, 4);
        assertFalse(actor.hasGroundBelow());

        // 120 frames (1.92 s) are enough to fall from row 4 (y 32) to the ground top at 160.
        step(actor, 120);

        assertEquals(160, actor.pixelY + actor.height);
        assertTrue(actor.hasGroundBelow());
        // Falling leaves x at column 5 × 8.
        assertEquals(40, actor.pixelX);
    }

    @Test
    public void wallStopsAnActorWalkingIntoItFromEitherSide() {
        // A two-tile wall in column 12, spanning x 96 to 104, on the two rows just above the
        // ground.
        level.tiles[18][12].solid = true;
        level.tiles[19][12].solid = true;

        Goomba right = actorAt(8, 18);
        right.velocityX = 64;
        step(right, 90);
        // The 16-wide actor stops with its right edge on the wall's left side, at 96.
        assertEquals(96 - 16, right.pixelX);
        assertEquals(160, right.pixelY + right.height);

        Goomba left = actorAt(15, 18);
        left.velocityX = -64;
        step(left, 90);
        // Coming from the right, the actor stops at the wall's right side, 104.
        assertEquals(104, left.pixelX);
    }

    @Test
    public void narrowActorMeetingAWallOneCellFromEitherEndOfTheLevelWalksOn() {
        for (int row = 18; row < 20; row++) {
            level.tiles[row][1].solid = true;
            level.tiles[row][38].solid = true;
        }
        // One actor starts in the last column (x 312) and one in the first (x 0); each moves
        // toward the far end.
        Goomba[] actors = { actorAt(39, 18), actorAt(0, 18) };
        for (Goomba actor : actors) {
            actor.width = 8;
            actor.tileWidth = 1;
            actor.velocityX = actor.pixelX > 0 ? -64 : 64;
            // 30 frames move 30 × 1.024 = 30.72 px: 312 − 30.72 gives 281 and 0 + 30.72 gives 31,
            // so neither wall held them back.
            step(actor, 30);
            // a wall with fewer than two clear cells behind it does not push
            assertEquals(actor.velocityX < 0 ? 281 : 31, actor.pixelX);
            assertEquals(160, actor.pixelY + actor.height);
        }
    }

    @Test
    public void placedActorEntersPlayFromItsCell() {
        Goomba coin = new Goomba(game, null, 0);
        PlacedEntity cell = new PlacedEntity(game, 5, 10, coin);

        // The cell hands its entity to the level on its first update.
        cell.update(16, 0);

        assertNull(cell.entity);
        assertTrue(level.entities.contains(coin));
        // PlacedEntity here takes row 5, then column 10: x = 10 × 8 = 80, y = 5 × 8 = 40.
        assertEquals(80, coin.pixelX);
        assertEquals(40, coin.pixelY);
        assertEquals(10, coin.tileColumn);
    }
}
