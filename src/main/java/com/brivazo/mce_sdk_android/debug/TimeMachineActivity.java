/*
 * A debug screen for setting an app-wide "time machine" timestamp, stored through MceUtils and
 * sent to a remote API. On start it reads the stored value; if there is one, it asks the server
 * for its time. When the switch is turned on with no timestamp, it fetches the server time, and if
 * that fails it opens a dialog where the user picks a date, time and second. Confirming the dialog
 * parses that text into epoch seconds, stores it, pushes it to the server, and can also pass it by
 * reflection to a template clock class. The switch, the dialog and the remote callbacks all read
 * and write the shared timestamp field.
 */
package com.brivazo.mce_sdk_android.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brivazo.mce_sdk_android.ResourceIds;
import com.brivazo.mce_sdk_android.debug.data.TimeMachineData;
import com.brivazo.mce_sdk_android.core.MceUtils;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeMachineActivity extends Activity {
    /**
     * Views from the activity layout, bound once in initViews; onCreate must call initViews before
     * refreshState because refreshState uses them.
     */
    private Switch timeMachineSwitch;
    private TextView statusView;
    /**
     * Rebound on each call to showTimeInputDialog, so the picker listeners always point at the
     * views of the dialog built last.
     */
    private View inputView;
    private TextView dateView;
    private TextView timeView;
    private TextView timeStampView;
    private NumberPicker secondPicker;
    private AppCompatCheckBox enableTangramCheckBox;
    private Button pickTimeButton;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Two-digit seconds text that goes into the assembled date string; it starts as "0" until the
     * second picker changes.
     */
    private String secondText = "0";
    /**
     * Epoch time in seconds, as a decimal string, or null/empty when no time is set; shared by the
     * switch, dialog and remote callbacks.
     */
    private String timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mce_activity_time_machine);
        initViews();
        // Runs after the views are bound, so the stored value decides the switch state and the
        // status text.
        refreshState();
    }

    private void initViews() {
        timeMachineSwitch = findViewById(ResourceIds.WidgetIds.sch_time_machine);
        statusView = findViewById(ResourceIds.WidgetIds.tv_time_machine);
        pickTimeButton = findViewById(ResourceIds.WidgetIds.btn_time_pick);
        pickTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeInputDialog(TimeMachineActivity.this);
            }
        });

        timeMachineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on fetches the server time only when no timestamp is known.
                // Passing true opens the manual dialog if the fetch fails.
                if (isChecked && TextUtils.isEmpty(timestamp)) {
                    syncServerTime(true);
                } else if (!isChecked) {
                    // Turning the switch off clears both the in-memory value and the stored value.
                    timestamp = null;
                    MceUtils.clearTimeStamp();
                    statusView.setText("未设置时光机时间");
                }
            }
        });
    }

    private void refreshState() {
        // Assigned before setChecked below. The switch listener then sees a non-empty value and
        // skips its own fetch, so the only fetch is the silent one on the next branch.
        timestamp = MceUtils.getTimeStamp();
        if (TextUtils.isEmpty(timestamp)) {
            timeMachineSwitch.setChecked(false);
            statusView.setText("未设置时光机时间");
        } else {
            timeMachineSwitch.setChecked(true);
            // false means a failed fetch only shows a toast and does not open the dialog.
            syncServerTime(false);
        }
    }

    /**
     * Asks the remote API for its date-time and writes the result into the timestamp field and
     * status label. callOnFailure chooses whether a failed or empty reply opens the manual input
     * dialog.
     */
    private void syncServerTime(final boolean callOnFailure) {
        EasyRemote.getRemote().method(MethodEnum.GET)
                .apiAndVersionIs("mwp.cayenne.getDateTime", "1")
                .asyncCall(new CallbackList.IRemoteCompletedCallback<TimeMachineData>() {
                    @Override
                    public void onCompleted(IRemoteContext context, IRemoteResponse<TimeMachineData> response) {
                        // With no response, the label shows whatever timestamp is already held,
                        // which may be empty.
                        if (response == null) {
                            statusView.setText(formatTimestamp(timestamp));
                            return;
                        }
                        if (response.isApiSuccess()) {
                            TimeMachineData data = response.getData();
                            // A missing payload or a non-positive timestamp counts as failure, the
                            // same as an API error.
                            if (data == null || data.getTimestamp() <= 0) {
                                Toast.makeText(TimeMachineActivity.this, "服务端时光机获取失败,请设置本地时间", Toast.LENGTH_SHORT).show();
                                if (callOnFailure) {
                                    showTimeInputDialog(TimeMachineActivity.this);
                                }
                            } else {
                                // The server value is treated as milliseconds and truncated to
                                // seconds, e.g. 1700000000999 gives "1700000000". Only the field
                                // and label change here, not the MceUtils store.
                                timestamp = String.valueOf(data.getTimestamp()/1000L);
                                Toast.makeText(TimeMachineActivity.this, "服务端时光机获取成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TimeMachineActivity.this, "服务端时光机获取失败,请设置本地时间", Toast.LENGTH_SHORT).show();
                            if (callOnFailure) {
                                showTimeInputDialog(TimeMachineActivity.this);
                            }
                        }
                        // Reached after both the success and the failure branches, so the label
                        // always matches the current field value.
                        statusView.setText(formatTimestamp(timestamp));
                    }
                });
    }

    /**
     * Sends a millisecond timestamp to the remote set API and shows a toast with the result. Local
     * state is already changed before this call.
     */
    private void setServerTime(long ts) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", ts);
        EasyRemote.getRemote().method(MethodEnum.GET)
                .apiAndVersionIs("mwp.cayenne.setDateTime", "1")
                .parameterIs(params)
                .asyncCall(new CallbackList.IRemoteCompletedCallback<TimeMachineData>() {
                    @Override
                    public void onCompleted(IRemoteContext context, IRemoteResponse<TimeMachineData> response) {
                        // Each failure path ends in the same toast, whose text says the local
                        // setting worked and the server one did not.
                        if (response == null) {
                            Toast.makeText(TimeMachineActivity.this, "本地设置成功,服务端设置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (response.isApiSuccess()) {
                            TimeMachineData data = response.getData();
                            if (data != null) {
                                String msg = data.getMessage();
                                // Success is judged by the reply message containing a fixed marker
                                // text, not by isApiSuccess alone. That message is shown as the
                                // toast.
                                if (!TextUtils.isEmpty(msg) && msg.contains("成功")) {
                                    Toast.makeText(TimeMachineActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        }
                        Toast.makeText(TimeMachineActivity.this, "本地设置成功,服务端设置失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stores the seconds string, updates the label, then sends milliseconds to the server. For
     * example, "1700000000" is sent as 1700000000000. Expects timestamp to hold digits only.
     */
    private void applyTimestamp() {
        MceUtils.setTimeStamp(this.timestamp);
        statusView.setText(formatTimestamp(timestamp));
        setServerTime(Long.valueOf(timestamp) * 1000);
    }

    /**
     * Builds a fresh input dialog on each call. The date, time and second listeners each rebuild
     * the preview text in timeStampView, which the OK button later parses with the same pattern
     * that parseTimestamp uses.
     */
    private void showTimeInputDialog(final Activity activity) {
        // Inflated with a null parent because AlertDialog.setView takes over the layout.
        inputView = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.mce_debug_time_input, null);
        dateView = inputView.findViewById(ResourceIds.WidgetIds.datePicker);
        timeView = inputView.findViewById(ResourceIds.WidgetIds.timePicker);
        secondPicker = inputView.findViewById(ResourceIds.WidgetIds.second);
        timeStampView = inputView.findViewById(ResourceIds.WidgetIds.timeStamp);
        enableTangramCheckBox = inputView.findViewById(ResourceIds.WidgetIds.enable_for_tangram_matcher);

        dateView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, so one is added before display.
                        dateView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        // If no time has been chosen yet, midnight is filled in so that the
                        // preview can still be parsed.
                        if(timeView.getText().length()!=0) {
                            timeStampView.setText(dateView.getText().toString() + timeView.getText().toString() + secondText + "秒");
                        } else {
                            timeStampView.setText(dateView.getText().toString() + "0时0分" + secondText + "秒");
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeView.setText(hourOfDay + "时" + minute + "分");
                        // A time alone does not fill the preview; a date must already be set.
                        if(dateView.getText().length()!=0) {
                            timeStampView.setText(dateView.getText().toString() + timeView.getText().toString() + secondText + "秒");
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);
                timePickerDialog.show();
            }
        });

        // Limits the picker to the valid seconds range, starting at zero to match the initial
        // secondText.
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setValue(0);

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

                // pad single-digit seconds with a leading zero
                if(newValue>=10)
                    secondText = newValue+"";
                else
                    secondText = "0"+newValue;

                // The preview is rebuilt only once a date exists, using midnight when no time is
                // set.
                if(dateView.getText().length()!=0) {
                    if(timeView.getText().length()!=0) {
                        timeStampView.setText(dateView.getText().toString() + timeView.getText().toString() + secondText + "秒");
                    }
                    else {
                        timeStampView.setText(dateView.getText().toString() + "0时0分" + secondText + "秒");
                    }
                }
            }
        });

        positiveListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty preview means no date was picked, so the dialog stays open and nothing
                // changes.
                if(timeStampView.getText()==null|| timeStampView.getText().length()==0)
                    return;
                // Replaces the shared field with the parsed seconds, or with null when the text
                // does not match the pattern.
                timestamp = parseTimestamp(timeStampView.getText().toString());
                applyTimestamp();
                if(enableTangramCheckBox.isChecked() && !TextUtils.isEmpty(timestamp)) {
                    // hand the chosen time to the template framework's clock, if present
                    try {
                        // Looked up by name so that this module compiles and runs without the
                        // template framework. Each reflection failure is only logged.
                        Class toolsClass = Class.forName("com.brivazo.componentizationframework.template.tools.ServerTime");
                        Method getInstance = toolsClass.getDeclaredMethod("getInstance");
                        getInstance.setAccessible(true);
                        Object o = getInstance.invoke(toolsClass);
                        Method setCurrentTimeMillis = toolsClass.getDeclaredMethod("setCurrentTimeMillis", String.class);
                        setCurrentTimeMillis.setAccessible(true);
                        if (o != null) {
                            // Appending "000" turns the seconds string into milliseconds, e.g.
                            // "1700000000" becomes "1700000000000".
                            setCurrentTimeMillis.invoke(o, timestamp + "000");
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                dialogInterface.dismiss();
            }
        };

        // Cancelling turns the time machine off. If the switch was on, setChecked(false) also
        // triggers the switch listener's clearing steps.
        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(activity, "设置失败，已关闭时光机", Toast.LENGTH_SHORT).show();
                timeMachineSwitch.setChecked(false);
                statusView.setText("未设置时光机");
                MceUtils.clearTimeStamp();
                dialogInterface.dismiss();
            }
        };
        // Both buttons use the listeners built above; the positive listener reads the views
        // inflated for this same dialog.
        AlertDialog.Builder datetime = new AlertDialog.Builder(activity);
        datetime.setTitle("选择时间").setView(inputView)
                .setPositiveButton("确定", positiveListener)
                .setNegativeButton("取消", negativeListener);
        datetime.show();
    }

    /*
    * 给出年月日时分秒，计算出时间戳，单位秒
    * */
    private String parseTimestamp(String timeStamp){
        // A new formatter is created on each call and uses the device's default time zone, so the
        // picked wall-clock time is read as local time.
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        try {
            Date date = sdf.parse(timeStamp);
            // Divides the millisecond value by 1000 to get seconds, e.g. 1700000000123 gives
            // "1700000000". Returns null when the text does not match the pattern.
            return String.valueOf(date.getTime() / 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses parseTimestamp: seconds are turned into a local date string with the same pattern.
     * Empty or null input gives an empty string, and non-numeric input makes Long.valueOf throw.
     */
    private String formatTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        Date date = new Date();
        // Seconds are multiplied by 1000 because Date works in milliseconds, e.g. "1700000000"
        // gives 1700000000000.
        date.setTime(Long.valueOf(timestamp)*1000);
        return dateFormat.format(date);
    }
}
