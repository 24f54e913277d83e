/*
 * Breaking-block effect: four copies of a shard image start 8 apart at the block's corners, fly
 * apart sideways at 48, jump up, fall under gravity with a capped fall speed, and spin. The top
 * pair follows topY and the bottom pair bottomY, while leftX and rightX move the two columns.
 * isFinished looks only at the top pair.
 */
package app.level.effect;

import app.level.block.CoinBlock;
import app.render.contract.Effect;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShatterEffect implements Effect {

    public final double gravity = 1200;
    public final double spreadSpeed = 48;
    public final double maxFallSpeed = 280;

    private int pieceLeftX;
    private int pieceRightX;
    private int pieceTopY;
    private int pieceBottomY;
    private int ticks;
    private float spin = 0;

    private Game game;
    private CoinBlock block;

    private double leftX;
    private double rightX;
    private double topY;
    private double bottomY;

    private double xVelocity;
    private double topVelocity;
    private double bottomVelocity;

    private TextureRegion image;

    public ShatterEffect(Game game, CoinBlock block) {
        this.game = game;
        this.block = block;

        // The shard image follows the block's variant, 0 to 2.
        if (block.variant == 0) {
            this.image = game.assets.shatterRegionA;
        } else if (block.variant == 1) {
            this.image = game.assets.shatterRegionB;
        } else if (block.variant == 2) {
            this.image = game.assets.shatterRegionC;
        }

        this.leftX = block.pixelX;
        this.rightX = block.pixelX + 8;
        this.topY = block.pixelY;
        this.bottomY = block.pixelY + 8;

        this.xVelocity = spreadSpeed;

        // With gravity 1200 per 1000 of delta, the top pair rises about 59 (376 * 376 / 2400) and
        // the bottom pair about 43 before falling.
        this.topVelocity = -376;
        this.bottomVelocity = -320;
    }

    @Override
    public void update(double delta) {
        ticks += Math.round(delta);

        topVelocity = topVelocity + ((gravity * delta) / 1000);
        // Fall speed is capped at 280, which the top pair reaches after about 547 of delta ((280 +
        // 376) / 1200 * 1000).
        if (topVelocity > maxFallSpeed) {
            topVelocity = maxFallSpeed;
        }
        topY += ((topVelocity * delta) / 1000);

        bottomVelocity = bottomVelocity + ((gravity * delta) / 1000);
        if (bottomVelocity > maxFallSpeed) {
            bottomVelocity = maxFallSpeed;
        }
        bottomY += ((bottomVelocity * delta) / 1000);

        leftX -= ((xVelocity * delta) / 1000);
        rightX += ((xVelocity * delta) / 1000);

        pieceLeftX = (int) Math.round(leftX);
        pieceRightX = (int) Math.round(rightX);
        pieceTopY = (int) Math.round(topY);
        pieceBottomY = (int) Math.round(bottomY);

        // Spin grows by 3 per update, not per unit of delta, so the turn rate follows the update
        // rate; libGDX reads it as degrees.
        spin += 3;
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        float width = image.getRegionWidth(), height = image.getRegionHeight();

        // The region rotates about its own centre (width/2, height/2).
        batch.draw(image, pieceLeftX + viewOffsetX,
                viewHeight - viewOffsetY - height - pieceTopY,
                width / 2, height / 2, width, height, 1, 1, spin);

        batch.draw(image, pieceLeftX + viewOffsetX,
                viewHeight - viewOffsetY - height - pieceBottomY,
                width / 2, height / 2, width, height, 1, 1, spin);

        batch.draw(image, pieceRightX + viewOffsetX,
                viewHeight - viewOffsetY - height - pieceTopY,
                width / 2, height / 2, width, height, 1, 1, spin);

        batch.draw(image, pieceRightX + viewOffsetX,
                viewHeight - viewOffsetY - height - pieceBottomY,
                width / 2, height / 2, width, height, 1, 1, spin);
    }

    @Override
    public boolean isFinished() {
        // 320 / 2 + 64 is integer arithmetic giving 224; the effect ends once the top pair is
        // below that y.
        return topY > 320 / 2 + 64;
    }
}
