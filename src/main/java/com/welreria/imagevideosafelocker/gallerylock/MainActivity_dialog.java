/*
 * Runs the locker's main screen: a two-page pager (images first, videos second) with a tab
 * indicator, a toolbar whose navigation icon opens a drawer, and one button that creates a hidden
 * folder for whichever page is showing. onCreate binds views, applies the saved locale, wires
 * listeners and starts loading an interstitial ad. Drawer picks go through selectItem; for
 * settings and help the chosen id is kept in a field so the ad's close callback opens the same
 * screen. Creating a folder inserts a lockedfiles row, opens the matching child list activity and
 * makes a directory on external storage, and Back shows a custom exit dialog.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.commonutils.Utils;
import com.welreria.imagevideosafelocker.demo.CustomViewPager;
import com.welreria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.welreria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabPageIndicator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends TopParentActivity, from which the sharedpreferences and isLock fields used below are
 * inherited, and serves as click listener for the add-folder button.
 */
@SuppressLint("CommitTransaction") public class MainActivity_dialog extends
		TopParentActivity implements View.OnClickListener {
	private CustomViewPager vp;
	/**
	 * Selected pager page: 0 is the image page and 1 the video page, given mPager's order. onClick
	 * reads it to choose a folder dialog, and it stays 0 until the first onPageSelected.
	 */
	protected int CurrentPostion;
	private TabPageIndicator tpi;
	/**
	 * Public and static, so any class can reach them; each bindView points them at the newest
	 * instance's views.
	 */
	public static TextView tvImageCount, tvVideoCount;
	private TextView tvHiddenImageMsg, tvHiddenVideoMsg;
	DBCommunicator dbCommunicator;
	ArrayList<String> allFolders;
	private SnackBar mSnackBar;
	/**
	 * Cleared just before a new folder's child list is launched, and set to true whenever a folder
	 * dialog closes without creating a folder.
	 */
	public static boolean isHomePress = false;
	private SharedPreferences prefs;
	
	static String video;

	/**
	 * This array, not the enum's declaration order, fixes page positions: Image is page 0 and
	 * Video page 1.
	 */
	private Tab[] mPager = { Tab.Image, Tab.Video };
	private PagerAdapter mPagerAdapter;
	private ImageView ivVideo, ivImg;
	private Toolbar mToolbar;
	private NavigationView navigationView;
	/**
	 * Written to the TAG column of each new folder row; nothing in this class assigns it, so it
	 * holds 0.
	 */
	private int GETTAG;
	private DrawerLayout dl_navigator;
	private ActionBarDrawerToggle actionBarToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_custom_actionbar);
		// bindView must precede addListener, which uses the bound views, and init must precede the
		// prefs checks below, since it sets prefs.
		bindView();
		init();
		addListener();
		loadAd();
		video = getResources().getString(R.string.videos);
		// The first-run flag is only switched off here; commit writes it synchronously before
		// onCreate continues.
		if (prefs.getBoolean("isFirstTime", true)) {
			prefs.edit().putBoolean("isFirstTime", false).commit();

		}
		// Until a value is stored under recovery_mail, every creation of this screen also starts
		// the recovery setup activity on top of it.
		if (!prefs.contains("recovery_mail")) {
			Intent intent = new Intent(this,PasswordRecoveryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		 }

		// Force the overflow menu to be shown even on devices with a hardware menu key
		try {
			// Reflection forces the private static sHasPermanentMenuKey flag to false; any
			// exception, such as the field not existing, is ignored and the platform default
			// stays.
			ViewConfiguration viewConfig = ViewConfiguration.get(this);
			  Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			  
			  if (declaredField != null) {
			  declaredField.setAccessible(true);
			  declaredField.setBoolean(viewConfig, false);
			  }
		} catch (Exception ex) {
		}
	}

	private void setUpToolBar(){
		
		mToolbar.setNavigationIcon(R.drawable.ic_menu);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onClick(View view) {

				// GravityCompat.START means the left edge in left-to-right layouts; before Ice
				// Cream Sandwich the plain Gravity.LEFT is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					dl_navigator.openDrawer(GravityCompat.START);
				else
					dl_navigator.openDrawer(Gravity.LEFT);
			}
		});
		mToolbar.setTitle(getResources().getString(R.string.app_name));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		dbCommunicator = new DBCommunicator(this);
		allFolders = new ArrayList<String>();
		imageFragment = new ImageFragment();
		// Two preference files are in use: kk holds the first-run and recovery keys, MyPrefs the
		// chosen language.
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		String lan = sharedpreferences.getString("pref_key_language", "");
		// The stored language code replaces the process default locale and the application
		// resources' configuration, so resources read afterwards, and toUpperCase for tab titles,
		// follow it.
		Locale locale = new Locale(lan);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	private void addListener() {
		setUpToolBar();
		findViewById(R.id.btnAddFolder).setOnClickListener(this);
		// Starts the video icon tinted with white_text, the same look onPageSelected gives it
		// while page 0 is selected.
		if (ivVideo != null) {
			ivVideo.setBackgroundDrawable(Utils.getTintDrawable(
					MainActivity_dialog.this, R.drawable.video,
					getResources().getColor(R.color.white_text)));
		}

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mPager);
		vp.setAdapter(mPagerAdapter);
		// The indicator builds its tabs from the adapter's page titles, so the adapter must be set
		// on vp before this call.
		tpi.setViewPager(vp);
		tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected page's label, count and icon turn pure white and the other page's
				// take the white_text colour; a position other than 0 or 1 changes nothing.
				CurrentPostion = position;
				if (CurrentPostion == 0) {
					tvHiddenImageMsg.setTextColor(Color.WHITE);
					tvImageCount.setTextColor(Color.WHITE);
					ivImg.setBackgroundDrawable(Utils.getTintDrawable(
							MainActivity_dialog.this, R.drawable.gallery_main,
							Color.WHITE));
					tvHiddenVideoMsg.setTextColor(getResources().getColor(
							R.color.white_text));
					tvVideoCount.setTextColor(getResources().getColor(
							R.color.white_text));
					ivVideo.setBackgroundDrawable(Utils.getTintDrawable(
							MainActivity_dialog.this, R.drawable.video,
							getResources().getColor(R.color.white_text)));
				} else if (CurrentPostion == 1) {
					tvHiddenVideoMsg.setTextColor(Color.WHITE);
					tvVideoCount.setTextColor(Color.WHITE);
					ivVideo.setBackgroundDrawable(Utils.getTintDrawable(
							MainActivity_dialog.this, R.drawable.video,
							Color.WHITE));
					tvHiddenImageMsg.setTextColor(getResources().getColor(
							R.color.white_text));
					tvImageCount.setTextColor(getResources().getColor(
							R.color.white_text));
					ivImg.setBackgroundDrawable(Utils
							.getTintDrawable(
									MainActivity_dialog.this,
									R.drawable.gallery_main,
									getResources().getColor(R.color.white_text)));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp.setCurrentItem(0);
		if (navigationView!=null) {
			setUpNavigationView();
		}
		// Both drawer callbacks rebuild the options menu for the new drawer state: the framework
		// call from Honeycomb on, the support call below it.
		actionBarToggle = new ActionBarDrawerToggle(this, dl_navigator,
				R.string.drawer_open, R.string.drawer_close) {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
				else
					supportInvalidateOptionsMenu();
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
				else
					supportInvalidateOptionsMenu();
			}
		};
		dl_navigator.setDrawerListener(actionBarToggle);
		// Aligns the toggle's indicator with the drawer's current open or closed state.
		actionBarToggle.syncState();
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		if (navigationView != null) {
			setUpNavigationView();
		}
	}

	private void setUpNavigationView() {
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(
					final MenuItem menuItem) {

				// The item is checked and the drawer closed at once, while the action runs 100 ms
				// later through mHandler, so the drawer starts closing before selectItem may open
				// another screen.
				menuItem.setChecked(true);
				dl_navigator.closeDrawers();

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						selectItem(menuItem.getItemId());
					}
				}, 100); // time in milliseconds
				return true;
			}
		});
	}

	private InterstitialAd interstitial;

	/**
	 * Starts loading a single interstitial when the activity is created; selectItem shows it only
	 * once it has loaded, and otherwise goes straight to the destination.
	 */
	private void loadAd() {
		interstitial = new InterstitialAd(MainActivity_dialog.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// id holds the last drawer item that asked for the ad: picking help sets id to
				// drawer_help, the ad shows, and closing it opens HelpActivity. Any other id does
				// nothing.
				switch (id) {
				case R.id.drawer_setting:
					loadSetting();
					break;
				case R.id.drawer_help:
					loadHelp();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * In this class only postDelayed is used on it; handleMessage would pass a message's what
	 * value to selectItem as a drawer item id.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			selectItem(msg.what);

		}
	};
	/**
	 * Drawer item id last marked by selectDrawerItem, starting at the home item.
	 */
	private int lastPos = R.id.drawer_home;
	private int id;

	/**
	 * Maps a drawer menu item id to an action: settings and help may pass through the
	 * interstitial, the others start store, share, email or browser intents. An id with no case,
	 * such as the home item, does nothing.
	 */
	private void selectItem(int currentPosition) {
		switch (currentPosition) {
		case R.id.drawer_setting:
			id = R.id.drawer_setting;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();

			} else {
				loadSetting();
			}

			break;
		case R.id.drawer_rate:
			Intent intentR = new Intent(Intent.ACTION_VIEW);
			intentR.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intentR);
			break;
		case R.id.drawer_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Get free  "
					+ getString(R.string.app_name)
					+ " at here : https://play.google.com/store/apps/details?id="
					+ getPackageName());
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			break;
		case R.id.drawer_like:
			// Same store page as the rate item.
			Intent intentL = new Intent(Intent.ACTION_VIEW);
			intentL.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intentL);
			break;
		case R.id.drawer_feedback:
			// The chooser lets the user pick a mail app; recipient and subject are filled in and
			// the body is empty.
			Intent Email = new Intent(Intent.ACTION_SEND);
			Email.setType("text/email");
			Email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.feedback_mailid) });
			Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback: "
					+ getString(R.string.app_name));
			Email.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(Email, "Sending Feedback:"));
			break;
		case R.id.drawer_about:
			Intent intentM = new Intent(Intent.ACTION_VIEW);
			// Searches the store for the publisher named by Utility.DEV_NAME.
			intentM.setData(Uri.parse("market://search?q=pub:"+Utility.DEV_NAME));
			startActivity(intentM);
			break;
		case R.id.drawer_help:
			id = R.id.drawer_help;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadHelp();
			}

			break;
		case R.id.drawer_privacy:
			Intent intentP = new Intent(Intent.ACTION_VIEW);
			intentP.setData(Uri.parse("https://policy.example/privacy-policy.html"));
			startActivity(intentP);
			break;
		}

	}
	private void loadHelp() {
		Intent intentHelp = new Intent(MainActivity_dialog.this,
				HelpActivity.class);
		intentHelp.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intentHelp);
	}

	private void loadSetting() {
		Intent intentSettings = new Intent(MainActivity_dialog.this,
				SettingActivity.class);
		intentSettings.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intentSettings);
	}
	public void setHeaderTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void setHeaderTitle(@StringRes int title) {
		getSupportActionBar().setTitle(title);
	}
	/**
	 * menuPos is a position in the drawer menu, not an item id, and must be below the menu's size
	 * or getItem throws. The title resets to the app name even when there is no drawer view.
	 */
	public void selectDrawerItem(int menuPos) {
		if (navigationView != null) {

		    Menu menu = navigationView.getMenu();
			lastPos = menu.getItem(menuPos).getItemId();
			menu.getItem(menuPos).setChecked(true);
		}
		setHeaderTitle(R.string.app_name);
	}
	/**
	 * Must run after setContentView; each lookup yields null if the layout lacks that id, and
	 * addListener checks only ivVideo and navigationView for null.
	 */
	private void bindView() {
		dl_navigator = (DrawerLayout) findViewById(R.id.main_dl);
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		tpi = (TabPageIndicator) findViewById(R.id.main_tpi);
		vp = (CustomViewPager) findViewById(R.id.main_vp);
		tvImageCount = (TextView) findViewById(R.id.tvImageCount);
		tvVideoCount = (TextView) findViewById(R.id.tvVideoCount);
		tvHiddenImageMsg = (TextView) findViewById(R.id.tvHiddenImageMsg);
		tvHiddenVideoMsg = (TextView) findViewById(R.id.tvHiddenVideoMsg);
		ivVideo = (ImageView) findViewById(R.id.ivVideo);
		ivImg = (ImageView) findViewById(R.id.ivImg);
					navigationView = (NavigationView) findViewById(R.id.navigationView);

	}

	public SnackBar getSnackBar() {
		return mSnackBar;
	}

	@SuppressLint("CutPasteId") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddFolder:
			if (CurrentPostion == 0) {
				addNewFolderClick();
			} else if (CurrentPostion == 1) {
				addVideoNewFolderClick();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Shows a dialog with one name field; confirming a new name creates a video folder row, opens
	 * its child list and makes its directory.
	 */
	public void addVideoNewFolderClick() {
		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight) {
			private File videoFiles;

			@Override
			protected void onBuildDone(Dialog dialog) {
				// Full width, height fitted to the content.
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				// The name field is found by the custom_et_password id inside
				// layout_dialog_custom.
				EditText edtName = (EditText) fragment.getDialog()
						.findViewById(R.id.custom_et_password);
				// Empty input skips to closing the dialog. The duplicate check uses the trimmed
				// name against VideoFragment's static folder list, while the row and extra get the
				// text as typed; e.g. " Trips" is rejected when "Trips" is listed.
				if (!TextUtils.isEmpty(edtName.getText())) {
					if (!VideoFragment.allFolders.contains(edtName.getText()
							.toString().trim())) {
						// Folder rows use a millisecond timestamp as fileid, the folder name as
						// filepath, empty file name and thumbnail, and type video to tell them
						// from image folders.
						ContentValues contentValues = new ContentValues();
						contentValues.put("fileid",
								"" + System.currentTimeMillis());
						contentValues.put("filepath", edtName
								.getText().toString());
						contentValues.put("filename", "");
						contentValues.put("thumbnailpath", "");
						contentValues.put("type", "video");
						contentValues.put("TAG", GETTAG);
						dbCommunicator.insertvalues(contentValues,
								"lockedfiles");
						isHomePress = false;
						// The child list receives the folder name and the whole folder list, with
						// request code 0.
						Intent intent = new Intent(MainActivity_dialog.this,
								VideoChildListHiddenActivity.class);
						intent.putExtra("foldername",
								edtName.getText().toString());
						intent.putStringArrayListExtra("allfolders",
								VideoFragment.allFolders);
						startActivityForResult(intent, 0);
						// Dismisses the dialog before the directory is made; the return below
						// keeps isHomePress false by skipping the closing lines.
						super.onPositiveActionClicked(fragment);

						String edtFolderName = edtName.getText().toString()
								.trim();
						// Builds <external storage>/./.hidegallerylocker/Videos/<trimmed name>;
						// the "." segment is the same directory, and mkdirs also creates missing
						// parents.
						String strVideoPath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "."
								+ "/.hidegallerylocker"
								+ File.separator
								+ "Videos"
								+ File.separator
								+ edtFolderName;
						videoFiles = new File(strVideoPath);
						if (!videoFiles.exists()) {
							videoFiles.mkdirs();
						}
						return;
					} else {
						// After the toast the code falls through, so a duplicate name still closes
						// the dialog with isHomePress set to true.
						Toast.makeText(MainActivity_dialog.this,
								getString(R.string.folder_already_exists),
								Toast.LENGTH_SHORT).show();
					}

				}
				isHomePress = true;
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		builder.title(
				getResources().getString(R.string.create_new_folder))

				.positiveAction(getResources().getString(R.string.create))
				.negativeAction(getResources().getString(R.string.cancel))
				.contentView(R.layout.layout_dialog_custom);

		// DialogFragment.newInstance wraps the builder, and the result is shown under the tag aa.
		DialogFragment dd = DialogFragment.newInstance(builder);
		dd.show(getSupportFragmentManager(), "aa");

	}

	/**
	 * Works like addVideoNewFolderClick, but with ImageFragment's folder list, type image,
	 * ImageChildListHiddenActivity and an Images directory.
	 */
	public void addNewFolderClick() {

		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight) {
			private File imageFiles;

			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				EditText edtName = (EditText) fragment.getDialog()
						.findViewById(R.id.custom_et_password);
				if (!TextUtils.isEmpty(edtName.getText())) {
					if (!ImageFragment.allFolders.contains(edtName.getText()
							.toString().trim())) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("fileid",
								"" + System.currentTimeMillis());
						contentValues.put("filepath", edtName
								.getText().toString());
						contentValues.put("filename", "");
						contentValues.put("thumbnailpath", "");
						contentValues.put("type", "image");
						contentValues.put("TAG", GETTAG);
						dbCommunicator.insertvalues(contentValues,
								"lockedfiles");
						isHomePress = false;
						Intent intent = new Intent(MainActivity_dialog.this,
								ImageChildListHiddenActivity.class);
						intent.putExtra("foldername",
								edtName.getText().toString());
						intent.putStringArrayListExtra("allfolders",
								ImageFragment.allFolders);
						startActivityForResult(intent, 0);
						super.onPositiveActionClicked(fragment);

						String edtFolderName = edtName.getText().toString()
								.trim();
						// e.g. the name "Trips" gives <external
						// storage>/./.hidegallerylocker/Images/Trips.
						String strImagePath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "."
								+ "/.hidegallerylocker"
								+ File.separator
								+ "Images"
								+ File.separator
								+ edtFolderName;
						imageFiles = new File(strImagePath);
						if (!imageFiles.exists()) {
							imageFiles.mkdirs();
						}
						return;
					} else {
						Toast.makeText(MainActivity_dialog.this,
								getString(R.string.folder_already_exists),
								Toast.LENGTH_SHORT).show();
					}

				}
				isHomePress = true;
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		builder.title(
				getResources().getString(R.string.create_new_folder))

				.positiveAction(
						getResources()
								.getString(R.string.create))
				.negativeAction(
						getResources().getString(R.string.cancel))
				.contentView(R.layout.layout_dialog_custom);

		DialogFragment dd = DialogFragment.newInstance(builder);
		dd.show(getSupportFragmentManager(), "aa");
	}

	/**
	 * Keeps one fragment per tab in mFragments, indexed in step with mTabs; getCount is the tab
	 * count, 2 for mPager.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		Tab[] mTabs;
		Fragment[] mFragments;

		public PagerAdapter(FragmentManager fm, Tab[] tabs) {
			super(fm);
			mTabs = tabs;
			mFragments = new Fragment[mTabs.length];
			ArrayList<Fragment> mActive;
			// If sActiveField is null, get throws and the catch leaves every slot empty, so
			// getItem makes new fragments; fragments of other types are skipped.
			try {
				// Reuse fragments the fragment manager still holds (e.g. after recreation)
				mActive = (ArrayList<Fragment>) sActiveField.get(fm);
				if (mActive != null) {
					for (Fragment fragment : mActive) {
						if (fragment instanceof ImageFragment) {
							setFragment(Tab.Image, fragment);
						} else if (fragment instanceof VideoFragment) {
							setFragment(Tab.Video, fragment);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Stores the fragment at the first index whose tab matches; a tab absent from mTabs is
		 * ignored.
		 */
		private void setFragment(Tab tab, Fragment fragment) {
			for (int i = 0; i < mTabs.length; i++) {
				if (mTabs[i] == tab) {
					mFragments[i] = fragment;
					break;
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Creates lazily and caches: with mPager, position 1 is Tab.Video, so
			// VideoFragment.newInstance() fills slot 1 and later calls return that same object.
			if (mFragments[position] == null)
				switch (mTabs[position]) {
				case Video:
					mFragments[position] = VideoFragment.newInstance();
					break;
				case Image:
					mFragments[position] = ImageFragment.newInstance();
					break;
				}
			return mFragments[position];
		}

		String getTitle(int resId) {
			return getString(resId);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// e.g. position 0 maps to Tab.Image, whose images string is upper-cased using the
			// default locale set in init.
			return getTitle(mTabs[position].getName()).toUpperCase();
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}
	}

	/**
	 * Each constant carries the string resource of its title; the field initializer is always
	 * replaced by the constructor's value.
	 */
	public enum Tab {
		Video(R.string.videos), Image(R.string.images);
		private int name = R.string.images;

		Tab(int nameRes) {
			name = nameRes;
		}

		/**
		 * Compares resource ids, not the strings they name.
		 */
		public boolean equalsName(int otherName) {
			return name == otherName;
		}

		public int getName() {
			return name;
		}
	}

	/**
	 * Null when the FragmentManagerImpl class or its mActive field cannot be found or opened;
	 * PagerAdapter then creates fragments afresh.
	 */
	private static final Field sActiveField;
	static {
		// Reflective access to the support FragmentManager's list of active fragments
		Field f = null;
		try {
			Class<?> inst = Class
					.forName("android.support.v4.app.FragmentManagerImpl");
			f = inst.getDeclaredField("mActive");
			f.setAccessible(true);
		} catch (Exception e) {

		}
		sActiveField = f;
	}
	boolean Flag = true;
	ImageFragment imageFragment;
	VideoFragment videoFragment;

	/**
	 * Back never finishes directly; it only opens the exit dialog.
	 */
	public void onBackPressed() {
		exitDialog();
	}

	private void exitDialog() {
		// init runs again first, re-reading preferences, reapplying the saved locale and replacing
		// dbCommunicator, allFolders and imageFragment with new objects.
		init();
		final android.app.Dialog exitDialog = new android.app.Dialog(this);

		// Setting requestWindowFeature
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// With no title and a transparent window background, only the custom_exit_dialogue layout
		// is visible.
		exitDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		exitDialog.setContentView(R.layout.custom_exit_dialogue);

		exitDialog.findViewById(R.id.btnCancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});

		exitDialog.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finishing sets the inherited isLock flag to true and then dismisses the
						// dialog; Cancel only dismisses it and leaves the activity open.
						finish();
						isLock = true;
						exitDialog.dismiss();
					}
				});

		exitDialog.show();
	}
}
