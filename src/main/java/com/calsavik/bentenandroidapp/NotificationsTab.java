/*
 * Shows the oldest pending notification and enables the yes, no and ignore buttons, or shows a
 * ready message with the buttons disabled when the table is empty. onViewCreated captures the view
 * references before initialize runs. initialize is public so it can be called again with a context
 * to refresh the screen.
 */
package com.calsavik.bentenandroidapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class NotificationsTab extends Fragment {

    // GUI control
    private TextView _notifyView = null;
    private Button _yesButton = null;
    private Button _noButton = null;
    private Button _ignoreButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        _notifyView = view.findViewById(R.id.notificationTxtView);
        _yesButton = view.findViewById(R.id.yesButton);
        _noButton = view.findViewById(R.id.noButton);
        _ignoreButton = view.findViewById(R.id.ignoreButton);

        // A failure while reading the database is shown to the user as a long Toast with the
        // exception message, instead of stopping view creation.
        try {
            initialize(view.getContext());
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    // initialize
    public void initialize(Context context) throws Exception {
        // get the count of pending notifications
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int pendingNots = NotificationInfo.pendingNotifications(db);
        if (pendingNots == 0) {
            resetGUI();
        }
        else {
            NotificationInfo ni = NotificationInfo.getNextNotification(db);

            String msgType = ni.getNotificationType();
            // The four known types fall through to one shared displayNotification call. Any other
            // type leaves the text and buttons as they were.
            switch (msgType) {

                case "CONFIRM_DEVICE_REGISTRATION":
                    // Confirm Device Registration
                case "CONFIRM_ADMIN_DEVICE":
                    // Confirm admin device
                case "LOGIN_REQUEST":
                    // Confirm Login Attempt
                case "CC_TRANSACTION":
                    // Credit Card transaction
                    displayNotification(pendingNots, ni);
                    break;

                default:
                    break;
            }
        }
        dbHelper.close();
    }

    // display notifications
    private void displayNotification(int pending, NotificationInfo ni) {
        if (_notifyView != null) {
            String display = pending + " Notifications Pending\n\n";
            display += "Please respond to ...\n\n";
            display += ni.getNotificationText();
            _notifyView.setText(display);
            _yesButton.setEnabled(true);
            _noButton.setEnabled(true);
            _ignoreButton.setEnabled(true);
        }
    }

    // reset
    private void resetGUI() {
        // Each control is null-checked on its own, so the reset also works before the view exists.
        if (_notifyView != null) {
            _notifyView.setText("Ready to receive Notifications");
        }
        if (_yesButton != null) {
            _yesButton.setEnabled(false);
        }
        if (_noButton != null) {
            _noButton.setEnabled(false);
        }
        if (_ignoreButton != null) {
            _ignoreButton.setEnabled(false);
        }
    }
}
