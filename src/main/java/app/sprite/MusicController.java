/*
 * Plays music tracks and sound effects through the app's AudioPlayer, gated by the GameData sound
 * setting. That setting is checked on every play call. Index numbers map to GameResources
 * constants: tracks 0..15 through trackFor and stopTrack, and effects 0..19 through playSound. Any
 * other index does nothing. currentTrack holds the last track started by playTrack or
 * playTrackOnce, so stopCurrentTrack can stop it. playHurryMusic picks a track from the current
 * level's type.
 */
package app.sprite;

import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.GameResources;

import onebi.sdk.core.audio.AudioPlayer;

public final class MusicController
{
	/**
	 * Taken from the GameApp singleton when the controller is built.
	 */
	AudioPlayer player;
	private AudioPlayer.Sound currentTrack;
	private final Game game;
	/**
	 * Fetched once; isSoundEnabled is still read on each call, so a change to the setting applies
	 * to the next play.
	 */
	private GameData settings;
	
	public MusicController(Game game)
	{
		player = GameApp.getInstance().audioPlayer;
		settings = GameApp.getInstance().getStorage().get(GameData.class);
		this.game = game;
	}

	public void onStart()
	{
	}

	public void stop()
	{
	}

	public void resumeTrack()
	{
	}

	public void onDispose()
	{
	}

	public void cue(int trackIndex)
	{
	}

	public void playHurryMusic(boolean keepPosition)
	{
		// Requires game.currentLevel to be non-null.
		int levelType = game.currentLevel.levelType;
		int trackIndex = 11;

		// With star power the current track stops, and trackIndex keeps its initial 11, which
		// playTrack then plays.
		if (game.player.hasStarPower())
		{
			stopCurrentTrack(false);
		}
		else
		{
			// Level type 2 → 14, 5 or 6 → 11, 0 or 4 → 12, 1 → 13, 3 → 15, any other type → 0.
			if (levelType == 2)
			{
				trackIndex = 14;
			}
			else if (levelType == 5 || levelType == 6)
			{
				trackIndex = 11;
			}
			else
			{
				if (levelType == 0 || levelType == 4)
				{
					trackIndex = 12;
				}
				else if (levelType == 1)
				{
					trackIndex = 13;
				}
				else if (levelType == 3)
				{
					trackIndex = 15;
				}
				else
				{
					trackIndex = 0;
				}
			}
		}

		playTrack(trackIndex, keepPosition);
	}

	/**
	 * Loops the track. Without keepPosition it is stopped first, so it restarts from the beginning. An
	 * index outside 0..15 does nothing. The earlier currentTrack is not stopped here.
	 */
	public void playTrack(int trackIndex, boolean keepPosition)
	{
		// With sound off, neither the audio nor currentTrack changes.
		if (settings.isSoundEnabled())
		{
			AudioPlayer.Sound track = trackFor(trackIndex);

			if (track != null)
			{
				if (!keepPosition)
				{
					player.stop(track);
				}
				
				player.play(track, true);
				currentTrack = track;
			}
		}
	}

	/**
	 * Plays once, without looping, and becomes currentTrack so stopCurrentTrack can cut it.
	 */
	public void playTrackOnce(int trackIndex)
	{
		// As in playTrack, sound off leaves currentTrack unchanged.
		if (settings.isSoundEnabled())
		{
			AudioPlayer.Sound track = trackFor(trackIndex);

			if (track != null)
			{
				currentTrack = track;
				player.play(track, false);
			}
		}
	}

	/**
	 * Does nothing when no track is current. With restartLevelMusic, the level's own music is restarted
	 * after the stop.
	 */
	public void stopCurrentTrack(boolean restartLevelMusic)
	{
		if (currentTrack != null)
		{
			player.stop(currentTrack);
			// Cleared so a repeated call does nothing.
			currentTrack = null;
			
			if (restartLevelMusic)
			{
				// Requires game.currentLevel to be non-null when restartLevelMusic is true.
				game.currentLevel.playMusic();
			}
		}
	}

