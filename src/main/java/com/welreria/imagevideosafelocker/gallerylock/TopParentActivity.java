/*
 * Abstract base activity that themes itself from the stored colour, applies the stored language
 * and builds a full-screen, non-cancelable PIN dialog from a 4x3 grid of keys. Typed digits are
 * compared with the password row read from the logininfo table. The static isResume and isLock
 * flags are shared by every subclass: onPause sets isResume unless the pause is exempted, and
 * onResume then shows the lock dialog again. A correct PIN either opens MainActivity_dialog (first
 * entry) or just dismisses the dialog (re-lock after resume).
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.language.LanguageActivity;
import com.rey.material.widget.Button;

import java.util.Locale;

public abstract class TopParentActivity extends AppCompatActivity {
    public ConfigurationManager configurationManager;
    public int currentColor;
    /**
     * Static, so one value is shared across all subclasses; true means the lock dialog must be
     * shown on the next onResume.
     */
    public static boolean isResume = false;
    /**
     * When set before a pause, that pause does not arm isResume; onPause resets it to false every
     * time.
     */
    public static boolean isLock = false;

    private RelativeLayout keyContainer;
    private TextView appNameDisplay, txtDisplay;
    private TextView forget_password;
    SharedPreferences prefs;
    /**
     * spaceValue is the pixel gap between keys, tagValues the running tag given to each new key (1
     * to 12), and noOfAttempt counts wrong PINs.
     */
    private int spaceValue, noOfAttempt, tagValues;
    private Dialog builder;
    private EditText editPwd;
    private int butWidth, butHeight ;
    private String[] keyLabels;
    private String passwordEntries;
    private String password;
    private DBLoginCommunicator dbcom;
    public boolean isSupported = false;
    private TextView statusBarView;
    private boolean isPasswordCreated;
    SharedPreferences sharedpreferences;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are cleared on creation, so a fresh activity never starts locked from a
        // previous pause.
        isResume = false;
        isLock = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // A plain TextView as tall as the status bar is laid over the translucent status bar
            // so the theme colour shows behind it.
            statusBarView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // currentColor is still 0 here because initTop runs later; changeColor below repaints
            // this view with the theme's dark primary colour.
            statusBarView.setBackgroundColor(currentColor);
            statusBarView.setLayoutParams(params);
            ((ViewGroup) this.getWindow().getDecorView()).addView(statusBarView);
        }

        // initTop must run before setStyle and changeColor, since both depend on currentColor.
        initTop();
        setStyle(currentColor);
        changeColor(currentColor);

        sharedpreferences = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        // Reads the saved language code and forces it as the default locale and the app resources'
        // configuration, so strings loaded afterwards use that language.
        String lan = sharedpreferences.getString("pref_key_language", "");
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Builds the lock dialog but does not show it; onResume shows it only when isResume is
        // true.
        mPasswordScreenDialog();


    }

    private void initTop() {
        // ConfigurationManager is initialised only the first time; later calls reuse the existing
        // instance.
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }
        currentColor = configurationManager.getStyleColor();
    }

    private void changeColor(int backgroundColor) {
        // Only runs above JELLY_BEAN_MR2, the same range in which onCreate created statusBarView,
        // so the view is never null here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBarView.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
        }
    }


    private void setStyle(int color) {
        // Maps the stored colour to one of six themes by exact colour equality; any other colour
        // falls back to the green theme.
        if (color == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (color == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (color == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (color == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (color == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (color == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else {
            setTheme(R.style.AppTheme_Green);
        }
    }

    /**
     * Static twin of setStyle for callers without an instance: returns the theme id instead of
     * applying it, defaulting to green when no colour matches.
     */
    public static int getStyle(Context context) {
        int style = R.style.AppTheme_Green;
        ConfigurationManager.Init(context);
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        int color = configurationManager.getStyleColor();
        if (color == context.getResources().getColor(R.color.black_500)) {
            style = R.style.AppTheme_Black;
        } else if (color == context.getResources().getColor(R.color.green_500)) {
            style = R.style.AppTheme_Green;
        } else if (color == context.getResources().getColor(R.color.red_500)) {
            style = R.style.AppTheme_red;
        } else if (color == context.getResources().getColor(R.color.blue_500)) {
            style = R.style.AppTheme_blue;
        } else if (color == context.getResources().getColor(R.color.orange_500)) {
            style = R.style.AppTheme_orange;
        } else if (color == context.getResources().getColor(R.color.purple_500)) {
            style = R.style.AppTheme_purple;
        }
        return style;
    }


    protected int getButtonRippleStyle() {
        return R.style.RaiseColorBlueLoginButtonRippleStyle;
    }

    /**
     * Ignores the context and always returns the same ripple style.
     */
    public static int setSelector(Context context) {
        int style = R.style.RaiseColorBlueLoginButtonRippleStyle;

        return style;
    }

    /**
     * Reads the platform's internal status_bar_height dimen id through reflection and converts it
     * to pixels; on any failure it returns 0, which gives the overlay view zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            String field = c.getField("status_bar_height").get(o).toString();
            result = this.getResources().getDimensionPixelSize(Integer.parseInt(field));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The clicked view's tag must be a colour string that Color.parseColor accepts, for example
     * "#4CAF50"; otherwise parsing throws when OK is pressed.
     */
    public void onColorClicked(final View view) {
        final Dialog exitDialog = new Dialog(TopParentActivity.this);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.custom_exit_dialogue);
        TextView tvMsg = (TextView) exitDialog.findViewById(R.id.tvMsg);
        TextView tvFileNameForDeteleConfirmDialog = (TextView) exitDialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);
        tvFileNameForDeteleConfirmDialog.setText(getResources().getString(R.string.apply_theme));
        tvMsg.setText(getResources().getString(R.string.are_u_sure_u_want_to_apply_this_theme));
        exitDialog.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int color = Color.parseColor(view.getTag().toString());
                // Persists the colour, then finishes and restarts MainActivity_dialog with
                // CLEAR_TOP so the new theme is applied when the activity is created again.
                configurationManager.setStyleColor(color);
                setTheme(getStyle(TopParentActivity.this));
                 finish();
                Intent in = new Intent(TopParentActivity.this, MainActivity_dialog.class);
                 in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(in);
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-shows the PIN dialog when onPause armed isResume, so returning to the app asks for
        // the PIN.
        if (isResume) {
            builder.show();
        }
        // Any half-typed PIN is discarded on every resume.
        passwordEntries = "";
        editPwd.setText(passwordEntries);

        // On a back press, the flags in Utility reopen Settings, Language or Help, brought to the
        // front without animation.
        if (Utility.isLoadSetting && Utility.isBackPress) {
            Intent intentSettings = new Intent(this, SettingActivity.class);
            intentSettings.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentSettings);
            overridePendingTransition(0, 0);
        }

        if (Utility.isLoadLang && Utility.isBackPress) {
            Intent intentlan = new Intent(this, LanguageActivity.class);
            intentlan.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentlan);
            overridePendingTransition(0, 0);
        }


        if (Utility.isLoadHelp && Utility.isBackPress) {
            Intent intentSettings = new Intent(this, HelpActivity.class);
            intentSettings.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentSettings);
            overridePendingTransition(0, 0);
        }
        // Cleared here so the back-press redirects and the pause exemption in onPause apply to
        // only one pause/resume cycle.
        Utility.isBackPress = false;
        Log.i("LOCK", "Top resume " + isResume);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause arms the lock unless it was exempted by isLock or caused by a back press.
        if (!isLock && !Utility.isBackPress)
        {
            isResume = true;
        }
        Log.i("LOCK", "Top onpause resume " + isResume);
        isLock = false;

    }

    private void mPasswordScreenDialog() {
        builder = new Dialog(this, R.style.dialog);
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setContentView must precede bindView, because bindView finds views inside the dialog's
        // layout.
        builder.setContentView(R.layout.login_activity);
        // Not cancelable, so the back key cannot dismiss the lock.
        builder.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // bindView must run before init, since init writes to txtDisplay and forget_password.
        bindView();
        init();
        addListener();
        builder.getWindow().setAttributes(lp);

    }

    private void bindView() {
        keyContainer = (RelativeLayout) builder.findViewById(R.id.keyContainer);
        editPwd = (EditText) builder.findViewById(R.id.editPwd);
        txtDisplay = (TextView) builder.findViewById(R.id.txtDisplay);
        appNameDisplay = (TextView) builder.findViewById(R.id.appNameDisplay);
        forget_password = (TextView) builder.findViewById(R.id.forget_password);
    }

    /**
     * Sizes the keys from the screen width and the dpi_indicator resource, loads any saved
     * password, resets entry state and builds the keypad.
     */
    private void init() {

        appNameDisplay.setVisibility(View.GONE);
        dbcom = new DBLoginCommunicator(this);
        prefs = getSharedPreferences("kk", Context.MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        spaceValue = 0;
        String dpiIndicator = getResources().getString(R.string.dpi_indicator);
        // Key width is the screen width divided by a factor for each indicator, e.g. 1080 px / 3.5
        // = 308 px; any indicator other than "1" to "5" leaves the width, height and gap at 0.
        if (dpiIndicator.equals("1")) {
            spaceValue = 3;
            butWidth = (int) (metrics.widthPixels / 4.7f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (metrics.widthPixels / 4.0f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (metrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("4")) {
            butWidth=(int)(metrics.widthPixels /3.5f);
            butHeight=(int)getHeightWithRatio(butWidth);
            spaceValue=4;
        } else if (dpiIndicator.equals("5")){
            butWidth=(int)(metrics.widthPixels/3.5f);
            butHeight=(int)getHeightWithRatio(butWidth);
            spaceValue=4;
        }

        // With a saved password, the screen asks for it and offers the forgot-password link;
        // isPasswordCreated also changes what the back and clear keys do.
        if (getPasswordFromDB() == true) {
            txtDisplay.setText(getString(R.string.enter_password));
            isPasswordCreated = true;
            forget_password.setVisibility(View.VISIBLE);
        }
        passwordEntries = "";
        // The tag counter must start at 1 before createKeys, because createButton uses it for each
        // key's tag and label index.
        tagValues = 1;
        noOfAttempt = 0;

        createKeys();
    }

    private void addListener() {

        forget_password.setOnClickListener(new FogetPasswordEvent());
    }

    /**
     * Creates one key whose tag is the current tagValues; the label comes from the number array at
     * tag-1, with index 9 (tag 10) replaced by the back string and index 11 (tag 12) by the clear
     * string.
     */
    private void createButton(int left, int top, String number) {
        Button btnNumber = new Button(this);
        // The tag is what ButtonClick switches on.
        btnNumber.setTag(tagValues);
        btnNumber.applyStyle(R.style.RaiseColorButtonRippleStyle);
        keyLabels = getResources().getStringArray(R.array.number);
        keyLabels[9] = getResources().getString(R.string.back);
        keyLabels[11] = getResources().getString(R.string.clear);
        btnNumber.setText(keyLabels[tagValues - 1]);
        btnNumber.setTextColor(Color.WHITE);
        btnNumber.setTextSize(18.0f);
        btnNumber.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
        btnNumber.setTypeface(null, Typeface.BOLD);
        btnNumber.setOnClickListener(new ButtonClick());

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(butWidth, butHeight);
        rParams.leftMargin = left;
        rParams.topMargin = top;
        btnNumber.setLayoutParams(rParams);
        keyContainer.addView(btnNumber);
        // Advancing the counter gives the next key the next tag.
        tagValues++;
    }

    /**
     * Builds 4 rows of 3 keys in reading order, so tag = row*3 + column + 1. Each offset is the
     * cell index times the key size plus (index+1) gaps, e.g. column 2 with width 308 and gap 4
     * gives left = 616 + 12 = 628.
     */
    private void createKeys() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                createButton(((j) * (butWidth)) + ((j + 1) * spaceValue), ((i) * (butHeight)) + ((i + 1) * spaceValue), i + "," + j);
            }
        }
    }

    /**
     * Decodes only the bounds of drawable "one", without loading pixels, and scales its aspect
     * ratio to the given width, e.g. a 200x150 image and width 308 give 231.
     */
    private float getHeightWithRatio(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        return ((float) options.outHeight / (float) options.outWidth) * width;
    }

    /**
     * Takes the first column of the first logininfo row as the stored password; returns false and
     * leaves password null when the table has no rows.
     */
    private boolean getPasswordFromDB() {
        boolean isPasswordSaved = false;
        SQLiteDatabase sql = dbcom.dbhelper.getReadableDatabase();

        try {
            Cursor csr = sql.rawQuery("select * from logininfo", null);
            int size = csr.getCount();
            if (size > 0) {
                csr.moveToFirst();
                password = csr.getString(0);
                isPasswordSaved = true;
            }
            csr.close();
            sql.close();
        } catch (Exception E) {
        }

        return isPasswordSaved;
    }


    class FogetPasswordEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            // Opens ForgetPasswordActivity and finishes this activity, closing the lock with it.
            Intent intentForget = new Intent(TopParentActivity.this, ForgetPasswordActivity.class);
            intentForget.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentForget);
            finish();


        }
    }

    /**
     * Reached only from a correct PIN on first entry; CLEAR_TOP opens MainActivity_dialog and this
     * activity finishes.
     */
    private void test_passed() {
        Intent in = new Intent(this, MainActivity_dialog.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }


    // Key tags: 1-9 are digits, 10 is back/home, 11 is zero, 12 is clear/confirm
    class ButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:

                case 11:
                    // Digits, including 0 from tag 11, are appended only while fewer than 4 are
                    // typed; a fifth press fades the field and returns before the display refresh
                    // and the auto-check below.
                    if (passwordEntries.length() > 3) {
                        editPwd.startAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(), android.R.anim.fade_in));
                        return;
                    } else {
                        if (tag != 11) {
                            passwordEntries = passwordEntries + tag;
                        } else {
                            passwordEntries = passwordEntries + "0";
                        }
                    }
                    break;

                case 10:
                    // With a saved password, the back key sends the user to the home screen and
                    // leaves the lock in place; without one it deletes the last digit.
                    if (isPasswordCreated) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    } else {
                        if (passwordEntries.length() > 0) {
                            passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);
                        }
                    }
                    break;

                case 12:
                    // With a saved password, the clear key deletes the last digit.
                    if (isPasswordCreated) {
                        if (passwordEntries.length() > 0) {
                            passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);
                        }
                    } else {
                        // Without a saved password, exactly 4 digits go to validateLogin; any
                        // other length clears the entry, shakes the panel and vibrates for 400 ms.
                        if (passwordEntries.length() > 3 && passwordEntries.length() < 5) {
                            if (passwordEntries.length() > 4) {
                                editPwd.startAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(), android.R.anim.fade_in));
                                return;
                            } else {
                                validateLogin();
                            }
                        } else {
                            passwordEntries = "";
                            editPwd.setText(passwordEntries);

                            if (!isPasswordCreated) {
                                YoYo.with(Techniques.Shake).duration(600).playOn(builder.findViewById(R.id.rlCenter));
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(400);
                            }
                        }
                    }
                    break;
            }

            // The field is refreshed after every handled key so it mirrors passwordEntries.
            editPwd.setText(passwordEntries);

            // With a saved password, the check runs as soon as the typed length equals the stored
            // length, e.g. after the fourth digit of "1234", with no confirm key.
            if (isPasswordCreated) {
                if (password.length() == passwordEntries.length()) {
                    validateLogin();
                }
            }
        }
    }

    /**
     * Acts only when a password is saved: on a match it dismisses the dialog and clears isResume;
     * on a mismatch it clears the entry, counts the attempt and shows the error.
     */
    private void validateLogin() {
        if (isPasswordCreated) {
            if (password.equals(passwordEntries)) {
                // isResume tells the two cases apart: false means first entry, so
                // MainActivity_dialog is opened; true means a re-lock, so only the dialog is
                // dismissed.
                if (!isResume) {
                    test_passed();
                }

                isResume = false;
                builder.dismiss();
            } else {

                // A wrong PIN always restarts entry from empty, so the next check again waits for
                // the full stored length.
                passwordEntries = "";
                editPwd.setText(passwordEntries);
                noOfAttempt++;
                txtDisplay.setText(getString(R.string.wrong_password));

                YoYo.with(Techniques.Shake).duration(600).playOn(builder.findViewById(R.id.rlCenter));
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(400);
            }

        }
    }
}
