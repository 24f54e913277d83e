/*
 * Base class for sprites that move through a level grid of 8-pixel cells, 28 rows tall. Each
 * sprite keeps a fractional world position and velocity, and a rounded pixel copy of that
 * position. updatePhysics resolves collisions in a fixed order: it syncs the pixel position, runs
 * two passes of vertical then horizontal tile resolution, resolves overlaps with the level's
 * enemies list (skipped for BowserBoss), and then applies any platform ride. The resolvers tell
 * which side the sprite came from by comparing current bounds with prevX/prevY, which
 * savePreviousPosition records. Behaviour per kind of sprite is chosen with instanceof checks
 * throughout, and draw converts the top-down pixel coordinates for a libGDX Batch.
 */
package app.sprite;

import app.player.Player;
import app.game.enemy.BowserBoss;
import app.game.enemy.Bullet2;
import app.game.enemy.CheepCheep;
import app.game.enemy.Crab;
import app.game.enemy.Goomba;
import app.game.enemy.ShellTurtle;
import app.game.enemy.Spitter;
import app.game.enemy.Turtle;
import app.level.entity.BrickBlock;
import app.level.entity.CastleScene;
import app.level.entity.Crusher;
import app.level.entity.FadingSprite;
import app.level.entity.FlagScore;
import app.level.entity.Mover;
import app.level.entity.RevealBlock;
import app.player.item.Fireball;
import app.render.contract.BodyState;
import app.render.contract.Collidable;
import app.render.contract.Interactive;
import app.render.contract.Lifecycle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Iterator;

/**
 * Subclasses supply createInstance, update and getBounds. Every collision helper below reads
 * getBounds, so its result must reflect the current pixelX/pixelY.
 */
public abstract class Actor2 {
   public boolean frameFrozen;
   public boolean onGround;
   public boolean isFalling;
   public boolean isKnockedBack;
   public boolean isBouncing;
   public boolean knockedOut;
   public boolean isAlive;
   public int tileColumn;
   public int tileRow;
   public int pixelX;
   public int pixelY;
   /**
    * Pixel position copied by savePreviousPosition. The resolvers compare it with the current
    * bounds to decide whether the sprite approached from above, below or the side.
    */
   public double prevX;
   public double prevY;
   /**
    * Fractional position that physics changes. pixelX/pixelY hold its rounded copy after
    * syncPixelPosition. Y grows downward, so a positive velocityY moves the sprite down.
    */
   public double worldX;
   public double worldY;
   /**
    * Velocities are in pixels per second, because accelerateY scales by delta / 1000 with delta in
    * milliseconds.
    */
   public double velocityX;
   public double velocityY;
   /**
    * velocityX of the drop-type or kind-13 mover being ridden. It is reset to 0 by updatePhysics
    * and checkPlatformRide, and is added to velocityX in resolveTileHorizontal to pick the push
    * direction.
    */
   public double platformSpeed;
   public int width;
   public int height;
   /**
    * Size in 8-pixel cells, width / 8 and height / 8, set together with width and height in
    * setFrames.
    */
   public int tileWidth;
   public int tileHeight;
   public int frameCount;
   public TextureRegion[] frames;
   public double elapsedTime;
   public boolean flipX;
   public boolean flipY;
   public int insetBottom;
   public int offsetY;
   public int insetX;
   public int drawOffsetY;
   /**
    * Set by enterTile only for the respawnable types listed there.
    */
   public PlacedEntity spawnTile = null;
   protected Game context;
   public int frameIndex;
   public boolean visible;
   public boolean active;

   /**
    * setFrames calls the overridable isSizeFixed, defaultWidth and defaultHeight from here, before
    * any subclass field initializers have run.
    */
   public Actor2(Game context, TextureRegion[] frames) {
      this.context = context;
      this.setFrames(frames);
      this.frameIndex = 0;
      this.visible = true;
      this.active = true;
   }

   /**
    * Returning true makes setFrames ignore the frame sizes and use defaultWidth and defaultHeight.
    */
   protected boolean isSizeFixed() {
      return false;
   }

   protected int defaultWidth() {
      return 16;
   }

   protected int defaultHeight() {
      return 16;
   }

   public abstract Actor2 createInstance();

   public abstract void update(double delta);

   /**
    * Adds gravity scaled to delta, caps the fall speed, then moves worldY. For example, gravity
    * 1000 with delta 16 adds 16 to velocityY, and a velocityY of 160 then moves worldY by 2.56
    * pixels. Level type 3 uses a different cap.
    */
   public void accelerateY(double delta, double gravity) {
      velocityY += gravity * delta / 1000.0;
      if (context.currentLevel.levelType == 3) {
         if (velocityY > Physics.MAX_FALL_SPEED_ALT) {
            velocityY = Physics.MAX_FALL_SPEED_ALT;
         }
      } else if (velocityY > Physics.MAX_FALL_SPEED) {
         velocityY = Physics.MAX_FALL_SPEED;
      }

      worldY += velocityY * delta / 1000.0;
   }

