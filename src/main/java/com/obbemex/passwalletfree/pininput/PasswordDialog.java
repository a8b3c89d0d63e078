/*
 * The same PIN keypad dialog as the holo variant, but it uses a different layout and theme and
 * keeps more state across recreation. onSaveInstanceState stores the confirm step, the displayed
 * digits and the first entry, and setup restores them after the views are found. Entry then
 * resumes in the same round. Digit keys build currInput, and OK goes to onFinalize, which either
 * reports one entry in VERIFY_MODE or runs the double-entry check. The recover link calls the
 * listener's onRecover instead of submitting text.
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

public class PasswordDialog extends DialogFragment implements View.OnClickListener {
	
	private final static int VIBRATION_LENGTH = 30;

    /**
     * VERIFY_MODE reports one entry, while SET_PASS and CHANGE_PASS need two matching entries.
     * SET_PASS also finishes the host activity on success.
     */
    public static enum MODE {
        SET_PASS, CHANGE_PASS, VERIFY_MODE;
    }
    
    private TextView link;
    private int MIN_INPUT = 4;
    private int MAX_INPUT = 12;
    
    /**
     * Mirrors tvDisplay after each handled key and is rebuilt from the restored display text after
     * recreation.
     */
    private String currInput = "";
    private String pass;
    private String confirmPass;
    
    /**
     * Saved as "isConfirm", so a recreated dialog stays in the confirmation round.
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
     * A listener set before attach is kept; otherwise onAttach takes the host activity.
     */
    private OnSetPassword mOnSetPasswordListener;
    private MODE mode = MODE.CHANGE_PASS;
    
    /**
     * Mode and bounds go into fields through the custom setArguments overload and are written to
     * the Bundle only in onSaveInstanceState.
     */
    public static PasswordDialog newInstance(MODE dialogMode, int minRange, int maxRange) {
         PasswordDialog passwordDialog = new  PasswordDialog();
         passwordDialog.setArguments(dialogMode, minRange, maxRange);
         return passwordDialog;
     }

    public void setArguments(MODE dialogMode, int minRange, int maxRange) {
        mode = dialogMode;
        MIN_INPUT = minRange;
        MAX_INPUT = maxRange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before the dialog exists, for the style and theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_Theme_AppCompat_Dialog);
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    	super.onSaveInstanceState(bundle);
    	bundle.putString("mode", mode.name());
    	// Bounds, step, displayed digits and first entry are saved so recreation resumes mid-entry.
    	bundle.putInt("min", MIN_INPUT);
    	bundle.putInt("max", MAX_INPUT);
    	bundle.putBoolean("isConfirm", isReconfirm);
    	bundle.putString("screen", tvDisplay.getText().toString());
    	bundle.putString("pass", pass);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	mView = inflater.inflate(R.layout.dialog_password_change, null);
		// Restored before setup so the VERIFY_MODE instruction check uses the saved mode.
		if (savedInstanceState != null) {
			String m = savedInstanceState.getString("mode");
			mode = MODE.valueOf(m);
			MIN_INPUT = savedInstanceState.getInt("min", MIN_INPUT);
			MAX_INPUT = savedInstanceState.getInt("max", MAX_INPUT);
		}
		setup(savedInstanceState);
        return mView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity cast runs only when no listener was given earlier; a host without the
        // interface gets a ClassCastException naming it.
        if (mOnSetPasswordListener == null) {
	        try {
	        	mOnSetPasswordListener = ( OnSetPassword) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement OnSetPassword");
	        }
        }
    }
    
    /**
     * Runs from onCreateView after inflation; savedBundle is null on first creation.
     */
    private void setup(Bundle savedBundle) {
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
    	btnBack.setOnClickListener(this);
    	
    	link.setVisibility(View.INVISIBLE);
    	link.setOnClickListener(this);
    	
    	registerListener(new Button[] { 
    		btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, 
    		btnSeven, btnEight, btnNine, btnZero, btnOk
    	});
    	
    	mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	
    	if (mode == MODE.VERIFY_MODE){
    		tvInstruct.setText(R.string.msg_pls_enter_pin);
    	}
    	
    	// Restored after the views exist. currInput is taken from the display so the next digit
    	// appends to the saved entry, and the re-enter prompt replaces the default instruction.
    	if (savedBundle != null) {
    		isReconfirm = savedBundle.getBoolean("isConfirm");
    		tvDisplay.setText(savedBundle.getString("screen"));
    		pass = savedBundle.getString("pass");
    		currInput = tvDisplay.getText().toString();
    		if (isReconfirm) tvInstruct.setText(R.string.msg_re_enter_pin);
    	}
    }
    
    private void registerListener(Button[] btns) {
    	for (Button btn : btns) {
    		btn.setOnClickListener(this);
    	}
    }
    
    public void setInstruction(String text) {
    	// Ignored until the view has been created.
    	if (tvInstruct != null)
    	tvInstruct.setText(text);
    }
    
    private boolean isLengthExceeded() {
    	// For example, with MAX_INPUT 12, a twelve-digit entry blocks further digits.
    	return (currInput.length() >= MAX_INPUT);
    }
    
    public void setResultListener(PasswordDialog.OnSetPassword mOnClickResult) {
    	this.mOnSetPasswordListener = mOnClickResult;
    }
    
    /**
     * Call only after onCreateView, because link is assigned in setup.
     */
    public void showRecoverLink() {
    	link.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	// Only a user cancel reaches this; the dismiss() after a confirmed PIN does not.
    	if (mOnSetPasswordListener != null)
    	mOnSetPasswordListener.onDismiss();
    }
    
    private void setResult(String result) {
    	tvDisplay.setText(result);
    }
    
    private void onExceed() {
    	tvDisplay.startAnimation(shake);
    }
    
    public void onFinalize() {
    	String sPass = tvDisplay.getText().toString();
    	// With MIN_INPUT 4, a three-digit entry outside VERIFY_MODE only triggers the toast and
    	// keeps the digits.
    	if ((mode != MODE.VERIFY_MODE) && sPass.length() < MIN_INPUT) {
    		Toast.makeText(getActivity(), R.string.msg_min_digits, Toast.LENGTH_LONG).show();
    	} else {
			
        	//Verify user pin first
			if (mode == MODE.VERIFY_MODE) {
		    	// No dismiss here; the listener handles the result.
		    	if (mOnSetPasswordListener != null)
				mOnSetPasswordListener.setPassword(this, sPass);
			} else {

				//Re-input pin to confirm
		        if (!isReconfirm) {
		        	// First round stores the entry and clears the keypad for the confirmation.
		        	pass = tvDisplay.getText().toString();
		        	isReconfirm = true;
		        	tvInstruct.setText(R.string.msg_re_enter_pin);
		        	resetPass();
		        } else {
		        	confirmPass = tvDisplay.getText().toString();
		        	
		        	// Matching entries are reported once; a mismatch resets to the first round and
		        	// shows an error toast.
		        	if (isConfirmPass()) {
			        	if (mOnSetPasswordListener != null)
			    		mOnSetPasswordListener.setPassword(this, sPass);
			        	
			        	dismiss();
			        	
			        	// Runs after dismiss, while getActivity() still returns the host.
			        	if (mode == MODE.SET_PASS) getActivity().finish();
		        	} else {
			        	isReconfirm = false;
			        	resetPass();
		        		tvInstruct.setText(R.string.msg_enter_pin);
		        		Toast.makeText(getActivity(), R.string.err_wrong_password, Toast.LENGTH_LONG).show();
		        	}
		        }
			}
    	}
    }
    
    private void resetPass() {
    	tvDisplay.setText("");
    	currInput = "";
    }
    
    /**
     * Full reset to the first round, dropping the stored first entry.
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
		
		//Recover link clicked
		if (v.getId() == R.id.master_key_recover_link) {
			//Recover dialog
			if (mOnSetPasswordListener != null)
			mOnSetPasswordListener.onRecover(this);
		} else {
			//Check if length exceeded
			if (isLengthExceeded() && !(v.getId() == R.id.button_back) && !(v.getId() == R.id.button_ok)) {
				onExceed();
			} else {
				mVibrator.vibrate(VIBRATION_LENGTH);
	    		
				switch (v.getId()) {
				case R.id.button_one: currInput += "1"; break;
				case R.id.button_two: currInput += "2"; break;
				case R.id.button_three: currInput += "3"; break;
				case R.id.button_four: currInput += "4"; break;
				case R.id.button_five: currInput += "5"; break;
				case R.id.button_six: currInput += "6"; break;
				case R.id.button_seven: currInput += "7"; break;
				case R.id.button_eight: currInput += "8"; break;
				case R.id.button_nine: currInput += "9"; break;
				case R.id.button_back: onBack(); break;
				case R.id.button_zero: currInput += "0"; break;
				// Returns so setResult does not rewrite the display after onFinalize.
				case R.id.button_ok: onFinalize(); return;
				default:
				}
				setResult(currInput);
			}
		}
	}
	
    /**
     * Drops the last character, so "42" becomes "4"; does nothing when empty.
     */
    private void onBack() {
		if (currInput.length() > 0) {
			StringBuffer sb = new StringBuffer(currInput);
			currInput = sb.deleteCharAt(currInput.length() - 1).toString();
		}
	}

    /**
     * setPassword gets the entered or confirmed PIN, onRecover the recover link, and onDismiss a
     * cancel.
     */
    public interface OnSetPassword {
        public void setPassword(PasswordDialog dialog, String pass);
        public void onRecover(PasswordDialog dialog);
        public void onDismiss();
    }

}
