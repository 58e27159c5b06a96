/*
 * Static helpers for screens: hiding the soft keyboard, and checking an email address or a
 * 10-character mobile number before it is used.
 */
package net.tordador.brokxgold.Helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import java.util.Objects;
import java.util.regex.Pattern;

public class CommonHelper {

    public static void hideKeyboard(Activity activity, Context context)
    {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager)
                                                            context.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // The window token comes from whichever view currently has focus; with no focused view
            // requireNonNull throws, the catch prints it, and the keyboard is left as it is.
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(activity.getCurrentFocus())
                                                        .getWindowToken(), 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // null gives false; otherwise the whole text must match Android's built-in email pattern.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidMobile(CharSequence phone) {
        // The text must be exactly 10 characters long and must not consist only of letters:
        // 9876543210 passes, abcdefghij fails.
        return !Pattern.matches("[a-zA-Z]+", phone) && phone.length() == 10;
    }


}
