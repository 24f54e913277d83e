/*
 * Runs the in-game screen: a fixed-size game view centered between black side bars, touch sticks
 * and buttons, a walk/run toggle, a pause menu and first-play hints. Every input path (button
 * listeners, the touch overrides on the stick pair and the key overrides) ends by writing booleans
 * into game.hud, which is how the controls talk to the game. draw() rebuilds visibility each frame
 * from game.getState() and hintState. hintState moves from -1 on openLevelPack, to 0 on the first
 * frame in state 2, to 1 once dimControls runs. touchPointer ties stick input to one finger and is
 * cleared by touchUp, showPauseMenu and each frame in state 2.
 */
package com.c.a.screen;

import app.sprite.Game;
import app.sprite.GameView;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.game.app.GameResources;
import com.game.app.HintStep;
import com.game.app.PlayButtonListener;
import com.game.app.ui.ButtonHolder;
import com.game.app.ui.ButtonListeners;
import com.game.app.ui.PauseMenu;
import onebi.sdk.base.storage.ObservableModel;
import onebi.sdk.base.storage.SoundSettings;

public class OnScreenControls extends BaseScreen
{

	/**
	 * The Game built here and wrapped by gameView; its hud flags receive all control input, while
	 * super.game supplies the skin, storage, audio and screen switching.
	 */
	final Game game;

	private GameView gameView;

	private Image leftBar;
	private Image rightBar;
	private Image pauseBackground;

	private ButtonHolder<ImageButton> leftStick;
	private ButtonHolder<ImageButton> downButton;
	private ButtonHolder<ImageButton> upButton;
	private ButtonHolder<ImageButton> rightStick;
	private ButtonHolder<ImageButton> jumpButton;
	private ButtonHolder<ImageButton> fireButton;

	/**
	 * walkStyle is captured from the sticks before any setStyle call, and runStyle comes from the
	 * skin's "run" entry; the mode checkbox swaps the sticks between them.
	 */
	private ImageButtonStyle walkStyle, runStyle;

	/**
	 * The imageUp drawables of the two styles, kept so the stick draw overrides can put imageUp
	 * back after showing imageDown.
	 */
	private Drawable walkImage, runImage;

	/**
	 * Base spacing for layout, also used to widen the hit areas of the sticks and buttons.
	 */
	private float margin = 20;

	private CheckBox modeCheckBox;

	private ButtonHolder<ImageButton> pauseButton;

	/**
	 * Set by the mode checkbox; while true, stick presses and the left/right keys also set
	 * hud.fire.
	 */
	private boolean running = false;

	/**
	 * On the stage only while open, so pauseMenu.getStage() != null is used as the test for an
	 * open menu.
	 */
	PauseMenu pauseMenu;

	/**
	 * Full-screen dark patch shown behind the hints during hintState 0.
	 */
	private Image patchImage;

	// -1: level just opened, 0: hints shown, 1: hints dismissed
	private int hintState;

	private Image hint1, hint2, hint3, hint4;

	/**
	 * Scratch vector reused by each touch event for screen-to-local conversion, so no vector is
	 * allocated per event.
	 */
	private Vector2 touchPoint = new Vector2();
	// pointer currently driving the sticks, -1 if none
	private int touchPointer = -1;

	public AssetManager assets;