   /**
    * Handles drop-type movers and kind 13 in three ways: landing on top, bumping from below, or a
    * sideways push. The anchorX term shifts prevX by the mover's own offset, so horizontal overlap
    * is judged relative to where the mover was.
    */
   private void resolveEntityCollisionSide(Bounds bounds, Mover mover, Bounds moverBounds) {
      // A landing needs the sprite's bottom above the mover's bottom, and either horizontal speed
      // of at least 96 without having risen since the last frame, or a previous horizontal span
      // that already overlapped the mover.
      if (bounds.y + bounds.height < moverBounds.y + moverBounds.height && (!(Math.abs(velocityX) < 96.0) && !(prevY > pixelY)
            || !(prevX + mover.anchorX + width - insetX <= moverBounds.x) && !(prevX + mover.anchorX + insetX >= moverBounds.x + moverBounds.width))) {
         // For the Player on kind 13 the snap happens only when it is not rising and its previous
         // bottom was at or above the mover's top, so it can pass up through from below.
         if (!(this instanceof Player) || mover.kind != 13 || !(velocityY < 0.0) && (!(velocityY >= 0.0) || !(prevY + height - offsetY > mover.pixelY))) {
            worldY = mover.worldY - height + offsetY;
            velocityY = 0.0;
         }
      } else if (bounds.y > moverBounds.y && velocityY < 0.0 && prevX + mover.anchorX + width
            - insetX >= moverBounds.x && prevX + mover.anchorX + insetX <= moverBounds.x + moverBounds.width) {
         if (this instanceof Player) {
            if (mover.kind == 13) {
               return;
            }

            if (!context.player.crouching) {
               worldY = mover.worldY + moverBounds.height - insetBottom;
            } else {
               worldY = mover.worldY + moverBounds.height - height / 2;
            }

            // endJumpArc(true) ends the rise. The sound plays only for movers inside the viewport.
            context.player.endJumpArc(true);
            if (mover.isOnScreen()) {
               context.musicController.playSound(8);
            }
         } else {
            worldY = mover.worldY + moverBounds.height - insetBottom;
         }

         // A fireball keeps its speed but turns downward. Everything else stops vertically.
         if (this instanceof Fireball) {
            velocityY = Math.abs(velocityY);
         } else {
            velocityY = 0.0;
         }
      } else if (mover.kind != 13 && !(this instanceof Fireball)) {
         if (pixelX + width / 2 > mover.pixelX + mover.width / 2) {
            worldX = mover.pixelX + mover.width - insetX;
         } else {
            worldX = mover.pixelX - width + insetX;
         }

         if (mover.velocityX > 0.0 && velocityX >= mover.velocityX) {
            velocityX = mover.velocityX;
         } else if (mover.velocityX < 0.0 && velocityX <= mover.velocityX) {
            velocityX = mover.velocityX;
         } else {
            velocityX = 0.0;
         }
      }

   }

