/*
 * Tests an analog clock component and the two programs that show it. Every Swing call goes through
 * edt, so the bean and its forms are touched only on the event dispatch thread. The test thread
 * meanwhile waits on blocking queues that property change listeners fill with each new millis
 * value. The checks cover painted pixels against the hand lengths, setter rollover, millis change
 * events, timer start, stop and interval, and the windows both programs open. Helpers find open
 * frames and direct children by exact class, and sample 3x3 pixel blocks for colour classes.
 */
package net.peltezo.beans;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.IntPredicate;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tests of the clock bean and of the two programs that show it. They need a display (Xvfb will do).
 */
public class AnalogClockBeanTest {

    @Test
    public void drawsEachHandWhereTheTimePutsIt() throws Exception {
        // Paints the bean into an offscreen image at 3:00:00, so the hour hand should point right
        // while the minute and second hands point straight up.
        BufferedImage image = edt(() -> {
            JFrame frame = new JFrame();
            AnalogClockBean bean = new AnalogClockBean();
            frame.add(bean);
            frame.pack();
            // 900 ms that the setters must clear, or the second hand would lean 5 degrees right
            bean.setMillis(1_000_000_900L);
            bean.setHours(3);
            bean.setMinutes(0);
            bean.setSeconds(0);
            BufferedImage img = new BufferedImage(bean.getWidth(), bean.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            bean.paint(g);
            g.dispose();
            frame.dispose();
            return img;
        });
        // At c+40 only the 62 px hour hand reaches to the right, while c+80 lies past its tip; y=5
        // is 119 px above centre, inside the 124 px second hand but beyond the 114 px minute hand.
        int c = 124; // diameter 249, hour hand 62 px, minute hand 114 px, second hand 124 px
        assertTrue("hour hand to the right", has(image, c + 40, c, AnalogClockBeanTest::dark));
        assertTrue("minute hand up", has(image, c, c - 80, AnalogClockBeanTest::dark));
        assertTrue("second hand up beyond the minute hand", has(image, c, 5, AnalogClockBeanTest::red));
        assertFalse("hour hand too long", has(image, c + 80, c, rgb -> !light(rgb)));
        assertFalse("hand to the left", has(image, c - 40, c, rgb -> !light(rgb)));
        assertFalse("hand down", has(image, c, c + 40, rgb -> !light(rgb)));
        // The upward line holds both the minute and second hands, so no red is allowed within the
        // minute hand's length.
        assertFalse("red below the minute hand's tip", has(image, c, c - 80, AnalogClockBeanTest::red));
    }

    @Test
    public void settersSetTheTimeAndRollOver() throws Exception {
        edt(() -> {
            AnalogClockBean bean = new AnalogClockBean();
            bean.setHours(10);
            bean.setMinutes(20);
            bean.setSeconds(30);
            assertTime(bean, 10, 20, 30);
            // At 10:20:30, setting 75 seconds carries 60 of them into the minutes, giving
            // 10:21:15.
            bean.setSeconds(75);
            assertTime(bean, 10, 21, 15);
            return null;
        });
    }

    @Test
    public void setMillisFiresChangesToListenersOnly() throws Exception {
        // The listener adds on the EDT and the test thread reads afterwards, so a thread-safe
        // queue carries the events across.
        BlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<>();
        PropertyChangeListener listener = events::add;
        edt(() -> {
            AnalogClockBean bean = new AnalogClockBean();
            bean.addPropertyChangeListener(listener);
            // A new bean reports old value 0 here; the repeated 2000 fires nothing, and 3000 comes
            // after removal, so exactly two events arrive.
            bean.setMillis(1000);
            bean.setMillis(2000);
            bean.setMillis(2000);
            bean.removePropertyChangeListener(listener);
            bean.setMillis(3000);
            return null;
        });
        // Checked with no wait, right after edt has returned from the setters.
        assertEquals(2, events.size());
        PropertyChangeEvent first = events.take();
        assertEquals("millis", first.getPropertyName());
        assertEquals(0L, first.getOldValue());
        assertEquals(1000L, first.getNewValue());
        PropertyChangeEvent second = events.take();
        assertEquals(1000L, second.getOldValue());
        assertEquals(2000L, second.getNewValue());
    }

    @Test
    public void timerRunsUntilStoppedAndKeepsRunningAtANewInterval() throws Exception {
        AnalogClockBean bean = edt(AnalogClockBean::new);
        BlockingQueue<Long> values = millisOf(bean);
        edt(() -> { bean.start(); return null; });
        // Clearing after start keeps only values fired from here on; the next one must lie within
        // 5 s of the system clock.
        values.clear();
        assertTrue("near the system time", Math.abs(next(values) - System.currentTimeMillis()) < 5000);
        edt(() -> { bean.stop(); return null; });
        values.clear();
        // 300 ms with no event is taken as proof the timer stopped.
        Thread.sleep(300);
        assertTrue("events after stop", values.isEmpty());

        // True only if the wall-clock second advanced during setIntervalInMillis, e.g. called at
        // x.400 s and back at (x+1).002 s gives x+1 > x.
        boolean waited = edt(() -> {
            bean.start();
            long called = System.currentTimeMillis();
            bean.setIntervalInMillis(1000);
            values.clear();
            return System.currentTimeMillis() / 1000 > called / 1000;
        });
        assertTrue("start waits for the next whole second", waited);
        // The middle value is dropped, so the check spans two intervals from the first value.
        long first = next(values);
        next(values);
        // timer posts lie at least 1000 ms apart, and one comes only after the last was handled
        assertTrue("1000 ms interval", next(values) - first >= 990);
        edt(() -> { bean.stop(); return null; });
    }

    @Test
    public void mainOpensAWindowWithARunningClock() throws Exception {
        // The window is then looked up by its exact title "Analog Clock".
        edt(() -> { AnalogClockBean.main(new String[0]); return null; });
        JFrame frame = edt(() -> frame(JFrame.class, "Analog Clock"));
        AnalogClockBean bean = edt(() -> find(frame.getContentPane(), AnalogClockBean.class));
        try {
            assertTrue(frame.isShowing());
            next(millisOf(bean));
        } finally {
            // Disposing makes the frame undisplayable, so frame() in later tests no longer matches
            // it.
            edt(() -> { bean.stop(); frame.dispose(); return null; });
        }
    }

    @Test
    public void formControlsDriveTheClock() throws Exception {
        // The form is started from the test thread and then found with any title.
        AnalogClockTest.main(new String[0]);
        AnalogClockTest form = edt(() -> frame(AnalogClockTest.class, null));
        Container pane = form.getContentPane();
        AnalogClockBean bean = edt(() -> find(pane, AnalogClockBean.class));
        JSlider slider = edt(() -> find(pane, JSlider.class));
        JToggleButton run = edt(() -> find(pane, JToggleButton.class));
        JCheckBox smooth = edt(() -> find(pane, JCheckBox.class));
        BlockingQueue<Long> values = millisOf(bean);
        Calendar shown = Calendar.getInstance();
        try {
            edt(() -> {
                // 45296 s = 12*3600 + 34*60 + 56, so the slider value is read as seconds of the
                // day.
                slider.setValue(45296);
                assertTime(bean, 12, 34, 56);
                slider.setValue(0);
                assertTime(bean, 0, 0, 0);
                // Keeps the last shown time so the slider can be compared with where the clock
                // stopped.
                bean.addPropertyChangeListener(e -> shown.setTimeInMillis((Long) e.getNewValue()));
                smooth.setSelected(false);
                run.doClick();
                assertFalse(slider.isEnabled());
                return null;
            });
            values.clear();
            // Waiting for one tick confirms the clock runs before the controls are touched again.
            next(values);
            edt(() -> {
                values.clear();
                // Sends a synthetic mouse-entered event to each control.
                for (JComponent control : new JComponent[] {smooth, run}) {
                    control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
                }
                // pressing arms the button before it is released
                run.doClick();
                assertTrue("hovering or pressing restarted the clock", values.isEmpty());
                assertTrue(slider.isEnabled());
                // Converts the last shown time to seconds of the day, the same unit the slider
                // uses.
                int seconds = shown.get(Calendar.HOUR_OF_DAY) * 3600 + shown.get(Calendar.MINUTE) * 60 + shown.get(Calendar.SECOND);
                assertEquals("the time the clock stopped at", seconds, slider.getValue());
                // After setSelected(false), each click toggles smoothing: checked gives a 10 ms
                // interval, unchecked 1000 ms, ending checked.
                for (int interval : new int[] {10, 1000, 10}) {
                    smooth.doClick();
                    assertEquals(interval, bean.updateInterval);
                }
                return null;
            });
            values.clear();
            Thread.sleep(300);
            // Expects no millis event in the 300 ms after the second Run click.
            assertTrue("clock still runs after Run is released", values.isEmpty());
        } finally {
            edt(() -> { bean.stop(); form.dispose(); return null; });
        }
    }

    /**
     * Runs the task on the EDT and blocks until it finishes; future.get rethrows any assertion
     * error from the task wrapped in ExecutionException. It must be called off the EDT, since
     * invokeAndWait refuses to run there.
     */
    private static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /**
     * The listener is registered on the EDT and casts each new value to Long.
     */
    private static BlockingQueue<Long> millisOf(AnalogClockBean bean) throws Exception {
        BlockingQueue<Long> values = new LinkedBlockingQueue<>();
        edt(() -> {
            bean.addPropertyChangeListener(e -> values.add((Long) e.getNewValue()));
            return null;
        });
        return values;
    }

    private static long next(BlockingQueue<Long> values) throws InterruptedException {
        // A 20 s limit turns a stalled timer into a test failure instead of a hang.
        Long value = values.poll(20, SECONDS);
        assertNotNull("no millis event", value);
        return value;
    }

    private static void assertTime(AnalogClockBean bean, int hours, int minutes, int seconds) {
        assertEquals(hours, bean.getHours());
        assertEquals(minutes, bean.getMinutes());
        assertEquals(seconds, bean.getSeconds());
    }

    /**
     * Returns the first displayable frame of the type; a null title matches any title.
     */
    private static <T extends Frame> T frame(Class<T> type, String title) {
        for (Frame frame : Frame.getFrames()) {
            if (type.isInstance(frame) && frame.isDisplayable() && (title == null || title.equals(frame.getTitle()))) {
                return type.cast(frame);
            }
        }
        throw new AssertionError("no open " + type.getSimpleName());
    }

    /**
     * Looks only at direct children and needs the exact class, so subclasses never match.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (component.getClass() == type) {
                return type.cast(component);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether a pixel within one of x, y matches. */
    private static boolean has(BufferedImage image, int x, int y, IntPredicate match) {
        // A 3x3 block tolerates a one-pixel offset from antialiasing; x and y must stay one pixel
        // inside the image, or getRGB throws.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (match.test(image.getRGB(x + dx, y + dy))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Channels come from the packed int RGB, with red in bits 16-23, green in bits 8-15 and blue
     * in bits 0-7; dark means all three are below 100.
     */
    private static boolean dark(int rgb) {
        return (rgb >> 16 & 255) < 100 && (rgb >> 8 & 255) < 100 && (rgb & 255) < 100;
    }

    /**
     * Red needs more than 150 red with green and blue both below 100.
     */
    private static boolean red(int rgb) {
        return (rgb >> 16 & 255) > 150 && (rgb >> 8 & 255) < 100 && (rgb & 255) < 100;
    }

    /**
     * Light means all channels are above 200, so callers treat any pixel that is not light as part
     * of a drawn hand.
     */
    private static boolean light(int rgb) {
        return (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) > 200 && (rgb & 255) > 200;
    }
}
