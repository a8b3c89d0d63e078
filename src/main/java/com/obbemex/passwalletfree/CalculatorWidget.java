/*
 * Runs a home-screen calculator widget that keeps each widget's state (typed input, pending
 * operator, running result, display text and memory) in the default SharedPreferences under keys
 * suffixed with the widget id. Each button broadcasts an action back to this provider with the
 * widget id as an extra. onReceive loads that widget's state, applies the key to it (arithmetic
 * goes through calculate), commits the new strings and redraws every instance of the widget.
 * Redrawing rebinds the buttons, so state lives only in preferences between presses. In stealth
 * mode, tapping the display checks the typed digits against a stored password and broadcasts a
 * request to open the main screen.
 */
package com.obbemex.passwalletfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.DecodePass;
import com.obbemex.model.SystemObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CalculatorWidget extends AppWidgetProvider {

    /**
     * Prefixes for the per-widget preference keys; the widget id is appended, so widget 7's
     * display is stored under "mDisplay7".
     */
    public static final String DISPLAY = "mDisplay";
    public static final String LAST_INPUT = "mLastInput";
    public static final String MEMORY = "mMemory";
    public static final String LAST_OP = "mLastOp";
    public static final String LAST_TEMP_RESULT = "mTempResult";
    public static final String APP_WIDGET_ID = "WidgetID";
    
    /**
     * Intent actions, one per button; getPendingIntent attaches one to each view and onReceive
     * dispatches on it.
     */
    public static final String ACTION_CLEAR = "ACTION_CLEAR";
    public static final String ACTION_DIVIDE = "ACTION_DIVIDE";
    public static final String ACTION_MULTIPLY = "ACTION_MULTIPLY";
    public static final String ACTION_MINUS = "ACTION_MINUS";
    public static final String ACTION_PLUS = "ACTION_PLUS";
    public static final String ACTION_EQUAL = "ACTION_EQUAL";
    public static final String ACTION_MC = "ACTION_MC";
    public static final String ACTION_MR = "ACTION_MR";
    public static final String ACTION_PERCENT = "ACTION_PERCENT";
    public static final String ACTION_0 = "ACTION_0";
    public static final String ACTION_1 = "ACTION_1";
    public static final String ACTION_2 = "ACTION_2";
    public static final String ACTION_3 = "ACTION_3";
    public static final String ACTION_4 = "ACTION_4";
    public static final String ACTION_5 = "ACTION_5";
    public static final String ACTION_6 = "ACTION_6";
    public static final String ACTION_7 = "ACTION_7";
    public static final String ACTION_8 = "ACTION_8";
    public static final String ACTION_9 = "ACTION_9";
    public static final String ACTION_DOT = "ACTION_DOT";
    public static final String ACTION_VERIFY = "ACTION_VERIFY";
    
    
    /**
     * Read again from preferences on every onReceive; it decides how CLEAR resets the display and
     * whether VERIFY does anything.
     */
    private Boolean isStealthMode = false;
    
    /**
     * Replaced by the stored password each time VERIFY runs in stealth mode.
     */
    public static String PASSWORD = "8888";
    
    @Override
    public void onReceive(Context context, Intent intent) {

        
        // The superclass still dispatches the standard widget broadcasts such as update and delete
        // before the custom button actions are handled.
        super.onReceive(context, intent);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Broadcasts without extras are ignored here. One that has extras but no widget id reads
        // id 0, matches no button and still reaches the redraw at the end.
        if (intent != null && intent.getAction() != null
                && intent.getExtras() != null) {
            String action = intent.getAction();

            int appWidgetId = intent.getExtras().getInt(APP_WIDGET_ID);

            // Collect all keys
            String lastInputKey = LAST_INPUT + appWidgetId;
            String displayKey = DISPLAY + appWidgetId;
            String lastOpKey = LAST_OP + appWidgetId;
            String tempResultKey = LAST_TEMP_RESULT + appWidgetId;
            String memoryKey = MEMORY + appWidgetId;
            
            
            //get Stealth Mode Prefs
            isStealthMode = sp.getBoolean("sp_key_stealth_mode", false);
            
            // Load the stored variables
            String mLastInput = sp.getString(lastInputKey, "0");
            // Defaults matter on a widget's first press: lastInput "0" lets the first digit
            // replace it, and an empty display makes an operator start from 0.
            String mLastOp = sp.getString(lastOpKey, "");
            String mTempResult = sp.getString(tempResultKey, "0");
            String mDisplay = sp.getString(displayKey, "");
            String mMemory = sp.getString(memoryKey, "");


            LOG("DISPLAYID ONRECEIVE: "+displayKey);
            // Every digit branch does the same thing: append through handleNumber, then store the
            // result as both the input and the display. For example, "12" then 3 gives "123", and
            // "0" then 5 gives "5".
            if (action.equals(ACTION_0)) {

                mLastInput = handleNumber("0", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();

                LOG(" 0 pressed");
            } else if (action.equals(ACTION_1)) {

                mLastInput = handleNumber("1", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
                LOG(" 1 pressed");
            } else if (action.equals(ACTION_2)) {

                mLastInput = handleNumber("2", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
                LOG(" 2 pressed");
            } else if (action.equals(ACTION_3)) {
                mLastInput = handleNumber("3", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
                LOG(" 3 pressed");
            }

            else if (action.equals(ACTION_4)) {
                mLastInput = handleNumber("4", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
                LOG(" 4 pressed");

            } else if (action.equals(ACTION_5)) {

                mLastInput = handleNumber("5", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            } else if (action.equals(ACTION_6)) {

                mLastInput = handleNumber("6", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            }

            else if (action.equals(ACTION_7)) {

                mLastInput = handleNumber("7", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            } else if (action.equals(ACTION_8)) {
                mLastInput = handleNumber("8", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            } else if (action.equals(ACTION_9)) {

                mLastInput = handleNumber("9", mLastInput);

                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            } else if (action.equals(ACTION_PLUS)) {
                // A pending operator and a typed operand chain the calculation. With 12 + 3
                // waiting, pressing x computes 15, shows it and makes it the new running result
                // before "x" becomes the pending operator.
                if (!mLastInput.equals("") && !mLastOp.equals("")) {
                    String tmpResult = handleEqual(mLastOp, mLastInput, mTempResult);
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, tmpResult).commit();
                    sp.edit().putString(tempResultKey, tmpResult).commit();
                } else {
                    sp.edit().putString(lastInputKey, "").commit();
                    // Without a complete pair, the running result is taken from the display rather
                    // than the input. After "=" shows 225, pressing - therefore continues from
                    // 225.
                    sp.edit().putString(tempResultKey, mDisplay).commit();
                }
                // The operator is stored last, so it replaces the empty operator that was
                // committed in the chaining branch above.
                sp.edit().putString(lastOpKey, "+").commit();
            } else if (action.equals(ACTION_MINUS)) {
                if (!mLastInput.equals("") && !mLastOp.equals("")) {
                    String tmpResult = handleEqual(mLastOp, mLastInput, mTempResult);
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, tmpResult).commit();
                    sp.edit().putString(tempResultKey, tmpResult).commit();
                } else {
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(tempResultKey, mDisplay).commit();
                }
                sp.edit().putString(lastOpKey, "-").commit();
            } else if (action.equals(ACTION_MULTIPLY)) {
                if (!mLastInput.equals("") && !mLastOp.equals("")) {
                    String tmpResult = handleEqual(mLastOp, mLastInput, mTempResult);
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, tmpResult).commit();
                    sp.edit().putString(tempResultKey, tmpResult).commit();
                } else {
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(tempResultKey, mDisplay).commit();
                }
                sp.edit().putString(lastOpKey, "x").commit();
            } else if (action.equals(ACTION_DIVIDE)) {
                if (!mLastInput.equals("") && !mLastOp.equals("")) {
                    String tmpResult = handleEqual(mLastOp, mLastInput, mTempResult);
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, tmpResult).commit();
                    sp.edit().putString(tempResultKey, tmpResult).commit();
                } else {
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(tempResultKey, mDisplay).commit();
                }
                sp.edit().putString(lastOpKey, "/").commit();
            } else if (action.equals(ACTION_MC)) {
                // Copies the shown value into memory; MR later puts it back as the current input.
                mMemory = mDisplay;
                sp.edit().putString(memoryKey, mMemory).commit();
            } else if (action.equals(ACTION_MR)) {
                // With nothing stored, memory is "", so recall leaves the display blank and the
                // input empty.
                sp.edit().putString(lastInputKey, mMemory).commit();
                sp.edit().putString(displayKey, mMemory).commit();

            } else if (action.equals(ACTION_CLEAR)) {
                
                // Stealth mode clears to blank so the display shows only what is typed. Otherwise
                // the calculator resets to "0".
                if(isStealthMode) {
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(tempResultKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, "").commit();
                } else {
                    sp.edit().putString(lastInputKey, "0").commit();
                    sp.edit().putString(tempResultKey, "0").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(displayKey, "0").commit();
                }
            } 
            else if (action.equals(ACTION_PERCENT)) {
                // Percent uses the running result as the base. With 200 as the result and 50
                // typed, it gives 200 × 50 × 0.01 = 100, which becomes the new result, and any
                // pending operator is dropped.
                mTempResult = handlePercent(mLastInput, mTempResult);
                sp.edit().putString(lastOpKey, "").commit();
                sp.edit().putString(lastInputKey, "").commit();
                sp.edit().putString(tempResultKey, mTempResult).commit();
                sp.edit().putString(displayKey, mTempResult).commit();

            }

            else if (action.equals(ACTION_DOT)) {
                // one dot a number; a dot that starts a number reads "0."
                if (!mLastInput.contains(".")) {
                    mLastInput += mLastInput.equals("") ? "0." : ".";
                }
                sp.edit().putString(lastInputKey, mLastInput).commit();
                sp.edit().putString(displayKey, mLastInput).commit();
            }

            else if (action.equals(ACTION_EQUAL)) {
                // "=" with no pending operator changes nothing. With an operator but no new
                // operand, the running result is reused, so 15 x = gives 225.
                if (!mLastOp.equals("")) {
                    if (mLastInput.equals("")) {
                        mLastInput = mTempResult;
                    }
                    sp.edit().putString(lastInputKey, mLastInput).commit();

                    String tmpResult = handleEqual(mLastOp, mLastInput, mTempResult);
                    sp.edit().putString(lastInputKey, "").commit();
                    sp.edit().putString(lastOpKey, "").commit();
                    sp.edit().putString(tempResultKey, tmpResult).commit();
                    sp.edit().putString(displayKey, tmpResult).commit();
                }
            }
            
            else if (action.equals(ACTION_VERIFY)) {
                  
                  
                  // Outside stealth mode, tapping the display only triggers the redraw below.
                  if(isStealthMode) {
                      
                      //Decode Password
                      DecodePass dp = new DecodePass();
                        // Reads the password from the system object with id 1 and keeps it in the
                        // static field before comparing.
                        SystemObject sysObj = DbAdapter.getSingleInstance().fetchSystemObjectData(1);
                        PASSWORD = sysObj.getPass();
                      
                      // The comparison uses the display text, which holds the digits typed since
                      // the last operator or clear.
                      if(dp.isMatchEx(mDisplay, PASSWORD)) {
                          
                          // A match resets this widget to "0" first, so the typed digits do not
                          // stay on screen.
                          sp.edit().putString(lastInputKey, "0").commit();
                          sp.edit().putString(tempResultKey, "0").commit();
                          sp.edit().putString(lastOpKey, "").commit();
                          sp.edit().putString(displayKey, "0").commit();
                          
                          // The broadcast goes to CalculatorWidgetReceiver, with the password
                          // attached under the extra "pass".
                          Intent i = new Intent(context, CalculatorWidgetReceiver.class);
                          i.setAction("com.obbemex.passwordwallet.OPEN_MAIN");
                          i.putExtra("pass", PASSWORD);
                          context.sendBroadcast(i);
                      }
                     
                  }
              } 
            
            // Every instance of this provider is redrawn, not only the widget that was pressed;
            // each one reads its own display key.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                    CalculatorWidget.class.getName());

            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }
      }
    
    @Override
    
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Called both by the system's update broadcasts and directly from onReceive after each key
        // press.
        final int N = appWidgetIds.length;
          
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
        	updateAppWidget(context,appWidgetManager, appWidgetId);
        }
    }
    
    @Override
    /**
     * When a widget is deleted, delete the shared preference associated with that ID
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes all five per-widget keys, so a later widget that gets the same id starts from
        // the defaults. The stealth mode preference is shared and is kept.
        super.onDeleted(context, appWidgetIds);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        final int N = appWidgetIds.length;
          
        for (int i=0; i<N; i++) {
            sp.edit().remove(LAST_INPUT + appWidgetIds[i]).commit();
            sp.edit().remove(MEMORY + appWidgetIds[i]).commit();
            sp.edit().remove(LAST_OP + appWidgetIds[i]).commit();
            sp.edit().remove(LAST_TEMP_RESULT + appWidgetIds[i]).commit();
            sp.edit().remove(DISPLAY + appWidgetIds[i]).commit();
        }
    }

    /**
     * Builds the full layout again each time. It sets the display text and attaches a pending
     * intent to every button, plus one on the display itself.
     */
    private void updateAppWidget(Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId)
    {
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calculator_widget);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        String displayKey = DISPLAY + appWidgetId;
        
        // A widget with no stored display, such as a new one, shows "0".
        String disp = sp.getString(displayKey, "0");
       
        LOG("DISPLAYID : "+displayKey);
        LOG("AppWidgetId: "+appWidgetId);
        LOG("update App Widget");
        
        
        views.setTextViewText(R.id.calDisplay, disp);
        
        views.setOnClickPendingIntent(R.id.btn_0, getPendingIntent(context,ACTION_0,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_1, getPendingIntent(context,ACTION_1,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_2, getPendingIntent(context,ACTION_2,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_3, getPendingIntent(context,ACTION_3,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_4, getPendingIntent(context,ACTION_4,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_5, getPendingIntent(context,ACTION_5,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_6, getPendingIntent(context,ACTION_6,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_7, getPendingIntent(context,ACTION_7,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_8, getPendingIntent(context,ACTION_8,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_9, getPendingIntent(context,ACTION_9,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_plus, getPendingIntent(context,ACTION_PLUS,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_minus, getPendingIntent(context,ACTION_MINUS,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_divide, getPendingIntent(context,ACTION_DIVIDE,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_multiply, getPendingIntent(context,ACTION_MULTIPLY,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_percent, getPendingIntent(context,ACTION_PERCENT,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_mplus, getPendingIntent(context,ACTION_MC,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_mr, getPendingIntent(context,ACTION_MR,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_clearall, getPendingIntent(context,ACTION_CLEAR,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_dot, getPendingIntent(context,ACTION_DOT,appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_equal, getPendingIntent(context,ACTION_EQUAL,appWidgetId));
        // Tapping the display sends VERIFY; the display has no other click handler.
        views.setOnClickPendingIntent(R.id.calDisplay, getPendingIntent(context,ACTION_VERIFY,appWidgetId));
      
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    /**
     * Creates the broadcast that a button sends back to this provider for one widget.
     */
    private PendingIntent getPendingIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, CalculatorWidget.class);
        intent.setAction(action);
        intent.putExtra(APP_WIDGET_ID, appWidgetId);
            // The request code is the widget id. PendingIntent matching ignores extras, so without
            // it two widgets would share one intent per action. With flag 0 the first intent's
            // extras would be kept, and the second widget's buttons would then edit the first
            // widget's state.
            return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);  
    }
    
   /**
    * Appending to "" works as a first digit, so after an operator clears the input, 7 gives "7".
    */
   public String handleNumber(String num, String mLastInput) {
        
        return mLastInput.equals("0") ? num : mLastInput + num;
    }

    /**
     * Percent is calculate with the "%" operator, which computes tempResult × lastInput / 100.
     */
    public String handlePercent(String mLastInput, String mTempResult) {
        return calculate("%", mLastInput, mTempResult);
        
        
    }
    
    /**
     * Applies the pending operator to the running result (left side) and the typed input (right
     * side).
     */
    public String handleEqual(String mLastOp, String mLastInput, String mTempResult) {
                
        return calculate(mLastOp, mLastInput, mTempResult);
        
        
        
    }
    
    /**
     * Turns both operands into doubles, applies the operator and formats the result as a string
     * that the next call can parse again.
     */
    public String calculate(String lastOp, String lastInput, String tempResult) {
        double tmpResult = 0;
        // An empty string counts as 0 for either operand, so "" + 5 gives 5 and 5 x "" gives 0.
        if (!tempResult.equals("")) {
            tmpResult = Double.valueOf(tempResult);
        }

        double lstInput = 0;
        if (!lastInput.equals("")) {
            lstInput = Double.valueOf(lastInput);
        }
        double result;
        result = tmpResult;

        DecimalFormat numFormat = new DecimalFormat();
        // Up to 14 fraction digits, with trailing zeros dropped: 15.0 becomes "15" and 0.1 + 0.2
        // becomes "0.3".
        numFormat.applyPattern("0.##############");
        // Results are parsed back with Double.valueOf, so always use '.' as decimal separator
        // and Double's own spelling of infinity (x / 0)
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setInfinity("Infinity");
        numFormat.setDecimalFormatSymbols(symbols);

        // Subtraction and division take the running result as the left operand, so with 20 pending
        // and 5 typed, "-" gives 15.
        if (lastOp.equals("+")) {
            result = lstInput + tmpResult;
        } else if (lastOp.equals("-")) {
            result = tmpResult - lstInput;
        }

        // A second chain. For "+" and "-" none of its branches match, so the sum or difference
        // from the first chain is kept. An unknown operator returns the running result unchanged.
        if (lastOp.equals("x")) {
            result = tmpResult * lstInput;
        } else if (lastOp.equals("/")) {
            result = tmpResult / lstInput;
        } else if (lastOp.equals("%")) {
            result = tmpResult * lstInput * 0.01;

        } else if (lastOp.equals("")) {
            result = tmpResult;
        }
        // Division by zero yields Infinity or NaN as a double, which is formatted rather than
        // throwing.
        return numFormat.format(result);

    }
    
    /**
     * Debug logging, tagged with this class's fully qualified name.
     */
    private void LOG(String s) {
        Log.d(CalculatorWidget.class.getName(), s);
    }
}
