/*
 * Stand-in for the date-time picker library, which no registry serves: a date picker and a time
 * picker of the platform, with only the members that the app calls.
 */
package org.scripturesoftware.android.view.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends LinearLayout {

    public interface Callback {
        void onTimeChange();
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private Callback callback;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
        setParams(null);
    }

    /**
     * Starts both pickers at the current time; title and colours are the dialog's to apply.
     */
    public void setParams(DateTimePickerParams params) {
        Calendar now = Calendar.getInstance();
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        timeChanged();
                    }
                });
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                timeChanged();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Date getCurrentTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return time.getTime();
    }

    /**
     * A picked minute before the current one is incorrect.
     */
    public boolean isDateIncorrect() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return getCurrentTime().before(now.getTime());
    }

    private void timeChanged() {
        if (callback != null) {
            callback.onTimeChange();
        }
    }
}
