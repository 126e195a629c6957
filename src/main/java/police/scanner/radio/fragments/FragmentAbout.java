/*
 * Shows an About screen as a list whose rows come from two string-array resources plus a fixed
 * icon array, and turns taps on some rows into actions. onCreateView inflates the layout, builds
 * the adapter, attaches it to the list and installs the click listener in that order. Taps can
 * open an email chooser, show a frameless rate dialog as a fragment, or open a view intent for a
 * link taken from a string resource. The fragment also adds the main options menu.
 */
package police.scanner.radio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import police.scanner.radio.R;
import police.scanner.radio.adapters.AdapterAbout;

public class FragmentAbout extends Fragment {

	/**
	 * Icons in row order. Index i pairs with the i-th title and subtitle, so the click positions
	 * 2, 3 and 4 line up with the email, rate and more icons.
	 */
	Integer[] imageId = {
				R.drawable.ic_action_home,
				R.drawable.ic_action_build,
				R.drawable.ic_action_email,
				R.drawable.ic_action_rate,
                R.drawable.ic_action_more,
				};

    String[] titleId;
    String[] subtitleId;

	ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the main menu would not be
        // added for this fragment.
        setHasOptionsMenu(true);

        titleId = getResources().getStringArray(R.array.title);
        subtitleId = getResources().getStringArray(R.array.subtitle);

        AdapterAbout adapter = new AdapterAbout(getActivity(), titleId, subtitleId, imageId);
        list = view.findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each position is tested on its own, and only 2, 3 and 4 react. Taps on rows 0
                // and 1 do nothing.
                if (position == 2) {
                    Intent mEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "apps@developer.example", null));
                    startActivity(Intent.createChooser(mEmail, "Send email..."));
                }
                if (position == 3) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    RateDialog rateDialog = RateDialog_.builder().build();
                    rateDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // saved its state, at the cost of losing this transaction on restore. The
                    // back-stack entry lets Back remove the dialog.
                    ft.add(rateDialog, "fragment_rate").addToBackStack(null).commitAllowingStateLoss();
                }
                if (position == 4) {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
                    startActivity(appStoreIntent);
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home/Up item is consumed with no action, so it never reaches the superclass handler.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