   // Lands on top of the tile or bumps it from below.
   private void resolveTileVertical(Bounds bounds, PlacedEntity tile, boolean isBlockedAbove) {
      // Three cases: land on the tile's top, get pushed under it when rising into it, or do
      // nothing.
      Bounds tileBounds = tile.getBounds();
      // overshoot is how far the actor's bottom edge has moved past its previous bottom. For a Player,
      // movement beyond 1 px is allowed when landing. For example, a previous bottom of 100 and a
      // current bottom of 104 give overshoot 4 and delta 3.
      double overshoot = bounds.y + bounds.height - (prevY + height - offsetY);
      double delta = 0.0;
      if (overshoot > 1.0 && this instanceof Player) {
         delta = overshoot - 1.0;
      }

      // Landing is skipped when a tile sits above this one (isBlockedAbove) or when the sprite's
      // bottom, less the Player's slack, is at or below the tile's bottom. Otherwise it needs a
      // fall speed of at least 232, fast horizontal motion without rising, or a previous span that
      // overlapped the tile.
      if (!isBlockedAbove && !(bounds.y + bounds.height - delta >= tileBounds.y + tileBounds.height)
            && (!(velocityY < 232.0) || !(Math.abs(velocityX) < 96.0) && !(prevY > pixelY)
            || !(prevX + width - insetX <= tileBounds.x) && !(prevX + insetX >= tileBounds.x + tileBounds.width))) {
         if (this instanceof Player) {
            if (!context.player.isSolidAt(tile)) {
               worldY = tileBounds.y - tileHeight * 8 + offsetY;
               velocityY = 0.0;
            }
         } else if ((this instanceof Interactive || this instanceof Lifecycle)
               && (!this.isStandingOnGround() || (velocityX <= 0.0 || prevX + width - insetX > tile.gridX * 8)
               && (velocityX >= 0.0 || prevX + insetX < tile.gridX * 8 + 8))) {
            worldY = tileBounds.y - tileHeight * 8 + offsetY;
            velocityY = 0.0;
         }
      } else if (bounds.y > tileBounds.y && velocityY < 0.0 && prevX + width - insetX > tileBounds.x && prevX + insetX < tileBounds.x + tileBounds.width
            && (tile.gridY >= 27 || context.currentLevel.tiles[tile.gridY + 1][tile.gridX].isClear())) {
         if (this instanceof Player) {
            // hitBlockFromBelow runs only when canBumpFrom returns false.
            if (!context.player.canBumpFrom(tile)) {
               this.hitBlockFromBelow(tile);
            }
         } else if (!(this instanceof BowserBoss) || !(tile.entity instanceof Collidable)) {
            velocityY = 0.0;
            worldY = tileBounds.y + tileBounds.height - insetBottom;
         }
      }

   }

   private void resolveTileCollision(Bounds bounds, PlacedEntity tile, boolean isBlockedAbove, boolean isVertical) {
      // For Turtle with typeIndex 1, the tile is handled only if it holds no Collidable entity and
      // is not a solid tile struck while rising. Every tile reaching here is solid, so such a
      // turtle skips tiles entirely while rising.
      if (!(this instanceof Turtle) || ((Turtle)this).typeIndex != 1
            || (tile.entity == null || !(tile.entity instanceof Collidable)) && (!tile.solid || !(velocityY < 0.0))) {
         // A hidden block is revealed only by the Player rising into it from below, or bumped by a
         // solid BodyState sprite while the block's entity is on screen. Other sprites pass
         // through it.
         if (tile.isUnrevealedHiddenBlock()) {
            if (this instanceof Player && velocityY < 0.0 && bounds.y > tile.getBounds().y) {
               this.hitBlockFromBelow(tile);
            } else if (this instanceof BodyState && ((BodyState)this).isSolid() && tile.entity.isOnScreen()) {
               tile.handleBump(this);
            }
         } else if (isVertical) {
            this.resolveTileVertical(bounds, tile, isBlockedAbove);
         } else if (!(this instanceof BowserBoss)) {
            this.resolveTileHorizontal(tile);
         }

         // Keeps pixelX/pixelY in step so the next tile's overlap test uses the corrected
         // position.
         this.syncPixelPosition();
      }

   }

   /**
    * Used only for the Player, since it reads context.player. It places the head under the tile
    * (half height when crouching), then sets velocityY to 64 so the Player starts moving down.
    */
   private void hitBlockFromBelow(PlacedEntity tile) {
      this.worldY = tile.getBounds().y + tile.getBounds().height;
      context.player.endJumpArc(true);
      if (!context.player.crouching) {
         this.worldY -= context.player.insetBottom;
      } else {
         this.worldY -= height / 2;
      }

      velocityY = 64.0;
      context.player.getBumpTarget(tile).handleBump(this);
   }

