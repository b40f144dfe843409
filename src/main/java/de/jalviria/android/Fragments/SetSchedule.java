/*
 * Edits three schedule slots, morning, afternoon and evening, each with an on/off switch and a
 * time label. The host activity implements OnSetupScheduleListener. It is asked for current values
 * when the views are built and again on every resume, and it pushes them back through
 * setScheduleValues, setScheduleEnable and setLabelTime. Taps on a time label and switch changes
 * go back to the activity as changeLabelTime and toggleScheduleElement calls. The initFinished
 * flag keeps switch callbacks silent until the first full set of values has arrived.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Schedule;

public class SetSchedule extends Fragment implements View.OnClickListener {

    /**
     * Argument-bundle key written by newInstance and read in onCreateView.
     */
    private static final String BUTTONSHOW = "buttonshow";

    TextView tvMorningTime;
    TextView tvAfternoonTime;
    TextView tvEveningTime;

    SwitchButton tbMorning;
    SwitchButton tbAfternoon;
    SwitchButton tbEvening;

    RelativeLayout rlScheduleMorning;
    RelativeLayout rlScheduleAfternoon;
    RelativeLayout rlScheduleEvening;

    Button bFinishInitialSetup;

    /**
     * Read from the arguments in onCreateView; it stays false when the fragment is built with the
     * plain constructor.
     */
    private boolean showButton = false;

    /**
     * Stays false until setScheduleValues has run once, so switches set during the first fill do
     * not report back to the activity.
     */
    boolean initFinished = false;

    /**
     * Interface for navigation communication.
     */
    private OnSetupScheduleListener mListener;

    public SetSchedule() {
        // Required empty public constructor
    }

    /**
     * Passes the flag through setArguments rather than a constructor parameter, so it is read back
     * from getArguments when the view is created.
     */
    public static SetSchedule newInstance(boolean btnShow) {
        SetSchedule setSchedule = new SetSchedule();
        Bundle args = new Bundle();
        args.putBoolean(BUTTONSHOW, btnShow);
        setSchedule.setArguments(args);
        return setSchedule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setup_schedule, container, false);

        if (getArguments() != null) {
            showButton = getArguments().getBoolean(BUTTONSHOW, false);
        }

        initGuiElements(view);

        return view;
    }

    @Override
    public void onResume() {
        // Each resume asks the activity for fresh schedule data, so values changed elsewhere
        // appear when the screen comes back.
        super.onResume();

        // call activity to update schedule in this fragment
        mListener.onScheduleResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSetupScheduleListener) {
            mListener = (OnSetupScheduleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSetupScheduleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // The three time labels share this listener; the view id picks the slot whose time the
        // activity should change, and other ids do nothing.
        switch(view.getId()) {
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

    /**
     * Only valid after onCreateView, since bFinishInitialSetup is looked up there.
     */
    public void disableButton() {
        bFinishInitialSetup.setVisibility(View.GONE);
    }

    /**
     * The value is turned into display text by Helper.getTimeString and written to the label of
     * the matching slot.
     */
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
     * Only 1 counts as enabled: enable = 1 gives a checked switch and full opacity, while 0 or any
     * other value gives an unchecked switch and the row faded to 0.25 alpha.
     */
    public void setScheduleEnable(ScheduleTime s, int enable) {
        float alpha = 0.25f;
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
     * Each row is chosen by the Schedule's own key, not by the parameter slot, so a Schedule whose
     * key is EVENING updates the evening row even when passed as morning.
     */
    public void setScheduleValues(Schedule morning, Schedule afternoon, Schedule evening) {
        setScheduleEnable(morning.getKey(), morning.getEnabled());
        setLabelTime(morning.getKey(), morning.getTime());

        setScheduleEnable(afternoon.getKey(), afternoon.getEnabled());
        setLabelTime(afternoon.getKey(), afternoon.getTime());

        setScheduleEnable(evening.getKey(), evening.getEnabled());
        setLabelTime(evening.getKey(), evening.getTime());

        // Set only after all three slots are filled; from here on the switch listeners forward
        // changes to the activity.
        initFinished = true;
    }

    // GUI

    private void initGuiElements(View view) {

        tvMorningTime = view.findViewById(R.id.tvScheduleTime1);
        tvAfternoonTime = view.findViewById(R.id.tvScheduleTime2);
        tvEveningTime = view.findViewById(R.id.tvScheduleTime3);

        tbMorning = view.findViewById(R.id.tbMorning);
        tbAfternoon = view.findViewById(R.id.tbAfternoon);
        tbEvening = view.findViewById(R.id.tbEvening);

        tvMorningTime.setOnClickListener(this);
        tvAfternoonTime.setOnClickListener(this);
        tvEveningTime.setOnClickListener(this);

        rlScheduleMorning = view.findViewById(R.id.rlScheduleMorning);
        rlScheduleAfternoon = view.findViewById(R.id.rlScheduleAfternoon);
        rlScheduleEvening = view.findViewById(R.id.rlScheduleEvening);

        bFinishInitialSetup = view.findViewById(R.id.bFinishInitialSetup);

        // Asks the activity for schedule data before the switch listeners below are attached.
        mListener.updateSchedule();

        tbMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The guard stops forwarding only before the first setScheduleValues; the checked
                // state is sent on as 1 or 0.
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

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSetupScheduleListener {
        /**
         * enable uses the same 1 = on, 0 = off encoding that setScheduleEnable reads.
         */
        void toggleScheduleElement(ScheduleTime key, int enable);

        void onScheduleResume();

        void changeLabelTime(ScheduleTime key);

        void initialSetupFinished();

        void updateSchedule();
    }

}
