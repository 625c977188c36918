/*
 * Turns controller input into one direction code: 38 up, 40 down, 37 left, 39 right, or 0 for
 * none. Hat-axis motion and D-pad key events are read first. Analog stick axes are consulted only
 * when the D-pad gives nothing.
 */
package com.quanora.browser.utility;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class TvControllerHelper {
    public static final int UP = 38;
    public static final int DOWN = 40;
    public static final int LEFT = 37;
    public static final int RIGHT = 39;

    public static int getDirectionPressed(MotionEvent event) {
        int direction = getDPadDirectionPressed(event);
        // Stick axes are used only when the hat axes give 0. For example, hat (0,0) with stick Y
        // at -1 returns UP.
        if (direction == 0)
            return getJoystickDirectionPressed(event);

        return direction;
    }

    public static int getDPadDirectionPressed(InputEvent event) {
        if (event instanceof MotionEvent) {
            // Read the hat axis values of the D-pad
            MotionEvent motionEvent = (MotionEvent) event;
            float xaxis = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
            float yaxis = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);

            // Only exact ±1.0 hat values count. X is tested before Y, so a diagonal hat of (-1,-1)
            // reports LEFT.
            if (Float.compare(xaxis, -1.0f) == 0) {
                return LEFT;
            }
            else if (Float.compare(xaxis, 1.0f) == 0) {
                return RIGHT;
            }
            else if (Float.compare(yaxis, -1.0f) == 0) {
                return UP;
            }
            else if (Float.compare(yaxis, 1.0f) == 0) {
                return DOWN;
            }
        }
        // Check if the key event was a D-pad button press
        else if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return LEFT;
            }
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return RIGHT;
            }
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return UP;
            }
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                return DOWN;
            }
        }
        // Other event types, non-D-pad keys and partial hat values all end here with 0.
        return 0;
    }

    public static int getJoystickDirectionPressed(MotionEvent event) {
        double x = event.getAxisValue(MotionEvent.AXIS_X);
        double y = event.getAxisValue(MotionEvent.AXIS_Y);

        // The stick must be fully deflected: a Y of -0.9 gives no direction. Unlike the D-pad, Y
        // is tested first, so a stick at x=1, y=-1 reports UP.
        if (y == -1)
            return UP;
        if (y == 1)
            return DOWN;
        if (x == -1)
            return LEFT;
        if (x == 1)
            return RIGHT;

        return 0;
    }
}
