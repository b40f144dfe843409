/*
 * Settings screen: name change, sound settings, the pro purchase blocks, version text, the three
 * schedule slots, and gender and theme switches. The host activity implements OnInfoListener; taps
 * and switch changes go out through it, and the activity pushes state back through
 * setupSettingsFragment, setScheduleValues, setLabelTime, setGender and setTheme. Two flags gate
 * the switch callbacks. initFinished turns on after the first schedule fill. setupComplete turns
 * on after the first purchase, gender and theme fill. setTheme clears setupComplete for a moment
 * so that its own change to the switch is not reported back to the activity.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Schedule;

public class Settings extends Fragment implements View.OnClickListener {

    Button bChangeName;
    Button bGetPro;
    Button bProUnlock;
    Button bOpenSound;
    LinearLayout settingsProBlock;
    LinearLayout settingsUnlockProBlock;
    TextView tvMorningTime;
    TextView tvAfternoonTime;
    TextView tvEveningTime;
    SwitchButton tbMorning;
    SwitchButton tbAfternoon;
    SwitchButton tbEvening;
    SwitchButton tbSelectGender;
    SwitchButton tbSelectTheme;

    RelativeLayout rlScheduleMorning;
    RelativeLayout rlScheduleAfternoon;
    RelativeLayout rlScheduleEvening;
    Button bFinishInitialSetup;

    /**
     * Cleared in initGuiElements and set by setupSettingsFragment; the gender and theme listeners
     * forward changes only while it is true.
     */
    boolean setupComplete = false;

    /**
     * Set by setScheduleValues; every switch listener checks it, so nothing is forwarded before
     * the first schedule fill.
     */
    boolean initFinished = false;

    /**
     * Interface for navigation communication.
     */
    private OnInfoListener mListener;

    public Settings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The views and listeners must be set up before the activity is asked for content, because
        // the activity answers through the setter methods, which use these views.
        initGuiElements(view);

        // call activity to update content of this fragment
        mListener.onSettingsFragmentResume();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach comes before onCreateView, so mListener is ready for the calls made while the
        // view is built; a host lacking the interface throws here.
        if (context instanceof OnInfoListener) {
            mListener = (OnInfoListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnInfoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Buttons and time labels share one handler; the view id picks the activity call, and
        // unknown ids are ignored.
        switch(view.getId()) {
            case R.id.bChangeName:
                mListener.changeName();
                break;
            case R.id.bProUnlock:
                mListener.showUnlockProDialog();
                break;
            case R.id.bGetPro:
                mListener.showGetProDialog();
                break;
            case R.id.bOpenSound:
                mListener.openSoundSettings();
                break;
            case R.id.tvScheduleTime1:
                mListener.changeLabelTime(ScheduleTime.MORNING);
                break;
            case R.id.tvScheduleTime2:
                mListener.changeLabelTime(ScheduleTime.AFTERNOON);
                break;
            case R.id.tvScheduleTime3:
                mListener.changeLabelTime(ScheduleTime.EVENING);
                break;
        }
    }
    // Settings UI

    private void initGuiElements(View view) {

        // Reset on each view creation, so a rebuilt view waits for setupSettingsFragment again
        // before forwarding gender or theme changes.
        setupComplete = false;

        // set buttons
        bChangeName = view.findViewById(R.id.bChangeName);
        bChangeName.setOnClickListener(this);

        bGetPro = view.findViewById(R.id.bGetPro);
        bGetPro.setOnClickListener(this);

        bProUnlock = view.findViewById(R.id.bProUnlock);
        bProUnlock.setOnClickListener(this);

        // PRO blocks are visible until purchase state is known
        settingsProBlock = view.findViewById(R.id.settings_pro_block);
        // Both pro blocks start visible and are hidden only when setupSettingsFragment reports
        // featurePurchased == 1.
        settingsProBlock.setVisibility(View.VISIBLE);

        settingsUnlockProBlock = view.findViewById(R.id.settings_unlock_block);
        settingsUnlockProBlock.setVisibility(View.VISIBLE);

        bOpenSound = view.findViewById(R.id.bOpenSound);
        bOpenSound.setOnClickListener(this);

        TextView appVersionView = view.findViewById(R.id.app_version);

        // Defaults used if the package lookup fails.
        String versionName = "1.x";
        Integer versionCode = 0;
        // Reads this app's own package info; on NameNotFoundException the stack trace is printed
        // and the defaults above stay.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionCode holds either the default 0 or the value from PackageInfo.
        String versionOutput = versionCode != null ? String.valueOf(versionCode) : "";

        // The label is filled only when versionName is not empty; otherwise the layout's own text
        // stays.
        if (!versionName.isEmpty()) {
            appVersionView.setText("KYŌ " + versionName + " (" + versionOutput + ")");
        }

        tvMorningTime = view.findViewById(R.id.tvScheduleTime1);
        tvAfternoonTime = view.findViewById(R.id.tvScheduleTime2);
        tvEveningTime = view.findViewById(R.id.tvScheduleTime3);

        tbMorning = view.findViewById(R.id.tbMorning);
        tbAfternoon = view.findViewById(R.id.tbAfternoon);
        tbEvening = view.findViewById(R.id.tbEvening);

        tbSelectGender = view.findViewById(R.id.tbSelectGender);
        tbSelectTheme = view.findViewById(R.id.tbSelectTheme);

        tvMorningTime.setOnClickListener(this);
        tvAfternoonTime.setOnClickListener(this);
        tvEveningTime.setOnClickListener(this);

        rlScheduleMorning = view.findViewById(R.id.rlScheduleMorning);
        rlScheduleAfternoon = view.findViewById(R.id.rlScheduleAfternoon);
        rlScheduleEvening = view.findViewById(R.id.rlScheduleEvening);


        // Asks the activity for schedule data before the switch listeners below are attached.
        mListener.updateSchedule();

        // Schedule toggle buttons
        tbMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The same pattern is used for all three slots: checked is sent as 1, unchecked as
                // 0, and only once initFinished is true.
                if (initFinished) {
                    int val = 0;
                    if (b) {
                        val = 1;
                    }
                    mListener.toggleScheduleElement(ScheduleTime.MORNING, val);
                }
            }
        });

        tbAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (initFinished) {
                    int val = 0;
                    if (b) {
                        val = 1;
                    }
                    mListener.toggleScheduleElement(ScheduleTime.AFTERNOON, val);
                }
            }
        });

        tbEvening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (initFinished) {
                    int val = 0;
                    if (b) {
                        val = 1;
                    }
                    mListener.toggleScheduleElement(ScheduleTime.EVENING, val);
                }
            }
        });

        tbSelectGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Needs both flags, so gender changes go out only after both the schedule fill and
                // setupSettingsFragment.
                if ((initFinished) && (setupComplete)) {
                    int val = 0;
                    if (b) {
                        val = 1;
                    }
                    mListener.toggleGenderSelect(val);

                }
            }
        });

        tbSelectTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The theme is encoded as checked = 1 and unchecked = 2; the value is computed
                // first but sent only when both flags are true.
                int val = 2;
                if (b) {
                    val = 1;
                }
                if ((initFinished) && (setupComplete)) {
                    mListener.toggleThemeSelect(val);

                }
            }
        });



    }


    /**
     * Applies purchase, gender and theme state and then sets setupComplete, so the switch changes
     * made in this method happen while that flag is still false.
     */
    public void setupSettingsFragment(int featurePurchased, int genderSelect, int themeSelect) {

        // Only 1 hides the pro blocks; any other value leaves them as they are, and nothing here
        // makes them visible again.
        if (featurePurchased == 1) {

            // hide pro info if user has bought features
            settingsProBlock.setVisibility(View.GONE);
            settingsUnlockProBlock.setVisibility(View.GONE);
        }

        // toggle gender state
        if (genderSelect == 1) {
            tbSelectGender.setChecked(true);
        } else {
            tbSelectGender.setChecked(false);
        }

        // Theme values 0 and 1 both show as checked and anything else as unchecked; for example 2
        // unchecks the switch, which matches the 2 sent by the theme listener.
        if (themeSelect == 1 || themeSelect == 0) {
            tbSelectTheme.setChecked(true);
        } else {
            tbSelectTheme.setChecked(false);
        }

        setupComplete = true;
    }

    public void setLabelTime(ScheduleTime s, int min) {
        String strTime = Helper.getTimeString(min);
        switch(s) {
            case MORNING:
                tvMorningTime.setText(strTime);
                break;
            case AFTERNOON:
                tvAfternoonTime.setText(strTime);
                break;
            case EVENING:
                tvEveningTime.setText(strTime);
                break;
        }
    }

    /**
     * Same rule as setupSettingsFragment: 1 checks the gender switch, and any other value unchecks
     * it.
     */
    public void setGender(int toggleState) {
        if (toggleState == 1) {
            tbSelectGender.setChecked(true);
        } else {
            tbSelectGender.setChecked(false);
        }
    }

    public void setTheme(int themeSelect) {
        // setupComplete is false while the switch is changed, so the theme listener does not send
        // the new state back to the activity; it is set again just after.
        setupComplete = false;

        if (themeSelect == 1 || themeSelect == 0) {
            tbSelectTheme.setChecked(true);
        } else {
            tbSelectTheme.setChecked(false);
        }
        setupComplete = true;
    }

    /**
     * Same rule as the schedule setup screen but with a lighter fade: enable = 1 gives checked and
     * alpha 1, and any other value gives unchecked and alpha 0.35.
     */
    public void setScheduleEnable(ScheduleTime s, int enable) {
        float alpha = 0.35f;
        boolean chk = false;
        if (enable == 1) {
            chk = true;
            alpha = 1;
        }
        switch(s) {
            case MORNING:
                tbMorning.setChecked(chk);
                rlScheduleMorning.setAlpha(alpha);
                break;
            case AFTERNOON:
                tbAfternoon.setChecked(chk);
                rlScheduleAfternoon.setAlpha(alpha);
                break;
            case EVENING:
                tbEvening.setChecked(chk);
                rlScheduleEvening.setAlpha(alpha);
                break;
        }
    }

    /**
     * Each row is chosen by the Schedule's own key rather than the parameter slot; initFinished
     * turns on only after all three slots are filled.
     */
    public void setScheduleValues(Schedule morning, Schedule afternoon, Schedule evening) {
        setScheduleEnable(morning.getKey(), morning.getEnabled());
        setLabelTime(morning.getKey(), morning.getTime());

        setScheduleEnable(afternoon.getKey(), afternoon.getEnabled());
        setLabelTime(afternoon.getKey(), afternoon.getTime());

        setScheduleEnable(evening.getKey(), evening.getEnabled());
        setLabelTime(evening.getKey(), evening.getTime());

        initFinished = true;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnInfoListener {
        /**
         * Activity-side actions for this screen; schedule keys and 1/0 values use the same
         * encoding as in the setup schedule screen.
         */
        void openSoundSettings();

        void resetApp();

        void openURL(String s);

        void showUnlockProDialog();

        void showGetProDialog();

        void changeName();

        void changeLabelTime(ScheduleTime key);

        void toggleScheduleElement(ScheduleTime key, int enable);

        void toggleGenderSelect(int gender);

        void toggleThemeSelect(int themeNumber);

        void onSettingsFragmentResume();

        void updateSchedule();
    }
}
