/*
 * Plays a short scene in which the player sprite walks right from x 40 over a floor and scenery,
 * then the scene waits and ends. start sets the look and theme, plays track 6 once and clears the
 * flags. update moves the walker and drives the timeline: past x 160 the track stops, 1500 ms
 * later ended is set, and after more than 400 further ms isDone turns true. draw shows the scene
 * until ended is set. isDone is true from construction until the first start.
 */
package app.sprite;

import app.player.Player;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.c.a.screen.OnScreenControls;

public class IntroScene
{
	/**
	 * Set 1500 ms after the walker passes scrollLimit; draw shows nothing from then on.
	 */
	public boolean ended;
	private boolean done;

	public boolean bigMode;
	/**
	 * waiting enables waitTimer; warned makes sound 5 play once per start.
	 */
	private boolean waiting, alternate, warned;

	/**
	 * Index into the player's frames; start does not reset it.
	 */
	private int frame;

	private double frameTime;
	private double scroll;
	private double waitTimer;
	private double endTimer;

	private final long waitDuration = 1500L;
	private final long endDuration = 400L;
	private final int scrollLimit = 160;

	/**
	 * In units per second, since update multiplies it by dt / 1000.
	 */
	private final double scrollSpeed = Player.HALF_RUN_SPEED / 2.0;
	private Game game;
	private Assets assets;
	
	public IntroScene(Game game)
	{
		this.game = game;
		this.assets = game.assets;
		done = true;
	}
	
	private void drawWalker(Batch batch, int scrollX, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		// The alternate frames are swapped into the shared Player only for this draw. The line
		// after the draw puts normalFrames back, so other drawing never sees them.
		if (game.player.useAltFrames && frame < game.player.alternateFrames.length)
		{
			game.player.frames = game.player.alternateFrames;
		}

		float regionWidth = game.player.frames[frame].getRegionWidth();
		float regionHeight = game.player.frames[frame].getRegionHeight();
		// Centres the frame region inside a width × height cell whose bottom sits at y
		// 200, the top edge of the floor.
		float drawX = scrollX + baseX + (game.player.width - regionWidth) / 2.0f;
		float drawY = 200 - game.player.height + baseY + (game.player.height - regionHeight) / 2.0f;

		batch.draw(game.player.frames[frame], drawX, referenceHeight - regionHeight - drawY, regionWidth, regionHeight);
		game.player.frames = game.player.normalFrames;
	}

	/**
	 * Steps through one 8-frame walk cycle chosen by size and fire mode. Any frame outside that
	 * cycle jumps to its first frame (33, 2 or 17). At 46.875 ms per step, one loop lasts 375 ms.
	 */
	private void advanceFrame()
	{
		if (game.player.isBig())
		{
			if (game.player.isFireMode())
			{
				if (frame == 33)
				{
					frame = 34;
				}
				else if (frame == 34)
				{
					frame = 35;
				}
				else if (frame == 35)
				{
					frame = 60;
				}
				else if (frame == 60)
				{
					frame = 61;
				}
				else if (frame == 61)
				{
					frame = 62;
				}
				else if (frame == 62)
				{
					frame = 63;
				}
				else if (frame == 63)
				{
					frame = 64;
				}
				else
				{
					frame = 33;
				}
			}
			else if (frame == 2)
			{
				frame = 3;
			}
			else if (frame == 3)
			{
				frame = 4;
			}
			else if (frame == 4)
			{
				frame = 50;
			}
			else if (frame == 50)
			{
				frame = 51;
			}
			else if (frame == 51)
			{
				frame = 52;
			}
			else if (frame == 52)
			{
				frame = 53;
			}
			else if (frame == 53)
			{
				frame = 54;
			}
			else
			{
				frame = 2;
			}
		}
		else if (frame == 17)
		{
			frame = 18;
		}
		else if (frame == 18)
		{
			frame = 19;
		}
		else if (frame == 19)
		{
			frame = 55;
		}
		else if (frame == 55)
		{
			frame = 56;
		}
		else if (frame == 56)
		{
			frame = 57;
		}
		else if (frame == 57)
		{
			frame = 58;
		}
		else if (frame == 58)
		{
			frame = 59;
		}
		else
		{
			frame = 17;
		}
	}

