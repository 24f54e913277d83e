/*
 * Talks to the game backend over HTTP. fetchSoundSetting and fetchPackList post the same form body
 * and, on a 200 reply with usable JSON, hand the result to the render thread to update GameData
 * and LockData; any other outcome leaves storage as it was. Each pack-list entry goes through
 * downloadPack, which keeps a local copy whose SHA-1 matches the entry and downloads it when
 * missing or stale. Callbacks are always posted to the render thread.
 */
package com.game.app;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.io.File;
import java.io.IOException;

import onebi.sdk.base.core.Log;
import onebi.sdk.base.storage.LockData;

public class SoundNetwork {

    public static void fetchSoundSetting(final GameApp game) {
        Net.HttpRequest r = new Net.HttpRequest("POST");
        int platform = 0;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            platform = 1;
        }
        // Example body: clientId=abc&version=2&platform=0&appId=368, where platform is 1 on iOS
        // and 0 elsewhere.
        r.setContent(String.format("clientId=%s&version=%d&platform=%d&appId=%d", game.getClientId(), game.createConfig().version, platform, game.createConfig().appId));
        // The base address comes from the backend.url system property, else a built-in default;
        // the endpoint name is appended directly, so the base must end with a slash.
        r.setUrl(System.getProperty("backend.url", "http://backend.example/supermario/") + "sound.php");
        Gdx.net.sendHttpRequest(r, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    // A non-200 status or a parse error leaves the stored sound setting unchanged;
                    // the exception is swallowed.
                    if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                        Json json = new Json();
                        String value = httpResponse.getResultAsString();
                        Log.debug(value);
                        final SoundSettings data = json.fromJson(SoundSettings.class, value);
                        if (data != null) {
                            // Stored on the render thread: the change redraws the UI.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    game.getStorage().get(GameData.class).setSound(data.sound);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }
        });
    }

    /**
     * Returns true when nothing needs fetching: a null pack, or a local file already matching
     * pack.sha1; onSuccess is not called then. Returns false when the path is refused (onFailure
     * posted) or a download has started, after which one of the non-null callbacks is posted when
     * the request ends.
     */
    public static boolean downloadPack(final HintStep pack, final Runnable onSuccess, final Runnable onFailure) {
        if (pack == null) return true;

        // Paths resolving outside the local storage directory, such as "../x", are refused before
        // any file is touched.
        if (!isInsideLocalStorage(pack.path)) {
            if (onFailure != null) Gdx.app.postRunnable(onFailure);
            return false;
        }

        // check file
        FileHandle fh = Gdx.files.local(pack.path);
        FileHandle internalFh = Gdx.files.internal(pack.path);
        // A bundled internal copy seeds local storage the first time and is then hashed like any
        // local file.
        if (!fh.exists() && internalFh.exists()) {
            // copy to local
            internalFh.copyTo(fh);
        }

        boolean needsDownload = true;
        // A missing file, or one whose hash differs from pack.sha1 ignoring case, needs
        // downloading.
        if (fh.exists()) {
            if (!FileHasher.computeSha1(fh).equalsIgnoreCase(pack.sha1)) needsDownload = true;
            else needsDownload = false;
        }

        Log.debug("check download: " + needsDownload);
        if (needsDownload) {
            Net.HttpRequest r = new Net.HttpRequest("GET");
            r.setUrl(pack.url);
            Gdx.net.sendHttpRequest(r, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                            // The body overwrites any stale local file after its folders are
                            // created, then is hashed again; on a mismatch the file stays and
                            // onFailure is posted, so the next call downloads it again.
                            FileHandle fh = Gdx.files.local(pack.path);
                            fh.parent().mkdirs();
                            fh.write(httpResponse.getResultAsStream(), false);
                            if (FileHasher.computeSha1(fh).equalsIgnoreCase(pack.sha1)) {
                                if (onSuccess != null)
                                    Gdx.app.postRunnable(onSuccess);
                            } else if (onFailure != null)
                                Gdx.app.postRunnable(onFailure);
                        } else if (onFailure != null) Gdx.app.postRunnable(onFailure);
                    } catch (Exception ex) {
                        if (onFailure != null) Gdx.app.postRunnable(onFailure);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    if (onFailure != null) Gdx.app.postRunnable(onFailure);
                }

                @Override
                public void cancelled() {
                    if (onFailure != null) Gdx.app.postRunnable(onFailure);
                }
            });
            // False while the request is in flight; the outcome arrives only through the
            // callbacks.
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The separator is appended so a
     * sibling directory sharing the prefix fails: with base /data/app, /data/app2/x does not start
     * with /data/app/. A path resolving to the base directory itself fails too.
     */
    private static boolean isInsideLocalStorage(String path) {
        if (path == null) return false;
        try {
            String base = Gdx.files.local("").file().getCanonicalPath();
            String target = Gdx.files.local(path).file().getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static void fetchPackList(final GameApp game) {
        Net.HttpRequest r = new Net.HttpRequest("POST");
        int platform = 0;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            platform = 1;
        }
        r.setContent(String.format("clientId=%s&version=%d&platform=%d&appId=%d", game.getClientId(), game.createConfig().version, platform, game.createConfig().appId));
        r.setUrl(System.getProperty("backend.url", "http://backend.example/supermario/") + "check.php");
        Gdx.net.sendHttpRequest(r, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                        Json json = new Json();
                        String value = httpResponse.getResultAsString();
                        Log.debug(value);
                        final Array<HintStep> lst = json.fromJson(Array.class, HintStep.class, value);
                        // A null or empty list is ignored, keeping the current levels and locks.
                        if (lst != null && lst.size > 0) {
                            // Stored on the render thread: the changes rebuild the level picker.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameData data = game.getStorage().get(GameData.class);
                                    LockData lock = game.getStorage().get(LockData.class);
                                    // The list replaces the stored levels, and position i in it is
                                    // lock index i; entries marked unlocked get unlocked, others
                                    // keep their current lock state, and nothing is relocked.
                                    data.setLevels(lst);

                                    int s = lst.size;
                                    for (int i = 0; i < s; i++) {
                                        HintStep step = lst.get(i);
                                        if (step.unlocked) {
                                            lock.setLocked(i, false);
                                        }
                                        // Each entry starts its own check and possible download
                                        // with no callbacks and an ignored result, so the outcome
                                        // shows only as files in local storage.
                                        downloadPack(step, null, null);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }
        });
    }
}
