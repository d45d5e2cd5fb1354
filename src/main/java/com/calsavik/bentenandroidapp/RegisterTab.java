/*
 * Shows the registration form and sets its state from local storage once the view exists.
 * initialize asks BentenUtil whether the device is registered. If it is, the stored user and
 * device record is read through DBHelper and UserInfo, copied into the five text fields, and those
 * fields and the register button are locked. If not, all of them are unlocked for input. Any
 * exception during this setup is only logged, so the form keeps whatever state it had reached.
 */
package com.calsavik.bentenandroidapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class RegisterTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Runs after inflation, so every findViewById in initialize resolves against the register
        // layout.
        initialize(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initialize(View view, Bundle savedInstanceState)
    {
        try
        {
            Context context = view.getContext();
            boolean bRegistered = BentenUtil.isDeviceRegistered(context);
            Button btnRegister = view.findViewById(R.id.buttonRegister);
            EditText fstName = view.findViewById(R.id.editTxtFirstName);
            EditText lastName = view.findViewById(R.id.editTxtLastName);
            EditText e_mail = view.findViewById(R.id.editTxtEMail);
            EditText phoneNum = view.findViewById(R.id.editTxtPhoneNumber);
            EditText devName = view.findViewById(R.id.editTxtDeviceName);
            if (bRegistered)
            {
                // The helper is closed right after load because the values are already copied into
                // UserInfo fields and the form needs no open database afterwards.
                DBHelper dbHelper = new DBHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                UserInfo ui = new UserInfo();
                ui.load(db);
                dbHelper.close();
                btnRegister.setEnabled(false);
                String strFirstName = ui.getFirstName();
                String strLastName = ui.getLastName();
                String strUserName = ui.getUserName();
                String strPhoneNumber = ui.getPhoneNumber();
                // Not null after a successful load, since load always creates a fresh DeviceInfo
                // before returning.
                DeviceInfo di = ui.getDeviceInfo();
                String strDevName = di.getDeviceName();
                fstName.setEnabled(false);
                fstName.setText(strFirstName);
                lastName.setEnabled(false);
                lastName.setText(strLastName);
                e_mail.setEnabled(false);
                e_mail.setText(strUserName);
                phoneNum.setEnabled(false);
                phoneNum.setText(strPhoneNumber);
                devName.setEnabled(false);
                devName.setText(strDevName);
            }
            else
            {
                // Each field and the button are enabled explicitly, so the form is editable
                // whatever the layout declares; existing text is left alone.
                fstName.setEnabled(true);
                lastName.setEnabled(true);
                e_mail.setEnabled(true);
                phoneNum.setEnabled(true);
                devName.setEnabled(true);
                btnRegister.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            // Failures from the registration check, the database or view lookups end here, so the
            // fragment still shows, possibly with only some fields filled or locked.
            Log.e("Initialization", e.getMessage());
        }
    }
}
