/*
 * Holds static animation clocks and the text drawing for a 256×224 screen laid out from the
 * top-left. Game.update advances the clocks on each fixed step. It calls updateMode always,
 * advanceFrame while the level is unpaused, and advanceAngles and advancePhases only while the
 * level is also active. Other code reads the clocks through pickAngle, getPhaseX, getPhaseY and
 * getMode. Text drawing maps each character to a glyph in the Assets that the Game constructor
 * stores in the static assets field, so that field must be set before any text is drawn. All state
 * is static and shared by every Game instance.
 */
package app;

import app.level.entity.BrickBlock;
import app.level.entity.Mover;
import app.sprite.Assets;
import app.sprite.Game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Display
{
	/**
	 * Set by the Game constructor; every text draw reads glyphs from it, so text cannot be drawn
	 * until it is set.
	 */
	public static Assets assets;

	/**
	 * Elapsed milliseconds wrapped into Mover.shortPeriod and Mover.longPeriod by advancePhases;
	 * resetAngles zeroes them too.
	 */
	private static double phaseX, phaseY;
	/**
	 * Milliseconds spent in the current mode; each transition subtracts only the duration of the
	 * mode it leaves, so overshoot carries into the next mode.
	 */
	private static double modeTimer;
	private static int mode;
	/**
	 * Each angle is its timer's share of a BrickBlock delay expressed in radians, in [0, 2π).
	 */
	private static double angleA, angleB;
	private static double timeA, timeB;
	/**
	 * Cycles 0..3 under advanceFrame.
	 */
	private static int frame;
	private static double frameTimer;
	
	/**
	 * One snapshot slot for saveMode and restoreMode; a second saveMode overwrites the first.
	 */
	private static int savedMode;
	private static boolean savedForward;
	private static double savedTimer;

	// modes
	private static final int nullMode = 0;
	private static final int changeMode1 = 1;
	private static final int changeMode2 = 2;

	private static final double nullModeTime = 380.0;
	/**
	 * 140 ms per change phase, so a full cycle null → change1 → change2 → change1 → null takes 380
	 * + 3 × 140 = 800 ms.
	 */
	private static final double changeModeTime = 70.0 * 2.0;

	/**
	 * Filled once at class load from toUtf8Bytes; it stays null if encoding threw.
	 */
	private static final byte[] encodedBytes = toUtf8Bytes();

	/**
	 * Direction of the change cycle: true after leaving nullMode, false after leaving changeMode2;
	 * only changeMode1 reads it to choose its next mode.
	 */
	private static boolean forward = true;

	/**
	 * true selects angle B on the short delay, false angle A on the long delay.
	 */
	public static double pickAngle(boolean b)
	{
		return b ? angleB : angleA;
	}

	/**
	 * Leaves mode, frame and their timers untouched.
	 */
	public static void resetAngles()
	{
		phaseY = 0.0;
		phaseX = 0.0;
		angleB = 0.0;
		angleA = 0.0;
		timeB = 0.0;
		timeA = 0.0;
	}

	public static void advanceAngles(double dt)
	{
		timeA += dt;
		// The modulo keeps timeA in [0, longDelay), so a timer at half the delay gives angle π.
		timeA %= BrickBlock.longDelay;
		angleA = timeA / BrickBlock.longDelay * Math.PI * 2.0;

		timeB += dt;
		timeB %= BrickBlock.shortDelay;
		angleB = timeB / BrickBlock.shortDelay * Math.PI * 2.0;
	}

	public static void drawRegion(Batch spriteBatch, TextureRegion region, int col, int row, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		// Converts top-left cell coordinates to the batch's bottom-up y: with referenceHeight 224,
		// an 8-pixel-high region, baseY 0 and row 1, y = 224 − 8 − 0 − 8 = 208.
		spriteBatch.draw(region, col * 8 + baseX, referenceHeight - region.getRegionHeight() - baseY - row * 8);
	}

	public static void drawText(Batch spriteBatch, String text, int col, int row, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		// Cells are 8 pixels, so col and row are scaled by 8 here; drawTextPlain passes pixel
		// positions straight through.
		drawTextColored(spriteBatch, text, col * 8, row * 8, null, 1.0f, baseX, baseY, referenceWidth, referenceHeight);
	}

	public static void drawTextPlain(Batch spriteBatch, String text, int x, int y, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		drawTextColored(spriteBatch, text, x, y, null, 1.0f, baseX, baseY, referenceWidth, referenceHeight);
	}

	private static void drawTextColored(Batch spriteBatch, String text, int col, int row, Color tint, float flashAlpha, float baseX, float baseY, float referenceWidth, float referenceHeight)
	{
		String uppercaseText = text.toUpperCase();
		// Glyphs are looked up by the lower-case form of the upper-cased text.
		char[] chars = uppercaseText.toLowerCase().toCharArray();
		TextureRegion[] regions = new TextureRegion[uppercaseText.length()];

		for (int i = 0; i < chars.length; i++)
		{
			TextureRegion region = assets.glyphs.get(chars[i]);

			if (region == null)
			{
				region = assets.glyphs.get('\ufffb');
			}

			regions[i] = region;
		}

		for (int i = 0; i < regions.length; i++)
		{
			if (tint == null && flashAlpha == 1.0f)
			{
				spriteBatch.draw(regions[i], col + baseX, referenceHeight - regions[i].getRegionHeight() - baseY - row);
			}
			else
			{
				spriteBatch.draw(regions[i], col + baseX, referenceHeight - regions[i].getRegionHeight() - baseY - row);
			}

			// Each glyph advances 8 pixels, whatever the width of its region.
			col += 8;
		}
	}

	public static double getPhaseX()
	{
		return phaseX;
	}

	public static void advanceFrame(double dt)
	{
		frameTimer += dt;

		// At most one step per call, and the subtraction keeps the leftover time. With 16.67 ms
		// steps, a frame advances every 4 or 5 calls.
		if (frameTimer > 70.0)
		{
			frame++;

			// Wraps after frame 3, so frames run 0, 1, 2, 3, 0.
			if (frame == 4)
			{
				frame = 0;
			}

			frameTimer -= 70.0;
		}
	}

	public static double getPhaseY()
	{
		return phaseY;
	}

	public static void advancePhases(double dt)
	{
		phaseX = (phaseX + dt) % Mover.shortPeriod;
		phaseY = (phaseY + dt) % Mover.longPeriod;
	}

	public static int getMode()
	{
		return mode;
	}

	public static void updateMode(double dt)
	{
		modeTimer += dt;

		// At most one transition per call; any leftover time stays in modeTimer for the next mode.
		if (mode == nullMode)
		{
			if (modeTimer >= nullModeTime)
			{
				mode = changeMode1;
				forward = true;
				modeTimer -= nullModeTime;
			}
		}
		else if (mode == changeMode1)
		{
			if (modeTimer >= changeModeTime)
			{
				// In changeMode1, forward true moves on to changeMode2 and false returns to
				// nullMode.
				if (forward)
				{
					mode = changeMode2;
				}
				else
				{
					mode = nullMode;
				}

				modeTimer -= changeModeTime;
			}
		}
		else if (mode == changeMode2)
		{
			if (modeTimer >= changeModeTime)
			{
				mode = changeMode1;
				forward = false;
				modeTimer -= changeModeTime;
			}
		}
	}

	public static void saveMode()
	{
		savedMode = mode;
		savedForward = forward;
		savedTimer = modeTimer;
	}

	public static void restoreMode()
	{
		mode = savedMode;
		forward = savedForward;
		modeTimer = savedTimer;
	}

	/**
	 * Encodes a fixed character string with Game.charsetName; any exception is swallowed and
	 * leaves the result null.
	 */
	private static byte[] toUtf8Bytes()
	{
		byte[] asciiBytes = null;

		try
		{
			String asciiChars = String.valueOf(new char[]
			{ 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' });
			asciiBytes = asciiChars.getBytes(Game.charsetName);
		}
		catch (Exception ignored)
		{
		}

		return asciiBytes;
	}
}
