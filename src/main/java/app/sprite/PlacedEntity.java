/*
 * Keeps what sits in one level grid cell, either an actor or a tile image with a mirroring flag,
 * at gridX/gridY in 8-pixel cells. setEntity places the actor in pixels from its cell. Each update
 * call then sends the actor down one of three paths. A dynamic actor is handed to enterTile once
 * and the slot is emptied. A Collidable actor is updated on every call. Flagpole, Pusher and
 * FadingLabel actors are only updated. Bumps go to the actor through handleBump, and solid decides
 * whether the cell counts as clear.
 */
package app.sprite;

import app.game.enemy.BowserBoss;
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
import app.level.entity.BulletCannon;
import app.level.entity.CastleScene;
import app.level.entity.Crusher;
import app.level.entity.FadingSprite;
import app.level.entity.FlagScore;
import app.level.entity.Flagpole;
import app.level.entity.Mover;
import app.level.entity.Pusher;
import app.level.entity.RevealBlock;
import app.render.contract.Collidable;
import app.render.contract.Interactive;
import app.render.contract.Lifecycle;
import app.render.contract.Timed;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PlacedEntity {

    public Actor2 entity;

    public boolean solid;

    public boolean active;

    public boolean occupied;

    public boolean landed;

    private Game game;

    public int gridX;

    public int gridY;

    public TextureRegion region;

    public boolean anchoredRight;

    public boolean flipY;

    /**
     * Arguments come in row, col order, so row becomes gridY and col becomes gridX.
     */
    public PlacedEntity(Game game, int row, int col) {
        this.game = game;
        this.gridX = col;
        this.gridY = row;
    }

    public PlacedEntity(Game game, int row, int col, Actor2 actor) {
        this.game = game;
        this.gridX = col;
        this.gridY = row;
        setEntity(actor);
    }

    /**
     * No actor is set here, so update returns at once for a cell built this way.
     */
    public PlacedEntity(Game game, int row, int col, TextureRegion tileImg, boolean mirrored) {
        this.game = game;
        this.gridX = col;
        this.gridY = row;
        this.region = tileImg;
        this.anchoredRight = mirrored;
    }

    /**
     * A RevealBlock marks the level tiles only for the listed kinds; every other actor always
     * marks them. It marks the tileWidth by tileHeight area from the cell. For example, gridX 5
     * with tileWidth 2 marks columns 5 and 6. Rows from 28 up and columns past the first tile
     * row's length are skipped.
     */
    private void markGridOccupied() {
        int flag = 0;
        if (this.entity instanceof RevealBlock) {
            int kind = ((RevealBlock)this.entity).kind;
            if (kind == 11 || kind == 2 || kind == 3 || kind == 6 || kind == 7 || kind == 4)
                flag = 1;
        } else {
            flag = 1;
        }
        if (flag != 0)
            for (int col = this.gridX; col < this.gridX + this.entity.tileWidth; col++) {
                for (int row = this.gridY; row < this.gridY + this.entity.tileHeight; row++) {
                    if (row < 28 && col < this.game.currentLevel.tiles[0].length)
                        this.game.currentLevel.tiles[row][col].occupied = true;
                }
            }
    }

    private boolean isSpecialActor() {
        return (this.entity != null && (this.entity instanceof BowserBoss || this.entity instanceof Turtle || this.entity instanceof Goomba || this.entity instanceof ShellTurtle || this.entity instanceof CheepCheep || this.entity instanceof Spitter || this.entity instanceof Fish || this.entity instanceof Swooper || this.entity instanceof Crab));
    }

    private boolean isDynamicActor() {
        return (this.entity instanceof FadingSprite || this.entity instanceof Interactive || this.entity instanceof Lifecycle || this.entity instanceof Timed || this.entity instanceof RevealBlock || this.entity instanceof Mover || this.entity instanceof FlagScore || this.entity instanceof CastleScene || this.entity instanceof Crusher);
    }

    /**
     * One 8x8 pixel cell, so gridX 3, gridY 2 gives x 24, y 16.
     */
    public Bounds getBounds() {
        return new Bounds(this.gridX * 8, this.gridY * 8, 8, 8);
    }

    public void update(double dt, int maxSpawnColumn) {

        if (this.entity == null)
            return;

        // A dynamic actor is handed off once: after this branch the slot is null, so later updates
        // stop at the null check.
        if (isDynamicActor()) {
            // The entity is not cleared on this return, so a special actor past maxSpawnColumn is
            // retried on every update.
            if (isSpecialActor() && this.gridX > maxSpawnColumn)
                return;

            if (this.entity instanceof RevealBlock || this.entity instanceof BulletCannon)
                markGridOccupied();

            // The special actor is skipped only when the camera is snapped and the cell is at or
            // left of checkpointColumn.
            boolean allowEntry = (!this.game.currentLevel.cameraSnapped ||
                    this.gridX > this.game.currentLevel.checkpointColumn ||
                    !isSpecialActor());

            if (allowEntry)
                this.entity.enterTile(dt, this);

            // The slot is emptied even when allowEntry is false, so a skipped actor never gets
            // enterTile from this cell.
            this.entity = null;
        } else if (this.entity instanceof Collidable) {
            this.entity.update(dt);
            // A CoinBlock's cell is solid only while the block is visible.
            if (this.entity instanceof CoinBlock)
                this.solid = this.entity.visible;
            // The bounce flag is cleared after each update, so it lasts a single frame.
            this.entity.isBouncing = false;
        } else if (this.entity instanceof Flagpole || this.entity instanceof Pusher || this.entity instanceof FadingLabel) {
            this.entity.update(dt);
        }

    }

    public final void setEntity(Actor2 actor) {
        // A null actor leaves any current entity in place.
        if (actor != null) {
            this.entity = actor;
            this.entity.tileColumn = this.gridX;
            this.entity.tileRow = this.gridY;
            this.entity.worldX = this.gridX * 8;
            // With gridY 10 and offsetY 4, worldY is 84; a Flagpole is then moved to 208 whatever
            // its row.
            this.entity.worldY = this.gridY * 8 + this.entity.offsetY;
            if (actor instanceof Flagpole)
                this.entity.worldY = 208.0D;
            // Runs after worldX and worldY are final, so the pixel position uses the Flagpole
            // override.
            this.entity.syncPixelPosition();
            if (actor instanceof Collidable)
                ((Collidable)actor).setLimit(this.gridY * 8);
        }
    }

    public void handleBump(Actor2 who) {
        // Bumps from actors off screen do nothing, not even the sound.
        if (!who.isOnScreen())
            return;
        if (this.entity != null && this.entity instanceof Collidable) {
            ((Collidable)this.entity).onCollide(who);
        } else {
            this.game.musicController.playSound(8);
        }
    }

    public boolean isUnrevealedHiddenBlock() {
        if (this.entity != null && this.entity instanceof SpecialBlock) {
            SpecialBlock sb = (SpecialBlock)this.entity;
            // Such a block makes isClear true even when the cell is solid.
            return (sb.hidden && !sb.revealed);
        }
        return false;
    }

    /**
     * Tiles that nothing stands on are scenery, drawn behind the actors.
     */
    public boolean isBackground() {
        return !this.solid;
    }

    public boolean isClear() {
        // Clear when not solid, or when a hidden special block has not been revealed yet.
        return (!this.solid || isUnrevealedHiddenBlock());
    }
}
