/*
 * Draws an analog clock as a Swing component, showing the time held in a Calendar. A Swing Timer
 * calls setMillis with the system time every updateInterval milliseconds, and setMillis updates
 * the Calendar, asks for a repaint and fires a "millis" property change. paintComponent first
 * works out the size of the face. It then redraws the cached face image (background, circle, pin
 * and sixty ticks) only when the image is missing or the component size has changed, and draws the
 * three hands on top every time. The hour, minute and second setters write Calendar fields
 * directly, so a caller can show a fixed time while the timer is stopped.
 */
package net.peltezo.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AnalogClockBean extends JComponent implements Serializable {

    /**
     * Timer delay in milliseconds; start also uses it to decide whether to wait for a whole
     * second, which it does only for values over 10.
     */
    int updateInterval;
    /**
     * The time on display, read by drawClockHands and the getters and written by setMillis and the
     * field setters.
     */
    private Calendar now;
    /**
     * Worked out again at the start of every paintComponent, so drawClockFace and drawRadius must
     * run after that step.
     */
    private int diameter;
    private int centerX;
    private int centerY;
    /**
     * Cached face, rebuilt only when it is missing or the component size changes.
     */
    private BufferedImage clockImage;
    private Timer timer;
    private static final double TWO_PI = Math.PI * 2.00;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Last value given to setMillis, passed as the old value of the "millis" property change.
     */
    private long millis;
    private Color backgroundColor;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * The event fires after the repaint request; PropertyChangeSupport sends nothing when the old
     * and new values are equal.
     */
    public void setMillis(long millis) {
        long oldMillis = this.millis;
        this.millis = millis;
        now.setTimeInMillis(millis);
        repaint();
        changes.firePropertyChange("millis", oldMillis, millis);
    }

    public void setIntervalInMillis(int intervalInMillis) {
        _setIntervalInMillis(intervalInMillis);
    }

    /**
     * Each field setter zeroes the milliseconds so the second hand rests exactly on a tick, for
     * example setSeconds(30) gives position 0.5. None of them repaints, so the caller must.
     */
    public void setHours(int hours) {
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.HOUR_OF_DAY, hours);
    }

    public int getHours() {
        return now.get(Calendar.HOUR_OF_DAY);
    }

    public void setMinutes(int minutes) {
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.MINUTE, minutes);
    }

    public  int getMinutes() {
        return now.get(Calendar.MINUTE);
    }

    public void setSeconds(int seconds) {
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.SECOND, seconds);
    }

    public int getSeconds() {
        return now.get(Calendar.SECOND);
    }

    /**
     * Construct clock with interval of 10 milliseconds by default
     */
    public AnalogClockBean() {
        // Starts at the current time in the default time zone, so the face shows a sensible time
        // even before start is called.
        now = Calendar.getInstance();
        setPreferredSize(new Dimension(250, 250));
        //:REFACTOR:
        //gee. a method called by the constructor. so far so bad.
        _setIntervalInMillis(10);
    }

    /**
     * A Timer's listener is fixed when it is made, so each call builds a new Timer. If the old one
     * was running, it is stopped and the new one started, and that start may pause as start does.
     * From the constructor, timer is still null, so no start happens.
     */
    private void _setIntervalInMillis(int intervalInMillis) {
        this.updateInterval = intervalInMillis;

        // restart timer if it's running
        boolean isRunning = false;
        if (timer != null && timer.isRunning()) {
            isRunning = true;
            stop();
        }

        timer = new Timer(updateInterval,
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Runs on the event thread at every tick, taking the wall-clock time each
                        // time rather than adding the interval.
                        setMillis(System.currentTimeMillis());
                    }
                });

        if (isRunning) {
            start();
        }
    }

    public void start() {


        // ensure that the clock starts on a whole seconds for longer intervals
        if (updateInterval > 10) {
            //:KLUDGE: the pause blocks the calling thread until the next whole second
            long millis = System.currentTimeMillis();
            // Milliseconds left until the next whole second, for example 1000 - 250 = 750 when the
            // clock reads .250.
            long delay = 1000 - millis % 1000;
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
                System.err.println(e);
            }
        }

        // Shows the current time at once instead of waiting one full interval for the first tick.
        setMillis(System.currentTimeMillis());
        timer.start();

    }

    public void stop() {
        timer.stop();
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // center of the panel
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side less one pixel, because drawOval covers diameter + 1 pixels. A 250
        // by 250 panel gives diameter 249 and center 124, with the face anchored at the top-left.
        diameter = width < height ? width : height;
        diameter--;
        centerX = diameter / 2;
        centerY = diameter / 2;

        // create clock face
        if (clockImage == null || clockImage.getWidth() != width || clockImage.getHeight() != height) {
            clockImage
                    = (BufferedImage) createImage(width, height);

            Graphics2D g2ClockFace = clockImage.createGraphics();
            g2ClockFace.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            drawClockFace(g2ClockFace);
        }

        // show clock face image
        g2.drawImage(clockImage, null, 0, 0);

        drawClockHands(g2);
    }

    private void drawClockHands(Graphics2D g2) {
        // find the clock hands data
        int hours = now.get(Calendar.HOUR);
        int minutes = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);
        int millis = now.get(Calendar.MILLISECOND);

        int secondHandLength = diameter / 2;

        // calculate position from 0 to 1
        double p = (seconds + millis / 1000.0) / 60.0;
        // draw second hand
        g2.setColor(Color.RED);
        drawRadius(g2, p, 0, secondHandLength);

        // minute hand dimension
        int minuteHandLength = diameter / 2 - 10;
        // Adds the second fraction so the minute hand moves smoothly, for example 30 minutes and p
        // 0.5 gives 30.5 / 60 ≈ 0.508.
        p = (minutes + p) / 60;
        // draw minute hand
        g2.setColor(Color.BLACK);
        drawRadius(g2, p, 0, minuteHandLength);

        // hour hand dimension
        int hourHandLength = diameter / 4;
        // For example 3 hours and a minute fraction of 0.5 give 3.5 / 12 ≈ 0.292.
        p = (hours + p) / 12;
        // draw hour hand
        drawRadius(g2, p, 0, hourHandLength);
    }

    /**
     * Draw the clock face pictogram.
     */
    private void drawClockFace(Graphics2D g2) {
        // erase face
        g2.setColor(getBackground());
        // Fills the whole component, so the corners outside the circle take the background colour.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // draw clock face background
        g2.setColor(Color.WHITE);
        g2.fillOval(0, 0, diameter, diameter);
        g2.setColor(Color.BLACK);
        g2.drawOval(0, 0, diameter, diameter);
        int radius = diameter / 2;
        // draw the clock face 'pin'
        int pinD = 8;
        g2.drawOval((diameter - pinD) / 2, (diameter - pinD) / 2, pinD, pinD);

        // -------------- paint ticks ------------------------------------
        for (int i = 0; i < 60; i++) {
            int tick;
            // Every fifth mark runs 20 pixels in from the rim and the others 5 pixels.
            if (0 == (i % 5)) {
                // five minutes mark
                tick = radius - 20;
            } else {
                // minute mark
                tick = radius - 5;
            }
            drawRadius(g2, i / 60.00, tick, radius);
        }
    }

    private void drawRadius(Graphics2D g2, double position, int fromCenter, int toCenter) {
        // position runs from 0 to 1 clockwise from twelve. At 0 the angle is π, so sin 0 and cos
        // -1 point straight up (screen y grows downward). At 0.25 the angle is π/2, which points
        // right, toward three.
        double angle = (0.50 - position) * TWO_PI;
        double tx = Math.sin(angle);
        double ty = Math.cos(angle);

        // The int casts truncate toward zero, so endpoints may be off by up to a pixel.
        g2.drawLine(centerX + (int) (fromCenter * tx), centerY + (int) (fromCenter * ty), centerX + (int) (toCenter * tx), centerY + (int) (toCenter * ty));
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setMinimumSize( new Dimension( 100, 100 ));

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("Analog Clock");

        // create the container
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        // create the clock Bean
        AnalogClockBean clockBean = new AnalogClockBean();

        // add the clock to the container
        contentPane.add(clockBean, BorderLayout.CENTER);

        frame.setContentPane(contentPane);
        frame.pack();
        // pack sizes the frame from the 250 by 250 preferred size set in the constructor.
        frame.setLocationRelativeTo(null);
        // activate clock
        clockBean.start();

        frame.setVisible(true);
    }
}
