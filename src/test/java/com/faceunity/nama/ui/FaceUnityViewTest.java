/*
 * Exercises the beauty panel of FaceUnityView in a Robolectric activity. Each test binds a fresh
 * FaceBeautyData, reaches the panel and slider through the view's control binding, and drives them
 * with clicks, D-pad keys and a harness slide, idling the main looper after each tap so posted UI
 * updates land before asserting. The tests check which list each tab shows, that slider moves
 * reach the param store and PreferenceCache under FACE_UI, that recover restores defaults, that
 * values survive rebinding, and when the filter slider is hidden.
 */
package com.faceunity.nama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaza.connectworld.live.LiveScreenHarness;
import com.faceunity.nama.control.NewFaceBeautyControlView;
import com.faceunity.nama.data.FaceBeautyData;
import com.faceunity.nama.entity.FaceBeautyBean;
import com.faceunity.nama.seekbar.DiscreteSeekBar;
import com.faceunity.nama.utils.PreferenceCache;
import com.milky.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FaceUnityViewTest {
    private FaceBeautyData data;
    private NewFaceBeautyControlView panel;
    private DiscreteSeekBar slider;

    @Before
    public void bindPanel() {
        PreferenceCache.instance = null; // a fresh app per test, so a fresh cache
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // bindPanel is also rerun mid-test with a new view and new data, so any value seen
        // afterwards came from what was stored.
        FaceUnityView view = new FaceUnityView(activity, null);
        activity.setContentView(view);
        data = new FaceBeautyData(0);
        view.bindData(data);
        panel = view.controlBinding.beautyPanel;
        slider = view.controlBinding.beautySeekBar;
        settle();
    }

    private static void settle() {
        // Runs every main-looper task due within the next 300 ms, delayed posts included, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private View item(int position) {
        // Throws a NullPointerException if the position is not laid out yet, so callers settle
        // first.
        return panel.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) item(position).findViewById(R.id.tv_control)).getText().toString();
    }

    private int icon(int position) {
        ImageView image = item(position).findViewById(R.id.iv_control);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void tap(View tab) {
        tab.performClick();
        settle();
    }

    private void slideRight() {
        // One D-pad step to the right; starting from zero, the test below expects eye_enlarge to
        // become 0.05.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void eachTabShowsItsList() {
        assertEquals(data.skinBeans.size(), panel.recyclerView.getAdapter().getItemCount());
        assertEquals("Smooth", title(0));

        tap(panel.faceShapeRadio);
        assertEquals(data.faceShapeBeans.size(), panel.recyclerView.getAdapter().getItemCount());
        assertEquals("Thin face", title(0));

        tap(panel.filterRadio);
        assertSame(panel.filterAdapter, panel.recyclerView.getAdapter());
        assertEquals(data.filterBeans.size(), panel.filterAdapter.getItemCount());
        // Position 1 holds the first real filter; position 0 is the entry that hides the slider,
        // as the last test shows.
        assertEquals("Natural", title(1));
    }

    @Test
    public void slidingStoresValueUnderFaceUiAndChangesIcon() {
        tap(panel.faceShapeRadio);
        // faceShapeIndex is the item selected when the tab opens, here the big-eyes bean, which
        // starts with its closed icon.
        FaceBeautyBean bigEyes = data.faceShapeBeans.get(panel.faceShapeIndex);
        assertEquals(bigEyes.getCloseRes(), icon(panel.faceShapeIndex));

        slideRight();
        // The cache holds a JSON array of key and value pairs, each value as a string.
        assertEquals("[{\"key\":\"eye_enlarge\",\"res\":\"0.05\"}]", PreferenceCache.instance.getValues("FACE_UI"));
        assertEquals(0.05, data.paramStore.getParamValue("eye_enlarge"), 1e-9);
        assertEquals(bigEyes.getOpenRes(), icon(panel.faceShapeIndex));
        assertTrue(panel.refreshLayout.isEnabled());
    }

    @Test
    public void recoverSetsEveryValueToDefaultAndDisablesItself() {
        for (FaceBeautyBean bean : data.skinBeans) {
            // Values are changed straight in the store, bypassing the UI; the slide afterwards is
            // what enables recover.
            data.paramStore.updateParamValue(bean.getKey(), 0.9);
        }
        slideRight();
        assertTrue(panel.refreshLayout.isEnabled());

        tap(panel.refreshLayout);
        for (FaceBeautyBean bean : data.skinBeans) {
            assertEquals(data.modelAttributes.get(bean.getKey()).getDefaultV(),
                    data.paramStore.getParamValue(bean.getKey()), 1e-9);
        }
        // Progress is 100 times the value on a one-sided item, so 70 stands for a default of 0.7
        // on the selected skin item.
        assertEquals(70, slider.getProgress());
        // With every value back at its default, recover disables itself.
        assertFalse(panel.refreshLayout.isEnabled());
    }

    /** 100 * 0.29 is 28.999999999999996, and 100 * 0.57 - 50 on the two-sided Chin 6.99999999999999. */
    @Test
    public void valuesReadBackAsSetOnAReopenedPanel() {
        LiveScreenHarness.slide(slider, 29); // Smooth
        tap(panel.faceShapeRadio);
        tap(item(2)); // Chin, -50..50
        LiveScreenHarness.slide(slider, 7);

        // The reopened panel must read back exactly 29 and 7, despite the floating-point products
        // noted above.
        bindPanel();
        assertEquals(29, slider.getProgress());
        tap(panel.faceShapeRadio);
        assertEquals(7, slider.getProgress());
    }

    @Test
    public void filterTabHidesSliderAtIndexZero() {
        tap(panel.filterRadio);
        // The filter list opens at index 0, where no slider is shown.
        assertNotEquals(View.VISIBLE, slider.getVisibility());

        tap(item(1));
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(40, slider.getProgress());

        tap(item(0));
        assertNotEquals(View.VISIBLE, slider.getVisibility());
    }
}
