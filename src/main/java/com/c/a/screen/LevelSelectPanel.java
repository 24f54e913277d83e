/*
 * Shows the stored levels as one card per page in a horizontally scrolling table, with a page
 * indicator and previous/next arrows to move between pages. Page state lives in currentPage and
 * pageCount; the pan-snapping scroll pane, both arrow listeners and onPageSelected each clamp or
 * take a page, scroll to page times width, and show the left arrow only past the first page and
 * the right arrow only before the last. populateLevels rebuilds the cards at construction and
 * whenever the "levels" key changes. layoutScreen reads cardWidth, which LevelCard's constructor
 * sets, so it gives the intended spacing only once cards exist.
 */
package com.c.a.screen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.HintStep;
import com.game.app.PlayButtonListener;
import com.game.app.SoundNetwork;
import com.game.app.ui.ButtonHolder;
import com.game.app.ui.ButtonListeners;
import com.game.app.ui.PageIndicator;
import com.game.app.ui.PageIndicator.PageListener;
import onebi.sdk.base.storage.LockData;
import onebi.sdk.base.storage.ObservableModel;

public class LevelSelectPanel extends Group implements PageListener {

	/**
	 * Used for the table's top and bottom padding and the gap above each new row.
	 */
	private float padding = 30;
	/**
	 * Replaced in layoutScreen by panel width minus one card width, so a card plus its gap spans
	 * exactly one page.
	 */
	private float spacing = 100;
	private float cardWidth;
	/**
	 * pageCount's starting value is replaced by populateLevels before the constructor returns.
	 */
	private int levelCount, pageCount = 4, rowCount;

	/**
	 * Both Values read spacing when the table lays out, so the figure computed in layoutScreen
	 * reaches the table at its next pack.
	 */
	private Value spacingValue = new Value() {

		@Override
		public float get(Actor context) {
			return spacing;
		}
	};

	private Value halfSpacingValue = new Value() {

		@Override
		public float get(Actor context) {
			return spacing / 2f;
		}
	};

	private Image background;
	private final Table levelTable;
	private PageIndicator pageIndicator;
	public ButtonHolder<ImageButton> backButton;
	private int currentPage = 0;
	private final ScrollPane scrollPane;
	private final GameData levelData;
	private ButtonHolder<Button> leftButton;
	private ButtonHolder<Button> rightButton;
	final GameApp game = (GameApp) GameApp.getInstance();
	final LockData lockData;

