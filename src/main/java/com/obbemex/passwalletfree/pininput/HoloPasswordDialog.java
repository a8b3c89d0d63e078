/*
 * A numeric PIN keypad shown as a dialog fragment, which either checks one entry or asks for a new
 * PIN twice. Each key press goes through onClick, which updates currInput and copies it to
 * tvDisplay. OK calls onFinalize, which reads the displayed text. In VERIFY_MODE every entry goes
 * straight to the OnSetPassword listener. In the other modes the first entry is kept in pass and
 * isReconfirm switches to a second round. The listener is called only when both entries match.
 * Across recreation only the mode and bounds survive, so a half-typed or half-confirmed PIN starts
 * over.
 */
package com.obbemex.passwalletfree.pininput;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.passwalletfree.R;

public class HoloPasswordDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Milliseconds handed to Vibrator.vibrate on each accepted key press, including back and OK.
     */
    private final static int VIBRATION_LENGTH = 30;

    /**
     * VERIFY_MODE hands each entry to the listener unchecked, while SET_PASS and CHANGE_PASS need
     * two matching entries. SET_PASS also finishes the host activity afterwards.
     */
    public static enum MODE {
        SET_PASS, CHANGE_PASS, VERIFY_MODE
    }

    private TextView link;
    /**
     * Defaults are replaced by setArguments. MIN_INPUT is checked only outside VERIFY_MODE, and
     * MAX_INPUT stops digit keys once reached.
     */
    private int MIN_INPUT = 4;
    private int MAX_INPUT = 12;

    /**
     * Digits typed so far; after every handled key setResult makes tvDisplay show exactly this
     * string.
     */
    private String currInput = "";
    /**
     * First entry of the two-step flow, compared with confirmPass by isConfirmPass.
     */
    private String pass;
    private String confirmPass;

    /**
     * False while collecting the first entry, true while collecting the confirmation.
     */
    private boolean isReconfirm = false;

    private Vibrator mVibrator;

    private TextView tvDisplay;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnZero;
    private Button btnOk;
    private ImageButton btnBack;
    private View mView;
    private TextView tvInstruct;
    private Animation shake;

    /**
     * Either supplied through setResultListener or, if still null at attach time, taken from the
     * host activity.
     */
    private HoloPasswordDialog.OnSetPassword mOnSetPasswordListener;
    private MODE mode = MODE.CHANGE_PASS;

    /**
     * Builds the dialog through the three-argument setArguments overload, so mode and bounds live
     * only in fields, not in a fragment arguments Bundle.
     */
    public static HoloPasswordDialog newInstance(MODE dialogMode, int minRange, int maxRange) {
        HoloPasswordDialog holoPasswordDialog = new HoloPasswordDialog();
        holoPasswordDialog.setArguments(dialogMode, minRange, maxRange);
        return holoPasswordDialog;
    }

    public void setArguments(MODE dialogMode, int minRange, int maxRange) {
        mode = dialogMode;
        MIN_INPUT = minRange;
        MAX_INPUT = maxRange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the no-title AppCompat
        // dialog theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the mode and the bounds are saved. Other fields start again from their declared
        // values after recreation.
        bundle.putString("mode", mode.name());
        bundle.putInt("min", MIN_INPUT);
        bundle.putInt("max", MAX_INPUT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_password_holo, null);
        // Saved values are read before setup so that setup sees the restored mode when choosing
        // the instruction text.
        if (savedInstanceState != null) {
            String m = savedInstanceState.getString("mode");
            mode = MODE.valueOf(m);
            MIN_INPUT = savedInstanceState.getInt("min", MIN_INPUT);
            MAX_INPUT = savedInstanceState.getInt("max", MAX_INPUT);
        }
        setup();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.onAttach(activity);
        // A listener given earlier through setResultListener is kept, and the activity is cast
        // only as a fallback.
        if (mOnSetPasswordListener == null) {
            try {
                mOnSetPasswordListener = (HoloPasswordDialog.OnSetPassword) activity;
            } catch (ClassCastException e) {
                // Rethrown with the activity name so the crash says which host lacks the
                // interface.
                throw new ClassCastException(activity.toString()
                        + " must implement OnSetPassword");
            }
        }
    }

    private void setup() {
        // Needs mView to be inflated already, because all views are looked up from it.
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        tvDisplay = (TextView) mView.findViewById(R.id.password);
        btnOne = (Button) mView.findViewById(R.id.button_one);
        btnTwo = (Button) mView.findViewById(R.id.button_two);
        btnThree = (Button) mView.findViewById(R.id.button_three);
        btnFour = (Button) mView.findViewById(R.id.button_four);
        btnFive = (Button) mView.findViewById(R.id.button_five);
        btnSix = (Button) mView.findViewById(R.id.button_six);
        btnSeven = (Button) mView.findViewById(R.id.button_seven);
        btnEight = (Button) mView.findViewById(R.id.button_eight);
        btnNine = (Button) mView.findViewById(R.id.button_nine);
        btnZero = (Button) mView.findViewById(R.id.button_zero);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        btnBack = (ImageButton) mView.findViewById(R.id.button_back);
        tvInstruct = (TextView) mView.findViewById(R.id.tvInstruct);
        link = (TextView) mView.findViewById(R.id.master_key_recover_link);
        // The back key is an ImageButton, so it is wired separately from the Button array below.
        btnBack.setOnClickListener(this);

        link.setVisibility(View.INVISIBLE);
        link.setOnClickListener(this);

        registerListener(new Button[]{btnOne, btnTwo, btnThree, btnFour,
                btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnOk});

        mVibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);

        // Other modes keep whatever instruction text the layout defines.
        if (mode == MODE.VERIFY_MODE) {
            tvInstruct.setText(R.string.msg_pls_enter_pin);
        }
    }

    private void registerListener(Button[] btns) {
        for (Button btn : btns) {
            btn.setOnClickListener(this);
        }
    }

    public void setInstruction(String text) {
        // Calls made before onCreateView find tvInstruct null, and the text is dropped.
        if (tvInstruct != null) {
            tvInstruct.setText(text);
        }
    }

    private boolean isLengthExceeded() {
        // With MAX_INPUT 12, twelve digits make this true, so a thirteenth digit only shakes the
        // display.
        return currInput.length() >= MAX_INPUT;
    }


    public void setResultListener(
            HoloPasswordDialog.OnSetPassword mOnClickResult) {
        mOnSetPasswordListener = mOnClickResult;
    }

    /**
     * Usable only after onCreateView has run setup, since link is assigned there.
     */
    public void showRecoverLink() {
        link.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the user cancels the dialog; the dismiss() after a successful confirmation
        // does not come through here.
        super.onCancel(dialog);
        if (mOnSetPasswordListener != null) {
            mOnSetPasswordListener.onDismiss();
        }
    }

    private void setResult(String result) {
        tvDisplay.setText(result);
    }

    private void onExceed() {
        tvDisplay.startAnimation(shake);
    }

    public void onFinalize() {
        // The displayed text, which setResult keeps equal to currInput.
        String sPass = tvDisplay.getText().toString();
        // With MIN_INPUT 4, "123" only shows a toast and leaves the entry in place so more digits
        // can be added.
        if (mode != MODE.VERIFY_MODE && sPass.length() < MIN_INPUT) {
            Toast.makeText(getActivity(), R.string.msg_min_digits,
                    Toast.LENGTH_LONG).show();
        } else {

            //Verify user pin first
            if (mode == MODE.VERIFY_MODE) {
                if (mOnSetPasswordListener != null) {
                    // The dialog stays open, and the listener decides what to do with the entry,
                    // for example dismiss or reset.
                    mOnSetPasswordListener.setPassword(this, sPass);
                }
            } else {

                //Re-input pin to confirm
                if (!isReconfirm) {
                    // First round: store the entry, ask for it again and clear the display for the
                    // second round.
                    pass = tvDisplay.getText().toString();
                    isReconfirm = true;
                    tvInstruct.setText(R.string.msg_re_enter_pin);
                    resetPass();
                } else {
                    confirmPass = tvDisplay.getText().toString();

                    // For example "1234" then "1234" succeeds, while "1234" then "1243" goes back
                    // to the first round.
                    if (isConfirmPass()) {
                        if (mOnSetPasswordListener != null) {
                            mOnSetPasswordListener.setPassword(this, sPass);
                        }

                        // dismiss runs before getActivity().finish(), while the fragment is still
                        // attached to the activity.
                        dismiss();

                        if (mode == MODE.SET_PASS) {
                            getActivity().finish();
                        }
                    } else {
                        // On a mismatch both rounds start over, because isReconfirm goes back to
                        // false.
                        isReconfirm = false;
                        resetPass();
                        tvInstruct.setText(R.string.msg_enter_pin);
                        Toast.makeText(getActivity(),
                                R.string.err_wrong_password, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Clears the display and currInput together so they stay in step.
     */
    private void resetPass() {
        tvDisplay.setText("");
        currInput = "";
    }

    /**
     * Also drops the stored first entry and the confirm step; the instruction text is left as it
     * is.
     */
    public void reset() {
        resetPass();
        pass = "";
        confirmPass = "";
        isReconfirm = false;
    }

    private boolean isConfirmPass() {
        return pass.equals(confirmPass);
    }

    @Override
    public void onClick(View v) {

        //Recover link submits "recover" as the entered pin
        if (v.getId() == R.id.master_key_recover_link) {
            // The link submits the literal text "recover" as if typed, so in VERIFY_MODE the
            // listener receives it as the entered PIN.
            setResult("recover");
            onFinalize();
        } else {

            //Check if length exceeded
            if (isLengthExceeded() && !(v.getId() == R.id.button_back)
                    && !(v.getId() == R.id.button_ok)) {
                onExceed();
            } else {
                // Vibrates for every accepted key press, including back and OK.
                mVibrator.vibrate(VIBRATION_LENGTH);

                switch (v.getId()) {
                    case R.id.button_one:
                        currInput += "1";
                        break;
                    case R.id.button_two:
                        currInput += "2";
                        break;
                    case R.id.button_three:
                        currInput += "3";
                        break;
                    case R.id.button_four:
                        currInput += "4";
                        break;
                    case R.id.button_five:
                        currInput += "5";
                        break;
                    case R.id.button_six:
                        currInput += "6";
                        break;
                    case R.id.button_seven:
                        currInput += "7";
                        break;
                    case R.id.button_eight:
                        currInput += "8";
                        break;
                    case R.id.button_nine:
                        currInput += "9";
                        break;
                    case R.id.button_back:
                        onBack();
                        break;
                    case R.id.button_zero:
                        currInput += "0";
                        break;
                    case R.id.button_ok:
                        onFinalize();
                        // Returns instead of breaking so nothing is written to the display after
                        // onFinalize has cleared it or dismissed the dialog.
                        return;
                }
                setResult(currInput);
            }
        }
    }

    private void onBack() {
        // Removes the last digit, so "1234" becomes "123"; an empty entry is left unchanged.
        if (currInput.length() > 0) {
            StringBuffer sb = new StringBuffer(currInput);
            currInput = sb.deleteCharAt(currInput.length() - 1).toString();
        }
    }

    /**
     * setPassword receives the PIN that was entered (VERIFY_MODE) or confirmed; onDismiss is
     * called from onCancel.
     */
    public interface OnSetPassword {
        public void setPassword(HoloPasswordDialog dialog, String pass);

        public void onDismiss();
    }

}
