package net.tordador.brokxgold;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: a fresh database per test, stored properties and the rows a list
 * shows.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Forgets the shared DBHelper, as a new process would; Robolectric keeps static fields. */
    static void resetDatabase() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        DBHelper helper = (DBHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Stores an active property the way AddProperty does, with the given labels. */
    static void insertProperty(int propertyType, int dealType, int residenceType, String locality,
                               String price, long addedOn) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertProperty("1",
                string(R.string.label_radio_owner), "Asha", "9876543210", "asha@example.com",
                string(dealType), string(propertyType), string(residenceType), "2", "3", "10",
                string(R.string.label_radio_furnished), "2", "", "", "", "", locality, "12, MG Road",
                "1200", "1000", "900", string(R.string.label_radio_new), "01/01/2027", price,
                addedOn, addedOn, "Y");
    }

    /** The text of the given TextView in each row the list shows, top to bottom. */
    static List<String> rowTexts(RecyclerView list, int textViewId) {
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }
}