	public LevelSelectPanel() {
		background = new Image(game.skin, "levelselect");
		// Actors draw in the order added, so the background goes first and the arrows and back
		// button end up on top.
		addActor(background);
		lockData = game.getStorage().get(LockData.class);
		levelTable = new Table();
		// Half the spacing on each side centres every card in its page: width 800 and card 200
		// give spacing 600, so card k starts at k*800 + 300.
		levelTable.padLeft(halfSpacingValue).padRight(halfSpacingValue).padTop(padding).padBottom(padding);
		scrollPane = new ScrollPane(levelTable) {

			// wasPanning holds the pan state from the previous frame; lastScrollX holds the scroll
			// position when the current pan began.
			boolean wasPanning = false;
			float lastScrollX;

			// Snaps to the neighbouring page in the direction the user panned.
			private void snapToPage(boolean left) {
				// A forward pan moves to the page after the one the scroll position is on; e.g.
				// width 800 released at scrollX 900 gives floor(1700 / 800) = 2. A backward pan
				// stops on the page the scroll position is on: released at 700 from page 1 gives 0.
				// The result is clamped to the valid pages.
				int page = left ? MathUtils.floor((getVisualScrollX() + getWidth()) / getWidth())
						: MathUtils.floor(getVisualScrollX() / getWidth());
				// Math.max keeps the upper bound at 0 when there are no pages; clamp(page, 0, -1)
				// would return -1 for any page above it.
				page = MathUtils.clamp(page, 0, Math.max(0, pageCount - 1));
				pageIndicator.setPage(page);
				scrollTo(page * getWidth(), 0, getWidth(), getHeight());
				leftButton.setVisible(page > 0);
				rightButton.setVisible(page < pageCount - 1);
				currentPage = page;
			}

			@Override
			public void act(float delta) {
				boolean panning = isPanning();

				// Acts only on transitions: the scroll position is recorded when panning starts,
				// and the snap direction is chosen when it stops. Both come before super.act, which
				// would already show the pan's first step.
				if (wasPanning != panning) {
					wasPanning = panning;

					if (!wasPanning) {
						// A scroll position larger than at the start of the pan counts as a
						// forward pan.
						snapToPage(getVisualScrollX() - lastScrollX > 0);
					} else {
						lastScrollX = getVisualScrollX();
					}
				}
				super.act(delta);
			}
		};
		addActor(scrollPane);
		// With no fling time the pane stops where it is released, so the snap alone picks the
		// final page.
		scrollPane.setFlingTime(0);

		pageIndicator = new PageIndicator(game.skin, "page");
		// Taps on the indicator come back through onPageSelected.
		pageIndicator.setPageListener(this);
		addActor(pageIndicator);

		backButton = new ButtonHolder<ImageButton>(new ImageButton(game.skin, "back"));
		addActor(backButton);
		backButton.addListener(ButtonListeners.create());
		levelData = game.getStorage().get(GameData.class);
		// Any change to the stored level list rebuilds every card and returns to page 0.
		levelData.addObserver("levels", new ObservableModel.ChangeListener<Object>() {

			@Override
			public void onChanged(ObservableModel source, String key, Object oldValue, Object newValue) {
				populateLevels();
			}
		});

		leftButton = new ButtonHolder<Button>(new Button(game.skin, "previous"));
		addActor(leftButton);
		// The right arrow reuses the "previous" style and is turned 180 degrees about its centre
		// so it points the other way.
		rightButton = new ButtonHolder<Button>(new Button(game.skin, "previous"));
		addActor(rightButton);
		rightButton.setOrigin(Align.center);
		rightButton.setRotation(180);
		leftButton.addListener(ButtonListeners.create());
		rightButton.addListener(ButtonListeners.create());

		leftButton.addListener(new PlayButtonListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				currentPage--;
				// The clamp keeps the page in range, so a click while already on the first or last
				// page leaves it there.
				currentPage = MathUtils.clamp(currentPage, 0, pageCount - 1);
				pageIndicator.setPage(currentPage);
				scrollPane.scrollTo(currentPage * getWidth(), 0, getWidth(), getHeight());
				leftButton.setVisible(currentPage > 0);
				rightButton.setVisible(currentPage < pageCount - 1);
			}
		});
		rightButton.addListener(new PlayButtonListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				currentPage++;
				currentPage = MathUtils.clamp(currentPage, 0, pageCount - 1);
				pageIndicator.setPage(currentPage);
				scrollPane.scrollTo(currentPage * getWidth(), 0, getWidth(), getHeight());
				leftButton.setVisible(currentPage > 0);
				rightButton.setVisible(currentPage < pageCount - 1);
			}
		});

		populateLevels();
	}


	/**
	 * Resets to page 0 and rebuilds the table from levelData.levels; the same index is shared by
	 * the card, the lock check and the stage data.
	 */
	private void populateLevels() {
		currentPage = 0;
		// The scroll position is reset along with currentPage so the view and the indicator agree
		// on page 0.
		scrollPane.setScrollX(0);
		levelTable.clearChildren();
			levelCount = levelData.levels.size;

			// Dividing by 1 gives one page per level: 3 levels give 3 pages, so the right arrow
			// shows and the left is hidden; 0 levels give 0 pages and hide both.
			pageCount = MathUtils.ceil(levelCount / 1f);

			if (pageCount <= 1) {
				rightButton.setVisible(false);
				leftButton.setVisible(false);
			} else if (pageCount > 1) {
				rightButton.setVisible(true);
				leftButton.setVisible(false);
			}

		// One row as wide as the page count puts every card side by side.
		rowCount = (pageCount * 1);

		// With rowCount equal to the level count, all cards land in one row. For 3 levels, i = 0,
		// 1, 2 map to index 0, 1, 2, and the loop stops once the third card is added (at once
		// when no pack is listed).
		for (int i = 0, ic = Integer.MAX_VALUE, levelIdx = 0; i < ic && levelIdx < levelCount; i++) {
			int cx = MathUtils.floor((i % rowCount) / 1f);
			int cy = MathUtils.floor(i / (float)rowCount);
			int dx = i % 1;
			final int index = cx * 1 + cy * 1 + dx;
			// Out-of-range positions get an empty cell so later columns stay aligned.
			if (index >= 0 && index < levelCount) {
				levelIdx++;
				final HintStep step = levelData.levels.get(index);
				// Building a card also updates cardWidth as a side effect.
				LevelCard card = new LevelCard(game.skin, lockData, levelData, index);
				
				if(dx == 0){
					levelTable.add(card).spaceRight(spacingValue);
				}
				else{
					levelTable.add(card).spaceRight(padding);
				}

				// Taps on locked cards do nothing. When downloadPack returns true the pack opens
				// at once; otherwise the not-found message shows. The two Runnables open the pack
				// or report a load failure when they are run.
				card.content.addListener(new PlayButtonListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						if (!lockData.isLocked(index)) {
							if(!levelData.hasSoundSetting()){
								SoundNetwork.fetchSoundSetting(game);
							}
							if (SoundNetwork.downloadPack(step, new Runnable() {
								@Override
								public void run() {
									game.changeScreen(OnScreenControls.class).openLevelPack(index, step);

								}
							}, new Runnable() {
								@Override
								public void run() {
									game.showMessage("The game could not be loaded successfully.");

								}
							})) {

							
								game.changeScreen(OnScreenControls.class).openLevelPack(index, step);
							} else {

								game.showMessage("Level is not found. Try to download from server");
							}
						}

					}
				});


				card.resetButton.addListener(new PlayButtonListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						// The card's own CURRENT_STAGE observer refreshes its label when the model
						// reports this index.
						levelData.setCurrentStage(index, "1-1");
						levelData.saveLevel(index, 0);
					}
				});
			} else {
				
				// An empty cell fills the position.
				levelTable.add();
			}
			// Stopping once the last level is placed keeps a trailing empty row from being
			// started.
			if (levelIdx == levelCount)
				break;
			if (i % rowCount == rowCount - 1)
				levelTable.row().spaceTop(padding);
		}
		// The indicator is reset to the new page count with page 0 selected, matching currentPage.
		pageIndicator.setPages(pageCount, 0);
	}

	@Override
	public void onPageSelected(int page) {
		currentPage = page;
		scrollPane.scrollTo(scrollPane.getWidth() * page, 0, scrollPane.getWidth(), scrollPane.getHeight());
		leftButton.setVisible(currentPage > 0);
		rightButton.setVisible(currentPage < pageCount - 1);
	}

	/**
	 * Spacing must be derived before pack so the table measures with it; e.g. width 1280 and card
	 * 200 give spacing 1080. The scroll pane's height then follows the packed table, and its width
	 * comes from pinning it to both edges.
	 */
	public void layoutScreen(BaseScreen menuScreen) {
		setSize(menuScreen.getWidth(), menuScreen.getHeight());
		spacing = getWidth() - cardWidth * 1 - padding * 0;
		levelTable.pack();
		scrollPane.setHeight(levelTable.getHeight());
		menuScreen.place(scrollPane).centerY(-20).pinLeft().pinRight().apply();
		menuScreen.place(background).top(-50).centerX().apply();
		menuScreen.place(pageIndicator).below(background, -20).centerX().apply();
		menuScreen.place(backButton).right(-10).centerYWith(background).apply();
		menuScreen.place(leftButton).centerYWith(scrollPane).left(50).apply();
		menuScreen.place(rightButton).centerYWith(scrollPane).right(-50).apply();
	}

	/**
	 * One level card: a content group holding the lock icon, stage button, title and world count,
	 * with the reset label below it; the lock icon's size sets the card's width.
	 */
	private class LevelCard extends Group {

		private Label titleLabel, worldsLabel;
		private ButtonHolder<ImageButton> lockIcon;
		public Group content = new Group();
		public ButtonHolder<TextButton> levelButton;
		public ButtonHolder<Label> resetButton;

		public LevelCard(Skin skin, final LockData lockData, final GameData levelData, final int index) {
			addActor(content);
			titleLabel = new Label(String.format("GAME %d", index + 1), skin);
			worldsLabel = new Label(String.format("WORLDS: %d", levelData.levels.get(index).worlds), skin);
			resetButton = new ButtonHolder<Label>(new Label("RESET", skin));
			lockIcon = new ButtonHolder<ImageButton>(new ImageButton(skin, "levellock"));
			levelButton = new ButtonHolder<TextButton>(new TextButton(levelData.getCurrentStage(index), skin, "level"));
			levelButton.actor.padBottom(20);
			content.addActor(lockIcon);
			content.addActor(levelButton);
			content.addActor(titleLabel);
			content.addActor(worldsLabel);
			addActor(resetButton);
			content.setSize(lockIcon.getWidth(), lockIcon.getHeight());
			content.setOrigin(Align.center);
			// The content sits 20 units above the reset label; e.g. a reset label 30 high and a
			// 200x250 icon give content y 50 and a 200x300 card.
			content.setY(20 + resetButton.getHeight());
			setSize(content.getWidth(), 20 + resetButton.getHeight() + content.getHeight());
			// The title sits 37 units below the content's top and the world count 50 units above
			// its bottom, both centred horizontally.
			titleLabel.setPosition((content.getWidth() - titleLabel.getWidth()) / 2, content.getHeight() - 37);
			worldsLabel.setPosition((content.getWidth() - worldsLabel.getWidth()) / 2, 50);
			lockIcon.setPosition((content.getWidth() - lockIcon.getWidth()) / 2, (content.getHeight() - lockIcon.getHeight()) / 2);
			levelButton.setPosition((content.getWidth() - levelButton.getWidth()) / 2, (content.getHeight() - levelButton.getHeight()) / 2);
			resetButton.setPosition((getWidth() - resetButton.getWidth()) / 2, 0);
			// Each new card overwrites cardWidth, so layoutScreen uses the width of the last card
			// built.
			cardWidth = getWidth();
			setOrigin(Align.center);
			content.addListener(ButtonListeners.create());
			resetButton.addListener(ButtonListeners.create());
			updateLockState(lockData, index);
			lockData.addObserver(LockData.LOCKED, new ObservableModel.ChangeListener<Integer>() {
				@Override
				public void onChanged(ObservableModel source, String key, Integer oldValue, Integer newValue) {
					// The observer fires for changes to any level, so only a change that names
					// this card's index refreshes it.
					if (newValue == index) {
						updateLockState(lockData, index);
					}
				}
			});
			levelData.addObserver(GameData.CURRENT_STAGE, new ObservableModel.ChangeListener<Integer>() {
				@Override
				public void onChanged(ObservableModel source, String key, Integer oldValue, Integer newValue) {
					if (newValue == index) {
						levelButton.actor.setText(levelData.getCurrentStage(index));
					}
				}
			});
		}

		/**
		 * A locked card shows only its lock icon and title; an unlocked one hides the icon and
		 * shows the stage button, world count and reset label.
		 */
		private void updateLockState(LockData lockData, int index) {
			if (lockData.isLocked(index)) {
				levelButton.setVisible(false);
				lockIcon.setVisible(true);
				worldsLabel.setVisible(false);
				resetButton.setVisible(false);
			} else {
				levelButton.setVisible(true);
				lockIcon.setVisible(false);
				worldsLabel.setVisible(true);
				resetButton.setVisible(true);
			}
		}
	}
}
