/*
 * Runs the launcher's home screen: a paged desktop of app shortcuts plus a dock of suggested apps
 * fetched from a server. onCreate sizes the desktop and calls initDesktop to attach drag handles,
 * the package receiver, the app-list listeners, settings and the pager indicator. On a fresh start
 * it fetches the dock suggestions and the default home layout; when recreated, it rebinds the dock
 * from the "dock_data" file instead. Dock icon loads are counted in onAppIconLoaded, and
 * impressions wait for onResume if the activity is paused. Static fields share the live instance,
 * item store and screen size process-wide, and onDestroy undoes every registration.
 */
package com.mirino.launcher.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import bst.common.props.PropertyReader;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.mirino.launcher.R;
import com.mirino.launcher.activity.helpers.DragController;
import com.mirino.launcher.activity.helpers.InitCallback;
import com.mirino.launcher.network.CloudApiClient;
import com.mirino.launcher.config.AppCache;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.config.PackageLists;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.home.ItemStore;
import com.mirino.launcher.network.AppApi;
import com.mirino.launcher.network.LauncherApiClient;
import com.mirino.launcher.network.RemoteFileApi;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.CPMStarModel;
import com.mirino.launcher.model.Creative;
import com.mirino.launcher.model.PromotionApps;
import com.mirino.launcher.model.SuggestedApp;
import com.mirino.launcher.model.defaulthomelayout.ChildItem;
import com.mirino.launcher.model.defaulthomelayout.DefaultHomeLayout;
import com.mirino.launcher.model.defaulthomelayout.Item;
import com.mirino.launcher.receivers.PackageChangeReceiver;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;
import com.mirino.launcher.widget.GroupCell;
import com.mirino.launcher.widget.GroupPopupView;
import com.mirino.launcher.widget.ItemOptionView;
import com.mirino.launcher.widget.PagerIndicator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity for bluestacks home application.
 */

public final class HomeActivity extends Activity {
	// tag for logging
	private static final String					TAG										= "com.mirino.launcher." + HomeActivity.class.getSimpleName();
	// skip back press for one click
	public static boolean						skipBackPress;
	// store of desktop items
	public static ItemStore						itemStore;
	// width of device
	public static int							screenWidth;
	// height of device
	public static int							screenHeight;
	// is launcher in landscape orientation
	public static boolean						isLandscape								= true;
	/**
	 * Process-wide accessor whose methods read and write activeInstance, so getActivity returns
	 * null between onDestroy and the next onCreate or onStart of a new instance.
	 */
	public static final ActivityHolder			holder									= new ActivityHolder();
	// main activity instance
	public static HomeActivity					activeInstance;
	// intent filter to receive packages changes
	private static final IntentFilter			packageFilter							= new IntentFilter();

	/**
	 * Current dock suggestions. They come from the network callback or from the cached "dock_data"
	 * file, and the dock click handlers only act when this is non-null.
	 */
	PromotionApps								promotionApps							= null;
	/**
	 * Last parsed creatives response. Its creatives overwrite some dock slots in
	 * fetchPromotedApps.
	 */
	CPMStarModel								cpmStarModel							= null;
	/**
	 * Counts finished dock icon loads, successful or failed. It is reset to zero once the
	 * threshold in onAppIconLoaded is reached, so a later bind starts counting afresh.
	 */
	int											promotionsAppsCount						= 0;

	// receiver to receive packages changes
	private PackageChangeReceiver				packageReceiver;
	// listeners of this activity on the process-wide app list
	private AppCache.AppsChangedListener		appsAddedListener, appsRemovedListener;
	/**
	 * Set when the dock finished loading while the activity was paused. onResume then sends the
	 * impressions and clears the flag.
	 */
	boolean										pendingImpressions						= false;

	static {
		// Package broadcasts carry a package: URI as their data, so the filter needs this scheme
		// to match them at all.
		packageFilter.addDataScheme("package");
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	}

	/**
	 * True between onResume and onPause. onCreate also sets it, so a dock that loads before the
	 * first onResume sends its impressions right away.
	 */
	boolean									isResumed						= false;

