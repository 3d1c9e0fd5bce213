/*
 * Shows a test window with the clock beside a slider, a Run toggle and a "smooth" check box. The
 * slider holds a time of day in seconds, which is split into hours, minutes and seconds and
 * written to the stopped clock. Selecting Run disables the slider and starts the clock's timer.
 * Deselecting it stops the timer and copies the clock's time back into the slider. The check box
 * switches the timer interval between 10 ms and 1000 ms. analogClock and analogClockBean1 are the
 * same bean, so the controls drive the clock that is laid out.
 */
package net.peltezo.beans;

public class AnalogClockTest extends javax.swing.JFrame {

    /**
     * Set before the constructor body runs, so initComponents can place this bean.
     */
    private AnalogClockBean analogClock = new AnalogClockBean();

    /**
     * Creates new form AnalogClockTest
     */
    public AnalogClockTest() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        slider = new javax.swing.JSlider();
        toggleButton = new javax.swing.JToggleButton();
        checkBox = new javax.swing.JCheckBox();
        // the displayed clock is the one driven by the controls
        analogClockBean1 = analogClock;

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Major ticks every 21600 seconds (six hours), up to 86399, which is 23:59:59.
        slider.setMajorTickSpacing(21600);
        slider.setMaximum(86399);
        slider.setPaintTicks(true);
        slider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderStateChanged(evt);
            }
        });

        toggleButton.setText("Run");
        toggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonStateChanged(evt);
            }
        });

        checkBox.setText("smooth");
        // Starts checked, matching the bean's default 10 ms interval.
        checkBox.setSelected(true);
        checkBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxStateChanged(evt);
            }
        });

        javax.swing.GroupLayout analogClockBean1Layout = new javax.swing.GroupLayout(analogClockBean1);
        analogClockBean1.setLayout(analogClockBean1Layout);
        analogClockBean1Layout.setHorizontalGroup(
            analogClockBean1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 341, Short.MAX_VALUE)
        );
        analogClockBean1Layout.setVerticalGroup(
            analogClockBean1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The clock is held at 341 pixels wide, while vertically it stretches from a preferred
        // 338. paintComponent uses the smaller side, so the face stays round.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(analogClockBean1, javax.swing.GroupLayout.PREFERRED_SIZE, 341, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(slider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(toggleButton)
                    .addComponent(checkBox))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 223, Short.MAX_VALUE)
                        .addComponent(checkBox)
                        .addGap(18, 18, 18)
                        .addComponent(toggleButton)
                        .addGap(18, 18, 18)
                        .addComponent(slider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(analogClockBean1, javax.swing.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }

    private void sliderStateChanged(javax.swing.event.ChangeEvent evt) {
        // Splits seconds into fields, for example 45296 gives 56 seconds, then 754 minutes gives
        // 34 minutes and 12 hours, so 12:34:56.
        int now = slider.getValue();
        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        if (now > 0) {
            seconds = now % 60;
            now /= 60;
        }
        if (now > 0) {
            minutes = now % 60;
            now /= 60;
        }
        if (now > 0) {
            hours = now % 24;
        }

        // These setters do not repaint, so the repaint is asked for here.
        analogClock.setSeconds(seconds);
        analogClock.setMinutes(minutes);
        analogClock.setHours(hours);
        analogClock.repaint();
    }

    private void toggleButtonStateChanged(java.awt.event.ItemEvent evt) {
        if (toggleButton.isSelected()) {
            slider.setEnabled(false);
            // With the 1000 ms interval, start sleeps on the event thread until the next whole
            // second before the timer begins.
            analogClock.start();
        } else {
            slider.setEnabled(true);
            analogClock.stop();
            // Rebuilds seconds from HOUR_OF_DAY, so the value stays within 0 to 86399. Setting it
            // calls sliderStateChanged, which writes the same time back and clears the
            // milliseconds.
            slider.setValue(analogClock.getHours() * 60 * 60
                    + analogClock.getMinutes() * 60
                    + analogClock.getSeconds());
        }
    }

    private void checkBoxStateChanged(java.awt.event.ItemEvent evt) {
        if (checkBox.isSelected()) {
            // The bean restarts its timer with the new interval if it was running.
            analogClock.setIntervalInMillis(10);
        } else {
            analogClock.setIntervalInMillis(1000);
        }
    }

    private void analogClockPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new AnalogClockTest().setVisible(true);
            }
        });
    }

    private net.peltezo.beans.AnalogClockBean analogClockBean1;
    private javax.swing.JCheckBox checkBox;
    private javax.swing.JSlider slider;
    private javax.swing.JToggleButton toggleButton;
}
