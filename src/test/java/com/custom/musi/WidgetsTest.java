/*
 * Exercises custom views and dialogs inside a started MainActivity. It covers attribute parsing
 * and selection for CheckButtonView, layout binding for ModelView and MyItemView, and HcView2's
 * stored temperature and broadcast updates. It also covers FlickerTextView's timer thread
 * lifetime, the alert, tips and loading dialogs, and the hourly log file and cache clearing. Click
 * and selection callbacks append to calls, and each test compares its printed form.
 */
package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.util.DialogUtil;
import com.custom.musi.util.FlickerTextView;
import com.custom.musi.util.log.FakeCrashLibrary;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.CheckButtonView;
import com.custom.musi.widget.HcView2;
import com.custom.musi.widget.ModelView;
import com.custom.musi.widget.MyAlertDialog;
import com.custom.musi.widget.MyItemView;
import com.custom.musi.widget.MyTipsDialog;
import com.custom.musi.widget.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTestBase {
    private MainActivity main;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void host() {
        // Each test gets a fresh MainActivity as the context and window for the views it builds.
        main = start(MainActivity.class, null);
    }

    /**
     * Returns a listener that appends its name to calls, so the order of clicks across dialogs can
     * be checked.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }

    @Test
    public void checkButtonAppliesAttributesAndPassesSelection() {
        // The text size is given in px, so getTextSize returns 30 with no density scaling; the
        // colour is full ARGB.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.cbImgSrc, "@mipmap/bt")
                .addAttribute(R.attr.cbText, "Heat").addAttribute(R.attr.cbTextSize, "30px")
                .addAttribute(R.attr.cbTextColor, "#FF3E78FF").build();
        CheckButtonView button = new CheckButtonView(main, attrs);
        button.setOnSelectedChangeWidgetListener(new CheckButtonView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(CheckButtonView view, boolean selected) {
                calls.add("selected " + selected);
            }
        });
        TextView name = button.findViewById(R.id.tvName);
        ImageView icon = button.findViewById(R.id.ivIcon);
        assertEquals("Heat", name.getText().toString());
        assertEquals(30f, name.getTextSize(), 0f);
        assertEquals(0xFF3E78FF, name.getCurrentTextColor());
        assertNotNull(icon.getDrawable());

        // One setSelected on the compound view must select both child views and fire the listener
        // exactly once.
        button.setSelected(true);
        assertTrue(name.isSelected() && icon.isSelected());
        assertEquals("[selected true]", calls.toString());
    }

    @Test
    public void modelAndItemViewsBindTheirLayouts() {
        // The id and mode passed in come back unchanged: 7 and 2.
        ModelView model = new ModelView(main, 7, R.mipmap.idream5, 2);
        assertEquals(7, model.getId());
        assertEquals(2, model.getMode());
        assertNotNull(((ImageView) model.findViewById(R.id.ivMode)).getDrawable());

        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.itemBackground, "@mipmap/bt_pressed")
                .addAttribute(R.attr.itemIcon, "@mipmap/bt").addAttribute(R.attr.itemText, "Room").build();
        MyItemView item = new MyItemView(main, attrs);
        TextView text = item.findViewById(R.id.tvItem);
        View content = item.findViewById(R.id.rlcontent);
        assertEquals("Room", text.getText().toString());
        // Checking and unchecking switch the label between 0xFFFFB600 and white and swap the
        // content background drawable.
        item.setChecked(true);
        assertEquals(0xFFFFB600, text.getCurrentTextColor());
        android.graphics.drawable.Drawable checked = content.getBackground();
        item.setChecked(false);
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        assertNotSame(checked, content.getBackground());
    }

    @Test
    public void hotCompressTileShowsStoredTemperatureAndFollowsBroadcastsWhileSelected() {
        // With nothing stored under uiConfigBean.key, the label shows 42°.
        TextView label = new HcView2(main).findViewById(R.id.tvHc);
        assertEquals("42°", label.getText().toString());

        // The stored JSON is read when a tile is built, so only the tile created after this line
        // shows 38°.
        main.getBreoApplication().getSharedPreferencesUtils().setValue("uiConfigBean.key", "{\"hotCompressTemp\":38}");
        HcView2 tile = new HcView2(main);
        label = tile.findViewById(R.id.tvHc);
        assertEquals("38°", label.getText().toString());
        // Only a selected tile takes the broadcast text; after deselecting, 50° is ignored and 45°
        // stays.
        tile.setSelected(true);
        main.sendBroadcast(new Intent(HcView2.HOT_COMPRESS_ACTION).putExtra(HcView2.TEMPERATURE_EXTRA, "45°"));
        idle();
        assertEquals("45°", label.getText().toString());
        tile.setSelected(false);
        main.sendBroadcast(new Intent(HcView2.HOT_COMPRESS_ACTION).putExtra(HcView2.TEMPERATURE_EXTRA, "50°"));
        idle();
        assertEquals("45°", label.getText().toString());

        // Attaching, selecting and then detaching must leave the tile deaf to broadcasts, so 55°
        // is ignored even though the tile is still selected.
        ViewGroup content = main.findViewById(android.R.id.content);
        content.addView(tile);
        tile.setSelected(true);
        content.removeView(tile);
        main.sendBroadcast(new Intent(HcView2.HOT_COMPRESS_ACTION).putExtra(HcView2.TEMPERATURE_EXTRA, "55°"));
        idle();
        assertEquals("45°", label.getText().toString());
    }

    @Test
    public void flickeringLabelStopsItsTimerWhenItLeavesTheScreen() throws Exception {
        // java.util.Timer threads are named Timer- plus a number, so comparing snapshots taken
        // before and after construction isolates the one thread this label starts.
        Set<Thread> before = timerThreads();
        FlickerTextView label = new FlickerTextView(main);
        final Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        ViewGroup content = main.findViewById(android.R.id.content);
        content.addView(label);
        content.removeView(label);
        // Removing the label from the window must end that thread; polling allows for it dying
        // after removeView returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !started.iterator().next().isAlive();
            }
        });
    }

    /**
     * Takes a snapshot of the live threads whose names start with Timer-, drawn from all stack
     * traces.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void dialogsShowTheirMessageAndRunTheirButtons() {
        MyAlertDialog alert = new MyAlertDialog(main, R.style.dialog);
        alert.setMyMsg("Connect?");
        alert.setOkListener(record("ok"));
        alert.setCancelListener(record("cancel"));
        alert.show();
        assertEquals("Connect?", ((TextView) alert.findViewById(R.id.title_alert)).getText().toString());
        // Clicks are made in the order ok, cancel, close, which the recorded list must match.
        alert.findViewById(R.id.btAlertOK).performClick();
        alert.findViewById(R.id.btAlertCancel).performClick();

        MyTipsDialog tips = new MyTipsDialog(main, R.style.dialog);
        tips.setMyMsg("Tip");
        tips.setCloseListener(record("close"));
        tips.show();
        assertEquals("Tip", ((TextView) tips.findViewById(R.id.tvMessage)).getText().toString());
        tips.findViewById(R.id.btTipsClose).performClick();
        assertEquals("[ok, cancel, close]", calls.toString());

        ProgressDialog loading = DialogUtil.loading(main, "Loading");
        assertEquals("Loading", ((TextView) loading.findViewById(R.id.text_progress)).getText().toString());
        // A second loading call while one is shown returns the same dialog rather than opening
        // another.
        assertSame(loading, DialogUtil.loading(main, "Again"));
        DialogUtil.dismissLoading();
        assertTrue(!loading.isShowing());
    }

    @Test
    public void logLineGoesToTheHoursFileAndCacheIsCleared() throws Exception {
        Date now = new Date();
        // The log file is named after the current hour in the pattern yyyy-MM-dd-HH, formatted
        // with Locale.CHINA, under breo/log on external storage.
        final File log = new File(Environment.getExternalStorageDirectory(),
                "breo/log/" + new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA).format(now) + ".log");
        FakeCrashLibrary.log(Log.DEBUG, "tag", "message");
        // The write may land after log returns, so the test polls until the file has content.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.length() > 0;
            }
        });
        String line = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
        // The expected line is the time as HH:mm:ss, then --|--, the letter D for Log.DEBUG, the
        // tag, a colon and the message.
        assertTrue(line, line.matches("\\d\\d:\\d\\d:\\d\\d--\\|--D/tag:message"));

        // A file inside a subdirectory checks that clearCache removes nested entries too, leaving
        // the cache dir with no entries at all.
        File cached = new File(main.getCacheDir(), "dir/cached.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        main.getBreoApplication().clearCache();
        assertEquals(0, main.getCacheDir().list().length);
    }
}