   /**
    * Handles ordinary movers. The final else branch is the standing case: the sprite's bottom is
    * not below the mover's bottom and its previous span overlapped the mover.
    */
   private void resolveEntityCollisionVertical(Bounds bounds, Mover mover, Bounds moverBounds) {
      if (bounds.y + bounds.height > moverBounds.y + moverBounds.height || prevX + width - insetX <= moverBounds.x || prevX + insetX >= moverBounds.x + moverBounds.width) {
         if (bounds.y > moverBounds.y && prevX + width - insetX > moverBounds.x && prevX + insetX < moverBounds.x + moverBounds.width) {
            if (this instanceof Player) {
               if (!context.player.crouching) {
                  worldY = mover.worldY + moverBounds.height - insetBottom;
               } else {
                  worldY = mover.worldY + moverBounds.height - height / 2;
               }

               // When the mover is descending, the extra pixel places the Player just below the
               // mover's bottom edge.
               if (mover.velocityY > 0.0) {
                  ++worldY;
               }

               context.player.endJumpArc(true);
               if (mover.isOnScreen()) {
                  context.musicController.playSound(8);
               }
            } else {
               worldY = mover.worldY + moverBounds.height - insetBottom;
            }

            if (this instanceof Fireball) {
               velocityY = Math.abs(velocityY);
            } else if (mover.velocityY < 0.0 && velocityY < mover.velocityY) {
               velocityY = mover.velocityY;
            } else if (mover.velocityY > 0.0 && velocityY < mover.velocityY) {
               velocityY = mover.velocityY;
            }
         } else if (velocityX < 0.0 && !(this instanceof Fireball)) {
            worldX = moverBounds.x + moverBounds.width - insetX;
            if (this instanceof Player) {
               velocityX = 0.0;
            } else if (this instanceof Interactive) {
               ((Interactive) this).turnAround();
            } else if (this instanceof Lifecycle) {
               ((Lifecycle) this).onWallHit();
            }
         } else if (velocityX > 0.0 && !(this instanceof Fireball)) {
            worldX = moverBounds.x - width + insetX;
            if (this instanceof Player) {
               velocityX = 0.0;
            } else if (this instanceof Interactive) {
               ((Interactive) this).turnAround();
            } else if (this instanceof Lifecycle) {
               ((Lifecycle) this).onWallHit();
            }
         }
      } else {
         // Standing on the mover, the sprite takes its vertical speed clamped to 0 or at least 56.
         // A mover speed of -30 gives 0, 20 gives 56, and 80 stays 80.
         worldY = mover.worldY - height + offsetY;
         velocityY = mover.velocityY;
         if (velocityY < 0.0) {
            velocityY = 0.0;
         } else if (velocityY <= 56.0) {
            velocityY = 56.0;
         }
      }

   }

   // Pushes the actor out of a tile it ran into sideways.
   private void resolveTileHorizontal(PlacedEntity tile) {
      Bounds tileBounds = tile.getBounds();
      // The direction includes platformSpeed, so a sprite riding a platform is pushed against its
      // combined motion.
      if (velocityX + platformSpeed < 0.0) {
         // Moving left hits the tile's right face, which counts only when the two cells to its
         // right are clear. The gridX bound keeps gridX + 2 inside the row. For example, a tile at
         // column 10 needs columns 11 and 12 clear.
         if (tile.gridX < context.currentLevel.columnCount - 2 && context.currentLevel.tiles[tile.gridY][tile.gridX + 1].isClear()
               && context.currentLevel.tiles[tile.gridY][tile.gridX + 2].isClear()) {
            worldX = tileBounds.x + tileBounds.width - insetX;
            if (this instanceof Player) {
               context.player.clearLedgeOffset();
               velocityX = 0.0;
            } else if (this instanceof Interactive) {
               ((Interactive) this).turnAround();
               if (this instanceof BodyState && ((BodyState) this).isSolid()) {
                  // A solid actor hitting the lower tile of a stack bumps the solid tile above
                  // it instead, when its worldY lies above this tile's top.
                  if (tile.gridY > 0 && context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid && worldY < tile.gridY * 8) {
                     context.currentLevel.tiles[tile.gridY - 1][tile.gridX].handleBump(this);
                  } else {
                     tile.handleBump(this);
                  }
               }
            } else if (this instanceof Fireball) {
               Fireball fireball = (Fireball)this;
               // A fireball low against a tile, or one with a solid tile above, is stopped.
               // Otherwise it is lifted onto the top. For example, a tile in row 20 has its top at
               // 160, so a fireball whose bottom is at 162 (< 164) is set at 160 minus its height
               // and bounces.
               if (this.hasSolidAbove(tile) || !(fireball.worldY + fireball.height < tile.gridY * 8 + 4)) {
                  fireball.onWallHit();
               } else {
                  fireball.worldY = tile.gridY * 8 - fireball.height;
                  fireball.worldX = tile.gridX * 8 + 8 - fireball.width;
                  fireball.bounce();
               }
            } else if (this instanceof Lifecycle) {
               ((Lifecycle) this).onWallHit();
            }
         }
      } else if (velocityX + platformSpeed > 0.0 && tile.gridX >= 2 && context.currentLevel.tiles[tile.gridY][tile.gridX - 1].isClear()
            && context.currentLevel.tiles[tile.gridY][tile.gridX - 2].isClear()) {
         worldX = tileBounds.x - tileWidth * 8 + insetX;
         if (this instanceof Player) {
            context.player.clearLedgeOffset();
            velocityX = 0.0;
         } else if (this instanceof Interactive) {
            ((Interactive) this).turnAround();
            if (this instanceof BodyState && ((BodyState) this).isSolid()) {
               if (tile.gridY > 0 && context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid && worldY < tile.gridY * 8) {
                  context.currentLevel.tiles[tile.gridY - 1][tile.gridX].handleBump(this);
               } else {
                  tile.handleBump(this);
               }
            }
         } else if (this instanceof Fireball) {
            Fireball fireball = (Fireball)this;
            if (this.hasSolidAbove(tile) || !(fireball.worldY + fireball.height < tile.gridY * 8 + 4)) {
               fireball.onWallHit();
            } else {
               fireball.worldY = tile.gridY * 8 - fireball.height;
               fireball.worldX = tile.gridX * 8;
               fireball.bounce();
            }
         } else if (this instanceof Lifecycle) {
            ((Lifecycle) this).onWallHit();
         }
      }

   }

