/*
 * Compound view that inflates loader_view into itself to show a title and a progress bar. The
 * constructor inflates the layout, finds both children and applies the XML attributes through
 * init. setTitle and setProgress update the children afterwards. init must run after inflation,
 * since it writes to titleView and progressView.
 */
package ru.mellelia.android.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import ru.mellelia.android.client.R;

public class LoaderView extends LinearLayout {

    private static final String DEFAULT_TEXT_COLOR = "#ffffffff";
    private static final int DEFAULT_TEXT_SIZE = 14;

    private TextView titleView;
    private ProgressBar progressView;

    public LoaderView(Context context) {
        // Null attrs make init return at once, so the inflated layout's defaults stay.
        this(context, null);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this LinearLayout the parent of the inflated views, so
        // findViewById below finds them.
        mInflater.inflate(R.layout.loader_view, this, true);

        titleView = findViewById(R.id.title);
        progressView = findViewById(R.id.progress);

        init(attrs);
    }


    public void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.loaderView);
        if (attrsArray == null) {
            return;
        }

        if (attrsArray.hasValue(R.styleable.loaderView_loaderTitle)) {
            titleView.setText(attrsArray.getText(R.styleable.loaderView_loaderTitle));
        }
        setTextSize(titleView, attrsArray, R.styleable.loaderView_loaderTextSize);

        // Text color defaults to opaque white. The string goes to Color.parseColor, which accepts
        // #RRGGBB, #AARRGGBB and color names.
        String textColor = attrsArray.hasValue(R.styleable.loaderView_loaderTextColor) ?
                attrsArray.getString(R.styleable.loaderView_loaderTextColor) : DEFAULT_TEXT_COLOR;
        titleView.setTextColor(Color.parseColor(textColor));

        // Progress defaults to 0 when the attribute is absent.
        progressView.setProgress(attrsArray.getInt(R.styleable.loaderView_loaderProgress, 0));

        if (attrsArray.hasValue(R.styleable.loaderView_loaderProgressDrawable)) {
            progressView.setProgressDrawable(attrsArray.getDrawable(R.styleable.loaderView_loaderProgressDrawable));
        }
        // recycle comes last, since the TypedArray must not be read after it.
        attrsArray.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    public void setProgress(String title, int progress) {
        setTitle(title);
        setProgress(progress);
    }

    /**
     * Without the attribute, fontStr is null and the text is set to 14 sp.
     */
    private void setTextSize(TextView view, TypedArray attrsArray, int styleableIndex) {

        float fontSize = DEFAULT_TEXT_SIZE;
        int unit = TypedValue.COMPLEX_UNIT_SP;

        String fontStr = attrsArray.getString(styleableIndex);

        try {
            if (fontStr != null) {
                // Only leading digits and dots are kept: "16sp" gives 16 sp, "12dp" gives 12 dip
                // and "12.5sp" gives 12.5 sp.
                StringBuilder sb = new StringBuilder();
                for (char c : fontStr.toCharArray()) {
                    if ((c < '0' || c > '9') && c != '.') {
                        break;
                    }

                    sb.append(c);
                }

                // With no leading digits, as in "large" or "sp", the string is empty and
                // parseFloat throws, and "1.2.3" throws too. The catch then keeps 14 sp, because
                // unit only changes after a successful parse.
                fontSize = Float.parseFloat(sb.toString());
                // values without an "sp" or "dp" suffix are taken as pixels
                if (fontStr.toLowerCase(Locale.getDefault()).endsWith("dp")) {
                    unit = TypedValue.COMPLEX_UNIT_DIP;
                } else if (!fontStr.toLowerCase(Locale.getDefault()).endsWith("sp")) {
                    unit = TypedValue.COMPLEX_UNIT_PX;
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        view.setTextSize(unit, fontSize);
    }

}
