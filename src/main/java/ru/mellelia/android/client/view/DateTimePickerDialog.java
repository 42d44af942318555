/*
 * Shows a title-less dialog that wraps a DateTimePicker set up from DateTimePickerParams, and
 * passes the picked Date to an OnDateSetListener when the positive button is pressed. The
 * constructor only stores the params. onCreate applies the title, picker params, callback and
 * optional colors. As the picker's callback, onTimeChange keeps the positive button enabled only
 * while isDateIncorrect is false. The negative button only dismisses.
 */
package ru.mellelia.android.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import org.scripturesoftware.android.view.datetimepicker.DateTimePicker;
import org.scripturesoftware.android.view.datetimepicker.DateTimePickerParams;

import ru.mellelia.android.client.R;

public class DateTimePickerDialog extends Dialog
        implements DateTimePicker.Callback {

    private Button positiveButton;
    private DateTimePicker pickerView;
    private DateTimePickerParams params;

    private DateTimePickerDialog.OnDateSetListener listener;

    public DateTimePickerDialog(Context context, DateTimePickerParams params) {
        // The style resource becomes the dialog theme, and params is kept for onCreate, which does
        // all view setup.
        super(context, R.style.AlertDialogMellelia);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_time_picker_dialog);

        TextView titleView = findViewById(R.id.title);
        titleView.setText(params.getTitle());

        pickerView = findViewById(R.id.picker);
        pickerView.setParams(params);
        pickerView.setCallback(this);

        positiveButton = findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // listener is read at click time, so setOnDateSetListener must have been called
                // before the positive button is pressed.
                listener.onDateSet(pickerView.getCurrentTime());
                closeDialog();
            }
        });

        Button negativeButton = findViewById(R.id.negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Both buttons take the same parsed color. A string that Color.parseColor rejects throws
        // before either button changes, and the exception is only printed.
        if (params.getButtonColor() != null) {
            try {
                positiveButton.setBackgroundColor(
                        Color.parseColor(params.getButtonColor()));

                negativeButton.setBackgroundColor(
                        Color.parseColor(params.getButtonColor()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (params.getBackgroundColor() != null) {
            try {
                LinearLayout contentView = findViewById(R.id.content);
                contentView.setBackgroundColor(Color.parseColor(params.getBackgroundColor()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void closeDialog() {
        dismiss();
    }

    public void onTimeChange() {
        positiveButton.setEnabled(!pickerView.isDateIncorrect());
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        void onDateSet(Date date);
    }
}
