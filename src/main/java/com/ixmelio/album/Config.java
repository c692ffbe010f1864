/*
 * Loads the layout settings that the album's views use and keeps the app-wide constants and
 * screen-size state. SpecConfig is built once, on the first get call, from that context's
 * resources: integer resources give row, column and placement counts, and dimension resources give
 * pixel sizes. Each value is stored in a per-view Spec object that views read through the public
 * fields. The class also defines the album mode values and two drawable arrays that are indexed by
 * album position. setScreenSize stores the screen size and writes derived thumbnail sizes into
 * MediaItem's static size arrays.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.ui.AlbumSetSlotView;
import com.ixmelio.album.ui.GLBarView;
import com.ixmelio.album.ui.PhotoBoardSlotView;
import com.ixmelio.album.ui.PhotoCardSlotView;
import com.ixmelio.album.ui.PosterView;
import com.ixmelio.album.ui.RecycleSlotView;
import com.ixmelio.album.ui.SecretTitleView;
import com.ixmelio.album.ui.SelectionSlotView;
import com.ixmelio.album.ui.TeamManagerSlotView;
import com.ixmelio.album.ui.TeamSlotView;
import com.ixmelio.album.ui.TimeLineSlotView;
import com.ixmelio.album.ui.YunManagerSlotView;

import java.util.Arrays;

public final class Config {

    /**
     * Process-wide holder for every view Spec. sInstance is private and never cleared, so the
     * values come from the resources of the first Context passed to get. Later configuration
     * changes, such as rotation or a density change, do not refresh it.
     */
    public static class SpecConfig {
        private static SpecConfig sInstance;

        /**
         * Synchronized so that two threads making the first call at the same time cannot build two
         * instances. On later calls the context argument is ignored.
         */
        public static synchronized SpecConfig get(Context context) {
            if (null == sInstance) {
                sInstance = new SpecConfig(context);
            }
            return sInstance;
        }

        /**
         * getInteger is used for counts and placement codes, and getDimensionPixelSize for sizes,
         * which it converts to whole pixels for the current display. The nested barSpec objects
         * are assigned into directly, so each Spec must already create its barSpec when it is
         * constructed.
         */
        private SpecConfig(Context context) {
            Resources r = context.getResources();

            mAlbumSetSpec = new AlbumSetSlotView.Spec();
            mAlbumSetSpec.rowsPort = r.getInteger(R.integer.albumset_rowsPort);
            mAlbumSetSpec.colsPort = r.getInteger(R.integer.albumset_colsPort);
            mAlbumSetSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.albumset_hSlotGap);
            mAlbumSetSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.albumset_vSlotGap);
            mAlbumSetSpec.itemBarHeight = r.getDimensionPixelSize(R.dimen.albumset_itemBarHeight);
            mAlbumSetSpec.itemBarPlace = r.getInteger(R.integer.albumset_itemBarPlace);
            mAlbumSetSpec.unitColNum = r.getInteger(R.integer.albumset_unitColNum);
            mAlbumSetSpec.unitGap = r.getDimensionPixelSize(R.dimen.albumset_unitGap);

            // The album-set bar background is fixed to white in code rather than read from a
            // resource.
            mAlbumSetSpec.barSpec.bgColor = Color.WHITE;
            mAlbumSetSpec.barSpec.borderSize = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_borderSize);
            mAlbumSetSpec.barSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_leftPadding);
            mAlbumSetSpec.barSpec.rightPadding = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_rightPading);
            mAlbumSetSpec.barSpec.topPadding = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_topPadding);
            mAlbumSetSpec.barSpec.fontSize = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_fontSize);

            // The photo-card bar adds margins to the padding fields used by the album set. It sets
            // no unitColNum or unitGap.
            mPhotoCardSpec = new PhotoCardSlotView.Spec();
            mPhotoCardSpec.rowsPort = r.getInteger(R.integer.photocard_rowsPort);
            mPhotoCardSpec.colsPort = r.getInteger(R.integer.photocard_colsPort);
            mPhotoCardSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.photocard_hSlotGap);
            mPhotoCardSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.photocard_vSlotGap);

            mPhotoCardSpec.itemBarHeight = r.getDimensionPixelSize(R.dimen.photocard_itemBarHeight);
            mPhotoCardSpec.itemBarPlace = r.getInteger(R.integer.photocard_itemBarPlace);
            mPhotoCardSpec.barSpec.bgColor = Color.WHITE;

            mPhotoCardSpec.barSpec.borderSize = r
                    .getDimensionPixelSize(R.dimen.albumset_barSpec_borderSize);
            mPhotoCardSpec.barSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.potocard_barSpec_leftPadding);
            mPhotoCardSpec.barSpec.rightPadding = r
                            .getDimensionPixelSize(R.dimen.potocard_barSpec_rightPading);
            mPhotoCardSpec.barSpec.topPadding = r
                .getDimensionPixelSize(R.dimen.potocard_barSpec_topPadding);
            mPhotoCardSpec.barSpec.leftMargin = r
                    .getDimensionPixelSize(R.dimen.potocard_barSpec_leftMargin);
            mPhotoCardSpec.barSpec.rightMargin = r
                    .getDimensionPixelSize(R.dimen.potocard_barSpec_rightMargin);
            mPhotoCardSpec.barSpec.topMargin = r
                            .getDimensionPixelSize(R.dimen.potocard_barSpec_topMargin);

            mPhotoCardSpec.teamButtonPadding = r
                    .getDimensionPixelSize(R.dimen.potocard_teamButton_padding);

            mTimeLineSpec = new TimeLineSlotView.Spec();
            mTimeLineSpec.rowsPort = r.getInteger(R.integer.timeLine_rowsPort);
            mTimeLineSpec.colsPort = r.getInteger(R.integer.timeLine_colsPort);
            mTimeLineSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.timeLine_hSlotGap);
            mTimeLineSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.timeLine_vSlotGap);

            mTimeLineSpec.itemBarHeight = r
                    .getDimensionPixelSize(R.dimen.timeLine_itemBarHeight);
            mTimeLineSpec.itemBarPlace = r.getInteger(R.integer.timeLine_itemBarPlace);
            mTimeLineSpec.unitColNum = r.getInteger(R.integer.timeLine_unitColNum);
            mTimeLineSpec.unitGap = r.getDimensionPixelSize(R.dimen.timeLine_unitGap);
            mTimeLineSpec.barGap = r.getDimensionPixelSize(R.dimen.timeLine_barGap);

            // The time-line and team bars take a transparent background from the color resource,
            // so the grid shows through behind the bar text.
            mTimeLineSpec.barSpec.bgColor = r.getColor(R.color.transparent);
            mTimeLineSpec.barSpec.fontSize = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_fontSize);
            mTimeLineSpec.barSpec.borderSize = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_borderSize);

            mTimeLineSpec.barSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_leftPadding);
            mTimeLineSpec.barSpec.rightPadding = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_rightPading);
            mTimeLineSpec.barSpec.topPadding = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_topPadding);

            // textlengthLimit is read with getDimensionPixelSize, so it holds a pixel value scaled
            // for the display and not a character count.
            mTimeLineSpec.barSpec.textlengthLimit = r
                    .getDimensionPixelSize(R.dimen.timeLine_barSpec_textlengthLimit);

            mTeamSpec = new TeamSlotView.Spec();
            mTeamSpec.rowsPort = r.getInteger(R.integer.team_rowsPort);
            mTeamSpec.colsPort = r.getInteger(R.integer.team_colsPort);
            mTeamSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.team_hSlotGap);
            mTeamSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.team_vSlotGap);

            mTeamSpec.itemBarHeight = r.getDimensionPixelSize(R.dimen.team_itemBarHeight);
            mTeamSpec.itemBarPlace = r.getInteger(R.integer.team_itemBarPlace);
            mTeamSpec.unitColNum = r.getInteger(R.integer.team_unitColNum);
            mTeamSpec.unitGap = r.getDimensionPixelSize(R.dimen.team_unitGap);
            mTeamSpec.barGap = r.getDimensionPixelSize(R.dimen.team_barGap);

            mTeamSpec.barSpec.bgColor = r.getColor(R.color.transparent);
            mTeamSpec.barSpec.fontSize = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_fontSize);
            mTeamSpec.barSpec.borderSize = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_borderSize);

            mTeamSpec.barSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_leftPadding);
            mTeamSpec.barSpec.rightPadding = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_rightPading);
            mTeamSpec.barSpec.topPadding = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_topPadding);

            mTeamSpec.barSpec.textlengthLimit = r
                    .getDimensionPixelSize(R.dimen.team_barSpec_textlengthLimit);

            // The secret title spec sets only its height, its padding and two gaps. It reads no
            // grid counts.
            mSecretTitleSpec = new SecretTitleView.SecretTitleSpec();
            mSecretTitleSpec.height = r
                    .getDimensionPixelSize(R.dimen.secretTitleSpec_height);

            mSecretTitleSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.secretTitleSpec_leftPadding);
            mSecretTitleSpec.rightPadding = r
                    .getDimensionPixelSize(R.dimen.secretTitleSpec_rightPading);
            // topPadding is copied from height, not read from a resource, so changing the height
            // resource shifts the top padding too.
            mSecretTitleSpec.topPadding = mSecretTitleSpec.height;

            mSecretTitleSpec.barButtonPadding = r
                    .getDimensionPixelSize(R.dimen.secretTitleSpec_barButtonPadding);
            mSecretTitleSpec.posterBottomGap = r
                    .getDimensionPixelSize(R.dimen.secretTitleSpec_posterBottomGap);

            mPosterSpec = new PosterView.PosterSpec();
            mPosterSpec.height = r
                    .getDimensionPixelSize(R.dimen.posterSpec_height);

            mPosterSpec.leftPadding = r
                    .getDimensionPixelSize(R.dimen.posterSpec_leftPadding);
            mPosterSpec.rightPadding = r
                    .getDimensionPixelSize(R.dimen.posterSpec_rightPading);
            // As with the secret title, the poster's topPadding equals its height.
            mPosterSpec.topPadding = mPosterSpec.height;

            mPosterSpec.barButtonPadding = r
                    .getDimensionPixelSize(R.dimen.posterSpec_barButtonPadding);
            mPosterSpec.fontSize = r
                    .getDimensionPixelSize(R.dimen.posterSpec_fontSize);

            // The photo board sets grid counts, gaps, team button padding and the gap to the
            // poster view. No bar spec values are set here, so those fields keep whatever the Spec
            // class starts them with.
            mPhotoBoardSpec = new PhotoBoardSlotView.Spec();
            mPhotoBoardSpec.rowsPort = r
                    .getInteger(R.integer.photobaord_rowsPort);
            mPhotoBoardSpec.colsPort = r
                    .getInteger(R.integer.photobaord_colsPort);
            mPhotoBoardSpec.hSlotGap = r
                    .getDimensionPixelSize(R.dimen.photobaord_hSlotGap);
            mPhotoBoardSpec.vSlotGap = r
                    .getDimensionPixelSize(R.dimen.photobaord_vSlotGap);
            mPhotoBoardSpec.teamButtonPadding = r
                    .getDimensionPixelSize(R.dimen.photobaord_teamButton_padding);
            mPhotoBoardSpec.posterViewGap = r
                    .getDimensionPixelSize(R.dimen.photobaord_posterViewGap);


            // The recycle, selection, team-manager and yun-manager specs set only rows, columns
            // and the two slot gaps.
            mRecycleSpec = new RecycleSlotView.Spec();
            mRecycleSpec.rowsPort = r.getInteger(R.integer.recycle_rowsPort);
            mRecycleSpec.colsPort = r.getInteger(R.integer.recycle_colsPort);
            mRecycleSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.recycle_hSlotGap);
            mRecycleSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.recycle_vSlotGap);



            mSelectionSpec = new SelectionSlotView.Spec();
            mSelectionSpec.rowsPort = r.getInteger(R.integer.selection_rowsPort);
            mSelectionSpec.colsPort = r.getInteger(R.integer.selection_colsPort);
            mSelectionSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.selection_hSlotGap);
            mSelectionSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.selection_vSlotGap);


            mTeamManagerSpec = new TeamManagerSlotView.Spec();
            mTeamManagerSpec.rowsPort = r.getInteger(R.integer.teammanager_rowsPort);
            mTeamManagerSpec.colsPort = r.getInteger(R.integer.teammanager_colsPort);
            mTeamManagerSpec.hSlotGap = r
                    .getDimensionPixelSize(R.dimen.teammanager_hSlotGap);
            mTeamManagerSpec.vSlotGap = r
                    .getDimensionPixelSize(R.dimen.teammanager_vSlotGap);


            mYunManagerSpec = new YunManagerSlotView.Spec();
            mYunManagerSpec.rowsPort = r.getInteger(R.integer.yunmanager_rowsPort);
            mYunManagerSpec.colsPort = r.getInteger(R.integer.yunmanager_colsPort);
            mYunManagerSpec.hSlotGap = r.getDimensionPixelSize(R.dimen.yunmanager_hSlotGap);
            mYunManagerSpec.vSlotGap = r.getDimensionPixelSize(R.dimen.yunmanager_vSlotGap);

            // The title bar spec is built from its own titleBarSpec resources and shares none of
            // the slot-view values.
            mTitleBarSpec = new GLBarView.Spec();
            mTitleBarSpec.height = r.getDimensionPixelSize(R.dimen.titleBarSpec_height);
            mTitleBarSpec.fontSize = r.getDimensionPixelSize(R.dimen.titleBarSpec_fontSize);
            mTitleBarSpec.leftPadding = r.getDimensionPixelSize(R.dimen.titleBarSpec_leftPadding);
            mTitleBarSpec.rightPadding = r.getDimensionPixelSize(R.dimen.titleBarSpec_rightPading);
            mTitleBarSpec.topPadding = r.getDimensionPixelSize(R.dimen.titleBarSpec_topPadding);
            mTitleBarSpec.barButtonPadding = r.getDimensionPixelSize(R.dimen.titleBarSpec_barButtonPadding);
            mTitleBarSpec.textlengthLimit = r.getDimensionPixelSize(R.dimen.titleBarSpec_textlengthLimit);
            // Title text color comes from the white color resource, while the album-set and
            // photo-card bars hard-code Color.WHITE for their background.
            mTitleBarSpec.fontColor = r.getColor(R.color.white);
        }

        /**
         * These fields are assigned only in the constructor, but they are public and mutable. A
         * change made by one caller is seen by every later caller of get.
         */
        public AlbumSetSlotView.Spec mAlbumSetSpec;

        public PhotoCardSlotView.Spec mPhotoCardSpec;

        public PhotoBoardSlotView.Spec mPhotoBoardSpec;

        public TimeLineSlotView.Spec mTimeLineSpec;

        public TeamSlotView.Spec mTeamSpec;

        public SecretTitleView.SecretTitleSpec mSecretTitleSpec;

        public PosterView.PosterSpec mPosterSpec;

        public RecycleSlotView.Spec mRecycleSpec;

        public TeamManagerSlotView.Spec mTeamManagerSpec;

        public SelectionSlotView.Spec mSelectionSpec;

        public YunManagerSlotView.Spec mYunManagerSpec;

        public GLBarView.Spec mTitleBarSpec;
    }

    /** These are album mode values passed between activities. */
    public static final int MODE_SECRET_NORMAL= 0;
    /**
     * ForgetPasswordActivity handles MODE_SECRET_NORMAL on its own path and treats this value and
     * MODE_NORMAL the same way.
     */
    public static final int MODE_SECRET_SENIOR = 1;
    public static final int MODE_NORMAL= 2;

    // gallery default images
    public static final int[] ALBUMIMAGES = { R.drawable.icon_private_family,
            R.drawable.icon_private_business, R.drawable.icon_private_other,
            R.drawable.icon_private_other };

    /**
     * Has four entries, matching ALBUMIMAGES. ForgetPasswordActivity indexes it with the album
     * position minus one, and uses index 3 for the background in modes other than normal secret.
     * The last two entries share one drawable.
     */
    public static final int[] BACKGROUDIMAGES = {
            R.drawable.bg_pass_family, R.drawable.bg_pass_business,
            R.drawable.bg_pass_other, R.drawable.bg_pass_other };

    /**
     * -1 means setScreenSize has not been called yet.
     */
    public static int mScreenWidth = -1;
    public static int mScreenHeight = -1;

    /**
     * Must be called before any code reads MediaItem's IMAGE_SIZE arrays, since it overwrites
     * their elements in place. Example: for 1080 by 1920 it sets micro to 270 by 270, middle to
     * 720 by 640 and screen to 1080 by 1920.
     */
    public static void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;

        // The chained assignment makes the micro size square, a quarter of the width on both
        // sides.
        MediaItem.IMAGE_SIZE_MICRO[0] = MediaItem.IMAGE_SIZE_MICRO[1] = width / 4;
        // Multiplying before dividing loses less to integer truncation. For width 101, 101 * 2 / 3
        // gives 67, while 101 / 3 * 2 would give 66.
        MediaItem.IMAGE_SIZE_MIDDLE[0] = width * 2 / 3;
        MediaItem.IMAGE_SIZE_MIDDLE[1] = height / 3;
        MediaItem.IMAGE_SIZE_SCREEN[0] = width;
        MediaItem.IMAGE_SIZE_SCREEN[1] = height;

        Log.i("Config", "IMAGE_SIZE_MIDDLE: " + Arrays.toString(MediaItem.IMAGE_SIZE_MIDDLE));
    }

}
