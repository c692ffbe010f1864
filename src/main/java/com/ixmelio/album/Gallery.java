/*
 * Builds the launcher screen as a flip box of three papers, each owned by a state. The board is
 * started on the state stack, and the other two pages are created off the stack for a copy of the
 * album the board opened. When a flip lands on a paper, onPaperChanged asks the state manager to
 * put that paper's owner at the bottom of the stack, holding the render lock meanwhile. The
 * options menu opens settings or starts the sync page over the current state.
 */
package com.ixmelio.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.andorid.gallery3d.glrender.GLRoot;
import com.anodrid.flip.FlipBox;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.GLRootViewFlip;

/**
 * The launcher. Its pages are papers of one flip box: the board of the current album (0), its
 * time line (1) and its teams (2). Flipping left turns to the next paper, right back to the
 * previous one.
 */
public class Gallery extends AbstractAppActivity implements FlipBox.OnPaperChangeListener {
    private static final int PAPER_COUNT = 3;

    private FlipBox mFlipBox;
    private PhotoBoardPage mBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_main_gallery);
        mUiHandler = new Handler();
        final GLRootViewFlip root = (GLRootViewFlip) getGLRootView();
        mFlipBox = new FlipBox(this, root, PAPER_COUNT, this);
        root.init(mFlipBox);
        // Flips finish on this handler; it runs on the main thread, where states may change.
        root.setCacheHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                root.handleCaching(msg);
            }
        });
        StateManager states = getStateManager();
        states.startState(PhotoBoardPage.class, new Bundle());
        // startState leaves the new board on top, so this is the board itself; the cast relies on
        // that.
        mBoard = (PhotoBoardPage) states.getTopState();
        mFlipBox.setPaper(0, mBoard.getFlipPaper());
        Bundle album = states.getCurrentAlbum();
        // Each kept page gets its own copy of the album bundle. setCurrentAlbum later remakes any
        // kept page whose media path differs.
        mFlipBox.setPaper(1, ((FlipPaperOwner) states.createState(TimeLinePage.class, new Bundle(album))).getFlipPaper());
        mFlipBox.setPaper(2, ((FlipPaperOwner) states.createState(TeamPage.class, new Bundle(album))).getFlipPaper());
    }

    @Override
    public void onPaperChanged(int paperIndex, FlipPaper paper) {
        GLRoot root = getGLController().getGLRoot();
        // The state swap runs while the render thread is locked, and the finally block releases
        // the lock even if the swap throws.
        root.lockRenderThread();
        try {
            getStateManager().changeFlipState(paper);
        } finally {
            root.unlockRenderThread();
        }
    }

    public void flipToRight() {
        flipToRight(1);
    }

    /** Turns n papers back. */
    public void flipToRight(int n) {
        ((GLRootViewFlip) getGLRootView()).autoFlip(2, n - 1);
    }

    public AbstractDataLoader getAlbumDataLoaderFromBoard() {
        return mBoard.getDataLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivityByAnim(new Intent(this, SettingActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_sync) {
            GLRoot root = getGLController().getGLRoot();
            // The sync page is started under the render lock, as in onPaperChanged.
            root.lockRenderThread();
            try {
                getStateManager().startState(YunManagerPage.class, new Bundle());
            } finally {
                root.unlockRenderThread();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
