/*
 * setPages rebuilds the dots and their ButtonGroup from scratch, each dot's click listener checks
 * its own page and then tells the page listener, and setPage moves the check from outside.
 */
package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** A row of dots, one per page, the current one checked; a tap on a dot selects its page. */
public class PageIndicator extends Table {

    public interface PageListener {
        void onPageSelected(int page);
    }

    private final Skin skin;
    private final String styleName;
    private final ButtonGroup<Button> dots = new ButtonGroup<Button>();
    private PageListener pageListener;

    public PageIndicator(Skin skin, String styleName) {
        this.skin = skin;
        this.styleName = styleName;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPages(int count, int page) {
        clearChildren();
        // Old dots leave the group as well, so indexes restart at 0 and match the new row.
        dots.clear();
        for (int i = 0; i < count; i++) {
            final int index = i;
            Button dot = new Button(skin, styleName);
            dot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The check moves before the listener runs, so the listener sees the dots on
                    // the new page; with no listener set a tap only moves the check.
                    setPage(index);
                    if (pageListener != null)
                        pageListener.onPageSelected(index);
                }
            });
            dots.add(dot);
            add(dot).pad(5);
        }
        setPage(page);
        pack();
    }

    public void setPage(int page) {
        // A page at or past the dot count leaves the dots as they are, so setPages(3, 5) checks
        // none of the new dots through this call.
        if (page < dots.getButtons().size)
            dots.getButtons().get(page).setChecked(true);
    }
}
