/*
 * Renders photo-board slots on a GL canvas. It adds team badges and a staggered flip-in animation
 * on top of the base slot rendering. When the sliding window prepares an entry, the listener set
 * in `setModel` does the setup. Team covers get a count badge and team parts get an icon; visible
 * slots get a `FloatAnimation` when animation is enabled. `renderContent` then draws the
 * placeholder or a fade-in of the loaded bitmap, applies the flip, and draws the badge. It returns
 * flag bits asking for further frames. `setModel` must run before `updateVisibleEntryTeamButton`
 * or any rendering, since all of them use `mSlidingWindow`.
 */
package com.ixmelio.album.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.OvershootInterpolator;

import com.andorid.gallery3d.glrender.BitmapTexture;
import com.andorid.gallery3d.glrender.ColorTexture;
import com.andorid.gallery3d.glrender.FadeInTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.NinePatchTexture;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.ui.AbstractSlidingWindow.AbstractEntry;
import com.ixmelio.album.ui.AbstractSlidingWindow.PrepareSlotEntryListener;
import com.ixmelio.album.ui.AlbumSlidingWindow.AlbumEntry;
import com.ixmelio.album.ui.PhotoBoardSlotView.Spec;

public class PhotoBoardSlotRenderer extends AbstractSlotRenderer {
	private static final String TAG = "PhotoBoardSlotRenderer";

	/** Whether prepared slots play the flip-in animation. */
	private boolean isShowItemAnim;
	/**
	 * Same color as the placeholder, so the fade-in starts from exactly what the placeholder
	 * showed.
	 */
	protected int PLACEHOLDER_COLOR_FADEIN = 0xFF444444;
	protected int PLACEHOLDER_COLOR = 0xFF444444;
	private AbstractAppActivity mActivity;
	private final Handler mHandler;
	private ResourceTexture coverTexture;
	private ResourceTexture partTexture;
	private int mCoverPadding;

	private int mTeamFontSize;

	public PhotoBoardSlotRenderer(AbstractAppActivity activity,
			GLSlotView slotView) {
		super(activity, slotView, true);
		mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
		mWaitLoadingTexture.setSize(1, 1);
		mActivity = activity;
		// Tied to the main looper so that team buttons are created on the UI thread, whatever
		// thread prepares the entry.
		mHandler = new Handler(Looper.getMainLooper());
		coverTexture = new NinePatchTexture(mActivity.getApplicationContext(),
				R.drawable.icon_team_cover);
		partTexture = new ResourceTexture(mActivity.getApplicationContext(),
				R.drawable.icon_team_part);
		// Requires the layout's slot spec to be a `PhotoBoardSlotView.Spec`; any other spec fails
		// this cast.
		mCoverPadding = ((Spec) mSlotView.getLayout()
				.getSlotSpec()).teamButtonPadding;
		mTeamFontSize = mActivity.getResources().getDimensionPixelSize(
				R.dimen.photobaord_teamButton_fontSize);
	}