   // True when one of the two tiles above the given tile is solid.
   private boolean isBlockedAbove(int gridX, int gridY) {
      // Row 0 has nothing above it, and row 1 has only one row above.
      if (gridY == 0) {
         return false;
      } else if (gridY == 1) {
         return !context.currentLevel.tiles[gridY - 1][gridX].isClear();
      } else if (gridY >= 2) {
         return !context.currentLevel.tiles[gridY - 1][gridX].isClear() || !context.currentLevel.tiles[gridY - 2][gridX].isClear();
      } else {
         return false;
      }
   }

   /**
    * Unlike isBlockedAbove, this checks only the single tile directly above.
    */
   private boolean hasSolidAbove(PlacedEntity tile) {
      return tile.gridY > 0 && !context.currentLevel.tiles[tile.gridY - 1][tile.gridX].isClear();
   }

   private void resolveMoverCollisions() {
      // Bounds are recomputed for each mover because an earlier resolution in this loop may
      // already have moved the sprite.
      Iterator iterator = context.currentLevel.enemies.iterator();

      while(iterator.hasNext()) {
         Bounds bounds1 = this.getBounds();
         Mover entity = (Mover)iterator.next();
         Bounds bounds2 = entity.getBounds();
         if (bounds1.overlaps(bounds2)) {
            // Drop-type movers and kind 13 use the side resolver. All others use the vertical one.
            if (!entity.isDropType() && entity.kind != 13) {
               this.resolveEntityCollisionVertical(bounds1, entity, bounds2);
            } else {
               this.resolveEntityCollisionSide(bounds1, entity, bounds2);
            }

            this.syncPixelPosition();
         }
      }

   }

   /**
    * If the ground entity is a drop-type or kind-13 mover, the sprite is shifted by its anchorX
    * and takes its velocityX as platformSpeed. Tiles are then re-resolved, vertical first, so the
    * shift cannot leave the sprite inside a wall.
    */
   private void checkPlatformRide() {
      this.platformSpeed = 0.0;
      Mover platform = this.getGroundEntity();
      if (platform != null && (platform.isDropType() || platform.kind == 13)) {
         this.worldX += platform.anchorX;
         this.platformSpeed = platform.velocityX;
         this.resolveCollisions(true);
         this.resolveCollisions(false);
      }

   }

   /**
    * Puts a freshly created sprite into the level from the tile it was placed on. It runs
    * type-specific setup, registers the sprite, and records the tile coordinates last, so the
    * single update call sees the old tileColumn and tileRow.
    */
   public void enterTile(double delta, PlacedEntity tile) {
      if (this instanceof BrickBlock) {
         ((BrickBlock) this).spawnFires(tile);
      } else if (this instanceof Turtle) {
         Turtle turtle = (Turtle)this;
         turtle.centerY = this.pixelY + (turtle.frameCount == 1 ? 48 : 0);
         turtle.centerX = this.pixelX;
      } else if (this instanceof Bullet2) {
         ((Bullet2) this).placeInLevel(tile.gridX, tile.gridY);
      } else if (this instanceof RevealBlock) {
         ((RevealBlock) this).spawnPlant(tile);
      } else if (this instanceof Mover) {
         ((Mover)this).placeInLevel();
      } else if (this instanceof CastleScene) {
         ((CastleScene)this).spawnBoss();
         context.currentLevel.flagReserved = true;
      } else if (this instanceof FlagScore) {
         context.currentLevel.flagReserved = true;
      } else if (this instanceof Crusher) {
         ((Crusher)this).attachToLevel();
      } else if (this instanceof Spitter) {
         ((Spitter)this).placeInLevel();
      } else if (this instanceof CheepCheep) {
         ((CheepCheep)this).placeInLevel();
      } else if (this instanceof FadingSprite) {
         ((FadingSprite)this).placeInLevel();
      }

      // Movers, Crushers and FadingSprites are not added to entities here and do not get the
      // immediate update. Each of them runs its own placeInLevel or attachToLevel above.
      if (!(this instanceof FadingSprite) && !(this instanceof Mover) && !(this instanceof Crusher)) {
         context.currentLevel.entities.add(this);
         this.update(delta);
      }

      // The listed types also remember their source tile and join respawnEntities, which a level
      // reset puts back on their tiles.
      if (this instanceof BowserBoss || this instanceof Crab || this instanceof Goomba || this instanceof Turtle || this instanceof ShellTurtle || this instanceof Spitter || this instanceof RevealBlock) {
         this.spawnTile = tile;
         context.currentLevel.respawnEntities.add(this);
      }

      this.tileColumn = tile.gridX;
      this.tileRow = tile.gridY;
   }

