/*
 * Renders timeline slots on a GL canvas, where each slot is a group of square item thumbnails laid
 * out in rows of unitColNum cells, with a bar view above or below showing the group title and
 * count. setModel registers a sliding-window listener that creates or reuses bar views and
 * schedules staggered scale-in animations as entries are prepared, and marks bars recycled when
 * content is freed. renderContent draws each cell with its scale and slot animations and returns
 * flag 2 while any animation still needs frames. setTimeLineExpand switches between drawing every
 * item and only the first row, re-laying out areas, bars and scroll range.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.andorid.gallery3d.glrender.FadeInTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.NinePatchTexture;
import com.andorid.gallery3d.glrender.RelativePosition;
import com.andorid.gallery3d.glrender.StringTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;

public class TimeLineSlotRenderer extends AbstractSlotRenderer {
	
	private static final String TAG = "TimeLineSlotRenderer";
	private AbstractAppActivity mActivity;
	private Handler mHandler;
	private boolean isShowItemAnim = true;
	private boolean isTimeLineExpand = true;
	private final Rect mTempRect = new Rect();
	protected final TimeLineSlotView.Spec mSpec;
	public boolean isTimeLineExpand() {
		return isTimeLineExpand;
	}

	/**
	 * updateAreaList must run first: updateSlotView reads the new scroll limit and
	 * startScatteringAnim reads mAreaList, both of which depend on the new mode.
	 */
	public void setTimeLineExpand(boolean isTimeLineExpand) {
		this.isTimeLineExpand = isTimeLineExpand;
		((TimeLineSlotView) mSlotView).updateAreaList();
		updateSlotView();
		startScatteringAnim();
		mSlotView.invalidate();
	}
	
	 /**
	  * Resets the scroll bar to the new scroll limit, recenters on the first visible slot,
	  * recomputes the visible range, then re-lays out bars in the content window so they follow
	  * their slots.
	  */
	 private void updateSlotView(){
		 mSlotView.getScrollBar().setMax(mSlotView.getLayout().getScrollLimit());
		 mSlotView.setCenterIndex(mSlotView.getVisibleStart());
		 mSlotView.getLayout().updateVisibleSlotRange();
		 updateVisibleEntryBarView();
		} 
	
	/**
	 * The spec is cast to TimeLineSlotView.Spec, so another spec type throws ClassCastException;
	 * the handler runs on the main looper so bar views are built on the main thread.
	 */
	public TimeLineSlotRenderer(AbstractAppActivity activity, GLSlotView slotview, AbstractLayout.AbstractSpec spec) {
		super(activity, slotview, true);
		mActivity = activity;
		mSpec = (TimeLineSlotView.Spec)spec;
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void setModel(AbstractSlidingWindow model) {
		super.setModel(model);
		mSlidingWindow.setPrepareSlotEntryListener(new AbstractSlidingWindow.PrepareSlotEntryListener() {
			@Override
			public void onPrepareSlotEntry(AbstractSlidingWindow.AbstractEntry entry, int slotIndex) {
				Log.i(TAG, "onPrepareSlotEntry : "+slotIndex);
				TimeLineSlidingWindow.TimeLineEntry mEntry = (TimeLineSlidingWindow.TimeLineEntry) entry;
				// Creation is posted to the handler, so for a new entry barView is still null just
				// below and its text is set inside the posted runnable instead.
				if (mEntry.barView == null ||(mEntry.barView != null&&mEntry.barView.isRecycle)) {
					newSlotBarView(slotIndex, mEntry);
				}
				if (mEntry.barView != null) {
					mEntry.barView.setSlotIndex(slotIndex);
					String title;
					// A null or empty title gives an empty bar; otherwise title "May" with
					// totalCount 12 becomes "May(12)".
					if(mEntry.title == null || mEntry.title.isEmpty()){
						title  = "";
					}else{
						title = mEntry.title+"("+mEntry.totalCount+")";
					}
					mEntry.barView.setBarText(title);
				}
				if (isShowItemAnim) {
					if (mEntry.itemEntrys == null) {
						return;
					}
					// add animation
					if (slotIndex >= mSlotView.getVisibleStart() && slotIndex <= mSlotView.getVisibleEnd()) {
						DecelerateInterpolator dInterpolator = new DecelerateInterpolator();
						// The start delay counts items in visible slots before this one, 50 per
						// item: 6 earlier items give 300, so item 2 here starts 300+100 = 400
						// after now.
						int time = ((TimeLineSlotView.TimeLineLayout) mSlotView.getLayout()).getCountByIndex(mSlotView.getVisibleStart(), slotIndex - 1, isTimeLineExpand);
						time *= 50;
						int end;
						// Expanded slots animate every array entry; collapsed slots only the first
						// row, and both are capped by totalCount.
						if (isTimeLineExpand) {
							end = mEntry.itemEntrys.length;
						}	else {
							end = ((TimeLineSlotView.Spec) mSlotView.getLayout().getSlotSpec()).unitColNum;
						}
						for (int i = 0; i < end && i < mEntry.totalCount; i++) {
							TimeLineSlidingWindow.TimeItemEntry itemEntry = mEntry.itemEntrys[i];
							if (itemEntry == null) {
								continue;
							}
							// An older animation is stopped so a re-prepared slot restarts from
							// scale 0.
							if (itemEntry.scaleAnim != null) {
								itemEntry.scaleAnim.forceStop();
								itemEntry.scaleAnim = null;
							}
							int delayTime = time + 50*i;
							itemEntry.scaleAnim = new FloatAnimation(0f, 1f, 200);
							itemEntry.scaleAnim.setInterpolator(dInterpolator);
							itemEntry.scaleAnim.setStartTime(AnimationTime.get()+delayTime);
						}
					}
				}
			}

			@Override
			public void onfreeSlotContent(AbstractSlidingWindow.AbstractEntry entry) {
				
				Log.i(TAG, "onfreeSlotContent entry");
				// Marking the bar recycled makes the next prepare for this entry build a fresh bar
				// view.
				if (entry != null) {
					TimeLineSlidingWindow.TimeLineEntry mEntry = (TimeLineSlidingWindow.TimeLineEntry) entry;
					GLBarView barView = mEntry.barView;
					if(barView!=null){
						barView.isRecycle =true;
						mSlotView.removeComponent(barView);
					}
				}
			}
		});
	}
	
	@Override
	protected int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry abstractEntry, int width, int height, int left, int top) {
		TimeLineSlidingWindow.TimeLineEntry entry = (TimeLineSlidingWindow.TimeLineEntry) abstractEntry;
		int renderRequestFlags = 0;
		if (entry != null) {
			TimeLineSlotView.Spec spec = (TimeLineSlotView.Spec)mSlotView.mLayout.mSpec;
			canvas.save(GLCanvas.SAVE_FLAG_ALL);
			Texture content;
			// Splits the slot width into square cells: width 1000, unitGap 10, unitColNum 4 gives
			// (1000-30)/4 = 242 and a cellStep of 252.
			width = (width-spec.unitGap*(spec.unitColNum-1))/spec.unitColNum;
			int cellStep = width+spec.unitGap;
			int num =0;
			long time = AnimationTime.get();
			int end;
			// Collapsed mode sets end to 1, so the outer loop runs once and draws only the first
			// row; totalCount 0 draws nothing.
			if (isTimeLineExpand) {
				end = entry.totalCount;
			}	else {
				if (entry.totalCount < 1) {
					end = entry.totalCount;
				}	else {
					end = 1;
				}
			}
			// num counts items across rows; the inner loop steps one cell right per item and each
			// row then moves back to the left edge and one cell down.
			while(num<end) {
				for (int i = 0; i < spec.unitColNum && num < entry.totalCount; i++, num++) {
					TimeLineSlidingWindow.TimeItemEntry itemEntry = entry.itemEntrys[num];
					if(itemEntry == null){
						continue;
					}
					// While the bitmap is not ready the placeholder is drawn and isWaitDisplayed
					// set; the first ready frame after that swaps in a fade-in from
					// PLACEHOLDER_COLOR, stored on the item so later frames reuse it.
					content = checkTexture(itemEntry.content);
					if (content == null) {
						content = mWaitLoadingTexture;
						entry.isWaitDisplayed = true;
					}	else {
						if(entry.isWaitDisplayed){
							entry.isWaitDisplayed = false;
							content = new FadeInTexture(PLACEHOLDER_COLOR, itemEntry.bitmapTexture, 90);
							itemEntry.content = content;
						}
					}
					// Per-item transforms and alpha are saved here and undone by the restore
					// below, so they never leak into the next cell.
					canvas.save(GLCanvas.SAVE_FLAG_ALL);
					FloatAnimation anim = itemEntry.scaleAnim;
					if(anim!=null){
						// Flag 2 asks for another frame while the animation is still running.
						if (anim.calculate(time)){
							renderRequestFlags |= 2;
						}
						// Scales about the cell centre by translating there, scaling, and
						// translating back.
						canvas.translate(width/2, width/2);
						canvas.scale(anim.get(), anim.get(), 1);
						canvas.translate(-width/2, -width/2);
						canvas.setAlpha(anim.get());
						if(!anim.isActive()){
							itemEntry.scaleAnim = null;
							renderRequestFlags |= 0;
						}
					}
					GLSlotView.SlotAnimation slotAnimation = entry.slotAnim;
					// Slot animations touch only items past the first row, indexed from 0 among
					// them; the area rect is looked up via the bar's slot index, so the bar view
					// must exist.
					if (slotAnimation != null && num>=spec.unitColNum) {
						int k = num;
						Rect areaRect = ((TimeLineSlotView.TimeLineLayout) mSlotView.getLayout()).getAreaRect(entry.barView.getSlotIndex(),k,mTempRect,width);
						if (slotAnimation.calculate(time))
							renderRequestFlags |= 2;
						entry.slotAnim.apply(canvas, k-spec.unitColNum, areaRect);
						if (!slotAnimation.isActive()) {
							entry.slotAnim = null;
							renderRequestFlags |= 0;
						}
					}
					drawContent(canvas, content, width, width,itemEntry.rotation);
					
					canvas.restore();
					canvas.translate(cellStep, 0);
					// A fade-in still in progress keeps requesting frames.
					if (content instanceof FadeInTexture) {
						if (((FadeInTexture) content).isAnimating()) {
							renderRequestFlags |= 2;
						}
					}
				}
				canvas.translate(-cellStep*spec.unitColNum, cellStep);
			}
			canvas.restore();
		}
		return renderRequestFlags;
	}

	public void setShowItemAnim(boolean isShowItemAnim) {
		this.isShowItemAnim = isShowItemAnim;
	}
	
	/**
	 * Titles are drawn by the bar views, so slots get no label texture.
	 */
	@Override
	protected Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry) {
		return null;
	}

	/**
	 * Runs on the main thread; the recheck inside the runnable stops a second queued post from
	 * replacing a live bar. The bar takes the slot's full rect, moved down by the slot height when
	 * itemBarPlace is 0, and its own width and height.
	 */
	private void newSlotBarView(final int slotIndex, final TimeLineSlidingWindow.TimeLineEntry entry){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (entry.barView != null && !entry.barView.isRecycle) return;
				entry.barView = new TimeLineBarView(mActivity);
				entry.barView.setSlotIndex(slotIndex);
				String title;
				if(entry.title == null || entry.title.isEmpty()){
					title  = "";
				}else{
					title = entry.title+"("+entry.totalCount+")";
				}
				entry.barView.setBarText(title);
				mSlotView.getLayout().getFullSlotRect(slotIndex, mTempRect);
				if(mSlotView.getLayout().getSlotSpec().itemBarPlace == 0){
					mTempRect.top += mSlotView.mLayout.mSlotHeight;
				}
				mTempRect.right = mTempRect.left + entry.barView.getWidth();
				mTempRect.bottom = mTempRect.top + entry.barView.getHeight();
				entry.barView.layout(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
				mSlotView.addComponent(entry.barView);					
			}
		});
	}
	
	/**
	 * Walks the sliding window's content range, end exclusive, repositioning each existing bar.
	 */
	private void updateVisibleEntryBarView(){
		int start = mSlidingWindow.getContentStart();
		int end = mSlidingWindow.getContentEnd();
		for(int i= start;i<end;i++){
			TimeLineSlidingWindow.TimeLineEntry entry = (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(i);
			if(entry!=null){
				initbarViewLayout(i,entry);
			}
		}
	}
	
	/**
	 * Gives each loaded visible slot with more than one row a scattering animation, only in
	 * expanded mode, centred half a cell in and one cell plus gap below the area top, just under
	 * its first row.
	 */
	private void startScatteringAnim() {
		TimeLineSlotView.Spec spec = (TimeLineSlotView.Spec)mSlotView.mLayout.mSpec;
		int width = (mSlotView.getWidth()-spec.unitGap*(spec.unitColNum-1))/spec.unitColNum;
		int start = mSlotView.getVisibleStart();
		int end = mSlotView.getVisibleEnd();
		for(int i = start; i< end; i++) {
			TimeLineSlidingWindow.TimeLineEntry entry = (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(i);
			if(entry == null){
				continue;
			}
			AbstractFlowLayout.Area area = ((TimeLineSlotView.TimeLineLayout)mSlotView.getLayout()).mAreaList.get(i);
			if (isTimeLineExpand && area.count>spec.unitColNum) {
				RelativePosition mOpenCenter = new RelativePosition();
				int x = width/2;
				int y = area.mTop+width+spec.unitGap;
				mOpenCenter.setAbsolutePosition(x, y);
				entry.slotAnim = new GLSlotView.ScatteringAnimation(mOpenCenter);
				entry.slotAnim.start();	
			}
		}
	}
	
	/**
	 * Collapsed counterpart of startScatteringAnim: slots with more than one row get an alpha
	 * animation that fades their extra rows.
	 */
	private void startAlphaAnim() {
		TimeLineSlotView.Spec spec = (TimeLineSlotView.Spec)mSlotView.mLayout.mSpec;
		int start = mSlotView.getVisibleStart();
		int end = mSlotView.getVisibleEnd();
		for(int i = start; i< end; i++) {
			TimeLineSlidingWindow.TimeLineEntry entry = (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(i);
			if(entry == null){
				continue;
			}
			AbstractFlowLayout.Area area = ((TimeLineSlotView.TimeLineLayout)mSlotView.getLayout()).mAreaList.get(i);
			if (!isTimeLineExpand && area.count>spec.unitColNum) {
				entry.slotAnim = new AlphaAnimation();
				entry.slotAnim.start();	
			}
		}
	}
	
	/**
	 * Alpha falls as mProgress rises, so the rows it applies to fade out.
	 */
	public class AlphaAnimation extends GLSlotView.SlotAnimation {
		@Override
		public void apply(GLCanvas canvas, int index, Rect target) {
			canvas.setAlpha(1-mProgress);
		}
	}
		
	/**
	 * Same placement rule as newSlotBarView, applied to an existing bar after the layout changes.
	 */
	private void initbarViewLayout(int slotIndex,TimeLineSlidingWindow.TimeLineEntry entry) {
		if(entry.barView !=null){
			Rect bar = new Rect();
			mSlotView.getLayout().getFullSlotRect(slotIndex, bar);
			if(mSlotView.getLayout().getSlotSpec().itemBarPlace == 0){
				bar.top += mSlotView.mLayout.mSlotHeight;
			}
			bar.right = bar.left + entry.barView.getWidth();
			bar.bottom = bar.top + entry.barView.getHeight();
			entry.barView.layout(bar.left, bar.top, bar.right, bar.bottom);
		}
	}
	
	/**
	 * Bar drawn for each slot: a timeline icon followed by the title text, both vertically
	 * centred.
	 */
	public class TimeLineBarView extends GLBarView {
		
		private NinePatchTexture mIconTimeLine = new NinePatchTexture(mContext, R.drawable.icon_timeline);
		private StringTexture mText;
		private int barleftPadding;
		private int mTextX;
		private int mSlotIndex;
		
		/**
		 * The icon is centred within the camera button's width after leftPadding, and text starts
		 * after the icon, barGap and border: leftPadding 10, button 60, icon 40 give
		 * barleftPadding 20, and with barGap 8 and borderSize 2 the text starts at 70.
		 */
		public TimeLineBarView(Context context) {
			super(context);
			setSpec(TimeLineSlotRenderer.this.mSpec.barSpec);
			getSpec().height = TimeLineSlotRenderer.this.mSpec.itemBarHeight;
			int w = mSlidingWindow.mSlotWidth;
			int h = getSpec().height;
			mBounds.set(0, 0, w, h);
			SecretTitleView mSecretTitleView = ((TimeLineSlotView)mSlotView).getSecretTitleView();
			barleftPadding = getSpec().leftPadding+(mSecretTitleView.getCameraButton().getWidth()-mIconTimeLine.getWidth())/2;
			mTextX = mIconTimeLine.getWidth()+TimeLineSlotRenderer.this.mSpec.barGap+getSpec().borderSize+barleftPadding;
		}

		@Override
		public void layout(int l, int t, int r, int b) {
			super.layout(l, t, r, b);
			for (int i = 0; i < getComponentCount(); i++) {
				GLView component = getComponent(i);
				component.layout(0, 0, 0, 0);
			}
		}
		
		public void setSlotIndex(int slotIndex){
			mSlotIndex = slotIndex;
		}
		
		public int getSlotIndex(){
			return mSlotIndex;
		}

		/**
		 * The old texture is recycled before replacement; the new text is cut to the spec's
		 * textlengthLimit.
		 */
		public void setBarText(String text) {
			if (mText != null) {
				mText.recycle();
				mText = null;
			}
			mText = StringTexture.newInstance(
					text, 
					getSpec().fontSize, 
					getSpec().fontColor, 
					TimeLineSlotRenderer.this.mSpec.barSpec.textlengthLimit, 
					false);
		}
		
		/**
		 * Moves the bounds to the new corner while keeping their width and height.
		 */
		public void setLeftAndTop(int left, int top){
			mBounds.set(left, top, mBounds.width()+left, mBounds.height()+top);
		}

		@Override
		protected void render(GLCanvas canvas) {
			super.render(canvas);
			mIconTimeLine.draw(canvas, barleftPadding, (getHeight()-mIconTimeLine.getHeight())/2);
			if (mText!=null) {
				mText.draw(canvas, mTextX, (getHeight()-mText.getHeight())/2);
			}
		}
	}
}