	public void playSound(int effectIndex)
	{
		if (settings.isSoundEnabled())
		{

			// Indexes outside 0..19 match no case and play nothing.
			switch (effectIndex)
			{
				case 0:
					player.play(GameResources.EFFECT_0);
					break;
				case 1:
					player.play(GameResources.EFFECT_1);
					break;
				case 2:
					player.play(GameResources.EFFECT_2);
					break;
				case 3:
					player.play(GameResources.EFFECT_3);
					break;
				case 4:
					player.play(GameResources.EFFECT_4);
					break;
				case 5:
					player.play(GameResources.EFFECT_5);
					break;
				case 6:
					player.play(GameResources.EFFECT_6);
					break;
				case 7:
					player.play(GameResources.EFFECT_7);
					break;
				case 8:
					player.play(GameResources.EFFECT_8);
					break;
				case 9:
					player.play(GameResources.EFFECT_9);
					break;
				case 10:
					player.play(GameResources.EFFECT_10);
					break;
				case 11:
					player.play(GameResources.EFFECT_11);
					break;
				case 12:
					player.play(GameResources.EFFECT_12);
					break;
				case 13:
					player.play(GameResources.EFFECT_13);
					break;
				case 14:
					player.play(GameResources.EFFECT_14);
					break;
				case 15:
					player.play(GameResources.EFFECT_15);
					break;
				case 16:
					player.play(GameResources.EFFECT_16);
					break;
				case 17:
					player.play(GameResources.EFFECT_17);
					break;
				case 18:
					player.play(GameResources.EFFECT_18);
					break;
				case 19:
					player.play(GameResources.EFFECT_19);
					break;
			}
		}
	}

	public AudioPlayer.Sound trackFor(int trackIndex)
	{
		// Any index outside 0..15 returns null, which both play methods skip.
		switch (trackIndex)
		{
			case 0:
				return GameResources.TRACK_0;
			case 1:
				return GameResources.TRACK_1;
			case 2:
				return GameResources.TRACK_2;
			case 3:
				return GameResources.TRACK_3;
			case 4:
				return GameResources.TRACK_4;
			case 5:
				return GameResources.TRACK_5;
			case 6:
				return GameResources.TRACK_6;
			case 7:
				return GameResources.TRACK_7;
			case 8:
				return GameResources.TRACK_8;
			case 9:
				return GameResources.TRACK_9;
			case 10:
				return GameResources.TRACK_10;
			case 11:
				return GameResources.TRACK_11;
			case 12:
				return GameResources.TRACK_12;
			case 13:
				return GameResources.TRACK_13;
			case 14:
				return GameResources.TRACK_14;
			case 15:
				return GameResources.TRACK_15;
		}

		return null;
	}

	public void stopTrack(int trackIndex)
	{
		// Stops the track even with sound off, and does not clear currentTrack, so a later
		// stopCurrentTrack may stop the same track again.
		switch (trackIndex)
		{
			case 0:
				player.stop(GameResources.TRACK_0);
				break;
			case 1:
				player.stop(GameResources.TRACK_1);
				break;
			case 2:
				player.stop(GameResources.TRACK_2);
				break;
			case 3:
				player.stop(GameResources.TRACK_3);
				break;
			case 4:
				player.stop(GameResources.TRACK_4);
				break;
			case 5:
				player.stop(GameResources.TRACK_5);
				break;
			case 6:
				player.stop(GameResources.TRACK_6);
				break;
			case 7:
				player.stop(GameResources.TRACK_7);
				break;
			case 8:
				player.stop(GameResources.TRACK_8);
				break;
			case 9:
				player.stop(GameResources.TRACK_9);
				break;
			case 10:
				player.stop(GameResources.TRACK_10);
				break;
			case 11:
				player.stop(GameResources.TRACK_11);
				break;
			case 12:
				player.stop(GameResources.TRACK_12);
				break;
			case 13:
				player.stop(GameResources.TRACK_13);
				break;
			case 14:
				player.stop(GameResources.TRACK_14);
				break;
			case 15:
				player.stop(GameResources.TRACK_15);
				break;
		}
	}
}