   public void setPosition(int pixelX, int pixelY) {
      this.worldX = pixelX;
      // worldY carries offsetY, while pixelY keeps the value passed in.
      this.worldY = pixelY + this.offsetY;
      this.pixelX = pixelX;
      this.pixelY = pixelY;
   }

   /**
    * Centres the frame inside the width × height box and flips it by negative scale. Nothing is
    * drawn when frames is null or visible is false.
    */
   public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {
      if (this.frames != null && this.visible) {
         TextureRegion frame = this.frames[this.frameIndex];
         float fw = frame.getRegionWidth();
         float fh = frame.getRegionHeight();
         float drawX = screenX + this.pixelX;
         // Centring example: width 16 with a 24-pixel frame gives an offset of -4.
         drawX += (this.width - fw) / 2.0F;
         float drawY = screenY + this.pixelY;
         drawY += (this.height - fh) / 2.0F;
         float scaleX = 1.0F;
         float scaleY = 1.0F;
         // With scale -1 around origin 0, shifting by fw keeps the mirrored image over the same
         // span.
         if (this.flipX) {
            drawX += fw;
            scaleX = -1.0F;
         }

         if (this.flipY) {
            drawY += -fh + drawOffsetY;
            scaleY = -1.0F;
         }

         if (scaleX == 1.0F && scaleY == 1.0F) {
            // Game Y grows downward, while Batch Y grows upward. For example, worldHeight 224, fh
            // 16 and drawY 100 draw at 108.
            batch.draw(frame, drawX, worldHeight - fh - drawY, fw, fh);
         } else {
            batch.draw(frame, drawX, worldHeight - fh - drawY, 0.0F, 0.0F, fw, fh, scaleX, scaleY, 0.0F);
         }

      }
   }

   /**
    * Runs resolveTileCollision for every overlapping tile in the cells the sprite covers.
    * isVertical chooses whether landings or bumps, or sideways pushes, are resolved.
    */
   public void resolveCollisions(boolean isVertical) {
      this.syncPixelPosition();
      int tileX = (int)(this.worldX / 8.0);
      int tileY = (int)(this.worldY / 8.0);

      // The scan covers tileWidth+1 columns and tileHeight+1 rows, one more than the sprite's
      // size, because an unaligned sprite straddles an extra cell. Rows run bottom-up. Only tiles
      // that are solid and not active take part.
      for(int x = 0; x <= this.tileWidth; ++x) {
         for(int y = this.tileHeight; y >= 0; --y) {
            // Cells outside the level's columns or the 28 rows are skipped, so a sprite partly off
            // the map is still resolved against the cells inside it.
            if (tileX + x < context.currentLevel.columnCount && tileX + x >= 0 && tileY + y < 28 && tileY + y >= 0) {
               PlacedEntity tile = context.currentLevel.tiles[tileY + y][tileX + x];
               if (tile.solid && !tile.active) {
                  Bounds tileBounds = tile.getBounds();
                  // Fetched for each tile because resolving an earlier tile may have moved the
                  // sprite.
                  Bounds bounds = this.getBounds();
                  if (tileBounds.overlaps(bounds)) {
                     this.resolveTileCollision(bounds, tile, this.isBlockedAbove(tileX + x, tileY + y), isVertical);
                  }
               }
            }
         }
      }

   }

