/*
 * Runs one play session: the level list, the current Level, the Player, the HUD indicator, and the
 * Renderer used between levels. state chooses what updates and draws: 0 before any level is
 * loaded, 1 while the Level plays, 2 while the Renderer runs. loadLevel sets state 2 and restart
 * sets state 1. GameView calls update on each fixed 16.67 ms step and render on each frame, and
 * update also drives Display's shared clocks. openLevel reads a level list file, finds the saved
 * level for levelIndex and hands off to loadLevel.
 */
package app.sprite;

import app.Display;
import app.player.Player;
import app.level.entity.PlayerIndicator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.HintStep;

import onebi.sdk.core.progress.ProgressTracker;

import java.io.File;
import java.util.Random;

public final class Game
{
	/**
	 * Charset name that Display uses to encode its byte array.
	 */
	public static final String charsetName = String.valueOf(new char[]
	{ 'U', 'T', 'F', '-', '8' });
	public LevelList levelList;
	public Level currentLevel;
	public boolean loaded;
	/**
	 * Name of the last list file that loaded as valid; a matching name lets loadLevelFile reuse
	 * levelList.
	 */
	public String levelListFile;
	public boolean fading;
	/**
	 * Counts down by 1 per 500 ms while fading is true.
	 */
	public float fadeTimer;
	private int state;
	/**
	 * offsetY holds the negated actor y; drawing subtracts it, which moves content by +y.
	 */
	private float offsetX, offsetY;

	public Random random = new Random();
	/**
	 * Zeroed at the start of every loadLevel through clearCounters.
	 */
	public int[] counters = new int[5];

	public int levelIndex = 0;

	public GameApp app;
	public final MusicController musicController;
	public Hud hud;
	public Assets assets;
	public TileTheme tileTheme;
	public Renderer renderer;
	public Player player;
	private PlayerIndicator indicator;

	public void clearCounters()
	{
		for (int i = 0; i < counters.length; i++)
		{
			counters[i] = 0;
		}
	}

	public Game()
	{
		// The order matters: Display.assets is set before anything can draw text, and the Renderer
		// and Player are built only after assets exists.
		app = (GameApp) GameApp.getInstance();
		musicController = new MusicController(this);
		hud = new Hud();
		assets = new Assets();
		tileTheme = new TileTheme(assets);
		Display.assets = assets;
		renderer = new Renderer(this);
		player = new Player(this, assets.playerFrames(), assets.playerAltFrames());

		indicator = new PlayerIndicator(this, assets.indicatorFrames());
		indicator.setPosition(11, 2);
	}

	public void update(double dt)
	{
		// Mode cycling runs in every state, even while paused.
		Display.updateMode(dt);

		if (state == 1)
		{
			if (!currentLevel.paused)
			{
				// Angles and phases freeze while the level is inactive, but sprite frames keep
				// stepping as long as the level is unpaused.
				if (currentLevel.isActive())
				{
					Display.advanceAngles(dt);
					Display.advancePhases(dt);
				}

				Display.advanceFrame(dt);
			}

			// Runs even while the level is paused.
			currentLevel.update(dt);
		}
		else if (state == 2)
		{
			renderer.update(dt);
		}

		// Short-circuit evaluation reads currentLevel only in state 1, so state 0, where no level
		// exists yet, does not touch it.
		if (state != 1 || !currentLevel.paused)
		{
			indicator.update(dt);
		}

		if (fading)
		{
			// dt is in milliseconds, so a fadeTimer of 1 reaches 0 after 500 ms, about 30 fixed
			// steps.
			fadeTimer -= dt / 1000.0 / 0.5;
			if (fadeTimer <= 0.0f)
			{
				fading = false;
			}
		}
	}

