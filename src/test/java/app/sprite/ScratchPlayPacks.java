package app.sprite;

import com.badlogic.gdx.Gdx;
import com.c.a.screen.MenuScreen;
import com.c.a.screen.OnScreenControls;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.HintStep;
import java.lang.reflect.Field;
import onebi.sdk.backend.android.HeadlessHost;
import org.junit.Test;

public class ScratchPlayPacks {
    @Test
    public void play() throws Exception {
        GameApp app = new GameApp();
        HeadlessHost.start(app, 1024, 768);
        for (int i = 0; i < 600 && !(app.getScreen() instanceof MenuScreen); i++) Thread.sleep(50);
        Gdx.files.classpath("levels/pack1.txt").copyTo(Gdx.files.local("target/packtest/pack1.txt"));
        HintStep step = new HintStep(); step.path = "target/packtest/pack1.txt"; step.slot = 3;
        Game[] g = new Game[1];
        HeadlessHost.runAndWait(() -> {
            app.getStorage().get(GameData.class).saveLevel(0, 3);
            OnScreenControls s = app.changeScreen(OnScreenControls.class).setHint(0, step);
            try { Field f = OnScreenControls.class.getDeclaredField("game"); f.setAccessible(true); g[0] = (Game) f.get(s); } catch (Exception e) { throw new RuntimeException(e); }
        });
        Game game = g[0];
        Thread.sleep(3000);
        HeadlessHost.runAndWait(() -> { game.screen.setTilePosition(16, 20); });
        for (int i = 0; i < 200; i++) {
            final int t = i;
            HeadlessHost.runAndWait(() -> {
                if (t == 40) game.screen.setTilePosition(13, 12);
                game.hud.jump = t < 5 || (t > 60 && t < 90 && t % 6 < 3);
                game.hud.right = (t > 60 && t < 64) || t > 150;
                game.hud.up = t > 60 && t < 90;
                if (t % 10 == 0) System.out.println("  t=" + t + " level=" + game.currentLevel.levelIndex + " gs=" + game.getState() + " x=" + game.screen.pixelX + " y=" + game.screen.pixelY + " st=" + game.screen.state + " lives=" + game.screen.lives);
            });
            Thread.sleep(100);
        }
    }
}