   /**
    * Size comes from the first frame when every frame matches it. A null or differently sized
    * later frame falls back to the defaults. For example, two 16×32 frames give tileWidth 2 and
    * tileHeight 4, while 16×32 followed by 16×16 gives 16×16 and a 2×2 cell size.
    */
   protected void setFrames(TextureRegion[] frames) {
      this.frames = frames;
      if (this.frames != null && !this.isSizeFixed()) {
         if (frames != null && frames.length > 1) {
            this.width = frames[0].getRegionWidth();
            this.height = frames[0].getRegionHeight();
            this.tileWidth = this.width / 8;
            this.tileHeight = this.height / 8;

            for(int i = 1; i < frames.length; ++i) {
               if (frames[i] == null) {
                  this.width = this.defaultWidth();
                  this.height = this.defaultHeight();
                  this.tileWidth = this.width / 8;
                  this.tileHeight = this.height / 8;
               } else if (frames[i].getRegionWidth() != this.width || frames[i].getRegionHeight() != this.height) {
                  this.width = this.defaultWidth();
                  this.height = this.defaultHeight();
                  this.tileWidth = this.width / 8;
                  this.tileHeight = this.height / 8;
               }
            }
         } else {
            this.width = frames[0].getRegionWidth();
            this.height = frames[0].getRegionHeight();
            this.tileWidth = this.width / 8;
            this.tileHeight = this.height / 8;
         }
      } else {
         this.width = this.defaultWidth();
         this.height = this.defaultHeight();
         this.tileWidth = this.width / 8;
         this.tileHeight = this.height / 8;
      }

   }

   /**
    * Returns null unless a subclass overrides it. clone delegates here.
    */
   public Actor2 copyActor() {
      return null;
   }

   /**
    * Must run before the step's movement so that prevX/prevY hold the last frame's pixel position.
    * elapsedTime accumulates delta in the same units passed to update.
    */
   public void savePreviousPosition(double delta) {
      this.prevX = this.pixelX;
      this.prevY = this.pixelY;
      this.elapsedTime += delta;
      // Keeps the timer at half of Double.MAX_VALUE at most
      if (this.elapsedTime > Double.MAX_VALUE / 2) {
         this.elapsedTime = Double.MAX_VALUE / 2;
      }

   }

   /**
    * Converts cell coordinates to pixels, so cell (3, 5) gives worldX 24 and worldY 40 + offsetY.
    */
   public void setTilePosition(int tileX, int tileY) {
      this.worldX = tileX * 8;
      this.worldY = tileY * 8 + this.offsetY;
      this.pixelX = (int)this.worldX;
      this.pixelY = (int)this.worldY;
   }

   public void syncPixelPosition() {
      // Math.round rounds halves up: 10.5 becomes 11 and -0.5 becomes 0.
      this.pixelX = (int)Math.round(this.worldX);
      this.pixelY = (int)Math.round(this.worldY);
   }

   @Override
   public Object clone() {
      return this.copyActor();
   }

   public abstract Bounds getBounds();

   public int getCenterX() {
      return this.pixelX + this.width / 2;
   }

   /**
    * Probes the pixel row just under the sprite's feet. When a tile there holds an entity that is
    * bouncing and not falling, the sprite is hit (Interactive) or collected (Lifecycle). At most
    * one reaction happens per call.
    */
   public void checkBumpFromBelow() {
      Bounds bounds = this.getBounds();
      // 224 is the 28-row grid height in pixels, and rows outside it are not probed.
      if (bounds.y + bounds.height - this.offsetY + 1 >= 224 || bounds.y + bounds.height - this.offsetY + 1 < 0) {
         return;
      }

      int startX = bounds.x + this.insetX;
      if (startX < 0) {
         startX = 0;
      }

      // The scan runs from insetX past the left edge up to, but not including, bounds width minus
      // twice insetX, clamped to the level width.
      int endX = bounds.x + bounds.width - this.insetX * 2;
      if (endX > context.currentLevel.columnCount * 8) {
         endX = context.currentLevel.columnCount * 8;
      }

      for(; startX < endX; ++startX) {
         PlacedEntity tile = context.currentLevel.getTileAtPixel(startX, bounds.y + bounds.height - this.offsetY + 1);
         if (tile.entity != null && !tile.entity.isFalling && tile.entity.isBouncing) {
            if (this instanceof Interactive) {
               ((Interactive)this).onHit(context.player);
            } else if (this instanceof Lifecycle) {
               ((Lifecycle)this).collect();
            }
            return;
         }
      }

   }

