/*
 * Lets the user pick a span of hours and minutes in a dialog with no title, then schedules the
 * service to stop after that span, or cancels a stop already scheduled. init() must run after the
 * time picker is bound, and it sets a 24-hour view at 0:00. positive() turns the picker into
 * minutes, hands them to StopServiceReceiver and shows the clock time when the timer ends.
 */
package police.scanner.radio.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import police.scanner.radio.R;
import police.scanner.radio.receivers.StopServiceReceiver;

public class SleepDialog extends DialogFragment{

    TimePicker timePicker;

    public SleepDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    protected void init(){

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
    }

    protected void positive() {
        int minutes = 0;
        // Hours and minutes become one total in minutes. For example, 1:30 gives 60 + 30 = 90.
        minutes += (timePicker.getCurrentHour() * 60);
        minutes += timePicker.getCurrentMinute();

        // A span of 0:00 keeps the dialog open with a hint instead of scheduling a stop.
        if(minutes > 0){
            new StopServiceReceiver().scheduleSleep(getActivity().getApplicationContext(),minutes);

            Calendar calendar = Calendar.getInstance();
            // The end time shown is now plus the span. For example, 10:15 PM plus 90 minutes reads
            // 11:45 PM in the h:mm a format.
            calendar.add(Calendar.MINUTE,minutes);
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

            Toast.makeText(getActivity(), getString(R.string.sleep_set,timeFormat.format(calendar.getTime())), Toast.LENGTH_SHORT).show();

            dismiss();
        }else{
            Toast.makeText(getActivity(), getString(R.string.sleep_set_none), Toast.LENGTH_SHORT).show();
        }

    }

    protected void cancel(){
        new StopServiceReceiver().cancelSleep(getActivity().getApplicationContext());
        Toast.makeText(getActivity(), "Sleep timer canceled", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