	@Override
	public void setModel(AbstractSlidingWindow model) {
		super.setModel(model);
		mSlidingWindow
				.setPrepareSlotEntryListener(new PrepareSlotEntryListener() {

					@Override
					public void onPrepareSlotEntry(AbstractEntry entry,
							int slotIndex) {
						// The window must produce `AlbumEntry` objects, and its loader source must
						// be a `FilterTeamSet` for the count lookups.
						AlbumEntry mEntry = (AlbumEntry) entry;
						MediaItem item = ((MediaItem) mEntry.item);
						if (item != null) {
							if (item.isTeamItem()) {
								// The first preparation creates the button asynchronously; later
								// preparations of the same entry only refresh its badge or icon.
								if (mEntry.teamButton == null) {
									addTeamButton(slotIndex, mEntry);
								} else {
									if (item.isTeamCover()) {
										int count = ((FilterTeamSet) mSlidingWindow
												.getDataLoader().getSource())
												.getTeamSize(item.getId());
										Log.i(TAG,
												"onPrepareSlotEntry count :"
														+ count);
										mEntry.teamButton.setText(String
												.valueOf(count));
										// Vertical padding is a third of the horizontal, e.g.
										// `mCoverPadding` 12 gives 12, 4, 12, 4.
										mEntry.teamButton.setPadding(mCoverPadding,
												mCoverPadding / 3,
												mCoverPadding,
												mCoverPadding / 3);
										mEntry.teamButton
												.setBackgroundTexture(coverTexture);
									} else {
										mEntry.teamButton.setIconSize(0.7f);
										mEntry.teamButton
												.setIconTexture(partTexture);
									}
								}
							} else {
								// A non-team item drops any button, so a reused entry does not
								// show a stale badge.
								mEntry.teamButton = null;
							}
							if (isShowItemAnim) {
								// Only slots inside the visible range animate; others are shown
								// without the flip.
								if (slotIndex >= mSlotView.getVisibleStart()
										&& slotIndex <= mSlotView
												.getVisibleEnd()) {
									
									// Stops an animation still running from an earlier preparation
									// so two do not overlap.
									if (mEntry.roataeAnim != null){
										mEntry.roataeAnim.forceStop();
										mEntry.roataeAnim = null;
									}
									// Staggers slots by 50 ms each from the first visible one,
									// e.g. visible start 10 and slot 13 give a 150 ms delay before
									// the 700 ms flip from 1 to 0.
									int delayTime = (slotIndex - mSlotView
											.getVisibleStart()) * 50;
									mEntry.roataeAnim = new FloatAnimation(1f,
											0f, 700);
									mEntry.roataeAnim
											.setInterpolator(new OvershootInterpolator());
									mEntry.roataeAnim
											.setStartTime(AnimationTime.get()
													+ delayTime);
								}
							}
						}
					}

					@Override
					public void onfreeSlotContent(AbstractEntry entry) {
						if (entry != null) {
							AlbumEntry mEntry = (AlbumEntry) entry;
							mEntry.teamButton = null;
							mEntry.roataeAnim = null;
						}
					}
				});

	}