   // True when a mover or a solid tile lies directly below.
   public boolean hasGroundBelow() {
      if (this.getGroundEntity() != null) {
         return true;
      } else {
         Bounds bounds = this.getBounds();
         // The probe row lies one pixel under the bounds. Its x range excludes endX, which is
         // clamped to the last pixel column.
         if (bounds.y + bounds.height + 1 < 224 && bounds.y + bounds.height >= 0) {
            int startX = bounds.x;
            if (startX < 0) {
               startX = 0;
            }

            int endX = bounds.x + bounds.width;
            if (endX >= context.currentLevel.columnCount * 8) {
               endX = context.currentLevel.columnCount * 8 - 1;
            }

            for(; startX < endX; ++startX) {
               if (!context.currentLevel.getTileAtPixel(startX, bounds.y + bounds.height + 1).isClear()) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the first mover in list order that overlaps the bounds stretched 4 pixels down and
    * whose bottom lies below that stretched bottom. A kind-13 mover is ignored while the sprite is
    * rising. For example, a sprite bottom of 100 stretches to 104, which matches a mover at pixelY
    * 102 with height 8 (bottom 110).
    */
   public Mover getGroundEntity() {
      Bounds bounds = this.getBounds();
      bounds.height += 4;
      Iterator iterator = context.currentLevel.enemies.iterator();

      Mover entity;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         entity = (Mover)iterator.next();
      } while(!entity.getBounds().overlaps(bounds) || !(bounds.y + bounds.height < entity.pixelY + entity.height) || entity.kind == 13 && velocityY < 0.0);

      return entity;
   }

   /**
    * Returns true when any non-clear, inactive tile in the covered cells overlaps the bounds.
    * Unlike resolveCollisions, it changes nothing.
    */
   public boolean isTouchingSolid() {
      this.syncPixelPosition();
      int tileX = (int)(this.worldX / 8.0);
      int tileY = (int)(this.worldY / 8.0);

      for(int x = 0; x <= this.tileWidth; ++x) {
         for(int y = 0; y <= this.tileHeight; ++y) {
            if (tileX + x < context.currentLevel.columnCount && tileX + x > 0 && tileY + y < 28 && tileY + y > 0) {
               PlacedEntity tile = context.currentLevel.tiles[tileY + y][tileX + x];
               if (!tile.isClear() && !tile.active && tile.getBounds().overlaps(this.getBounds())) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Scans the row one pixel below the feet. Clear pixels carry forward the last solid tile found,
    * so gaps are allowed. It returns false when the feet touch two different non-clear tiles, and
    * true only when exactly one distinct tile is found.
    */
   public boolean isStandingOnGround() {
      int footY = this.pixelY + this.height - this.offsetY + 1;
      if (footY >= 224) {
         return false;
      } else {
         int footLeft = this.pixelX + this.insetX;
         int footRight = this.pixelX + this.width - this.insetX;
         if (footLeft < 0) {
            footLeft = 0;
         }

         if (footRight >= context.currentLevel.columnCount * 8) {
            footRight = context.currentLevel.columnCount * 8 - 1;
         }

         PlacedEntity prevTile = null;

         for(int x = footLeft; x <= footRight; ++x) {
            PlacedEntity tile = context.currentLevel.getTileAtPixel(x, footY);
            if (tile.isClear()) {
               tile = prevTile;
            } else if (prevTile != null && tile != prevTile) {
               return false;
            }

            prevTile = tile;
         }

         return prevTile != null;
      }
   }

   /**
    * final so every subclass uses this order. The second vertical/horizontal pass re-checks
    * overlaps that the first pass left or created by moving the sprite.
    */
   public final void updatePhysics() {
      this.syncPixelPosition();
      this.platformSpeed = 0.0;

      for(int i = 0; i < 2; ++i) {
         this.resolveCollisions(true);
         this.resolveCollisions(false);
      }

      if (!(this instanceof BowserBoss)) {
         this.resolveMoverCollisions();
      }

      this.checkPlatformRide();
   }

   /**
    * Probes 4 pixels beyond each side at every row from insetBottom down to the feet, and returns
    * true only when both sides touch a non-clear tile. Sprites within 8 pixels of either level
    * edge always return false.
    */
   public boolean isWedgedBetweenWalls() {
      boolean leftBlocked = false;
      boolean rightBlocked = false;
      if (this.pixelX > 8 && this.pixelX + this.width <= context.currentLevel.columnCount * 8 - 8) {
         int startY = this.pixelY + this.insetBottom;
         if (startY < 0) {
            startY = 0;
         }

         int endY = this.pixelY + this.height - this.offsetY;
         if (endY > 224) {
            endY = 224;
         }

         while(startY < endY) {
            if (!context.currentLevel.getTileAtPixel(this.pixelX - 4, startY).isClear()) {
               leftBlocked = true;
            }

            if (!context.currentLevel.getTileAtPixel(this.pixelX + this.width + 4, startY).isClear()) {
               rightBlocked = true;
            }

            ++startY;
         }

         return leftBlocked && rightBlocked;
      } else {
         return false;
      }
   }

   /**
    * The viewport is 256 pixels wide starting at scrollX, and 224 pixels tall starting at 0.
    */
   public boolean isOnScreen() {
      return this.pixelX + this.width >= context.currentLevel.scrollX && this.pixelX <= context.currentLevel.scrollX + 256 && this
            .pixelY + this.height >= 0 && this.pixelY < 224;
   }
}
