/*
 * Stand-in for the date-time picker library, which no registry serves: the picker's settings, read
 * from the get_datetime signal's params "title", "button_color" and "background_color".
 */
package org.scripturesoftware.android.view.datetimepicker;

import android.content.Context;

import java.util.HashMap;

public class DateTimePickerParams {

    private final HashMap<String, String> params;

    public DateTimePickerParams(Context context, HashMap<String, String> params) {
        this.params = params;
    }

    public String getTitle() {
        return params.get("title");
    }

    public String getButtonColor() {
        return params.get("button_color");
    }

    public String getBackgroundColor() {
        return params.get("background_color");
    }
}
