package app.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.Display;

/**
 * State 2 of Game: the card shown before a level (its name and the lives), the intro scene a level
 * may open with, and the end screen after the last level. When the card and the scene are over,
 * the level starts through Game.restart(); the end screen goes back after END_TIME.
 */
public final class Renderer
{
	public static final double CARD_TIME = 2500.0, END_TIME = 5000.0;

	/**
	 * True while the intro scene runs; introScene.bigMode then tells whether it fills the screen.
	 */
	public boolean introRunning;
	public final IntroScene introScene;

	private final Game game;
	private boolean ending, intro, introAlternate, introBackdrop;
	private int themeId;
	private double timer;

	public Renderer(Game game)
	{
		this.game = game;
		introScene = new IntroScene(game);
	}

	/**
	 * ending shows the end screen. Otherwise the card is shown for CARD_TIME; with intro the intro
	 * scene follows (introAlternate, introBackdrop and themeId are handed to it).
	 */
	public void start(boolean ending, boolean intro, boolean introBackdrop, boolean introAlternate, int themeId)
	{
		this.ending = ending;
		this.intro = intro;
		this.introBackdrop = introBackdrop;
		this.introAlternate = introAlternate;
		this.themeId = themeId;
		introRunning = false;
		timer = 0.0;
	}

	/**
	 * No card: the level starts on the next update.
	 */
	public void showLevel()
	{
		start(false, false, false, false, themeId);
		timer = CARD_TIME;
	}

	public void update(double dt)
	{
		timer += dt;

		if (introRunning)
		{
			introScene.update(dt);
			if (introScene.isDone())
			{
				introRunning = false;
				game.restart();
			}
		}
		else if (ending)
		{
			if (timer >= END_TIME)
			{
				ending = false;
				game.showError();
			}
		}
		else if (timer >= CARD_TIME)
		{
			if (intro)
			{
				intro = false;
				introRunning = true;
				introScene.start(introAlternate, introBackdrop, themeId);
			}
			else
			{
				game.restart();
			}
		}
	}

	public void draw(Batch batch, float offsetX, float offsetY, float referenceWidth, float referenceHeight)
	{
		if (introRunning)
		{
			introScene.draw(batch, offsetX, offsetY, referenceWidth, referenceHeight);
		}
		else if (ending)
		{
			Display.drawText(batch, "THE END", 12, 13, offsetX, offsetY, referenceWidth, referenceHeight);
		}
		else if (timer < CARD_TIME)
		{
			String name = game.currentLevel.levelName;
			Display.drawText(batch, name, 16 - name.length() / 2, 11, offsetX, offsetY, referenceWidth, referenceHeight);
			Display.drawText(batch, "\ufffd " + game.player.lives, 14, 14, offsetX, offsetY, referenceWidth, referenceHeight);
		}
	}
}