	public OnScreenControls()
	{
		super();

		// The static instance always points at the most recently constructed screen.
		instance = this;
		assets = super.game.assets;
		game = new Game();
		gameView = new GameView(game);
		Skin skin = game.assets.skin;
		Drawable black = skin.getDrawable("black");
		leftBar = new Image(black);
		rightBar = new Image(black);
		pauseBackground = new Image(black);

		// The order of addActor calls below sets draw order: the black background under the game
		// view, the bars over it, the patch and hints over the bars, then the controls, with the
		// pause button and checkbox on top.
		leftStick = new ButtonHolder<ImageButton>(new ImageButton(skin, "controll")
		{
			@Override
			public void draw(Batch batch, float parentAlpha)
			{
				// While hud.left is held, whether by key or by the touch override, imageUp is
				// swapped for imageDown so the stick draws as pressed. Restoring it right after
				// super.draw keeps the swap from leaking into anything else that draws with this
				// style object.
				if (OnScreenControls.this.game.hud.left)
					getStyle().imageUp = getStyle().imageDown;
				else
					getStyle().imageUp = running ? runImage : walkImage;
				super.draw(batch, parentAlpha);
				if (OnScreenControls.this.game.hud.left)
					getStyle().imageUp = running ? runImage : walkImage;
			}

			@Override
			public Actor hit(float x, float y, boolean touchable)
			{
				// The hit area is widened by margin on every side, so a stick 100 wide accepts
				// local x from -20 up to 120.
				return x >= -margin && x < getWidth() + margin && y >= -margin && y < getHeight() + margin && getTouchable() != Touchable.disabled ? this
						: null;
			}
		});

		downButton = new ButtonHolder<ImageButton>(new ImageButton(skin, "controll-small"));
		upButton = new ButtonHolder<ImageButton>(new ImageButton(skin, "controll-small"));
		rightStick = new ButtonHolder<ImageButton>(new ImageButton(skin, "controll")
		{
			@Override
			public void draw(Batch batch, float parentAlpha)
			{
				// Same pressed-image swap as the left stick, driven by hud.right.
				if (OnScreenControls.this.game.hud.right)
					getStyle().imageUp = getStyle().imageDown;
				else
					getStyle().imageUp = running ? runImage : walkImage;
				super.draw(batch, parentAlpha);
				if (OnScreenControls.this.game.hud.right)
					getStyle().imageUp = running ? runImage : walkImage;
			}

			@Override
			public Actor hit(float x, float y, boolean touchable)
			{
				return x >= -margin && x < getWidth() + margin && y >= -margin && y < getHeight() + margin && getTouchable() != Touchable.disabled ? this
						: null;
			}

		});
		jumpButton = new ButtonHolder<ImageButton>(new ImageButton(skin, "jump")
		{
			@Override
			public Actor hit(float x, float y, boolean touchable)
			{
				// Jump is widened by 3 * margin (60) on each side but only by margin (20)
				// vertically. Fire sits 1.1 * margin (22) above it, so the jump area stops just
				// short of fire.
				return x >= -3 * margin && x < getWidth() + 3 * margin && y >= -margin && y < getHeight() + margin
						&& getTouchable() != Touchable.disabled ? this : null;
			}
		});
		fireButton = new ButtonHolder<ImageButton>(new ImageButton(skin, "fire")
		{
			@Override
			public Actor hit(float x, float y, boolean touchable)
			{
				// Fire's area starts at y 0 with no extension below, so it does not reach down
				// into the jump button placed under it, and it grows 3 * margin upward instead.
				return x >= -3 * margin && x < getWidth() + 3 * margin && y >= 0 && y < getHeight() + 3 * margin
						&& getTouchable() != Touchable.disabled ? this : null;
			}
		});

		// The stick's preferred image size is used as the transform origin for all three images,
		// so the small buttons rotate and scale about a point taken from the stick's size.
		float w = leftStick.actor.getImageCell().getPrefWidth(), h = leftStick.actor.getImageCell().getPrefHeight();
		leftStick.actor.getImage().setOrigin(w / 2, h / 2);
		downButton.actor.getImage().setOrigin(w / 2, h / 2);
		upButton.actor.getImage().setOrigin(w / 2, h / 2);

		// A negative x scale mirrors the left stick's image, since both sticks use the same
		// "controll" art.
		leftStick.actor.getImage().setScale(-1, 1);

		// The two small buttons share one art and get opposite quarter turns, 270 and 90 degrees.
		downButton.actor.getImage().setRotation(270);

		upButton.actor.getImage().setRotation(90);

		downButton.actor.getImage().setScale(.6f);
		upButton.actor.getImage().setScale(.6f);

		downButton.addListener(ButtonListeners.pressEffect());
		upButton.addListener(ButtonListeners.pressEffect());
		jumpButton.addListener(ButtonListeners.pressEffect());
		fireButton.addListener(ButtonListeners.pressEffect());

		patchImage = new Image(game.assets.atlas.createPatch("black"));
		hint1 = new Image(game.assets.atlas.findRegion("hint1"));
		hint2 = new Image(game.assets.atlas.findRegion("hint2"));
		hint3 = new Image(game.assets.atlas.findRegion("hint3"));
		hint4 = new Image(game.assets.atlas.findRegion("hint4"));

		addActor(pauseBackground);
		addActor(gameView);
		addActor(leftBar);
		addActor(rightBar);

		addActor(patchImage);
		addActor(hint1);
		addActor(hint2);
		addActor(hint3);
		addActor(hint4);
		addActor(leftStick);
		addActor(rightStick);
		addActor(jumpButton);

		addActor(downButton);
		addActor(upButton);

		addActor(fireButton);

		// Controls start fully opaque; dimControls later lowers them to 0.3.
		leftStick.getColor().a = 1f;
		rightStick.getColor().a = 1f;
		downButton.getColor().a = 1f;
		upButton.getColor().a = 1f;
		jumpButton.getColor().a = 1f;
		fireButton.getColor().a = 1f;

		walkStyle = leftStick.actor.getStyle();
		runStyle = skin.get("run", ImageButtonStyle.class);
		walkImage = walkStyle.imageUp;
		runImage = runStyle.imageUp;

		// touchDown returns true so scene2d sends the matching touchUp to this listener, which
		// clears the flag. Any press also ends the hint phase through dimControls.
		jumpButton.addListener(new InputListener()
		{

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.jump = true;
				dimControls();
				return true;
			};

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.jump = false;
			};
		});

		downButton.addListener(new InputListener()
		{

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.down = true;
				dimControls();
				return true;
			};

			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.down = false;
			};
		});

		upButton.addListener(new InputListener()
		{

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.up = true;
				dimControls();
				return true;
			};

			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.up = false;
			};
		});

		// Unlike the other buttons, fire ends the hint phase on release rather than on press.
		fireButton.addListener(new InputListener()
		{

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.fire = true;
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				game.hud.fire = false;
				dimControls();
			};

		});

		// The pause menu is styled from super.game's skin, not the game assets' skin used above.
		pauseMenu = new PauseMenu(super.game.skin);

		pauseMenu.resumeButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				resume();
			}
		});

		pauseMenu.exitButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				// The menu is hidden first, then BaseScreen's handleBack is called directly, which
				// skips this class's override that would only toggle the menu.
				pauseMenu.hide(false, null);
				OnScreenControls.super.handleBack();
			}
		});

		pauseButton = new ButtonHolder<ImageButton>(new ImageButton(super.game.skin, "pause"));

		addActor(pauseButton);
		pauseButton.addListener(ButtonListeners.pressEffect());
		// The pause button goes through the handleBack override, so it toggles the menu the same
		// way the back action does.
		pauseButton.addListener(new PlayButtonListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				handleBack();
			}
		});

		super.game.getStorage().get(SoundSettings.class).addObserver(SoundSettings.ENABLED, new ObservableModel.ChangeListener<Boolean>()
		{

			@Override
			public void onChanged(ObservableModel sender, String key, Boolean oldValue, Boolean newValue)
			{
				// Music is stopped only when this screen is the current one and sound has just
				// been turned off.
				if (OnScreenControls.super.game.getScreen() == OnScreenControls.this && !newValue.booleanValue())
					game.musicController.stopCurrentTrack(false);

			}

		});

		modeCheckBox = new CheckBox("WALKING", skin);
		// Checking the box selects run mode: both sticks switch to runStyle, the label changes,
		// and running makes stick input also drive hud.fire.
		modeCheckBox.addListener(new ChangeListener()
		{

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				if (modeCheckBox.isChecked())
				{
					leftStick.actor.setStyle(runStyle);
					rightStick.actor.setStyle(runStyle);
					modeCheckBox.setText("RUNNING");
					running = true;
				}
				else
				{
					leftStick.actor.setStyle(walkStyle);
					rightStick.actor.setStyle(walkStyle);
					modeCheckBox.setText("WALKING");
					running = false;
				}
			}
		});
		addActor(modeCheckBox);
	}

	/**
	 * Maps a key to a hud flag and returns false for unmapped keys, so keyDown and keyUp forward
	 * those to the base screen. In run mode the arrow keys also write fire, so releasing either
	 * arrow sets fire false. D and S both drive jump.
	 */
	private boolean setKeyState(int keycode, boolean pressed)
	{
		boolean processed = true;
		switch (keycode)
		{
			case Keys.LEFT:
				game.hud.left = pressed;
				if (running)
					game.hud.fire = pressed;
				break;
			case Keys.RIGHT:
				game.hud.right = pressed;
				if (running)
					game.hud.fire = pressed;
				break;
			case Keys.UP:
				game.hud.up = pressed;
				break;
			case Keys.DOWN:
				game.hud.down = pressed;
				break;
			case Keys.A:
				game.hud.fire = pressed;
				break;
			case Keys.D:
				game.hud.jump = pressed;
				break;
			case Keys.S:
				game.hud.jump = pressed;
				break;
			default:
				processed = false;
		}
		return processed;
	}

	/**
	 * Ends the hint phase: hintState becomes 1, so later frames keep the hints and patch hidden
	 * and the arrow buttons shown, and every control drops to 30% alpha.
	 */
	private void dimControls()
	{
		hintState = 1;
		hint1.setVisible(false);
		hint2.setVisible(false);
		hint3.setVisible(false);
		hint4.setVisible(false);
		patchImage.setVisible(false);
		upButton.setVisible(true);
		downButton.setVisible(true);

		leftStick.getColor().a = .3f;
		rightStick.getColor().a = .3f;
		fireButton.getColor().a = .3f;
		jumpButton.getColor().a = .3f;
		upButton.getColor().a = .3f;
		downButton.getColor().a = .3f;
	}

	/**
	 * Opening a level sets hintState -1, so its hints are shown again after the game state leaves 2.
	 */
	public OnScreenControls openLevelPack(int packIndex, HintStep pack)
	{
		hintState = -1;
		// The level itself is loaded through gameView.
		gameView.openLevelFromFile(packIndex, pack);
		return this;
	}

	@Override
	public void layout()
	{
		super.layout();
		downButton.setY(margin);
		leftStick.setX(margin * 2);
		// The order matters. downButton gets its y and leftStick its x first, then each is placed
		// relative to the other.
		place(downButton).rightOf(leftStick, -downButton.getWidth() / 2 + margin).apply();
		place(leftStick).above(downButton, margin * 2).apply();
		place(rightStick).rightOf(leftStick, margin * 2).alignY(leftStick).apply();
		place(upButton).alignX(downButton).above(leftStick, 2 * margin).apply();
		// Jump and fire are placed from the right and bottom edges, independent of the stick
		// group.
		place(jumpButton).right(-2 * margin).bottom(3 * margin).apply();
		place(fireButton).right(-margin).above(jumpButton, 1.1f * margin).apply();

		// The game view is a fixed 256x224 area, centered on the screen.
		gameView.setPosition((getWidth() - 256) / 2, (getHeight() - 224) / 2);

		// This is the width of a 256:224 area stretched to full screen height. For example, a
		// height of 720 gives 822.86. A width of 1280 then gives bars of barWidth = 228.57 each, and the
		// right bar starts at 1051.43.
		float width = getHeight() / 224 * 256;
		place(leftBar).fillHeight().alignBottom().apply();
		place(rightBar).fillHeight().alignBottom().apply();
		leftBar.setPosition(0, 0);
		rightBar.setPosition((getWidth() - width) / 2 + width, 0);

		float barWidth = (getWidth() - width) / 2;

		leftBar.setWidth(barWidth);
		rightBar.setWidth(barWidth);

		// The pause menu is laid out again on every layout pass, so it follows size changes even
		// while open.
		pauseMenu.layoutOn(this);

		place(pauseButton).top(-20).right(-20).apply();

		place(modeCheckBox).centerX().bottom(20).apply();

		// The patch covers the whole stage; it was added before the hints, so the hints draw on
		// top of it.
		place(patchImage).alignLeft().alignBottom().fillWidth().fillHeight().apply();
		place(hint1).centerX().nextTo(modeCheckBox).apply();
		place(hint2).nextTo(fireButton).centerXOn(fireButton).apply();
		place(hint3).above(jumpButton, -70).centerXOn(jumpButton).apply();
		place(hint4).above(upButton).nextTo(leftStick).apply();
	}

	/**
	 * This opens the pause menu. It also releases the held direction and
	 * fire and the stick pointer, so nothing keeps moving under the menu.
	 */
	public void showPauseMenu()
	{
		pauseMenu.showOn(this);
		super.game.onGamePaused();
		gameView.requestPause();
		game.hud.right = game.hud.left = game.hud.fire = false;

		leftStick.setScale(1);
		rightStick.setScale(1);
		touchPointer = -1;
	}

	public void resume()
	{
		pauseMenu.hide(true, null);
		gameView.unpauseLevel();
	}

	@Override
	protected void handleBack()
	{

		// Back is ignored while the game is in state 2, the state in which draw hides all
		// controls; otherwise it toggles the pause menu depending on whether it is on the stage.
		if (game.getState() != 2)
		{
			if (pauseMenu.getStage() != null)
			{
				resume();
			}
			else
			{
				showPauseMenu();
			}
		}
	}

	@Override
	public void draw()
	{
		// State 2 hides every control and hint. The intro's bigMode shows the full black
		// background instead of the side bars.
		if (game.getState() == 2)
		{
			if (game.renderer.introRunning)
			{
				if (game.renderer.introScene.bigMode)
				{
					pauseBackground.setVisible(true);
					leftBar.setVisible(false);
					rightBar.setVisible(false);
				}
				else
				{
					pauseBackground.setVisible(false);
					leftBar.setVisible(true);
					rightBar.setVisible(true);
				}
			}
			else
			{
				pauseBackground.setVisible(true);
				leftBar.setVisible(false);
				rightBar.setVisible(false);
			}
			pauseButton.setVisible(false);

			downButton.setVisible(false);
			fireButton.setVisible(false);
			jumpButton.setVisible(false);
			leftStick.setVisible(false);
			upButton.setVisible(false);
			rightStick.setVisible(false);
			modeCheckBox.setVisible(false);
			patchImage.setVisible(false);

			hint1.setVisible(false);
			hint2.setVisible(false);
			hint3.setVisible(false);
			hint4.setVisible(false);

			// Held directions, fire and the stick pointer are cleared on each frame in state 2, so
			// nothing held carries over when play resumes.
			game.hud.right = game.hud.left = game.hud.fire = false;
			leftStick.setScale(1);
			rightStick.setScale(1);
			touchPointer = -1;

			// This is the only place hintState goes from -1 to 0, so a level's hints appear only
			// after a frame in state 2.
			if (hintState == -1)
			{
				hintState = 0;
			}
		}
		else
		{
			pauseBackground.setVisible(false);
			leftBar.setVisible(true);
			rightBar.setVisible(true);
			pauseButton.setVisible(true);

			fireButton.setVisible(true);
			jumpButton.setVisible(true);
			leftStick.setVisible(true);
			rightStick.setVisible(true);
			modeCheckBox.setVisible(true);
			// In hintState 0 the controls are fully opaque, the hints and dark patch are shown, and
			// the arrows are hidden. dimControls ends this by setting hintState 1.
			if (hintState == 0)
			{
				leftStick.getColor().a = 1f;
				rightStick.getColor().a = 1f;
				upButton.setVisible(false);
				downButton.setVisible(false);
				fireButton.getColor().a = 1f;
				jumpButton.getColor().a = 1f;
				hint1.setVisible(true);
				hint2.setVisible(true);
				hint3.setVisible(true);
				hint4.setVisible(true);
				patchImage.setVisible(true);
			}
			else if (hintState == 1)
			{
				upButton.setVisible(true);
				downButton.setVisible(true);
			}
		}
		super.draw();
	}

	@Override
	public void hide()
	{
		super.hide();
		// Leaving this screen stops the current track.
		game.musicController.stopCurrentTrack(false);
	}

	@Override
	public boolean keyDown(int keycode)
	{
		boolean processed = setKeyState(keycode, true);
		// Only keys that setKeyState does not map are passed to the base screen.
		return !processed ? super.keyDown(keycode) : processed;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		boolean processed = setKeyState(keycode, false);
		return !processed ? super.keyUp(keycode) : processed;
	}

	@Override
	public void show()
	{
		super.show();
		// Entering the screen starts the tutorial music and turns menu mode off.
		super.game.audioPlayer.play(GameResources.TUTORIAL_MUSIC);
		super.game.setMenuMode(false);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		// touching is set for every touch before any checks, even while the pause menu is open.
		game.hud.touching = true;
		// Stick visibility stands for "controls shown"; while they are hidden or the menu is open,
		// touches go to the base screen.
		if (leftStick.isVisible() && pauseMenu.getStage() == null)
		{
			// A touch may take the sticks only if no pointer owns them or it is the owner itself;
			// a second finger falls through to the buttons.
			if ((touchPointer == pointer) || (touchPointer == -1))
			{
				touchPoint.set(screenX, screenY);
				leftStick.screenToLocalCoordinates(touchPoint);
				// The left stick is tested first, so if the two enlarged areas ever overlap, the
				// left one wins.
				if (leftStick.hit(touchPoint.x, touchPoint.y, true) != null)
				{
					game.hud.left = true;
					touchPointer = pointer;
					// The exact-value check avoids restarting an animation already at its target;
					// a stick part way through an animation gets a fresh scaleTo from its current
					// scale.
					if (leftStick.getScaleX() != 1.2f)
					{
						leftStick.clearActions();
						leftStick.addAction(Actions.scaleTo(1.2f, 1.2f, .3f));
					}

					if (rightStick.getScaleX() != 1f)
					{
						rightStick.clearActions();
						rightStick.addAction(Actions.scaleTo(1f, 1f, .3f));
					}
					if (running)
						game.hud.fire = true;
					dimControls();
					return true;
				}
				touchPoint.set(screenX, screenY);
				rightStick.screenToLocalCoordinates(touchPoint);
				if (rightStick.hit(touchPoint.x, touchPoint.y, true) != null)
				{
					game.hud.right = true;
					touchPointer = pointer;
					if (leftStick.getScaleX() != 1f)
					{
						leftStick.clearActions();
						leftStick.addAction(Actions.scaleTo(1f, 1f, .3f));
					}

					if (rightStick.getScaleX() != 1.2f)
					{
						rightStick.clearActions();
						rightStick.addAction(Actions.scaleTo(1.2f, 1.2f, .3f));
					}
					if (running)
						game.hud.fire = true;
					dimControls();
					return true;
				}
			}
		}
		// Touches not taken by a stick reach the stage, which is how the scene2d buttons and menu
		// receive them.
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		if (leftStick.isVisible() && pauseMenu.getStage() == null)
		{
			// Only the owning pointer steers. Sliding onto the other stick switches direction;
			// sliding off both clears left, right and, in run mode, fire. touchPointer is kept, so
			// sliding back re-engages.
			if (touchPointer == pointer)
			{
				touchPoint.set(screenX, screenY);
				leftStick.screenToLocalCoordinates(touchPoint);
				if (leftStick.hit(touchPoint.x, touchPoint.y, true) != null)
				{
					game.hud.right = false;

					game.hud.left = true;
					if (leftStick.getScaleX() != 1.2f)
					{
						leftStick.clearActions();
						leftStick.addAction(Actions.scaleTo(1.2f, 1.2f, .3f));
					}

					if (rightStick.getScaleX() != 1f)
					{
						rightStick.clearActions();
						rightStick.addAction(Actions.scaleTo(1f, 1f, .3f));
					}

					if (running)
						game.hud.fire = true;

					dimControls();
					return true;
				}
				touchPoint.set(screenX, screenY);
				rightStick.screenToLocalCoordinates(touchPoint);
				if (rightStick.hit(touchPoint.x, touchPoint.y, true) != null)
				{
					game.hud.right = true;

					game.hud.left = false;
					if (leftStick.getScaleX() != 1f)
					{
						leftStick.clearActions();
						leftStick.addAction(Actions.scaleTo(1f, 1f, .3f));
					}

					if (rightStick.getScaleX() != 1.2f)
					{
						rightStick.clearActions();
						rightStick.addAction(Actions.scaleTo(1.2f, 1.2f, .3f));
					}

					if (running)
						game.hud.fire = true;

					dimControls();
					return true;
				}
				game.hud.right = false;
				game.hud.left = false;

				if (leftStick.getScaleX() != 1f)
				{
					leftStick.clearActions();
					leftStick.addAction(Actions.scaleTo(1f, 1f, .3f));
				}

				if (rightStick.getScaleX() != 1f)
				{
					rightStick.clearActions();
					rightStick.addAction(Actions.scaleTo(1f, 1f, .3f));
				}
				if (running)
					game.hud.fire = false;
			}
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		game.hud.touching = false;
		if (leftStick.isVisible() && pauseMenu.getStage() == null)
		{
			// Only the owning pointer's release clears the sticks, and resetting touchPointer to
			// -1 lets the next touch take them.
			if (touchPointer == pointer)
			{
				game.hud.right = false;
				game.hud.left = false;

				if (leftStick.getScaleX() != 1f)
				{
					leftStick.clearActions();
					leftStick.addAction(Actions.scaleTo(1f, 1f, .3f));
				}

				if (rightStick.getScaleX() != 1f)
				{
					rightStick.clearActions();
					rightStick.addAction(Actions.scaleTo(1f, 1f, .3f));
				}
				if (running)
					game.hud.fire = false;

				touchPointer = -1;
			}
		}
		// The release is always forwarded, so buttons pressed through the stage still get their
		// touchUp.
		return super.touchUp(screenX, screenY, pointer, button);
	}

	/**
	 * Assigned in the constructor.
	 */
	public static OnScreenControls instance;
}