	public void update(double dt)
	{
		// waitTimer advances before the checks below, so the 1500 ms test includes this step.
		if (waiting)
		{
			waitTimer += dt;
		}

		if (ended)
		{
			endTimer += dt;

			// Once done, update returns at once and nothing else advances.
			if (endTimer > endDuration)
			{
				done = true;
				return;
			}
		}

		frameTime += dt;

		if (frameTime > 46.875)
		{
			// At most one frame step per update; the modulo keeps the excess, so 16.67 ms steps
			// reach 50 and carry 3.125 forward.
			frameTime %= 46.875;
			advanceFrame();
		}

		int scrollX = (int) Math.round(scroll);

		// Sound 5 plays when the walker's right edge, x plus width, crosses 160.
		if (scrollX > scrollLimit - game.player.width && !warned)
		{
			game.musicController.playSound(5);
			warned = true;
		}

		if (scrollX > scrollLimit)
		{
			// The first update past 160 stops the track and starts the wait; a later update ends
			// the scene once the wait exceeds 1500 ms.
			if (!waiting && !ended)
			{
				game.musicController.stopCurrentTrack(false);
				waiting = true;
				waitTimer = 0.0;
			}
			else if (waiting && waitTimer > waitDuration)
			{
				waiting = false;
				ended = true;
				endTimer = 0.0;
			}
		}

		// Scroll moves after the checks, so they use the position from before this step.
		scroll += scrollSpeed / 1000.0 * dt;
	}

	public void draw(Batch batch, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		if (!ended)
		{
			if (bigMode)
			{
				ScaledBatch scaledBatch = (ScaledBatch) batch;

				scaledBatch.beginScreen();
				
				// Centres a 1024×768 backdrop in screen space: a 1280-wide screen gives centerX
				// (1280 − 1024) / 2 = 128.
				float centerX = (OnScreenControls.instance.getWidth() - 1024.0f) / 2.0f;
				float centerY = (OnScreenControls.instance.getHeight() - 768.0f) / 2.0f;

				scaledBatch.draw(game.assets.hillLayer, centerX, centerY);
				scaledBatch.draw(game.assets.hillLayerOverlay, centerX, centerY);
				scaledBatch.endScreen();
			}
			
			// Sixteen floor columns at x 0, 16, …, 240 cover the 256-pixel width.
			for (int col = 0; col < 32; col += 2)
			{
				batch.draw(assets.floorTop, col * 8 + baseX, referenceHeight - assets.floorTop.getRegionHeight() - 200.0f - baseY);

				// flip changes the shared region, so it is flipped back right after the draw to
				// leave floorBottom as it was.
				assets.floorBottom.flip(false, true);
				batch.draw(assets.floorBottom, col * 8 + baseX, referenceHeight - assets.floorBottom.getRegionHeight() - 216.0f - baseY);
				assets.floorBottom.flip(false, true);
			}

			if (alternate)
			{
				batch.draw(assets.sceneryAlternate, baseX, referenceHeight - assets.sceneryAlternate.getRegionHeight() - (200 - assets.sceneryAlternate.getRegionHeight() + baseY));
			}
			else
			{
				batch.draw(assets.scenery, 40.0f + baseX - 71.0f, referenceHeight - assets.scenery.getRegionHeight() - (200.0f + baseY - assets.scenery.getRegionHeight()));
				batch.draw(assets.sceneryDetail, 56.0f + baseX, referenceHeight - assets.sceneryDetail.getRegionHeight() - baseY - 40.0f);
			}

			batch.draw(assets.sceneryProp, 152.0f + baseX, referenceHeight - assets.sceneryProp.getRegionHeight() - baseY - 104.0f);

			int scrollX = (int) Math.round(scroll);

			// The walker is no longer drawn once it passes scrollLimit.
			if (scrollX < scrollLimit)
			{
				drawWalker(batch, scrollX, baseX, baseY, referenceWidth, referenceHeight);
			}

			if (bigMode)
			{
				batch.draw(assets.bigModeParts[0], 160.0f + baseX, referenceHeight - assets.bigModeParts[0].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.bigModeParts[5], 184.0f + baseX, referenceHeight - assets.bigModeParts[5].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.bigModeParts[6], 192.0f + baseX, referenceHeight - assets.bigModeParts[6].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.bigModeParts[2], 192.0f + baseX, referenceHeight - assets.bigModeParts[2].getRegionHeight() - baseY - 136.0f);
			}
			else
			{
				batch.draw(assets.normalParts[0], 160.0f + baseX, referenceHeight - assets.normalParts[0].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.normalParts[5], 184.0f + baseX, referenceHeight - assets.normalParts[5].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.normalParts[6], 192.0f + baseX, referenceHeight - assets.normalParts[6].getRegionHeight() - baseY - 168.0f);
				batch.draw(assets.normalParts[2], 192.0f + baseX, referenceHeight - assets.normalParts[2].getRegionHeight() - baseY - 136.0f);
			}
		}
	}

	public void start(boolean alternate, boolean bigMode, int themeId)
	{
		this.alternate = alternate;
		this.bigMode = bigMode;

		game.tileTheme.switchTheme(themeId);

		frameTime = 0.0;

		done = false;
		ended = false;
		waiting = false;
		warned = false;

		// The walker starts 40 units right of the left edge.
		scroll = 40.0;

		game.musicController.playTrackOnce(6);
		// Picks the first frame of the cycle, or the next frame if frame is still in the cycle
		// from an earlier run.
		advanceFrame();
	}

	public boolean isDone()
	{
		return done;
	}
}