	public void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = -y;
	}

	public void switchLevel(int levelId, int startMode, boolean showBanner, boolean usePersistentCounters)
	{
		loadLevel(levelId, startMode, showBanner, usePersistentCounters, false);
	}

	public void loadLevel(int levelId, int startMode, boolean showBanner, boolean usePersistentCounters, boolean isClassicGame)
	{
		clearCounters();

		// An id past the end of the list starts the Renderer with its first flag true. In a
		// classic game, progress levelIndex + 1 is also submitted.
		if (levelId >= levelList.levelCount())
		{
			renderer.start(true, false, false, false, 0);
			state = 2;
			if (isClassicGame)
			{
				app.getStorage().get(ProgressTracker.class).submit(levelIndex + 1, false);
			}
		}
		else
		{
			boolean introAllowed = false;
			boolean introBackdrop = false;
			boolean introAlternate = false;
			// The theme and intro flags are read from the outgoing level, so they must be taken
			// before currentLevel is replaced below.
			int themeId = tileTheme.getState();
			if (usePersistentCounters && currentLevel != null && (currentLevel.levelType == 0 || currentLevel.levelType == 4))
			{
				introAllowed = true;
				if (currentLevel.levelType == 0)
				{
					introBackdrop = true;
				}

				// Only flagTopReached sets introAlternate; flagTopMissed leaves it false.
				if (currentLevel.flagTopReached)
				{
					introAlternate = true;
				}
				else if (currentLevel.flagTopMissed)
				{
					introAlternate = false;
				}
			}

			currentLevel = new Level(this, levelId, startMode);

			int initResult = currentLevel.getInitResult();

			// −1 is the success value; any other value is shown to the player as the error code.
			if (initResult == -1)
			{
				if (isClassicGame)
				{
					GameData settings = app.getStorage().get(GameData.class);
					settings.saveLevel(levelIndex, levelId);
					settings.setCurrentStage(levelIndex, currentLevel.levelSubtitle);
				}

				indicator.frameFrozen = true;

				if (showBanner)
				{
					player.levelClock = 0.0;

					// startMode −1 keeps the HUD title, subtitle and time limit from before.
					if (startMode != -1)
					{
						player.title = currentLevel.levelName;
						player.subtitle = currentLevel.levelSubtitle;
						player.timeLimit = currentLevel.timeLimit;
						player.timeLimited = currentLevel.hasTimeLimit;
					}

					// An intro plays only when moving from a type 0 or 4 level to a type 1 or 3
					// level with usePersistentCounters set. loadLevelFile passes false for that
					// flag, so the first level opened never gets an intro.
					boolean intro = introAllowed && (currentLevel.levelType == 1 || currentLevel.levelType == 3);
					renderer.start(false, intro, introBackdrop, introAlternate, themeId);
				}
				else
				{
					renderer.showLevel();
				}

				// Both paths leave the Renderer in charge until restart sets state 1.
				state = 2;
			}
			else
			{
				// Back first, so the message is put on the screen the player returns to.
				showError();
				app.showMessage("The level \"" + levelId + "\" could not be loaded successfully.\r\n" + "It could be corrupted.\r\n" + "Error Code: " + initResult);
			}
		}
	}

	public void openLevel(int index, HintStep step)
	{
		FileHandle fileHandle = Gdx.files.local(step.path);

		// Set before loading, because loadLevelFile reads the saved level for this index.
		levelIndex = index;

		loadLevelFile(fileHandle.file(), step.path, step.slot);
	}

	private void loadLevelFile(File file, String fileName, int lives)
	{
		// A case-insensitive name match reuses the parsed list; a different name re-reads the
		// file.
		if (!fileName.equalsIgnoreCase(levelListFile))
		{
			levelList = new LevelList(file);
		}

		int startLevel = app.getStorage().get(GameData.class).getSavedLevel(levelIndex);
		// step.slot arrives here as the starting lives.
		player.reset(lives, startLevel);

		if (levelList.isValid())
		{
			// levelListFile is set only for a valid list, so an invalid file is read again on the next
			// open.
			levelListFile = fileName;
			// Goes through switchLevel, so isClassicGame is false and this first load saves no
			// progress.
			switchLevel(startLevel, 0, true, false);
		}
		else
		{
			showError();
			app.showMessage("The game could not be loaded successfully.");
		}
	}

	public void render(com.badlogic.gdx.graphics.g2d.Batch batch)
	{
		if (state == 1)
		{
			// 256 × 224 is the fixed logical screen that GameView scales to the stage.
			currentLevel.draw(batch, offsetX, offsetY, 256.0f, 224.0f);
		}
		else if (state == 2)
		{
			renderer.draw(batch, offsetX, offsetY, 256.0f, 224.0f);
		}

		renderHud(batch, 256.0f, 224.0f);
	}

	public void renderHud(Batch spriteBatch, float referenceWidth, float referenceHeight)
	{
		Display.drawText(spriteBatch, "BISON", 3, 1, offsetX, offsetY, referenceWidth, referenceHeight);
		// Centres the text on x 160: a 10-character title starts at 160 − 40 = 120 and ends at
		// 200.
		Display.drawTextPlain(spriteBatch, player.title, 160 - player.title.length() * 8 / 2, 8, offsetX, offsetY, referenceWidth, referenceHeight);
		Display.drawTextPlain(spriteBatch, player.subtitle, 160 - player.subtitle.length() * 8 / 2, 16, offsetX, offsetY, referenceWidth, referenceHeight);
		Display.drawText(spriteBatch, "TIME", 25, 1, offsetX, offsetY, referenceWidth, referenceHeight);

		String timeText;

		// Reads as (state is neither 1 nor 2) or no time limit. That case shows the elapsed clock;
		// otherwise the remaining time is shown, clamped at 0.
		if (state != 1 && state != 2 || !player.timeLimited)
		{
			timeText = String.valueOf((int) player.levelClock);
		}
		else
		{
			int remaining = player.timeRemaining();
			timeText = String.valueOf(remaining < 0 ? 0 : remaining);
		}

		while (timeText.length() < 4)
		{
			timeText = "0" + timeText;
		}

		// Right-aligns the time to end at column 28: a 4-digit time starts at column 25 under
		// TIME, a 5-digit one at 24.
		Display.drawText(spriteBatch, timeText, 32 - timeText.length() - 3, 2, offsetX, offsetY, referenceWidth, referenceHeight);

		// The clamp writes back to player.score, so the stored score itself stops at 999999.
		if (player.score > 999999)
		{
			player.score = 999999;
		}

		String scoreText = String.valueOf(player.score);

		while (scoreText.length() < 6)
		{
			scoreText = "0" + scoreText;
		}

		Display.drawText(spriteBatch, scoreText, 3, 2, offsetX, offsetY, referenceWidth, referenceHeight);
		indicator.draw(spriteBatch, offsetX, offsetY, referenceWidth, referenceHeight);

		TextureRegion multiplier = assets.glyphs.get('\ufffd');
		spriteBatch.draw(multiplier, 96.0f + offsetX, referenceHeight - multiplier.getRegionHeight() - 16.0f - offsetY);

		String livesText;

		if (state == 1 || state == 2)
		{
			int lives = player.lives;

			// Lives always show as two digits: 7 shows as 07, and anything above 99 shows as 99.
			if (lives > 99)
				lives = 99;

			livesText = String.valueOf(lives);
			Display.drawText(spriteBatch, livesText.length() == 1 ? "0" + livesText : livesText, 13, 2, offsetX, offsetY, referenceWidth, referenceHeight);
		}
		else
		{
			// Outside play the "00" is drawn one row lower, on row 3.
			livesText = "00";
			Display.drawText(spriteBatch, livesText, 13, 3, offsetX, offsetY, referenceWidth, referenceHeight);
		}
	}

	public void setPaused(boolean isPaused)
	{
		indicator.frameFrozen = isPaused;
	}

	public void restart()
	{
		indicator.frameFrozen = false;
		currentLevel.startLevel();
		// A 1 ms update runs before state becomes 1, so the level has taken a step before its
		// first draw.
		currentLevel.update(1.0);
		player.frozen = false;
		state = 1;
	}

	public int getState()
	{
		return state;
	}

	public void showError()
	{
		// Navigates back; loadLevel calls this before showMessage so the message lands on the
		// screen the player returns to.
		app.navigation.goBack();
	}
}