	// send click stats for a dock app
	private void sendStats(SuggestedApp suggestedApp, int i) {
		// Builds a click event for dock slot i with the fixed source "bs5_dock" and event
		// "bs5_dock_click", plus the slot's own fields.
		Call<String> statsCall = CloudApiClient.getInstance(getApplicationContext()).createService(AppApi.class).sendPromotionStats(suggestedApp
				.getAppPackage(), suggestedApp.getHashTags(), "bs5_dock", "bs5_dock_click", suggestedApp.getAction(),
				i, suggestedApp.getActionValue(), suggestedApp.getTypeId(), suggestedApp.getAppIcon(), suggestedApp
						.getAppLabel());

		Log.d(TAG, "URL " + statsCall.request().url());

		// Sent once, asynchronously, with no retry. Success, error and failure are only logged, so
		// a lost stat never affects the UI.
		statsCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					Log.d(TAG, "success for stats api call " + response.body());
				} else {
					Log.d(TAG, "unsuccessful for stats api call " + response.body());
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Log.d(TAG, "failure for stats");

			}
		});
	}

	// called once an app icon in dock has finished loading
	private void onAppIconLoaded(PromotionApps data) {
		// Called from each dock icon's Glide target on both success and failure, so a failed icon
		// still counts toward revealing the dock.
		promotionsAppsCount++;

		Log.d(TAG, "promotionsAppsCount " + promotionsAppsCount + "  data.getSuggestedApps().size()" + data.getSuggestedApps().size());

		// A tablet binds every slot, so the dock waits for one load per suggestion. A phone binds
		// only slots 0 to 2, so the threshold is size minus 3. For example, with 6 suggestions a
		// phone reveals the dock after its third load.
		if (promotionsAppsCount == data.getSuggestedApps().size() && LauncherUtils.isTabletLayout()) {
			findViewById(R.id.allappsLinearLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.dockLoadingBar).setVisibility(View.GONE);
			// Impressions are deferred rather than sent while the activity is not in the
			// foreground.
			if (!isResumed) {
				pendingImpressions = true;
			} else {
				sendImpressions();
			}
			promotionsAppsCount = 0;
		} else if (promotionsAppsCount == data.getSuggestedApps().size() - 3 && !LauncherUtils.isTabletLayout()) {
			findViewById(R.id.allappsLinearLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.dockLoadingBar).setVisibility(View.GONE);
			if (!isResumed) {
				pendingImpressions = true;
			} else {
				sendImpressions();
			}
			promotionsAppsCount = 0;

		}
	}

	// handle back button
	private void handleBack() {
		// skipBackPress lets other code swallow exactly one back press. It is cleared here, so the
		// following press acts normally.
		if (skipBackPress) {
			skipBackPress = false; // just skip this time
			return;
		}

		// Drawers are closed on every back press that is not skipped, before the branch below
		// runs.
		getDrawerLayout().closeDrawers();

		// Only the first matching case acts: hide the item options, else dismiss the folder popup,
		// else leave edit mode by clicking the current page, else go to the configured default
		// page when not on page 0.
		if (getItemOptionView().isShowing()) {
			getItemOptionView().hide();
		} else if (getGroupPopup().isShowing()) {
			getGroupPopup().dismiss();
		} else if (getDesktop().getInEditMode()) {
			getDesktop().getCurrentPage().performClick();
		} else if (getDesktop().getCurrentItem() != 0) {
			LauncherConfig config = SetupProvider.getConfig();
			getDesktop().setCurrentItem(config.getDefaultPage());
		}
	}

	// scale dock layout to the current screen
	private void applyDockLayout() {
		// Every dock dimension below is a base size times this screen ratio. For example, a ratio
		// of 0.5 gives a 725 by 140 dock.
		float ratio = LauncherUtils.getScreenRatio();

		ConstraintLayout.LayoutParams dockLayout = (ConstraintLayout.LayoutParams) findViewById(R.id.dock).getLayoutParams();
		dockLayout.width = (int) (1450 * ratio);
		dockLayout.height = (int) (280 * ratio);

		View dockBackground = findViewById(R.id.viewBackground);
		if (LauncherUtils.isMsi5(HomeActivity.this)) {
			dockBackground.setBackgroundColor(Color.TRANSPARENT);
		}
		// The background strip matches the dock width but gets 140 instead of 280 times the ratio,
		// which is half the dock's height.
		FrameLayout.LayoutParams viewLayout = (FrameLayout.LayoutParams) dockBackground.getLayoutParams();
		viewLayout.width = dockLayout.width;
		viewLayout.height = (int) (140 * ratio);

		int dockIconSizePhone = 110;
		int dockIconSizeTab = 120;

		// Tablet icons use a base of 120 and phone icons a base of 110, before scaling by the
		// ratio.
		int dockIconSize = LauncherUtils.isTabletLayout() ? dockIconSizeTab : dockIconSizePhone;

		ConstraintLayout.LayoutParams installProgressLayout = (ConstraintLayout.LayoutParams) findViewById(R.id.install_progress_layout).getLayoutParams();
		installProgressLayout.height = (int) (36 * ratio);
		installProgressLayout.bottomMargin = (int) (38 * ratio);

		LinearLayout.LayoutParams loadingBar = (LinearLayout.LayoutParams) findViewById(R.id.loadingBar).getLayoutParams();
		loadingBar.width = loadingBar.height = (int) (18 * ratio);
		loadingBar.leftMargin = (int) (12 * ratio);

		FrameLayout.LayoutParams loadingBarDock = (FrameLayout.LayoutParams) findViewById(R.id.dockLoadingBar).getLayoutParams();
		loadingBarDock.width = loadingBarDock.height = (int) (36 * ratio);
		loadingBarDock.topMargin = loadingBarDock.bottomMargin = (int) (40 * ratio);

		// The label text size just below follows the same rule as applyTextSize: 11 times the
		// ratio times 240 over the system dpi.
		LinearLayout.LayoutParams installingGame = (LinearLayout.LayoutParams) findViewById(R.id.installingGame).getLayoutParams();
		installingGame.height = (int) (26 * ratio);
		installingGame.leftMargin = (int) (12 * ratio);
		installingGame.rightMargin = (int) (12 * ratio);

		((TextView) findViewById(R.id.installingGame))
				.setTextSize(((11 * ratio)) * 240 / LauncherUtils.getSystemDpi());

		// All six slots are sized, even those the phone layout hides later in bindDockApps.
		applyIconSize(dockIconSize, findViewById(R.id.app_image_one), ratio);
		applyIconSize(dockIconSize, findViewById(R.id.app_image_two), ratio);
		applyIconSize(dockIconSize, findViewById(R.id.app_image_three), ratio);
		applyIconSize(dockIconSize, findViewById(R.id.app_image_four), ratio);
		applyIconSize(dockIconSize, findViewById(R.id.app_image_five), ratio);
		applyIconSize(dockIconSize, findViewById(R.id.app_image_six), ratio);

		int popupIconSize = 28;

		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_one), ratio);
		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_two), ratio);
		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_three), ratio);
		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_four), ratio);
		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_five), ratio);
		applyPopupSize(popupIconSize, findViewById(R.id.popup_image_six), ratio);

		LinearLayout dockApps = findViewById(R.id.allappsLinearLayout);
		FrameLayout.LayoutParams dockAppsLayout = (FrameLayout.LayoutParams) dockApps.getLayoutParams();
		dockAppsLayout.leftMargin = dockAppsLayout.rightMargin = (int) (75 * ratio);
		dockAppsLayout.bottomMargin = (int) (20 * ratio);
		dockApps.setPadding((int) (80 * ratio), 0, (int) (80 * ratio), 0);

		applyTextSize(findViewById(R.id.app_name_one), ratio);
		applyTextSize(findViewById(R.id.app_name_two), ratio);
		applyTextSize(findViewById(R.id.app_name_three), ratio);
		applyTextSize(findViewById(R.id.app_name_four), ratio);
		applyTextSize(findViewById(R.id.app_name_five), ratio);
		applyTextSize(findViewById(R.id.app_name_six), ratio);

		TextView textView = findViewById(R.id.popular_gam);

		if (LauncherUtils.isMsi5(HomeActivity.this)) {
			textView.setTextColor(getColor(R.color.popular_games_color_msi));
		}
		// Text size is the base (12 on tablet, 16 on phone) times the ratio times 240 over the
		// dpi. For example, 16 at ratio 1 and 320 dpi gives 12.
		if (LauncherUtils.isTabletLayout()) {
			textView.setTextSize((12 * ratio) * 240 / LauncherUtils.getSystemDpi());
		} else {
			textView.setTextSize((16 * ratio) * 240 / LauncherUtils.getSystemDpi());
		}

		ConstraintLayout.LayoutParams indicatorLayout = (ConstraintLayout.LayoutParams) findViewById(R.id.desktopIndicator).getLayoutParams();
		// The indicator's height is tied to the dock row's bottom margin, which is 20 times the
		// ratio.
		indicatorLayout.height = dockAppsLayout.bottomMargin;

	}

	// fetch default home layout from server
	private void fetchDefaultHomeLayout() {
		// Fetches the server's default home layout and then reconciles the desktop with it:
		// protected packages missing from the layout are removed, and layout packages missing from
		// the desktop are added.
		Call<String> layoutCall = CloudApiClient.getInstance(getApplicationContext()).createService(AppApi.class).getDefaultHomeLayout();

		Log.d(TAG, "URL 2" + layoutCall.request().url());

		layoutCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					// The reconciliation runs on its own thread because it sleeps while polling.
					// Every view change inside it is posted back with runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "success for defaultHomeLayout api call");
							try {
								// A parse failure throws here and lands in the catch at the end,
								// so neither hiding nor adding happens.
								Collection<String> defaultHomePackages = parseDefaultHomePackages(response.body());
								StringBuilder hiddenApps = new StringBuilder();

								// Waits, checking every 300 ms, until the desktop reports ready,
								// so items and views exist before removal.
								while (!getDesktop().ready) {
									Thread.sleep(300);
								}
								// The packages to hide are the protected list minus the layout's
								// packages. For example, protected {A,B,C} with layout {B} hides A
								// and C.
								Collection<String> packagesToHide = new ArrayList<>(PackageLists.PROTECTED_PACKAGES);
								packagesToHide.removeAll(defaultHomePackages);

								for (String pkgName : packagesToHide) {
									Log.d(TAG, "hide pkgName " + pkgName);
									// Each hidden package is followed by a comma, giving "A,C,"
									// for the example above.
									hiddenApps.append(pkgName);
									hiddenApps.append(",");

									com.mirino.launcher.model.Item item = itemStore.findItemByData(pkgName);
									if(item != null){
										// The store entry is deleted first; only the view removal
										// is posted to the UI thread.
										itemStore.deleteItem(item , true);
										int x = item._x;
										int y = item._y;
										// Phone layouts map stored coordinates onto the view grid.
										// x becomes x mod columns, and y becomes y times landscape
										// columns over columns, plus x over columns. With 4
										// columns, 6 landscape columns and an item at (5,2), the
										// result is (1, 3+1=4) using integer division.
										if (!LauncherUtils.isTabletLayout()) {
											x = item._x % LauncherConfig.create().getColumnCount();
											y = item._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount() + item._x / LauncherConfig.create().getColumnCount();
										}
										Log.d(TAG, "removing view now");
										int finalX = x;
										int finalY = y;
										runOnUiThread(()->{
											// Group items are removed from the store but get no
											// view removal here.
											if(item.getGroupItems() == null){
												Log.d(TAG, "executing now");
												View view = getDesktop().getItemView(item, new Point(finalX, finalY));
												getDesktop().removeItemView(view, false);
											}

										});
									}else {
										Log.d(TAG, "item is null");
									}
								}
								// The hidden list is saved as "hiddenappslist" after the loop,
								// once all deletions are queued.
								LauncherUtils.writeFile(hiddenApps.toString(), HomeActivity.this, "hiddenappslist");

								// Scan for all launcher activities
								Intent appListIntent = new Intent(Intent.ACTION_MAIN, null);
								appListIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								List<ResolveInfo> allApps;
								// Every activity in the launcher category, used to turn layout
								// package names into App entries.
								allApps = getPackageManager().queryIntentActivities(appListIntent, 0);

								for (String pkgName : defaultHomePackages) {
									Log.d(TAG, "app to show : " + pkgName);

									// Only packages with no desktop item are added. The inner loop
									// posts one addition per launcher activity the package has,
									// and the posted code does not check the store again.
									if (itemStore.findItemByData(pkgName) == null) {
										for (int i = 0; i < allApps.size(); i++) {
											ResolveInfo appInfo = allApps.get(i);

											if (pkgName.equals(appInfo.activityInfo.packageName)) {
												App app = new App(getPackageManager(), appInfo, LauncherUtils
														.isSystemApp(appInfo.activityInfo.applicationInfo));

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															// Re-checks the package on the UI thread. If it was
															// uninstalled meanwhile, NameNotFoundException skips
															// this addition.
															getPackageManager().getApplicationInfo(
																	app._packageName, PackageManager.GET_META_DATA);

															Drawable icon = LauncherUtils.getAppIcon(getApplicationContext(), app.getPackageName());

															com.mirino.launcher.model.Item item = com.mirino.launcher.model.Item.newShortcutItem(
																	getPackageManager().getLaunchIntentForPackage(app._packageName),
																	icon, getPackageManager().getApplicationLabel(
																			getPackageManager().getApplicationInfo(
																					app._packageName,
																					PackageManager.GET_META_DATA)).toString(),
																	app._packageName);

															// A non-empty label from LauncherUtils overrides the
															// package manager's label.
															final String label = LauncherUtils.getAppLabel(
																	getApplicationContext(), app._packageName);
															if (!label.equals("")) {
																item.setLabel(label);
															}

															Point location = null;
															int index = 0;

															// Scans all pages and keeps the first page that has
															// a free cell, along with that page's index.
															for (int i = 0; i < holder.getActivity().getDesktop().getPages().size(); i++) {
																if (location == null) {
																	location = ((CellContainer) holder.getActivity().getDesktop().getPages().get(i)).findFreeSpace();
																	index = i;
																}
															}

															// When every page is full, it moves to the index
															// equal to the page count, adds a page, and looks
															// for space on the current page.
															if (location == null) {
																holder.getActivity().getDesktop()
																		.setCurrentItem(
																				holder.getActivity()
																						.getDesktop().getPages().size());
																// and then, add new page.
																holder.getActivity().getDesktop().addPage(false);
																location = ((CellContainer) holder.getActivity().getDesktop().getPages()
																		.get(holder.getActivity().getDesktop().getCurrentItem()))
																		.findFreeSpace();
																index = holder.getActivity().getDesktop().getCurrentItem();
															}

															// Places, shows and stores the item, then adds the
															// App with its icon to AppCache. If no cell was
															// found, nothing is added.
															if (location != null) {
																item.setX(location.x);
																item.setY(location.y);
																holder.getActivity().getDesktop().addItemToPage(item, index);
																itemStore.upsertItem(item, index, ItemContainer.Desktop);
																app._icon = icon;
																AppCache.getInstance(getApplicationContext()).addApp(app);
															}
														} catch (PackageManager.NameNotFoundException e) {
															e.printStackTrace();
														}
													}
												});
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Log.d(TAG, "unsuccessful response for defaultHomeLayout");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Log.d(TAG, "failure for defaultHomeLayout");
			}
		});
	}

	// fetch promoted apps (shown in dock)
	private void fetchPromotedApps() {
		AppApi requestApi = CloudApiClient.getInstance(getApplicationContext()).createService(AppApi.class);

		// Sends the packages already on the desktop as a JSON array of {"app_package": name}
		// objects, one per component.
		List<ComponentName> desktopComponents = itemStore.getDesktopComponents();

		JSONArray array = new JSONArray();
		JSONObject pkgObj;
		try {
			for (ComponentName component : desktopComponents) {
				pkgObj = new JSONObject();
				pkgObj.put("app_package", component.getPackageName());
				array.put(pkgObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The literal numbers are passed as they stand. The last argument is the host user-agent
		// property, or an empty string when it is unset.
		Call<String> promotedCall = requestApi.getSuggestedApps("", "", array.toString(), 64, 64, 6, PropertyReader.getString(
				HomeActivity.this, "bst.host_user_agent", ""));

		Log.d(TAG, "URL " + promotedCall.request().url());

		promotedCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {

					// Retrofit on Android delivers this callback on the main thread, which is why
					// the error branches below can touch views directly.
					Log.d(TAG, "success for PromotedApps api call");

					ObjectMapper objectMapper = new ObjectMapper();
					try {
						PromotionApps data = objectMapper.readValue(response.body(), PromotionApps.class);
						promotionApps = data;
						Call<String> creativesCall = null;
						RemoteFileApi remoteFileApi = LauncherApiClient.getInstance(getApplicationContext()).createService(
								RemoteFileApi.class);
						// There are three outcomes. With no getCpmStar block, or one with an empty
						// server URL, the suggestions are cached and bound unchanged. Otherwise a
						// page is fetched and its creatives overwrite some slots first.
						if (promotionApps.getCpmStar() == null) {
							cachePromotionApps(promotionApps);
							return;
						} else {
							// A blank user agent is replaced with a fixed desktop-browser string
							// before it is used for the page and impression requests.
							if (promotionApps.getCpmStar().getUserAgent() == null || promotionApps.getCpmStar().getUserAgent().equals("")) {
								promotionApps.getCpmStar()
										.setUserAgent(
												"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
							}
							if (promotionApps.getCpmStar().getServerUrl() == null || promotionApps.getCpmStar().getServerUrl()
									.equals("")) {
								cachePromotionApps(promotionApps);
								return;
							} else {
								// The locale comes from the "bst.locale" property and defaults to
								// "en-US".
								creativesCall = remoteFileApi.fetchPage(promotionApps.getCpmStar().getUserAgent(), PropertyReader.getString(
										HomeActivity.this, "bst.locale", "en-US"), promotionApps.getCpmStar().getServerUrl());

								creativesCall.enqueue(new Callback<String>() {
									@Override
									public void onResponse(Call<String> call, Response<String> response) {
										Log.d(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");
										ObjectMapper objectMapper = new ObjectMapper();
										try {
											String str = response.body();
											cpmStarModel = objectMapper.readValue(str, CPMStarModel.class);
											if (cpmStarModel != null) {
												// Positions 1 to 5 are shuffled, so slot 0 is never
												// overwritten. Creative j goes to slot
												// randomNumbers[j]. For example, order [3,1,5,2,4]
												// with two creatives fills slots 3 and 1.
												ArrayList<Integer> randomNumbers = new ArrayList<>();

												for (int i = 1; i < 6; i++) {
													randomNumbers.add(i);
												}

												// Shuffling array to make sure that indexing keeps changing
												Collections.shuffle(randomNumbers);

												// The server URL's "requiredmacros" query value
												// picks which image size becomes the icon. It is
												// compared case-insensitively, and any other value
												// falls back to the 90x90 image.
												String macroValue = Uri.parse(promotionApps.getCpmStar().getServerUrl())
														.getQueryParameter("requiredmacros");
												Log.d(TAG, "macroValue :" + macroValue);

												int k = 0;
												for (int j = 0; j < cpmStarModel.getCreatives().size(); j++) {
													k = randomNumbers.get(j);
													// An overwritten slot loses its package, hashtags,
													// section and label, and gets the "UserBrowser"
													// action. A click then opens the creative's click
													// URL through the command processor, and its icon
													// shows the popup badge.
													promotionApps.getSuggestedApps().get(k).setAction("UserBrowser");
													promotionApps.getSuggestedApps().get(k).setCPMStar(true);
													promotionApps.getSuggestedApps().get(k).setHashTags("");
													promotionApps.getSuggestedApps().get(k).setAppPackage("");
													promotionApps.getSuggestedApps().get(k).setAppLabel("");
													promotionApps.getSuggestedApps().get(k).setSection("");
													promotionApps.getSuggestedApps().get(k).setCpmStarImpressionUrl(cpmStarModel
															.getCreatives().get(j).getPxCr());
													Log.d(TAG, "mCPMStarPromotionApps.getCreatives().get(j).getPxCr()" + cpmStarModel
															.getCreatives().get(j).getPxCr());
													promotionApps.getSuggestedApps().get(k).setTypeId(promotionApps.getCpmStar()
															.getPromotionId());
													if (macroValue.equalsIgnoreCase("IMAGE90X90")) {
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage90x90());
														Log.d(TAG,
																"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage90x90() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage90x90());
													} else if (macroValue.equalsIgnoreCase("IMAGE140X140")) {
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage140x140());
														Log.d(TAG,
																"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage140x140() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage140x140());
													} else if (macroValue.equalsIgnoreCase("IMAGE200X200")) {
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage200x200());
														Log.d(TAG,
																"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage200x200() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage200x200());
													} else if (macroValue.equalsIgnoreCase("IMAGE50X50")) {
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage50x50());
														Log.d(TAG,
																"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage50x50() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage50x50());
													} else if (macroValue.equalsIgnoreCase("IMAGE627X627")) {
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage627x627());
														Log.d(TAG,
																"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage627x627() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage627x627());
													} else {
														Log.d(TAG,
																"else mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getImage90x90() "
																		+ cpmStarModel.getCreatives().get(j).getCreativemacros()
																				.getImage90x90());
														promotionApps.getSuggestedApps().get(k).setAppIcon(cpmStarModel.getCreatives()
																.get(j).getCreativemacros().getImage90x90());
													}
													promotionApps.getSuggestedApps().get(k).setAppLabel(cpmStarModel.getCreatives()
															.get(j).getCreativemacros().getTitle());
													Log.d(TAG,
															"mCPMStarPromotionApps.getCreatives().get(0).getCreativemacros().getTitle() "
																	+ cpmStarModel.getCreatives().get(j).getCreativemacros().getTitle());
													promotionApps.getSuggestedApps().get(k).setActionValue(cpmStarModel.getCreatives()
															.get(j).getClick());
												}
											}
											// The suggestions are cached and bound on success, on
											// any exception and on failure of the creatives
											// request, so the dock is bound whenever the first
											// response parsed.
											cachePromotionApps(promotionApps);
										} catch (Exception e) {
											e.printStackTrace();
											cachePromotionApps(promotionApps);
										}
									}

									@Override
									public void onFailure(Call<String> call, Throwable t) {
										Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
										cachePromotionApps(promotionApps);
										t.printStackTrace();
									}
								});
							}
						}

					} catch (Exception e) {
						// If the first response does not parse, nothing is cached or bound.
						e.printStackTrace();
					}
				} else {
					Log.d(TAG, "unsuccessful response for offer PromotedApps");
					// An error status or a network failure hides both the dock and its loading
					// bar.
					findViewById(R.id.dockLoadingBar).setVisibility(View.GONE);
					findViewById(R.id.dock).setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Log.d(TAG, "failure for PromotedApps");
				findViewById(R.id.dockLoadingBar).setVisibility(View.GONE);
				findViewById(R.id.dock).setVisibility(View.GONE);
				t.printStackTrace();
			}
		});
	}

	// check if a package is unsupported app or not
	private boolean checkIfPackageIsUnsupportedApp(String packageName) {
		Log.d(TAG, "checkIfPackageIsUnsupportedApp() called with: packageName = [" + packageName + "]");
		// Uses mDifferentImagesData, which watchDifferentImagesFile fills at the end of onCreate
		// and refreshes on file events. The match ignores case.
		for (int i = 0; i < mDifferentImagesData.length(); i++) {
			try {
				Log.d(TAG, "mDifferentImagesData.getString(i) " + mDifferentImagesData.getString(i));
				if (mDifferentImagesData.getString(i).equalsIgnoreCase(packageName)) {
					Log.d(TAG, "return true");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// parse response of default app layout got from server
	private Collection<String> parseDefaultHomePackages(String str) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Jackson maps the body onto DefaultHomeLayout, and a malformed body throws IOException to
		// the caller.
		DefaultHomeLayout defaultHomeLayout = objectMapper.readValue(str, DefaultHomeLayout.class);
		Log.d(TAG, "default home : " + defaultHomeLayout.toString());
		Collection<String> defaultHomePackages = new ArrayList<>();

		for (Item _item : defaultHomeLayout.getLayout().getItems()) {
			// "app" items give their own package, and "folder" items give each child's package.
			// Other types are skipped and duplicates are kept.
			if (_item.getType().equalsIgnoreCase("app")) {
				defaultHomePackages.add(_item.getAppPackage());
			} else if (_item.getType().equalsIgnoreCase("folder")) {
				for (ChildItem _item1 : _item.getItems()) {
					defaultHomePackages.add(_item1.getAppPackage());
				}
			}
		}
		return defaultHomePackages;
	}

	// send tracking click for dock app clicks
	private void sendAffiliateClick(int i) {
		// An explicitly targeted service intent carrying slot i's package and a fixed source tag.
		// promotionApps must already hold slot i.
		Intent intent = new Intent();
		intent.setPackage("com.mirino.home");
		intent.setAction("com.mirino.home.AFFILIATE_HANDLER_HTML");
		intent.putExtra("app_pkg", promotionApps.getSuggestedApps().get(i).getAppPackage());
		intent.putExtra("WINDOWS_SOURCE", "AndroidLauncherDock");
		startService(intent);
	}

	// caching suggested dock apps
	private void cachePromotionApps(PromotionApps data) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Writes to "dock_data", the same file onCreate reads after recreation, then binds on
			// the UI thread because callers may be on network threads. If serialization fails,
			// neither happens.
			LauncherUtils.writeFile(objectMapper.writeValueAsString(data), HomeActivity.this, "dock_data");
			runOnUiThread(() -> {
				bindDockApps(data);
			});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	// open store page of a dock app
	private void openAppOrMarket(int i) {
		try {
			// The affiliate click is sent before either store intent, so it goes out even when
			// both store intents fail.
			sendAffiliateClick(i);

			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + promotionApps.getSuggestedApps().get(i).getAppPackage()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// Used only when nothing handles the market scheme; it opens the web store page for
			// the same package.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + promotionApps.getSuggestedApps().get(i)
							.getAppPackage()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	// bind dock app from downloaded icons
	private void bindDockApps(PromotionApps data) {
		// A null value leaves the dock untouched. Slots 0 to 2 bind whenever a suggestion exists,
		// while slots 3 to 5 also need the tablet layout.
		if (data != null) {
			if (data.getSuggestedApps().size() > 0) {
				((TextView) findViewById(R.id.app_name_one)).setText(data.getSuggestedApps().get(0).getAppLabel());

				// Glide loads the icon from the suggestion's icon field asynchronously. Both
				// callbacks report to onAppIconLoaded, so the reveal count moves forward either
				// way.
				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(0).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								// The small badge appears only for "UserBrowser" actions, which
								// includes every slot filled from a creative.
								if (data.getSuggestedApps().get(0).getAction() != null && data.getSuggestedApps().get(0)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_one).setVisibility(View.VISIBLE);
								}
								findViewById(R.id.app_image_one).setBackground(resource);

								onAppIconLoaded(data);
							}

							// Nothing is cleared here, so a background already set stays in place.
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				// A missing suggestion keeps the slot's space but hides it, so the other slots do
				// not shift.
				findViewById(R.id.appOneLinearLayout).setVisibility(View.INVISIBLE);
			}

			if (data.getSuggestedApps().size() > 1) {
				((TextView) findViewById(R.id.app_name_two)).setText(data.getSuggestedApps().get(1).getAppLabel());

				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(1).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								if (data.getSuggestedApps().get(1).getAction() != null && data.getSuggestedApps().get(1)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_two).setVisibility(View.VISIBLE);
								}
								findViewById(R.id.app_image_two).setBackground(resource);

								onAppIconLoaded(data);
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				findViewById(R.id.appTwoLinearLayout).setVisibility(View.INVISIBLE);
			}

			if (data.getSuggestedApps().size() > 2) {
				((TextView) findViewById(R.id.app_name_three)).setText(data.getSuggestedApps().get(2).getAppLabel());

				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(2).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								if (data.getSuggestedApps().get(2).getAction() != null && data.getSuggestedApps().get(2)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_three).setVisibility(View.VISIBLE);
								}

								findViewById(R.id.app_image_three).setBackground(resource);

								onAppIconLoaded(data);
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				findViewById(R.id.appThreeLinearLayout).setVisibility(View.INVISIBLE);
			}

			// On a phone, slots 3 to 5 are never loaded; the block at the end then removes them
			// from the layout.
			if (data.getSuggestedApps().size() > 3 && LauncherUtils.isTabletLayout()) {
				((TextView) findViewById(R.id.app_name_four)).setText(data.getSuggestedApps().get(3).getAppLabel());
				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(3).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								if (data.getSuggestedApps().get(3).getAction() != null && data.getSuggestedApps().get(3)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_four).setVisibility(View.VISIBLE);
								}

								findViewById(R.id.app_image_four).setBackground(resource);

								onAppIconLoaded(data);
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				findViewById(R.id.appFourLinearLayout).setVisibility(View.INVISIBLE);
			}
			if (data.getSuggestedApps().size() > 4 && LauncherUtils.isTabletLayout()) {
				((TextView) findViewById(R.id.app_name_five)).setText(data.getSuggestedApps().get(4).getAppLabel());
				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(4).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								if (data.getSuggestedApps().get(4).getAction() != null && data.getSuggestedApps().get(4)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_five).setVisibility(View.VISIBLE);
								}
								findViewById(R.id.app_image_five).setBackground(resource);

								onAppIconLoaded(data);
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				findViewById(R.id.appFiveLinearLayout).setVisibility(View.INVISIBLE);
			}
			if (data.getSuggestedApps().size() > 5 && LauncherUtils.isTabletLayout()) {
				((TextView) findViewById(R.id.app_name_six)).setText(data.getSuggestedApps().get(5).getAppLabel());
				Glide.with(HomeActivity.this).asDrawable().load(data.getSuggestedApps().get(5).getAppIcon()).into(
						new CustomTarget<Drawable>() {
							@Override
							public void onLoadFailed(Drawable drawable) {
								onAppIconLoaded(data);
								super.onLoadFailed(drawable);
							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								if (data.getSuggestedApps().get(5).getAction() != null && data.getSuggestedApps().get(5)
										.getAction().equalsIgnoreCase("UserBrowser")) {
									findViewById(R.id.popup_image_six).setVisibility(View.VISIBLE);
								}
								findViewById(R.id.app_image_six).setBackground(resource);

								onAppIconLoaded(data);
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
						});
			} else {
				findViewById(R.id.appSixLinearLayout).setVisibility(View.INVISIBLE);
			}

			// This overrides the INVISIBLE states above: a phone shows three slots, and a tablet
			// shows all six, even ones without a suggestion.
			if (!LauncherUtils.isTabletLayout()) {
				findViewById(R.id.appFourLinearLayout).setVisibility(View.GONE);
				findViewById(R.id.appFiveLinearLayout).setVisibility(View.GONE);
				findViewById(R.id.appSixLinearLayout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.appFourLinearLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.appFiveLinearLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.appSixLinearLayout).setVisibility(View.VISIBLE);
			}
		}
	}

	// ask the command processor to show a popup for a package listed in the different images file
	private void showUnsupportedAppPopup(String pkgName) {
		Log.d(TAG, "showUnsupportedAppPopup() called with: pkgName = [" + pkgName + "]");
		// Asks the command-processor service, named by explicit component, to handle the package
		// with action "differentImagePkgLaunch".
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.mirino.BstCommandProcessor",
				"com.mirino.BstCommandProcessor.BstCommandProcessorService"));
		intent.setAction("differentImagePkgLaunch");
		intent.putExtra("pkg", pkgName);
		startService(intent);
	}

	// return desktop
	public final Desktop getDesktop() {
		// Looks the view up on every call, so it returns null before setContentView.
		return ((Desktop) findViewById(R.id.desktop));
	}

	// get drawer
	public final DrawerLayout getDrawerLayout() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	// handle click of dock apps
	void onDockAppClick(int i) {
		// Dispatches on the slot's action. "UserBrowser" (any case) opens the action value through
		// the command processor. "OpenGuestUrl" (exact case) opens it here. "OpenGameCenter"
		// launches the game or the app center. A null or other action falls through to the generic
		// handling below.
		if (promotionApps.getSuggestedApps().get(i).getAction() != null) {
			if (promotionApps.getSuggestedApps().get(i).getAction().equalsIgnoreCase("UserBrowser")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.mirino.BstCommandProcessor",
						"com.mirino.BstCommandProcessor.BstCommandProcessorService"));
				intent.setAction("openUrl");
				intent.putExtra("url", promotionApps.getSuggestedApps().get(i).getActionValue());
				startService(intent);
				// Only the two URL actions send click stats; the other paths send none.
				sendStats(promotionApps.getSuggestedApps().get(i), i);
				return;
			} else if (promotionApps.getSuggestedApps().get(i).getAction().equals("OpenGuestUrl")) {
				openUrl(promotionApps.getSuggestedApps().get(i).getActionValue());
				sendStats(promotionApps.getSuggestedApps().get(i), i);
				return;
			} else if (promotionApps.getSuggestedApps().get(i).getAction().equalsIgnoreCase("OpenGameCenter")) {
				Log.d(TAG, "inside OpenGameCenter");
				String pkgName = promotionApps.getSuggestedApps().get(i).getAppPackage();

				if (checkIfPackageIsUnsupportedApp(pkgName)) {
					showUnsupportedAppPopup(pkgName);
					return;
				}

				// An enabled package is launched directly. Otherwise the app center activity opens
				// with the slot's section, package and label, and a fresh random attempt id.
				if (LauncherUtils.isPackageEnabled(pkgName, getPackageManager())) {
					Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchIntent);
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClassName("com.mirino.gamecenter", "com.mirino.gamecenter.AppCenterActivity");
					intent.putExtra("section", promotionApps.getSuggestedApps().get(i).getSection());
					intent.putExtra("package_name", pkgName);
					intent.putExtra("app_name", promotionApps.getSuggestedApps().get(i).getAppLabel());
					intent.putExtra("from_dock", true);
					String attemptId = UUID.randomUUID().toString();
					Log.d(TAG, "attemptId " + attemptId);
					intent.putExtra("attempt_id", attemptId);
					startActivity(intent);
				}
				return;
			}
		}

		// Generic path. A listed unsupported package shows the popup; an enabled package is
		// launched; and any exception during the launch falls through to the store page.
		String pkgName = promotionApps.getSuggestedApps().get(i).getAppPackage();

		if (checkIfPackageIsUnsupportedApp(pkgName)) {
			showUnsupportedAppPopup(pkgName);
			return;
		} else if (LauncherUtils.isPackageEnabled(promotionApps.getSuggestedApps().get(i).getAppPackage(), getPackageManager())) {
			try {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(promotionApps.getSuggestedApps()
						.get(i).getAppPackage());
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntent);
				return;
			} catch (Exception ignored) { }
		}
		openAppOrMarket(i);
	}

	// resize icon accordingly
	void applyIconSize(int dockIconSize, View view, float ratio) {
		// Makes a square of dockIconSize times the ratio, for example 120 × 0.5 = 60. The view's
		// params must be LinearLayout params, or the cast throws.
		LinearLayout.LayoutParams imageSize = (LinearLayout.LayoutParams) view.getLayoutParams();
		imageSize.width = imageSize.height = (int) (dockIconSize * ratio);
		imageSize.bottomMargin = (int) (10 * ratio);
	}

	public final void launchApp(Context context, App app, View view) {
		try {
			// Two package names are routed to dedicated LauncherUtils helpers. Any other app
			// starts with a clip-reveal animation from its view.
			if (app.getPackageName().equals("com.mirino.bsxlauncher")) {
				LauncherUtils.startBsxService(context);
			} else if (app.getPackageName().equals("com.android.chrome")) {
				LauncherUtils.startChromeService(context, app.getPackageName(), app.getClassName());
			} else {
				Intent intent = LauncherUtils.buildLauncherIntent(app.getPackageName(), app.getClassName());
				context.startActivity(intent, makeLaunchAnimation(view));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LauncherUtils.showToast(context, R.string.toast_app_uninstalled);
		}
	}

	// resize text size accordingly
	void applyTextSize(TextView textView, float ratio) {
		int padding;
		int textSize;
		// The tablet uses padding 12 and base text 15; the phone uses padding 40 and base text 20,
		// both before scaling by the ratio.
		if (LauncherUtils.isTabletLayout()) {
			padding = (int) (12 * ratio);
			textSize = 15;
			textView.setPadding(padding, 0, padding, 0);
		} else {
			padding = (int) (40 * ratio);
			textSize = 20;
			textView.setPadding(padding, 0, padding, 0);
		}
		// The size in sp is base times ratio times 240 over the system dpi. For example, 15 at
		// ratio 1 and 320 dpi gives 11.25.
		textView.setTextSize((textSize * ratio) * 240 / LauncherUtils.getSystemDpi());
	}

	// open URL method
	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When no activity resolves the URL, nothing happens and no error is shown.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	// get item option view
	public final ItemOptionView getItemOptionView() {
		return ((ItemOptionView) findViewById(R.id.item_option));
	}

	// return pager indicator
	public final PagerIndicator getPagerIndicator() {
		return ((PagerIndicator) findViewById(R.id.desktopIndicator));
	}

	// set visibilty of install progress layout
	public void setInstallProgressVisible(int visibility) {
		// The argument is a flag: 0 makes the layout INVISIBLE, and any other value makes it
		// VISIBLE.
		if (visibility == 0) {
			findViewById(R.id.install_progress_layout).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.install_progress_layout).setVisibility(View.VISIBLE);
		}
	}

	// get groupPopup
	public final GroupPopupView getGroupPopup() {
		return ((GroupPopupView) findViewById(R.id.groupPopup));
	}

	// resize popup icons accordingly
	void applyPopupSize(int popupIconSize, View view, float ratio) {
		// Makes a square badge of popupIconSize times the ratio, with a top and right margin of 4
		// times the ratio.
		FrameLayout.LayoutParams imageSize = (FrameLayout.LayoutParams) view.getLayoutParams();
		imageSize.width = imageSize.height = (int) (popupIconSize * ratio);
		imageSize.topMargin = imageSize.rightMargin = (int) (4 * ratio);
	}

	// register broadcast receiver for watching app installation/uninstallation
	private void registerPackageReceiver() {
		// The receiver is paired with unregisterReceiver in onDestroy.
		packageReceiver = new PackageChangeReceiver();
		registerReceiver(packageReceiver, packageFilter);
	}

	// load desktop items
	protected void loadDesktopItems() {
		// When apps are added, the desktop refreshes and each app whose package and class
		// (ignoring case) match no desktop component gets a shortcut.
		SetupProvider.getAppRepository().addAppsAddedListener(appsAddedListener = apps -> {
			getDesktop().refresh();

			List<ComponentName> desktopComponents = itemStore.getDesktopComponents();

			for (int i = 0; i < apps.size(); i++) {
				App app = apps.get(i);
				boolean cellOnDesktop = false;

				for (int j = 0; j < desktopComponents.size(); j++) {
					if (app.getComponent().getPackageName().equalsIgnoreCase(desktopComponents.get(j).getPackageName())
							&& app.getComponent().getClassName().equalsIgnoreCase(desktopComponents.get(j).getClassName())) {
						cellOnDesktop = true;
					}
				}

				if (!cellOnDesktop) {
					try {
						Drawable icon = LauncherUtils.getAppIcon(getApplicationContext(), app.getPackageName());

						Intent intent = new Intent();
						intent.setPackage(app.getPackageName());
						intent.setComponent(app.getComponent());

						com.mirino.launcher.model.Item _item = com.mirino.launcher.model.Item.newShortcutItem(intent, icon, getPackageManager().getApplicationLabel(
								getPackageManager().getApplicationInfo(app._packageName, PackageManager.GET_META_DATA)).toString(), app._packageName);

						// Only the current page is searched, unlike the default-layout pass, which
						// scans every page.
						Point location = ((CellContainer) holder.getActivity().getDesktop().getPages().get(holder.getActivity().getDesktop().getCurrentItem()))
								.findFreeSpace();

						// A full page leads to a new page and a second search of the current item.
						// If that search also fails, the app gets no shortcut.
						if (location == null) {
							holder.getActivity().getDesktop().addPage(false);
							location = ((CellContainer) holder.getActivity().getDesktop().getPages().get(holder.getActivity().getDesktop().getCurrentItem()))
									.findFreeSpace();
						}

						if (location != null) {
							_item.setX(location.x);
							_item.setY(location.y);
							holder.getActivity().getDesktop().addItemToPage(_item, holder.getActivity().getDesktop().getCurrentItem());
							itemStore.upsertItem(_item, holder.getActivity().getDesktop().getCurrentItem(), ItemContainer.Desktop);
						}

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// The indicator is hidden when only one page exists. Nothing here shows it again.
			if (holder.getActivity().getDesktop().getPages().size() == 1) {
				getPagerIndicator().setVisibility(View.INVISIBLE);
				getPagerIndicator().invalidate();
			}
			return false;
		});

		// When apps are removed, the desktop refreshes and every stored shortcut with a removed
		// package has its view removed and its store entry deleted.
		SetupProvider.getAppRepository().addAppsRemovedListener(appsRemovedListener = apps -> {
			getDesktop().refresh();
			List<com.mirino.launcher.model.Item> items = itemStore.getShortcuts();
			List<com.mirino.launcher.model.Item> folders = itemStore.getGroups();
			for (int i = 0; i < items.size(); i++) {
				for (int j = 0; j < apps.size(); j++) {
					if (apps.get(j)._packageName.equals(items.get(i)._packageName)) {
						Integer id = items.get(i).getId();
						// A folder member has no view of its own on the desktop.
						boolean inFolder = folders.stream().anyMatch(folder -> folder.getGroupItems().stream()
								.anyMatch(member -> member.getId().equals(id)));
						// Uses the same phone-to-grid mapping as the default layout pass, and
						// looks on whichever page shows the item.
						if (!inFolder) getDesktop().removeItemView(
								getDesktop().getItemView(items.get(i), new Point(LauncherUtils.isTabletLayout() ? items.get(i)._x : items.get(i)._x
										% (LauncherConfig.create().getColumnCount()), LauncherUtils.isTabletLayout() ? items.get(i)._y : items
												.get(i)._y * (LauncherConfig.create().getColumnCountLandscape())
												/ (LauncherConfig.create().getColumnCount()) + items.get(i)._x
												/ (LauncherConfig.create().getColumnCount()))), true);
						// Runs for folder members too, so their store entries go even though they
						// have no desktop view.
						itemStore.deleteItem(items.get(i), false);
					}
				}
			}
			return false;
		});

		// Called only after both listeners are registered.
		AppCache.getInstance(this).refresh();
	}

	// apply user settings to desktop
	public final void applyDesktopSettings() {
		LauncherConfig c = SetupProvider.getConfig();
		// Fullscreen is only ever set here, never cleared. The background color comes from the
		// config.
		if (c.isFullscreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getDesktop().setBackgroundColor(c.getBackgroundColor(this));
	}

	// setup pager indicator
	protected void setupPagerIndicator() {
		getDesktop().setPageIndicator(getPagerIndicator());
		getPagerIndicator().setMode(SetupProvider.getConfig().getIndicatorMode());
	}

	// init desktop layout
	private void initDesktop() {

		// The order is drag controller, package receiver, desktop items, settings, then pager
		// indicator.
		new DragController().attach(
				this, findViewById(R.id.leftDragHandle), findViewById(R.id.rightDragHandle), getItemOptionView());

		// register package receiver
		registerPackageReceiver();

		loadDesktopItems(); // load desktop items
		applyDesktopSettings(); // apply desktop settings
		setupPagerIndicator(); // setup pager indicator

	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged called");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

		// Published before super.onCreate so the static accessor works during setup. It is set
		// again after SetupProvider is initialised.
		holder.setActivity(this);
		isResumed = true;
		isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// Uses the system resources' display metrics, not this activity's, for the static screen
		// size.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		Log.d(TAG, "mWidthPixels : " + screenWidth + "  mHeightPixels : " + screenHeight);

		super.onCreate(savedInstanceState);
		// init launcher config
		if (!SetupProvider.isInitialised()) {
			SetupProvider.setInstance(new InitCallback(HomeActivity.this));
		}

		holder.setActivity(this);
		// The static item store is shared with the package-change and reconciliation paths.
		itemStore = SetupProvider.getApi();

		View ui = getLayoutInflater().inflate(R.layout.activity_home, null);
		setContentView(ui); // set home layout

		String oem = PropertyReader.getString(HomeActivity.this, "bst.oem", "");
		// The "nxt_cn" OEM property hides the dock, and the isNxtCnOem check below also skips
		// fetching it.
		if (oem.equalsIgnoreCase("nxt_cn")) {
			findViewById(R.id.dock).setVisibility(View.INVISIBLE);
		}

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		ViewGroup.MarginLayoutParams desktopLayoutParams = (ViewGroup.MarginLayoutParams) getDesktop().getLayoutParams();

		int topMargin;
		int horizontalMargin;

		// The margin is 40 times the ratio times getScale160 at 160 dpi or less, and doubled above
		// that. For example, ratio 1 and scale 1 give 40 px or 80 px.
		if (LauncherUtils.getSystemDpi() <= 160) {
			topMargin = (int) (40 * LauncherUtils.getScreenRatio() * (LauncherUtils.getScale160()));
			horizontalMargin = (int) (40 * LauncherUtils.getScreenRatio() * LauncherUtils.getScale160());
		} else {
			topMargin = (int) (40 * 2 * LauncherUtils.getScreenRatio() * (LauncherUtils.getScale160()));
			horizontalMargin = (int) (40 * 2 * LauncherUtils.getScreenRatio() * LauncherUtils.getScale160());
		}

		desktopLayoutParams.topMargin = topMargin;
		desktopLayoutParams.leftMargin = horizontalMargin;
		desktopLayoutParams.rightMargin = horizontalMargin;

		initDesktop();

		// A fresh start fetches both; the threads only build and enqueue the requests. A recreated
		// activity reads the dock from "dock_data" and does not fetch the home layout.
		if (savedInstanceState == null) {
			if (!LauncherUtils.isNxtCnOem(HomeActivity.this)) {
				new Thread() {
					@Override
					public void run() {
						fetchPromotedApps();
					}
				}.start();
			}

			new Thread() {
				@Override
				public void run() {
					fetchDefaultHomeLayout();
				}
			}.start();

		} else {
			String dockData = LauncherUtils.readFile(HomeActivity.this, "dock_data");
			if (dockData != null && !dockData.equals("")) {
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					promotionApps = objectMapper.readValue(dockData, PromotionApps.class);
					bindDockApps(promotionApps);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Dock sizing, click listeners and the file watcher are set up on both the fresh and the
		// recreated path.
		applyDockLayout();
		setDockClickListeners();

		watchDifferentImagesFile();
	}

	// open the matching dock app on click
	private void setDockClickListeners() {

		((LinearLayout)findViewById(R.id.appOneLinearLayout)).setOnClickListener(view -> {
			// Slot i is clicked through only when suggestions exist, and slots after the first
			// also need a size of at least i.
			if(promotionApps != null){
				onDockAppClick(0);
			}
		});

		((LinearLayout)findViewById(R.id.appTwoLinearLayout)).setOnClickListener(view -> {
			if(promotionApps != null && promotionApps.getSuggestedApps().size()>=1){
				onDockAppClick(1);
			}
		});

		((LinearLayout)findViewById(R.id.appThreeLinearLayout)).setOnClickListener(view -> {
			if(promotionApps != null && promotionApps.getSuggestedApps().size()>=2){
				onDockAppClick(2);
			}
		});

		((LinearLayout)findViewById(R.id.appFourLinearLayout)).setOnClickListener(view -> {
			if(promotionApps != null && promotionApps.getSuggestedApps().size()>=3){
				onDockAppClick(3);
			}
		});

		((LinearLayout)findViewById(R.id.appFiveLinearLayout)).setOnClickListener(view -> {
			if(promotionApps != null && promotionApps.getSuggestedApps().size()>=4){
				onDockAppClick(4);
			}
		});

		((LinearLayout)findViewById(R.id.appSixLinearLayout)).setOnClickListener(view -> {
			if(promotionApps != null && promotionApps.getSuggestedApps().size()>=5){
				onDockAppClick(5);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clears the shared instance so the static accessor no longer returns this destroyed
		// activity.
		activeInstance = null; // reset active instance
		unregisterReceiver(packageReceiver);
		// The app list and the file outlive this activity: its listeners and observer go with it.
		SetupProvider.getAppRepository().removeListener(appsAddedListener);
		SetupProvider.getAppRepository().removeListener(appsRemovedListener);
		// Stops the file observer started in watchDifferentImagesFile.
		differentImagesObserver.stopWatching();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() called");

		isResumed = true;

		// Sends impressions held back while the dock finished loading in the background.
		if (pendingImpressions) {
			sendImpressions();
			pendingImpressions = false;
		}

		activeInstance = this; // update active instance

		// apply configured orientation
		int orientationMode;
		LauncherConfig config = SetupProvider.getConfig();
		// A landscape setting locks landscape, while a portrait setting and any other value both
		// follow the sensor.
		if (config.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (config.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else {
			// default
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		setRequestedOrientation(orientationMode);
	}

	// send impression stats for all dock apps
	private void sendImpressions() {
		// Sends one "bs5_dock_client_impression" stat per suggestion, with its slot index.
		// promotionApps must be non-null, which holds because this runs only after the dock was
		// bound.
		for (int i = 0; i < promotionApps.getSuggestedApps().size(); i++) {
			SuggestedApp suggestedApp = promotionApps.getSuggestedApps().get(i);

			Call<String> impressionCall = CloudApiClient.getInstance(getApplicationContext()).createService(AppApi.class).sendPromotionStats(suggestedApp
					.getAppPackage(), suggestedApp.getHashTags(), "bs5_dock", "bs5_dock_client_impression", suggestedApp.getAction(),
					i, suggestedApp.getActionValue(), suggestedApp.getTypeId(), suggestedApp.getAppIcon(), suggestedApp.getAppLabel());
			Log.d(TAG, "URL " + impressionCall.request().url());

			impressionCall.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					if (response.isSuccessful()) {
						Log.d(TAG, "success for impression api call " + response.body());
					} else {
						Log.d(TAG, "unsuccessful for impression api call " + response.body());
					}

				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					Log.d(TAG, "failure for stats");

				}
			});

			// Slots filled from creatives also fetch their impression URL, using the stored user
			// agent and the locale.
			if (promotionApps.getSuggestedApps().get(i).isCPMStar() && suggestedApp
					.getCpmStarImpressionUrl() != null) {
				Call<String> cpmStarImpressionCall = LauncherApiClient.getInstance(getApplicationContext()).createService(RemoteFileApi.class).fetchPageEncoded(
						promotionApps.getCpmStar().getUserAgent(), PropertyReader.getString(HomeActivity.this, "bst.locale",
								"en-US"), suggestedApp.getCpmStarImpressionUrl());
				Log.d(TAG, "URL " + cpmStarImpressionCall.request().url());

				cpmStarImpressionCall.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						if (response.isSuccessful()) {
							Log.d(TAG, "success for cpm star impression api call " + response.body());
						} else {
							Log.d(TAG, "unsuccessful for cpm star impression api call " + response.body());
						}

					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						Log.d(TAG, "failure for impression cpm star stats");

					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		// Re-publishes the instance before super.onStart, so the accessor works again after
		// returning from another activity.
		activeInstance = this;
		super.onStart();
	}

	/**
	 * A thin wrapper over activeInstance. Its private constructor leaves the static holder as the
	 * only instance.
	 */
	public static final class ActivityHolder {
		/**
		 * Returns the globally accessible home activity.
		 */
		public final HomeActivity getActivity() {
			return activeInstance;
		}

		/**
		 * This method sets the home activity to be access globally
		 *
		 * @param homeActivity the activity
		 */
		public final void setActivity(HomeActivity homeActivity) {
			activeInstance = homeActivity;
		}

		private ActivityHolder() { }
	}

	// handling multiple images packages
	JSONArray mDifferentImagesData;

	/**
	 * JSON array of package names that trigger the unsupported-app popup instead of a normal
	 * launch.
	 */
	String differentImagePath = "/data/downloads/.different_image_pkgs";
	/**
	 * Kept as a field so onDestroy can stop it and so it stays referenced; an Android FileObserver
	 * stops reporting once garbage collected.
	 */
	FileObserver differentImagesObserver;

	/**
	 * Reads the file once, then reloads it on write-close, move, create and delete events.
	 * FileObserver calls onEvent on its own thread, and each event replaces the whole array.
	 */
	private void watchDifferentImagesFile() {
		// reading file for first time
		mDifferentImagesData = readDifferentImagesFile();
		Log.d(TAG, "mDifferentImagesData : " + mDifferentImagesData.toString());
		differentImagesObserver = new FileObserver(differentImagePath, FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM
				| FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE) {

			@Override
			public void onEvent(int event, String file) {
				Log.d(TAG, "event : " + event + "  file : " + file);
				// updating mDifferentImagesData
				mDifferentImagesData = readDifferentImagesFile();
				Log.d(TAG, "mDifferentImagesData : " + mDifferentImagesData.toString());
			}
		};
		differentImagesObserver.startWatching();
	}

	/**
	 * Lines are joined with no separator and then parsed as a JSON array. A missing file leaves
	 * the text empty, which fails parsing and gives an empty array, so lookups find nothing.
	 */
	private JSONArray readDifferentImagesFile() {
		StringBuilder output = new StringBuilder();
		try {
			File file = new File(differentImagePath);
			FileInputStream inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				output.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONArray pkgs;
		try {
			pkgs = new JSONArray(output.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			pkgs = new JSONArray();
		}
		return pkgs;
	}

	// Animation methods
	private Bundle makeLaunchAnimation(View view) {
		// A null view gives a null bundle, and startActivity then runs without animation options.
		if (view == null) {
			return null;
		}

		Bundle anim = null;
		ActivityOptions options;
		int viewWidth = view.getMeasuredWidth();
		int viewHeight = view.getMeasuredHeight();
		int x = 0;
		int y = 0;

		// For a GroupCell the reveal starts at the drawn icon's position and uses the icon size as
		// its width; for other views it starts at (0,0) with the measured width.
		if (view instanceof GroupCell) {
			GroupCell gridCellView = (GroupCell) view;
			viewWidth = (int) gridCellView.getIconSize();
			x = (int) gridCellView.getDrawIconLeft();
			y = (int) gridCellView.getDrawIconTop();
		}

		options = ActivityOptions.makeClipRevealAnimation(view, x, y, viewWidth, viewHeight);

		if (options != null) {
			anim = options.toBundle();
		}
		return anim;
	}
}