	private void addTeamButton(final int slotIndex, final AlbumEntry entry) {
		// The button only exists once this runnable runs; until then `teamButton` stays null and
		// the slot draws without it.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				entry.teamButton = new GLButton(slotIndex,
						mActivity);
				MediaItem item = ((MediaItem) entry.item);
				entry.teamButton.setTextVisible(true);
				entry.teamButton.setTextSize(mTeamFontSize);
				entry.teamButton.setTextColor(Color.WHITE);
				entry.teamButton.setMargin(mCoverPadding, 0, 0, mCoverPadding);
				entry.teamButton.setGravity(Gravity.CENTER);
				if (item.isTeamCover()) {
					int count = ((FilterTeamSet) mSlidingWindow
							.getDataLoader().getSource()).getTeamSize(item
							.getId());
					Log.i(TAG, "addTeamButton count :" + count);
					entry.teamButton.setText(String.valueOf(count));
					entry.teamButton.setPadding(mCoverPadding, mCoverPadding / 3,
							mCoverPadding, mCoverPadding / 3);
					entry.teamButton.setBackgroundTexture(coverTexture);
				} else {
					entry.teamButton.setIconSize(0.7f);
					entry.teamButton.setIconTexture(partTexture);
				}
				// Requests a redraw so the newly created button appears.
				mSlotView.invalidate();
			}
		});

	}

	/**
	 * Refreshes the count text of team covers in the loaded range [contentStart, contentEnd) that
	 * already have a button, e.g. after team sizes change. Entries without a button are skipped.
	 */
	public void updateVisibleEntryTeamButton() {
		int contentStart = mSlidingWindow.getContentStart();
		int contentEnd = mSlidingWindow.getContentEnd();
		for (int i = contentStart; i < contentEnd; i++) {
			AlbumEntry entry = (AlbumEntry) mSlidingWindow.get(i);
			if (entry == null) {
				continue;
			}
			MediaItem item = (MediaItem) entry.item;
			if (item != null && item.isTeamCover()) {
				if (entry.teamButton != null) {
					Log.i(TAG, "isTeamCover : " + item.isTeamCover());
					int count = ((FilterTeamSet) mSlidingWindow.getDataLoader()
							.getSource()).getTeamSize(item.getId());
					entry.teamButton.setText(String.valueOf(count));
				}
			}
		}
	}

	@Override
	public int renderSlot(GLCanvas canvas, int index, int pass, int width,
			int height, int left, int top) {
		
		return super.renderSlot(canvas, index, pass, width, height, left, top);
	}

	public void setShowItemAnim(boolean isShowItemAnim) {
		this.isShowItemAnim = isShowItemAnim;
	}

	@Override
	protected int renderContent(GLCanvas canvas, AbstractEntry _entry,
			int width, int height, int left, int top) {
		int renderRequestFlags = 0;

		AlbumEntry entry = (AlbumEntry) _entry;
		// Returns without saving, so no `canvas.restore` is needed on this path.
		if (entry == null)
			return renderRequestFlags;
		canvas.save(GLCanvas.SAVE_FLAG_ALL);
		Texture content = checkTexture(entry.content);
		// Not loaded yet: show the placeholder until the bitmap arrives.
		if (content == null) {
			content = mWaitLoadingTexture;
			// Remembers that the placeholder was shown, so the first frame with the bitmap starts
			// a fade-in instead of popping in.
			entry.isWaitDisplayed = true;
			if (entry.contentLoader != null)
				renderRequestFlags |= 4;
		} else if (entry.isWaitDisplayed) {
			entry.isWaitDisplayed = false;
			// The 240 ms fade is stored in `entry.content` so later frames keep using it until it
			// finishes.
			content = new FadeInTexture(PLACEHOLDER_COLOR_FADEIN,
					entry.bitmapTexture, 240);
			entry.content = content;
			renderRequestFlags |= 4;
		}

		long currAnimTime = AnimationTime.get();
		FloatAnimation anim = entry.roataeAnim;
		if (anim != null) {
			if (anim.calculate(currAnimTime))
				renderRequestFlags |= 2;
			// Rotates about the X axis through the slot center: a value of 1 is -180°, i.e. face
			// down, and 0 is flat. Alpha rises as the value falls.
			canvas.translate(width / 2, height / 2);
			canvas.rotate(-180f * anim.get(), 1, 0, 0);
			canvas.translate(-width / 2, -height / 2);
			canvas.setAlpha(1f - anim.get());
			// Above 0.7, more than 126° turned, the placeholder is drawn so the back of the flip
			// does not show the image.
			if(anim.get() > 0.7f) content = mWaitLoadingTexture;
			if(!anim.isActive()){
				entry.roataeAnim = null;
				// Once finished, the animation is cleared and the flags gathered so far are reset
				// to 0; only the fade-in check below can set a bit again.
				renderRequestFlags = 0;
			}
		}

		drawContent(canvas, content, width, height, entry.rotation);
		if ((content instanceof FadeInTexture)
				&& ((FadeInTexture) content).isAnimating()) {
			renderRequestFlags |= 2;
		}

		if (entry.teamButton != null) {
			// Drawn while the canvas state is still saved, so the badge follows the flip and its
			// translate is undone by the restore.
			drawTeamButton(canvas, entry.teamButton, width, height, left, top);
		}
		canvas.restore();
		// The video overlay and panorama border are drawn after the restore, so they take neither
		// the rotation nor the alpha.
		if (entry.mediaType == 4) {
			drawVideoOverlay(canvas, width, height);
		}
		if (entry.isPanorama) {
			drawPanoramaBorder(canvas, width, height);
		}
		return renderRequestFlags;

	}

	private void drawTeamButton(GLCanvas canvas, GLButton teamButton,
			int width, int height, int left, int top) {
		int btnHeight = teamButton.getHeight();
		// Places the button at the bottom-left corner using its margins, e.g. height 200, button
		// height 40 and bottom margin 12 give y = 148.
		canvas.translate(teamButton.mMargins.left,
				height - btnHeight - teamButton.mMargins.bottom);
		teamButton.render(canvas);

	}

	@Override
	protected Texture getLabelTexture(AbstractEntry entry) {
		// No label texture is supplied for any slot.
		return null;
	}

	@Override
	protected void drawContent(GLCanvas canvas, Texture content, int width,
			int height, int rotation) {
		// Loaded images, plain or fading in, use `drawContentRect`; anything else, such as the
		// placeholder, goes to the base drawing.
		if ((content instanceof FadeInTexture)
				|| (content instanceof BitmapTexture)) {
			drawContentRect(canvas, content, width, height, rotation);
		} else {
			super.drawContent(canvas, content, width, height, rotation);
		}
	}

	@Override
	public void renderFinished() {
		// Marks the slot view dirty after every render pass.
		mSlotView.setRenderDirty();
	}
}
