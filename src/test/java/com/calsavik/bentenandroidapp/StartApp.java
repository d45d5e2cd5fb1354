/*
 * Builds a text picture of the first screen: the tab names, with the selected one in brackets,
 * then each text-bearing view under the fragment container in layout order.
 */
package com.calsavik.bentenandroidapp;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric, against the web-service stand-in on
 * 127.0.0.1, and prints what the screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.webService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            // Brackets mark the selected tab, so a fresh install prints "Tabs: [Register]
            // Notifications" followed by the third tab.
            screen.append(tab == actionBar.getSelectedTab() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        print(activity.findViewById(R.id.fragment_container), screen.append('\n'));
        System.out.print(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // Tested before ViewGroup; EditText and Button are TextView subclasses and get their own
        // extras below.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Drops the AppCompat prefix, so an AppCompatEditText prints as EditText.
            screen.append(view.getClass().getSimpleName().replace("AppCompat", ""));
            if (view instanceof EditText) {
                screen.append(" (").append(text.getHint()).append(')');
            }
            // Indents continuation lines by four spaces, so multi-line text such as the help text
            // stays under its view's line.
            screen.append(": ").append(text.getText().toString().replace("\n", "\n    "));
            if (view instanceof EditText || view instanceof Button) {
                screen.append(view.isEnabled() ? "  [enabled]" : "  [disabled]");
            }
            screen.append('\n');
        } else if (view instanceof ViewGroup) {
            // Walks the children depth first in their order, and views that are neither TextView
            // nor ViewGroup print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
