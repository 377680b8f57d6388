/*
 * Runs the photo-editing filter panel: activation inflates a strip of filter buttons and a photo
 * view, then loads or reuses previewBitmap. It keeps a working copy, previewBitmap2, plus a QImage
 * taken from the unfiltered pixels. Each filter pick calls ToBitmap on previewBitmap2, filters it
 * asynchronously under a progress dialog, and shows the result once the callback posts back to the
 * view. The last button opens a more-filters page or saves in the background. onViewClick saves on
 * the calling thread, hands the path on and finishes the activity.
 */
package com.tencent.zebra.filter;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtetor.filter.QImage;
import com.obdevio.statistic.clickreport.ClickReport;
import com.tencent.obdevio.R;
import com.tencent.ttpic.sdk.util.Pitu;
import com.tencent.view.FilterFactory;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.effect.EffectController;
import com.tencent.zebra.effect.Effects;
import com.tencent.zebra.effect.PhotoEffectActivity;
import com.tencent.zebra.effect.utils.GPUImageFilterTools;
import com.tencent.zebra.ui.HorizontalButtonView;
import com.tencent.zebra.ui.ViewModel;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.ZebraProgressDialog;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterEffect extends Effects implements View.OnClickListener {
	private ImageView photoView;
	private PhotoEffectActivity editActivity;
	private ViewGroup panelContainer;
	private ViewGroup imageParent;

	public EffectController effectController;

	HorizontalButtonView filterButtons;
	ViewGroup filterLayout;
	ViewGroup photoContainer;

	private ProgressDialog progressDialog2;

	/**
	 * Set only when a real filter (not the original or the "more" button) has been applied;
	 * cleared on each activation and checked on deactivation to decide whether to report.
	 */
	public boolean filterApplied = false;

	public FilterEffect(PhotoEffectActivity context, final ViewGroup container,
			ViewGroup panel, String srcPath) {
		super(context, container);

		this.originalPath = srcPath;
		this.editActivity = context;
		this.panelContainer = panel;

		// imageParent is looked up once here; each activation adds photoContainer to it and each
		// deactivation removes it again.
		imageParent = (ViewGroup) container.findViewById(R.id.image_parent);
	}

	/**
	 * filterType and filterParam keep the last chosen filter so applyCurrentFilter can run it
	 * again with no arguments.
	 */
	private int filterType = 0;
	private int filterParam = 0;
	private QImage qImage = null;
	private Bitmap previewBitmap2 = null; // 处理使用的Bitmap
	private float filterStrength = 1.0f;

	@Override
	public void onActivate() {
		super.onActivate();

		filterLayout = (ViewGroup) editActivity.getLayoutInflater().inflate(
				R.layout.layout_effect_filter, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelContainer.addView(filterLayout, params);

		photoContainer = (ViewGroup) editActivity.getLayoutInflater().inflate(R.layout.layout_photoview, null);
		photoView = (ImageView) photoContainer.findViewById(R.id.photoview);
		isChanged = false;

		// The first activation decodes from originalPath; later ones reuse whatever previewBitmap
		// an earlier effect left.
		if (previewBitmap == null)
			loadPhoto(originalPath);
		else {
			photoView.setImageBitmap(previewBitmap);
			// Filtering writes into this copy, so previewBitmap can still be shown for position 0.
			previewBitmap2 = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
			qImage = QImage.Bitmap2QImage(previewBitmap);
		}

		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageParent.addView(photoContainer, params2);

		initFilterButtons();
		filterApplied = false;

		ClickReport.report("", "", "", new int[] { 363, 3108, 1 });
	}

	public void loadPhoto(String path) {
		try {
			this.originalPath = path;
			// 加载bitmap
			int[] rotate = new int[1];
			// rotate is an out parameter whose value is not used here. If decoding or copying
			// throws, the exception is only logged, and applyCurrentFilter's null checks skip
			// filtering.
			previewBitmap = Util.decodeBitmap(path, true, rotate);

			previewBitmap2 = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
			photoView.setImageBitmap(previewBitmap2);

			qImage = QImage.Bitmap2QImage(previewBitmap2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initFilterButtons() {
		// Every position except the last indexes this array directly, so filterList may hold at
		// most five filters.
		int[] resIds = { R.drawable.ic_yuantu, R.drawable.ic_qingyi,
				R.drawable.ic_pailide, R.drawable.ic_mafair,
				R.drawable.ic_tianmei, R.drawable.ic_heibai, };
		filterButtons = (HorizontalButtonView) filterLayout
				.findViewById(R.id.hb_filter);
		List<ViewModel> models = new ArrayList<ViewModel>();
		Context context = panelContainer.getContext();

		List<String> filterNames = GPUImageFilterTools.filterList.names;

		ViewModel model;
		// Example: five filters give filterCount 7, where position 0 is the original, 1 to 5 are
		// filters and 6 is "more".
		int filterCount = 2 + GPUImageFilterTools.filterList.size(); // 0 原图，
																				// 最后一个 更多，
																				// 其余 滤镜
		for (int i = 0; i < filterCount; ++i) {
			model = new ViewModel();
			model.position = i;
			if (i == 0) {
				model.title = context.getString(R.string.original_filter);
			} else if (i == filterCount - 1) {
				model.title = context.getString(R.string.more);
			} else {
				// Button position i maps to filter index i - 1, the same shift used when a filter
				// is picked.
				model.title = filterNames.get(i - 1);
			}
			if (i == filterCount - 1)
				model.kind = R.drawable.ic_filter_origion;
			else
				model.kind = resIds[i];

			models.add(model);
		}

		filterButtons.populate(models);
		filterButtons.clearSelection();
		filterButtons.invalidate();
		filterButtons
				.setListener(new HorizontalButtonView.ButtonChangeListener() {

					@Override
					public void onButtonClick(View view) {
					}

					@Override
					public boolean onButtonChange(int oldPos, int newPos,
							View view) {
						ZebraLog.log("debug", "onclick:" + oldPos + " newId:"
								+ newPos);

						// Only position 4 uses strength 0.6; every other pick resets the strength
						// to 1.0 before filtering.
						if (newPos == 4) {
							filterStrength = 0.6f; // 第4个滤镜使用0.6
						} else {
							filterStrength = 1.0f;
						}
						isChanged = true;

						// Position 0 only shows previewBitmap. previewBitmap2 keeps its filtered
						// pixels and filterApplied is left as it was.
						if (newPos == 0) {
							photoView.setImageBitmap(previewBitmap);
						} else if (newPos == GPUImageFilterTools.filterList.names
								.size() + 1) {
							ZebraLog.log("debug", "onclick:" + oldPos
									+ " newId:" + newPos + "  toPitu");
							// If a supported Pitu version is missing, SDK levels above 8 open the
							// browser activity at moreFiltersUrl, showing a toast if it cannot
							// start, and older levels get a version alert. Otherwise the current
							// image is saved in the background. All three paths return false
							// without calling clearButtonState.
							if (!Pitu.isSupportedVersionInstalled(editActivity)) {
								if (Integer.parseInt(Build.VERSION.SDK) > 8) {
									try {
										ComponentName componentName = new ComponentName(
												"com.tencent.qidianpre",
												"com.tencent.mobileqq.activity.QQBrowserActivity");
										Intent intent = new Intent();
										intent.putExtra("url", moreFiltersUrl);
										intent.setComponent(componentName);
										editActivity.startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(
												editActivity,
												context.getString(R.string.not_install),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											editActivity,
											context.getString(R.string.alert_check_version),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								saveImageAsync();
							}
							return false;
						} else {
							List<Integer> filterIds = GPUImageFilterTools.filterList.ids;
							List<Integer> filterStrengths = GPUImageFilterTools.filterList.values;
							// These locals shadow the fields; applyFilter copies them across.
							// Example: newPos 3 reads ids.get(2) and values.get(2).
							int filterType = filterIds.get(newPos - 1);
							int filterParam = filterStrengths.get(newPos - 1);
							applyFilter(filterType, filterParam);
							filterApplied = true;
						}
						filterButtons.clearButtonState(oldPos, newPos, view);
						return true;
					}
				});
		// Marks position 0 as selected at setup; no view exists yet, so null is passed.
		filterButtons.clearButtonState(-1, 0, null);
	}

	public static String moreFiltersUrl = "http://filters.example/websites/morefilters/moreFilters.html";

	/**
	 * Resets only the button highlight to position 0; the displayed image is not changed.
	 */
	public void resetFilterSelection() {
		filterButtons.clearButtonState(0, 0, null);
	}

	/**
	 * Posts 4096 before saving. Afterwards it posts 4097 and 4099 when the save gives no path,
	 * otherwise it hands the saved path to the tabs and posts 4098 with it in obj.
	 * effectController must be set before this runs.
	 */
	private void saveImageAsync() {
		new Thread() {

			@Override
			public void run() {
				// getPreviewBitmap runs on this background thread, so the aliasing of
				// previewBitmap happens off the UI thread.
				super.run();
				uiHandler
						.sendEmptyMessage(4096);
				String resultPath = Util.saveBitmap(
						editActivity, originalPath, getPreviewBitmap(),
						true);
				ZebraLog.log("debug", "show " + resultPath);
				if (TextUtils.isEmpty(resultPath)) {
					uiHandler.sendEmptyMessage(4097);
					uiHandler.sendEmptyMessage(4099);
				} else {
					effectController.setImagePath(resultPath);
					Message msg = new Message();
					msg.what = 4098;
					msg.obj = resultPath;
					uiHandler.sendMessage(msg);
				}
				ZebraLog.log("debug", "end");
			}
		}.start();
	}

	/**
	 * 删除指定路径的文件
	 * 
	 * @param path
	 */
	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();

		isChanged = false;

		// Removes every child of the panel, not only filterLayout.
		panelContainer.removeAllViews();
		imageParent.removeView(photoContainer);

		photoContainer = null;

		// The bitmaps are dropped without recycle; the next activation then decodes again from
		// originalPath.
		previewBitmap = null;
		previewBitmap2 = null;

		if (filterApplied)
			ReportUtils.reportClick("CliOper", "", "", "0X8004B3E", "0X8004B3E",
				0, 0, "", "", "", "");
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void applyFilter(int t, int p) {
		filterParam = p;
		filterType = t;
		applyCurrentFilter();
	}

	/**
	 * Does nothing, and shows no dialog, unless both qImage and previewBitmap are set. The dialog
	 * is shown before the async call so the callback always finds it to dismiss.
	 */
	public void applyCurrentFilter() {
		if (qImage != null && previewBitmap != null) {
			qImage.ToBitmap(previewBitmap2);
			showProgress();

			FilterFactory
					.applyFilterAsync(previewBitmap2, filterType, filterParam, filterStrength, new Runnable() {
						@Override
						public void run() {
							// The callback's thread is not given, so dismissing and updating the
							// view are posted to photoView.
							photoView.post(new Runnable() {

								@Override
								public void run() {
									dismissProgress();
									photoView.setImageBitmap(previewBitmap2);
								}
							});
						}
					});
		}
	}

	private void dismissProgress() {
		try {
			// Only a showing dialog is dismissed; any exception from dismiss is logged and
			// swallowed.
			if (progressDialog2 != null && progressDialog2.isShowing()) {
				progressDialog2.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showProgress() {
		// Created once and reused. It cannot be cancelled, so it stays up until the filter
		// callback dismisses it.
		if (progressDialog2 == null) {
			progressDialog2 = ZebraProgressDialog.createProgressDialog(
					editActivity, null,
					editActivity.getResources()
							.getString(R.string.zebra_dealing), true, false);
			progressDialog2.setIndeterminate(true);
			progressDialog2.setCancelable(false);
		}
		try {
			progressDialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Bitmap getPreviewBitmap() {
		// After this call previewBitmap and previewBitmap2 are the same object, so position 0 then
		// shows the filtered pixels.
		previewBitmap = previewBitmap2;
		return previewBitmap;
	}

	@Override
	public void refresh() {
		super.refresh();

		try {
			if (previewBitmap != null) {
				// If getPreviewBitmap has already run, this also recycles previewBitmap2, which is
				// the same object.
				previewBitmap.recycle();
				previewBitmap = null;
			}
			photoView.setImageBitmap(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static {
		try {
			// The filter libraries are loaded once when the class loads; a link failure is only
			// logged, so the class still loads.
			System.loadLibrary("image_filter_common");
			System.loadLibrary("image_filter_gpu");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);

		ReportUtils.reportClick("CliOper", "", "", "Pic_edit", "Send_digital",
				0, 0, "", "", "", "");

		ZebraLog.log("debug", "saving:" + sSaved);

		// sSaved is set before the save and cleared right after it on this same thread. The save
		// itself runs here, not in the background.
		if (!sSaved) {
			sSaved = true;

			// originalPath is overwritten with the saved path, which may be empty when the save
			// fails.
			originalPath = Util.saveBitmap(
					editActivity, originalPath, getPreviewBitmap(),
					true);
			// 4097 is posted after 300 ms whether the save worked or not; an empty path also posts
			// 4099.
			uiHandler.sendEmptyMessageDelayed(
					4097,
					300L);

			sSaved = false;
			ArrayList<String> stringArrayList;
			if (TextUtils.isEmpty(originalPath)) {
				uiHandler.sendEmptyMessage(4099);
			} else {
				stringArrayList = new ArrayList<String>();
				stringArrayList.add(originalPath);
				ZebraLog.log("debug", "confime save" + originalPath
						+ "  photoEffectActivity" + editActivity);
				// A list holding just the saved path is sent on, and the activity then finishes.
				ZebraPluginProxy.sendPhotoForObdeVio(
						editActivity.getOutActivity(),
						editActivity.getIntent(), stringArrayList);
				editActivity.finish();
			}
		}
	}
}
