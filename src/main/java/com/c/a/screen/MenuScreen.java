/*
 * Builds the menu from a layered scene: full-screen backdrop, a scrolling parallax strip, an
 * animated tiled map and a walking sprite, with the main menu and the level select panel above.
 * Only one panel is visible at a time: the play button swaps to level select, and the back button
 * and goBack swap back. Menu music starts in show and then follows the sound-enabled setting while
 * this screen is current.
 */
package com.c.a.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.game.app.GameResources;
import com.game.app.PlayButtonListener;
import com.game.app.ui.MenuPanel;
import com.game.app.ui.SpriteAnimation;
import onebi.sdk.base.storage.ObservableModel;
import onebi.sdk.base.storage.SoundSettings;

public class MenuScreen extends BaseScreen {

	private MenuPanel mainMenu;
	private SpriteAnimation walkAnimation;
	private final Image backgroundImage;
	private final TiledBackground parallax;
	private TiledMapGroup tileMap;
	private LevelSelectPanel levelSelect;

	public MenuScreen() {

		backgroundImage = new Image(game.assets.get("data/graphics/bg3.jpg", Texture.class));
		backgroundImage.setFillParent(true);
		addActor(backgroundImage);

		parallax = new TiledBackground();
		parallax.setTexture(game.assets.get("data/graphics/para3.png", Texture.class));
		addActor(parallax);

		// The map group animates itself each frame through both the map offset and the parallax
		// strip.
		tileMap = new TiledMapGroup() {

			float elapsed = 0;

			@Override
			public void act(float delta) {
				super.act(delta);
				elapsed += delta;

				// Keeps elapsed at zero or above if a negative delta arrives.
				if (elapsed < 0)
					elapsed = 0;

				// The map offset advances 150 units per second and wraps below 64; e.g. 60 plus
				// 150 * 0.05 gives 67.5, which wraps to 3.5.
				tileMap.setOffsetX((tileMap.getOffsetX() + 150 * delta) % 64);
				// The parallax strip scrolls 100 units per second of elapsed time, separately from
				// the map offset.
				parallax.setScrollRect(elapsed * 100, 0, MenuScreen.this.getWidth(), parallax.getHeight(), 0, 0);
			}
		};

		tileMap.setMap(game.assets.get("data/graphics/menu.tmx", TiledMap.class));
		addActor(tileMap);

		Array frames = new Array();
		TextureAtlas atlas = game.assets.get("data/graphics/mario.atlas", TextureAtlas.class);
		// Eight walk frames, smWalk1 to smWalk8, are played at 1/16 second each.
		for (int i = 1; i <= 8; i++) {
			frames.add(atlas.createSprite("sprites/mario/smWalk" + i));
		}
		walkAnimation = new SpriteAnimation(frames, 1 / 16f);
		addActor(walkAnimation);

		mainMenu = new MenuPanel();
		levelSelect = new LevelSelectPanel();

		addActor(mainMenu);
		// Added after the main menu, the level select draws above it, but it starts hidden.
		addActor(levelSelect);
		levelSelect.setVisible(false);

		mainMenu.playButton.addListener(new PlayButtonListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				levelSelect.setVisible(true);
				mainMenu.setVisible(false);

			}
		});
		levelSelect.backButton.addListener(new PlayButtonListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// goBack first closes the level select, so this returns to the main menu.
				MenuScreen.this.goBack();
			}
		});
		
	
		game.getStorage().get(SoundSettings.class).addObserver(SoundSettings.ENABLED, new ObservableModel.ChangeListener<Boolean>() {

			@Override
			public void onChanged(ObservableModel source, String key, Boolean oldValue, Boolean newValue) {
				// Changes made while another screen is showing are ignored here; show plays the
				// music whenever this screen returns.
				if (MenuScreen.this.game.getScreen() == MenuScreen.this) {
					if (newValue) {
						game.audioPlayer.play(GameResources.MENU_MUSIC, true);

					} else {
						game.audioPlayer.stop(GameResources.MENU_MUSIC);
					}
				}
			}
		});

	}

	@Override
	public void layout() {
		// Both panels lay themselves out against this screen's size after the base layout.
		super.layout();
		place(tileMap).pinLeft().pinTop().pinRight().pinBottom().apply();
		place(walkAnimation).left(256).bottom(108).apply();
		mainMenu.layoutScreen(this);
		levelSelect.layoutScreen(this);
	}

	@Override
	protected void goBack() {
		// Back from the level select returns to the main menu; only from the main menu does the
		// base behaviour run.
		if (levelSelect.isVisible()) {
			levelSelect.setVisible(false);
			mainMenu.setVisible(true);
		} else {
			super.goBack();
		}
	}

	@Override
	public void show() {
		super.show();
		game.audioPlayer.play(GameResources.MENU_MUSIC, true);
		game.setMenuMode(true);
	}
}
