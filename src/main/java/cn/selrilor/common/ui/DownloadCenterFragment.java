/*
 * Lists the download records stored in the app database as rows in two sections, unfinished and
 * finished, and keeps the unfinished rows up to date from the download service. Each onResume
 * empties both sections, rebuilds them from the database, sets the section titles and the
 * empty-page background, and 800 ms later attaches one listener per service task. A listener posts
 * progress, finish and failure to a handler tied to the row whose tag equals the task's url. A
 * finish, and each reload, delete or delete-all, runs onResume again, so the rows and counts are
 * rebuilt rather than patched.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.download.DownLoadTask;
import cn.selrilor.common.download.DownloadListener;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.AppInfo;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.FileHelper;
import cn.selrilor.common.utils.NotificationUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.utils.ViewUtils;
import cn.selrilor.common.view.HucnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadCenterFragment extends HucnFragment {
	public static final String TAG = DownloadCenterFragment.class.getName();
	/**
	 * Recounted by initAppInfos on each onResume; the titles and initBg read these counts, so they
	 * must run after it.
	 */
	private int downloadCount;
	private int completeCount;
	private LinearLayout loadingLayout;
	private LinearLayout loadedLayout;
	private List<AppInfo> infos;
	private DownloadService service;
	/** The listener this page gave each task, taken off again before new ones and at destroy. */
	private Map<DownLoadTask, DownloadListener> listeners = new HashMap<DownLoadTask, DownloadListener>();

	@Override
	protected View initView() {
		infos = new ArrayList<AppInfo>();
		service = DownloadService.getInstance();
		setTitle(getString(RP.string(context, "hucn_download_manager")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(
				RP.layout(context, "hucn_download_center"), null);
		loadingLayout = (LinearLayout) containerView.findViewById(RP.id(
				context, "hucn_downloading_layout"));
		loadedLayout = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_downloaded_layout"));
		startTask();
		return containerView;
	}

	private void startTask() {
		// getLong gives 0 when the bundle has no "size". A download starts only when both name and
		// url are present; without them the page only lists the stored records.
		long size = mBundle.getLong("size");
		String name = mBundle.getString("name");
		String icon = mBundle.getString("icon");
		String url = mBundle.getString("url");
		if (name != null && url != null) {
			PageManager.download(context, url, icon, name, size);
		}

	}

	private void stopTask(String url) {
		PageManager.stopDownload(context, url);
	}

	private void initDownloadingData(AppInfo info) {

		LinearLayout layout = initItemLayout(info, false);
		loadingLayout.addView(layout);
	}

	private void initDownloadedData(AppInfo info) {

		LinearLayout layout = initItemLayout(info, true);
		loadedLayout.addView(layout);
	}

	private void initDownloadedTitle() {
		// With no finished records the whole finished header, clean-all link included, is hidden.
		if (completeCount == 0) {
			containerView.findViewById(
					RP.id(context, "hucn_download_count_layout")).setVisibility(
					View.GONE);
		} else {
			containerView.findViewById(
					RP.id(context, "hucn_download_count_layout")).setVisibility(
					View.VISIBLE);
			TextView tv = (TextView) containerView.findViewById(RP.id(context,
					"hucn_downloaded_count_tv"));
			// The count fills the {0} placeholder of the localized text.
			tv.setText(HucnString.Lang("已下载：({0})", completeCount + ""));
			containerView.findViewById(RP.id(context, "hucn_downloaded_count_clean_tv")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteAllDialog();
					
				}
			});
		}

	}

	private void initDownloadingTitle() {
		// With no unfinished records the divider and the count are hidden together.
		if (downloadCount == 0) {
			containerView.findViewById(RP.id(context, "hucn_download_line1"))
					.setVisibility(View.GONE);
			containerView.findViewById(
					RP.id(context, "hucn_downloading_count_tv")).setVisibility(
					View.GONE);
		} else {
			containerView.findViewById(RP.id(context, "hucn_download_line1"))
					.setVisibility(View.VISIBLE);
			containerView.findViewById(
					RP.id(context, "hucn_downloading_count_tv")).setVisibility(
					View.VISIBLE);
			TextView tv = (TextView) containerView.findViewById(RP.id(context,
					"hucn_downloading_count_tv"));
			tv.setText(HucnString.Lang("正在下载：({0})", downloadCount + ""));
		}

	}

	private void initAppInfos() {
		this.downloadCount = 0;
		this.completeCount = 0;
		// Both sections are emptied first, so repeated onResume calls rebuild the rows instead of
		// stacking duplicates.
		loadingLayout.removeAllViews();
		loadedLayout.removeAllViews();
		infos = AppDBUtils.getAppInfos(context);
		// The rows are added top to bottom in the reverse of the order the database returned.
		Collections.reverse(infos);
		for (int i = 0; i < infos.size(); i++) {
			// Flag 1 puts the record under finished; every other value puts it under downloading.
			if (infos.get(i).getFlag() == 1) {
				completeCount++;
				initDownloadedData(infos.get(i));
			} else {
				downloadCount++;
				initDownloadingData(infos.get(i));
			}
		}
	}

	/**
	 * Attaches a fresh listener to every task the service currently holds, keyed by url, in place of
	 * the ones added earlier, whose rows the rebuild has dropped.
	 */
	private void initListeners() {
		removeListeners();
		Map<String, DownLoadTask> tasks = service.getTasks();
		Set<Map.Entry<String, DownLoadTask>> entrys = tasks.entrySet();
		for (Map.Entry<String, DownLoadTask> entry : entrys) {
			String key = entry.getKey();
			DownLoadTask task = entry.getValue();
			// The handler has to exist before the listener that posts to it.
			Handler handler = createHandler(key);
			addListener(handler, key, task);
		}

	}

	private void removeListeners() {
		// Each listener goes back to the task it was added to, so no task keeps a listener of this
		// page across rebuilds.
		for (Map.Entry<DownLoadTask, DownloadListener> added : listeners.entrySet()) {
			added.getKey().removeListener(added.getValue());
		}
		listeners.clear();
	}

	@Override
	protected void destroy() {
		removeListeners();
	}

	/**
	 * The listener forwards callbacks as messages: 1 carries {fileSize, complete, percent, speed}
	 * as strings, 2 the finished file and -1 the failure text. The task and listener are recorded
	 * so removeListeners can detach them later.
	 */
	private void addListener(final Handler handler, String key, DownLoadTask task) {
		DownloadListener listener = new DownloadListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onPause() {
				// Pause (3) is posted, but the handler ignores it; progress, finish (2) and failure
				// reach the view.
				handler.sendMessage(handler.obtainMessage(3, null));
			}

			@Override
			public void onLoading(long fileSize, long complete, int percent,
					int speed) {
				handler.sendMessage(handler.obtainMessage(
						1,
						new String[] { fileSize + "", complete + "",
								percent + "", speed + "" }));
			}

			@Override
			public void onFinish(File file) {
				handler.sendMessage(handler.obtainMessage(2,
						file.getAbsoluteFile()));

			}

			@Override
			public void onFailed(String message) {

				handler.sendMessage(handler.obtainMessage(-1, message));

			}
		};
		task.addListener(listener);
		listeners.put(task, listener);
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler(String key) {
		// The row is looked up once, when the handler is made. If no row carries this url as its
		// tag, progress is dropped, but finish and failure still act.
		final LinearLayout layout = (LinearLayout) containerView
				.findViewWithTag(key);
		// A Handler made without a Looper uses the one of the calling thread, so listener
		// callbacks from any thread are handled there and may touch views.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (layout != null) {
						updateProgressView(this, layout, msg);
					}

					break;
				case 2:
					// Finished: the rows are built again, as after a reload, so it moves to the
					// finished section.
					onResume();
					break;
				case -1:
					ToastUtil.showMessage(context, msg.obj.toString());
					break;

				default:
					break;
				}
			}

		};
		return handler;

	}

	@SuppressLint("HandlerLeak")
	private void initListener() {
		// Listeners are attached 800 ms after this call, through a one-shot handler on the calling
		// thread, not at once.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					initListeners();
					break;

				default:
					break;
				}

			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rows must exist before the titles and the background read the counts, and before the
		// delayed listeners look rows up by tag.
		initAppInfos();
		initDownloadingTitle();
		initDownloadedTitle();
		initListener();
		initBg();
	}
	private void initBg(){
		// When the page has any record the list is shown; with none, only the background image is.
		if(downloadCount+completeCount>0){
			containerView.findViewById(RP.id(context, "hucn_download_scrollview")).setVisibility(View.VISIBLE);
			containerView.findViewById(RP.id(context, "hucn_download_bg_iv")).setVisibility(View.GONE);
		}else{
			containerView.findViewById(RP.id(context, "hucn_download_scrollview")).setVisibility(View.GONE);
			containerView.findViewById(RP.id(context, "hucn_download_bg_iv")).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onStop() {
		super.onStop();

	}

	private void updateProgressView(Handler handler, View layout, Message msg) {

		// For example {"2048", "1024", "50", "120"} sets the bar to 50, the text to "50%  120KB/S"
		// and the size text to the formatted 1024 over 2048. A null fileSize, complete or percent
		// counts as "0".
		String[] extr = (String[]) msg.obj;
		String fileSize = extr[0] == null ? "0" : extr[0];
		String size = FileHelper.formetFileSize(Long.parseLong(fileSize));
		ProgressBar bar = (ProgressBar) layout.findViewById(RP.id(context,
				"hucn_download_pb"));
		TextView speedView = (TextView) layout.findViewById(RP.id(context,
				"hucn_download_percent_tv"));
		TextView precentView = (TextView) layout.findViewById(RP.id(context,
				"hucn_download_speed_tv"));
		Button startBtn = (Button) layout.findViewById(RP.id(context,
				"hucn_start_tv"));
		Button pauseBtn = (Button) layout.findViewById(RP.id(context,
				"hucn_pause_tv"));
		// Any progress means the task is running, so the pause button replaces the start button.
		startBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
		pauseBtn.setText("暂停");

		String string = extr[2] == null ? "0" : extr[2];
		int per = Integer.parseInt(string);
		// Progress outside 0..100 leaves the bar as it was; a negative value still reaches the
		// text below.
		if (per >= 0 && per <= 100) {
			bar.setProgress(per);
			precentView.setText(per + "%");
		} else if (per > 100) {
			handler.sendEmptyMessage(2);
			return;

		}

		// The speed follows the percent in the same view.
		precentView.setText(per + "%  " + extr[3] + "KB/S");
		speedView.setText(FileHelper.formetFileSize(Long.parseLong(
				extr[1] == null ? "0" : extr[1]))
				+ "/" + size);

	}

	/**
	 * Builds one row from a stored record. Finished rows get the install label and a check for an
	 * installed package, while all rows get start, pause, redownload, delete and an expand toggle.
	 * The url becomes the row's tag for later lookup.
	 */
	private LinearLayout initItemLayout(final AppInfo info,
			final boolean finished) {
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				RP.layout(context, "hucn_download_center_item"), null);
		TextView nameView = (TextView) layout.findViewById(RP.id(context,
				"hucn_app_down_name"));
		nameView.setText(info.getName());
		ImageView iv = (ImageView) layout.findViewById(RP.id(context,
				"hucn_app_down_img"));
		ImageLoader.getInstance(context).display(iv, info.getIcon());
		final Button startBtn = (Button) layout.findViewById(RP.id(context,
				"hucn_start_tv"));
		final Button pauseBtn = (Button) layout.findViewById(RP.id(context,
				"hucn_pause_tv"));
		ProgressBar bar = (ProgressBar) layout.findViewById(RP.id(context,
				"hucn_download_pb"));
		TextView speedView = (TextView) layout.findViewById(RP.id(context,
				"hucn_download_percent_tv"));
		final TextView precentView = (TextView) layout.findViewById(RP.id(
				context, "hucn_download_speed_tv"));

		// A record of 300 completed bytes out of 1200 gives a bar at 25.
		long complete = getCompleteSize(info.getDownloadInfo());
		int percent = getPercent(info.getSize(), complete);
		bar.setProgress(percent);
		speedView.setText(FileHelper.formetFileSize(complete) + "/"
				+ FileHelper.formetFileSize(info.getSize()));
		boolean temp = false;
		if (finished) {

			startBtn.setText(getString(RP.string(context, "hucn_install")));
			NotificationUtils.cancleNotification(context, info.getUrl());
			precentView.setText(getString(RP
					.string(context, "hucn_has_download")));
			// The saved file is found by joining the service's save folder with the file name
			// taken from the url, the same way reload and delete find it.
			String path = service.getSavePath(context) + "/"
					+ FileHelper.getFileNameFromUrl(info.getUrl());
			String packageName = AppHelper
					.getPackNameFromApk(context, path);
			temp = AppHelper.checkApkInstall(context,
					packageName);
			if (temp) {
				pauseBtn.setText(getString(RP.string(context, "hucn_open")));
			}
		}
		// A copy that the click listener can capture. It is true only for a finished row whose
		// package is installed, and then the start button opens the app instead of downloading.
		final boolean install = temp;
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that isFastDoubleClick flags are ignored.
				if (!ViewUtils.isFastDoubleClick()) {
					if (install) {
						AppHelper.openApk(context, info.getPackages());
					} else {
						PageManager.download(context, info.getUrl(),
								info.getIcon(), info.getName(),
								info.getSize());
						// The listener for the restarted task is attached after the 800 ms delay.
						initListener();
					}
				}

			}
		});
		pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewUtils.isFastDoubleClick()) {
					// The row shows the paused state at once, without waiting for a callback.
					pauseBtn.setVisibility(View.GONE);
					startBtn.setVisibility(View.VISIBLE);
					PageManager.stopDownload(context, info.getUrl());
					startBtn.setText(getString(RP.string(context, "hucn_container")));
					precentView.setText(getString(RP.string(context,
							"hucn_has_pause")));
				}

			}
		});
		layout.findViewById(RP.id(context, "hucn_download_tast_redown_tv"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showReLoadDialog(layout, info, finished);
					}
				});
		layout.findViewById(RP.id(context, "hucn_download_tast_delete_tv"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDeleteDialog(info, finished);
					}
				});

		// Tapping the row toggles its bottom action bar and swaps the arrow image to match.
		layout.findViewById(RP.id(context, "hucn_download_layout"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						View bottomLayout = layout.findViewById(RP.id(context,
								"hucn_download_task_item_bottom_layout"));
						if (bottomLayout.getVisibility() == View.GONE) {
							bottomLayout.setVisibility(View.VISIBLE);
							layout.findViewById(
									RP.id(context, "hucn_download_arrow_tv"))
									.setBackgroundResource(
											RP.drawable(context,
													"hucn_fold"));
						} else {
							bottomLayout.setVisibility(View.GONE);
							layout.findViewById(
									RP.id(context, "hucn_download_arrow_tv"))
									.setBackgroundResource(
											RP.drawable(context,
													"hucn_unfold"));
						}
					}
				});
		// The tag must equal the url key of the service's task map for createHandler to find this
		// row.
		layout.setTag(info.getUrl());
		return layout;
	}

	/**
	 * Sums the completed sizes of every record in the string. For example two records whose fourth
	 * fields are 300 and 200 give 500. Empty or null input gives 0.
	 */
	private long getCompleteSize(String donwload) {
		long complete = 0;
		if (TextUtils.isEmpty(donwload)) {
			return complete;
		}

		// one record per thread, fields separated by '|'; field 3 is the completed size
		String[] threads = donwload.split(",");
		for (int i = 0; i < threads.length; i++) {
			String temp = threads[i];
			if (TextUtils.isEmpty(temp)) {
				continue;
			}
			// The bar is escaped because split takes a regular expression. A record with fewer
			// than four fields or a non-numeric fourth field throws, is caught and adds nothing.
			String[] ss = temp.split("\\|");
			try {
				complete += Long.parseLong(ss[3]);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return complete;

	}

	/**
	 * Integer division: 500 of 2000 bytes gives 25, 1999 of 2000 gives 99. A size of zero or below
	 * gives 0.
	 */
	private int getPercent(long size, long complete) {
		int percent = 0;
		if (size > 0) {
			percent = (int) (complete * 100 / size);
		}
		return percent;

	}

	/**
	 * Restarts from scratch: the task is stopped, its saved file deleted, the download started
	 * again from the stored details, and the page rebuilt.
	 */
	private void reload(LinearLayout layout, AppInfo details,
			boolean isFinished) {
		String url = details.getUrl();
		stopTask(url);
		String path = service.getSavePath(context) + "/"
				+ FileHelper.getFileNameFromUrl(url);
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
		}
		PageManager.download(context, url, details.getIcon(),
				details.getName(), details.getSize());
		onResume();

	}

	/**
	 * The task is stopped and its database record removed. The saved file is deleted only when the
	 * flag is true, and the page is then rebuilt.
	 */
	private void delete(AppInfo details, boolean delete) {
		String url = details.getUrl();
		stopTask(url);
		AppDBUtils.deleteApp(context, url);
		if (delete) {
			String path = service.getSavePath(context) + "/"
					+ FileHelper.getFileNameFromUrl(url);
			File file = new File(path);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		onResume();
	}
	/**
	 * Removes only the finished records from the database; no file is deleted here.
	 */
	private void deleteAll(){
		AppDBUtils.deleteAllComplete(context);
		onResume();
	}

	private void showReLoadDialog(final LinearLayout layout,
			final AppInfo details, final boolean isFinished) {
		HucnDialog dialog = new HucnDialog.Builder(getActivity())
				.setTitle(
						getString(RP.string(context, "hucn_reload_title")),
						Gravity.CENTER)
				.setNegativeButton(
						getString(RP.string(context, "hucn_cancle")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getString(RP.string(context, "hucn_confirm")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reload(layout, details, isFinished);
							}
						}).create();
		dialog.show();
	}

	private void showDeleteDialog(final AppInfo details, final boolean isFinish) {
		View v = inflater.inflate(
				RP.layout(context, "hucn_download_delete_content_view"), null);
		final CheckBox checkBox = (CheckBox) v.findViewById(RP.id(context,
				"hucn_download_check_box"));
		HucnDialog dialog = new HucnDialog.Builder(getActivity())
				.setTitle(
						getString(RP.string(context,
								"hucn_clean_download_record")), Gravity.CENTER)
				.setContentView(v)
				.setNegativeButton(
						getString(RP.string(context, "hucn_cancle")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getString(RP.string(context, "hucn_confirm")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								NotificationUtils.cancleNotification(context,
										details.getUrl());
								// An unfinished record always loses its file; a finished one only
								// when the box is ticked.
								delete(details, isFinish ? checkBox.isChecked()
										: true);
							}
						}).create();
		dialog.show();
	}
	private void showDeleteAllDialog() {
		View v = inflater.inflate(
				RP.layout(context, "hucn_download_delete_content_view"), null);
		HucnDialog dialog = new HucnDialog.Builder(getActivity())
				.setTitle(
						getString(
								RP.string(context,
										"hucn_clean_all_download_record")),
						Gravity.CENTER)
				.setContentView(v)
				.setNegativeButton(
						getString(RP.string(context, "hucn_cancle")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getString(RP.string(context, "hucn_confirm")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteAll();
							}
						}).create();
		dialog.show();
	}
}
