/*
 * Adds sticker overlays to the photo being edited. A StickerView over the image holds the placed
 * stickers, and a grid selector backed by StickerTemplateAdapter lists templates to pick from.
 * Templates come from PhotoEditorController.sStickerTemplates, or, when that is empty, from an IPC
 * call whose JSON reply is parsed, filtered, sorted and pushed into the adapter on the UI thread.
 * Tapping outside a sticker opens the selector at that spot, and picking a template adds a sticker
 * there or replaces the selected one. Undo and redo move stickers between the view and mUndoInfos,
 * and saveOperations hands both lists to the controller.
 */
package com.tencent.photoedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.mobileqq.qipc.QIPCClientHelper;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.sticker.StickerTemplate;
import com.tencent.zebra.text.BitmapUtils;
import com.tencent.zebra.util.log.ZebraLog;

import eipc.EIPCResult;
import eipc.EIPCResultCallback;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerEditor extends Editor implements View.OnClickListener,
		StickerView.OnBubbleClickListener {

	public static final String TAG = "PhotoEditActivity.StickerEditor";

	StickerView mStickerView;

	Drawable mGridViewDrawable = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * Whether the selector grid is showing; updateSelector only acts when the requested state
	 * differs from this.
	 */
	boolean mShowSelector = false;

	/** 记录每个模板ID被添加的次数 **/
	public HashMap<String, Integer> mUserStickerMap = new HashMap<String, Integer>();

	// 贴纸选择框
	ViewGroup mSelectContainer = null;
	GridViewWithHeaderAndFooter mSelectGridView = null;
	View mJumpPituView = null;

	StickerTemplateAdapter mAdapter;


	/**
	 * Where the next picked template is placed. -1 means no position is recorded:
	 * onClickOutsideBubble sets it, and closing the selector resets it.
	 */
	int mAddStickerX = -1;
	int mAddStickerY = -1;
	
	//undo redo
	LinkedList<StickerView.DialogInfo> mUndoInfos = new LinkedList<StickerView.DialogInfo>();

	public StickerEditor(Activity activity, ViewGroup container,
			PhotoEditorController controller, ImageView button, MovingListener movingListener) {
		super(activity, container, controller, button,movingListener);

		// 选择框
		mSelectContainer = (ViewGroup) mActivity.findViewById(R.id.sticker_selector_container);
		mSelectGridView = (GridViewWithHeaderAndFooter) mActivity
				.findViewById(R.id.sticker_selector_layout);
		mSelectGridView.setSelector(mGridViewDrawable);
		mSelectGridView.setBackgroundDrawable(mGridViewDrawable);


		// Clicks on the footer text go to onClick; the footer is fixed at 200 dp tall.
		mJumpPituView = LayoutInflater.from(mActivity).inflate(
				R.layout.sticker_grid_footer, null);
		mJumpPituView.findViewById(R.id.text_jump_pitu).setOnClickListener(this);
		int footerHeight = Util.dip2px(activity, 200);
		mJumpPituView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
		mSelectGridView.addFooterView(mJumpPituView);
		
		mAdapter = new StickerTemplateAdapter(mActivity);
		mSelectGridView.setAdapter(mAdapter);

		mStickerView = new StickerView(mActivity, null);
		mStickerView.setOnBubbleClickListener(this);
		mStickerView.setMovingListener(mMovingListener);

		// Fetches only when no earlier load stored a non-empty list in the controller's static
		// field; otherwise the adapter constructor already copied that list.
		if (PhotoEditorController.sStickerTemplates == null
				|| PhotoEditorController.sStickerTemplates.size() == 0) {
			// 需要系统表情
			QIPCClientHelper.getInstance().callServer("ObdeVioModule",
					"action_get_sticker_templates",
					new Bundle(), new EIPCResultCallback() {

						@Override
						public void onCallback(EIPCResult result) {
							String jsonStr = result.data
									.getString("param_sticker_templates");
							if (QLog.isColorLevel()) {
								QLog.d(TAG, QLog.CLR,
										"EIPCResultCallback[onCallback]:"
												+ jsonStr);
							}

							final List<StickerTemplate> stickerTemplates = new ArrayList<StickerTemplate>();
							try {
								// Each entry needs all seven keys; a missing key or wrong type
								// throws JSONException and stops parsing.
								JSONArray templates = new JSONArray(jsonStr);
								for (int i = 0; i < templates.length(); i++) {
									JSONObject templateInfo = templates
											.getJSONObject(i);
									String id = templateInfo.getString("id");
									String thumbPath = templateInfo
											.getString("thumbPath");
									String path = templateInfo
											.getString("path");
									int version = templateInfo
											.getInt("version");
									int priority = templateInfo
											.getInt("priority");
									int type = templateInfo.getInt("type");
									String jsonPath = templateInfo
											.getString("jsonPath");
									StickerTemplate template = new StickerTemplate(
											id, thumbPath, path, version,
											priority, type, jsonPath);
									stickerTemplates.add(template);
								}
								
								// Drops templates whose thumbnail or image is missing or not a
								// plain file, so the grid only lists templates backed by both
								// files.
								Iterator<StickerTemplate> it = stickerTemplates.iterator();
								while (it.hasNext()) {
									StickerTemplate st = it.next();
									File thumbFile = new File(st.thumbPath);
									File imageFile = new File(st.path);
									if (!thumbFile.exists() || !thumbFile.isFile()
											|| !imageFile.exists() || !imageFile.isFile())
										it.remove();
								}
								
								// Sorts by StickerTemplate's natural ordering, which
								// Collections.sort requires it to define through Comparable.
								Collections.sort(stickerTemplates);
							} catch (JSONException e) {
								if (QLog.isColorLevel()) {
									QLog.e(TAG, QLog.CLR,
											"EIPCResultCallback[onCallback] parse json failed");
								}
								return;
							} finally {
								if (mSelectGridView != null) {
									// post runs the adapter update on the UI thread, where adapter
									// changes must happen, whatever thread delivers the callback.
									mSelectGridView.post(new Runnable() {

										@Override
										public void run() {
											if (mAdapter != null) {
												if (QLog.isColorLevel()) {
													QLog.d(TAG,
															QLog.CLR,
															"EIPCResultCallback[onCallback], notifyDataSetChanged size="+
																	stickerTemplates.size());
												}
												mAdapter.addStickerTemplates(stickerTemplates);
											}

										}
									});
								}
							}
						}
					});
		}
	}

	@Override
	public void show() {
		super.show();
		mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.sticker_pre));
		// The controller's layout params and display rect place the sticker view over the
		// displayed image.
		mContainer.addView(mStickerView, mController.getLayoutParams());
		mStickerView.setDisplayRect(mController.getDisplayRect());
		// Entering the editor opens the selector straight away.
		updateSelector(true);
	}

	@Override
	public void hide() {
		super.hide();
		mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.sticker_nor));
		mContainer.removeView(mStickerView);
		updateSelector(false);
		// Commits placed and undone stickers to the controller once the view is detached.
		saveOperations();
	}

	@Override
	public void saveOperations() {
		// convert returns null for an empty list, so the controller can receive null for either
		// argument.
		List<EditOperation> operations = convert(mStickerView.getDialogInfos());
		List<EditOperation> undoOperations = convert(mUndoInfos);
		mController.addEditOperationList(operations, undoOperations);
		// Both lists are cleared after the handoff, so the next show starts with an empty sticker
		// view and no redo history.
		mUndoInfos.clear();
		mStickerView.clearDialog();
	}

	@Override
	public void reselected() {
		// Toggles the selector and drops any sticker selection, so a pick from the reopened
		// selector adds a new sticker instead of replacing one.
		updateSelector(!mShowSelector);
		mStickerView.clearSelect();
	}

	private void updateSelector(boolean showSelector) {
		// Calls with the current state do nothing. While the selector shows, the undo and redo
		// buttons and the placed stickers are hidden; when it closes they reappear.
		if (mShowSelector != showSelector) {
			mShowSelector = showSelector;
			mSelectContainer.setVisibility(mShowSelector ?View.VISIBLE : View.GONE);
			mActivity.findViewById(R.id.btn_undo).setVisibility(
					(!mShowSelector ? View.VISIBLE : View.GONE));
			mActivity.findViewById(R.id.btn_revert_undo).setVisibility(
					(!mShowSelector ? View.VISIBLE : View.GONE));
			mStickerView.setShowStickers((!mShowSelector ? true : false));

			if (!mShowSelector) {
				// 清空待添加贴纸的位置
				mAddStickerX = mAddStickerY = -1;
				mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.sticker_button_nor));
			}else {
				mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.sticker_pre));
			}
		}
	}

	@Override
	public boolean onBackEvent() {
		boolean isHandled = false;
		// Back closes an open selector and reports it handled; otherwise it returns false and
		// leaves the event to the caller.
		if (mShowSelector) {
			updateSelector(false);
			isHandled = true;
		} 
		return isHandled;
	}

	@Override
	public void onLayerChanged() {
		// Removing and re-adding puts the sticker view last among the container's children, so it
		// draws above them with fresh params and rect.
		mContainer.removeView(mStickerView);
		mContainer.addView(mStickerView, mController.getLayoutParams());
		mStickerView.setDisplayRect(mController.getDisplayRect());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_jump_pitu: {
			ZebraLog.d(TAG, "harlan onclick ");
			saveOperations(); // 保存一下当前操作
			mController.jumpToPiTu();
			break;
		}
		case R.id.sticker_item_image: {
			ZebraLog.d(TAG, "click item sticker_item_image , x: "
					+ mAddStickerX + " y: " + mAddStickerY);
			// getView sets a ViewHolder as the tag of the inflated row, and the image view's
			// parent is expected to be that row.
			View parent = (View) v.getParent();
			Object tag = parent.getTag();
			if (tag instanceof ViewHolder) {
				ViewHolder viewHolder = (ViewHolder) tag;
				int position = viewHolder.position;
				StickerTemplate template = mAdapter.getItem(position);
				int selectDialogIndex = mStickerView.getSelect();
				
			    // -1 means no sticker is selected, so a new one is added at the recorded spot,
			    // which stays -1,-1 if the selector opened without an outside tap. Otherwise the
			    // selected sticker gets the new template.
			    if (selectDialogIndex == -1) {
		            addSticker(template, mAddStickerX, mAddStickerY);
				    ZebraLog.d(TAG, "click item " + position);
			    } else if( mStickerView != null ) {
			    	mStickerView.add2DlgConstMap(template);
	                mStickerView.replaceDialog(mActivity, template.id, mStickerView.getDialogInfo(selectDialogIndex));
			    }
	            // Closing the selector also resets the add position.
	            updateSelector(false);
			}
			break;
		}
		}
	}

	/**
	 * Registers the template with the view before adding it, then counts uses per id: the first
	 * add of an id stores 1, the second stores 2.
	 */
	void addSticker(final StickerTemplate template, float x, float y) {
		if( mStickerView != null ) {
			mStickerView.add2DlgConstMap(template);
			mStickerView.addDialog(mActivity, template.id , x , y );
			Integer count = mUserStickerMap.get(template.id);
			if (count == null) {
				count = 0;
			}
			mUserStickerMap.put(template.id, ++count);
			
			// The controller gets a null operation here; real StickerOperations are only built in
			// saveOperations.
			mController.addEditOperation(null);
			mUndoInfos.clear();//增加时把undo 的清空
		}
	}

	@Override
	public void onClickOutsideBubble(int x, int y) {
		mAddStickerX = x;
		mAddStickerY = y;
		updateSelector(true);
	}

	@Override
	public void onClickSameSticker() {
		updateSelector(true);
	}

	/**
	 * Wraps each DialogInfo in a StickerOperation that shares the sticker view's paint; null or
	 * empty input gives null, not an empty list.
	 */
	private List<EditOperation> convert(List<StickerView.DialogInfo> infos) {
		List<EditOperation> operations = null;
		if (infos != null && infos.size() > 0) {
			operations = new LinkedList<EditOperation>();
			for (int i = 0; i < infos.size(); ++i) {
				StickerView.DialogInfo info = infos.get(i);
				StickerOperation opt = new StickerOperation(info,
						mStickerView.getPaint());
				operations.add(opt);
			}
		}

		return operations;
	}

	class StickerTemplateAdapter extends BaseAdapter {
		public List<StickerTemplate> mStickerTemplates = null;
		Context mContext;
		/**
		 * LruCache's default sizing counts entries, so up to 50 thumbnails are kept, keyed by
		 * template id.
		 */
		LruCache<String, Bitmap> mThumbCache;
		int mReqLength;

		public StickerTemplateAdapter(Context context) {
			mContext = context;
			// Thumbnails are decoded with sampling toward a square of 70 dp, converted to pixels.
			mReqLength = Util.dip2px(mContext, 70);
			mThumbCache = new LruCache<String, Bitmap>(50);
			// Copies the static list, so the adapter's own clear and addAll leave the shared list
			// untouched.
			if (PhotoEditorController.sStickerTemplates != null) {
				mStickerTemplates = new ArrayList<StickerTemplate>(
						PhotoEditorController.sStickerTemplates);
			} else {
				mStickerTemplates = new ArrayList<StickerTemplate>();
			}
		}

		@Override
		public int getCount() {
			return mStickerTemplates.size();
		}

		@Override
		public StickerTemplate getItem(int position) {
			return mStickerTemplates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sticker_item_layout, null);
				ImageView thumbIv = (ImageView) convertView
						.findViewById(R.id.sticker_item_image);
				thumbIv.setOnClickListener(StickerEditor.this);
				viewHolder.thumbIv = thumbIv;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			StickerTemplate template = getItem(position);
			// A cache miss decodes from assets for type -1 and from the file system otherwise; a
			// null result is not cached, so the decode is tried again on the next bind.
			Bitmap bmp = mThumbCache.get(template.id);
			if (bmp == null) {
				// type -1: 缩略图在assets中
				if (template.type == -1) {
					bmp = BitmapUtils.decodeSampleBitmapFromAssets(mContext,
							template.thumbPath, mReqLength, mReqLength);
				} else  {
					bmp = BitmapUtils.decodeSampledBitmapFromFile(
							template.thumbPath, mReqLength, mReqLength);
				}
				
				if (bmp != null) {
					mThumbCache.put(template.id, bmp);
				}
			}
			viewHolder.thumbIv.setImageBitmap(bmp);
			// onClick reads this position back from the holder of the tapped row.
			viewHolder.position = position;
			return convertView;
		}

		/**
		 * 动态添加贴纸模板
		 * 
		 * @param stickerTemplates
		 */
		public void addStickerTemplates(List<StickerTemplate> stickerTemplates) {
			// The fallback templates are not written to the static list, so after an empty fetch
			// the next StickerEditor asks the server again.
			mStickerTemplates.clear();
			mStickerTemplates.addAll(stickerTemplates);
			if (mStickerTemplates.size() == 0) {
				mStickerTemplates.add(StickerTemplate
						.newStickerTemplateFromAssets("generalSun"));
				mStickerTemplates.add(StickerTemplate
						.newStickerTemplateFromAssets("earBear"));
				mStickerTemplates.add(StickerTemplate
						.newStickerTemplateFromAssets("earRabbit"));
			} else {
				// A non-empty result is kept statically, so StickerEditors created later skip the
				// IPC fetch.
				PhotoEditorController.sStickerTemplates = new ArrayList<StickerTemplate>(
						stickerTemplates);
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView thumbIv;
		public int position;
	}

	// -----------------------------undo---redo-----------------

	@Override
	public boolean handlerUndo() {
		boolean isHandled = false;
		
		// Undo removes the sticker with the largest addTime. With stickers added at times 10, 20
		// and 30, two undos remove 30 and then 20, and addFirst leaves mUndoInfos as [20, 30].
		ArrayList<StickerView.DialogInfo> infos = mStickerView.getDialogInfos();
		if (infos.size() > 0) {
		    StickerView.DialogInfo info = null;
			for (StickerView.DialogInfo tempInfo : infos) {
				if (info == null || tempInfo.addTime > info.addTime) {
					info = tempInfo;
				}
			}
			ZebraLog.d(TAG, "harlan Sticker handlerUndo");
			infos.remove(info);
			mUndoInfos.addFirst(info);
			// The view's list was changed directly, so invalidate is needed to redraw it.
			mStickerView.invalidate();
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public boolean handlerRedo() {
		boolean isHandled = false;
		if (mUndoInfos.size() > 0) {
			// Redo takes the head of mUndoInfos, so in the example above 20 comes back first and
			// is appended to the view's list.
			StickerView.DialogInfo info = mUndoInfos.getFirst();
			mUndoInfos.remove(info);
			mStickerView.getDialogInfos().add(info);
			mStickerView.invalidate();
			isHandled = true;
		}

		return isHandled;
	}
	
	@Override
	public int getOperationSize() {
		// Counts stickers currently placed in the view, not operations already handed to the
		// controller.
		return mStickerView.getDialogInfos().size();
	}
	
	@Override
	public int getUndoOperationSize(){
		return mUndoInfos.size();
	}
	// -----------------------------undo---redo-----------------

}
