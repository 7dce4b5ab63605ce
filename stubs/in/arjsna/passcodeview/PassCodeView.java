/*
 * Stand-in for the passcodeview library (in.arjsna:passcodeview), which no registry here serves:
 * four dots, a keypad of digits and delete, and an error line. Only what LockAppUtil calls.
 */
package in.arjsna.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an error line, four dot images and a digit-and-delete keypad in code. Key presses go
 * through onKey, which caps the entry at four characters and calls the listener only when the
 * entry actually changes. setPassCode and setError change the entry without calling the listener,
 * and dots keep their old image while their drawable id is zero.
 */
public class PassCodeView extends LinearLayout {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private final ImageView[] dots = new ImageView[4];
    private final List<Button> keys = new ArrayList<>();
    private final TextView errorView;
    private String passCode = "";
    private int emptyDrawable, filledDrawable;
    private TextChangeListener listener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        errorView = new TextView(context);
        errorView.setText("Wrong passcode");
        errorView.setTextColor(0xFFFF0000);
        errorView.setVisibility(GONE);
        addView(errorView);

        LinearLayout dotRow = new LinearLayout(context);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            dotRow.addView(dots[i]);
        }
        addView(dotRow);
        for (String row : new String[] {"123", "456", "789", "0<"}) {
            LinearLayout keyRow = new LinearLayout(context);
            for (final char key : row.toCharArray()) {
                Button button = new Button(context);
                button.setText(key == '<' ? "Del" : String.valueOf(key));
                button.setBackgroundColor(0xFF424242);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                keys.add(button);
                keyRow.addView(button);
            }
            addView(keyRow);
        }
    }

    private void onKey(char key) {
        errorView.setVisibility(GONE);
        if (key == '<' && !passCode.isEmpty()) {
            setPassCode(passCode.substring(0, passCode.length() - 1));
        } else if (key != '<' && passCode.length() < dots.length) {
            setPassCode(passCode + key);
        } else {
            return;
        }
        if (listener != null) listener.onTextChanged(passCode);
    }

    public void setKeyTextColor(int color) {
        for (Button key : keys) key.setTextColor(color);
    }

    public void setEmptyDrawable(int resId) {
        emptyDrawable = resId;
        setPassCode(passCode);
    }

    public void setFilledDrawable(int resId) {
        filledDrawable = resId;
        setPassCode(passCode);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    // Shows the error and empties the entry, so that the user can type again
    public void setError(boolean error) {
        errorView.setVisibility(error ? VISIBLE : GONE);
        if (error) setPassCode("");
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
        for (int i = 0; i < dots.length; i++) {
            int drawable = i < passCode.length() ? filledDrawable : emptyDrawable;
            if (drawable != 0) dots[i].setImageResource(drawable);
        }
    }
}
