/*
 * Extends ActivityRadioCodes with the wiring that its annotations ask for. onCreate makes this
 * activity's notifier current, then init_ creates prefs and registers the activity as a listener.
 * It then calls the superclass onCreate, restores the previous notifier and sets the layout.
 * Setting the layout triggers onViewChanged, which looks up toolbar and listView and calls init().
 * IntentBuilder_ starts the screen from a context, a platform fragment or a support fragment.
 */
package police.scanner.radio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;

/**
 * Adds preference setup and view binding to ActivityRadioCodes. init() runs each time a content
 * view is set.
 */
public final class ActivityRadioCodes_
        extends ActivityRadioCodes
        implements HasViews, BeanHolder, OnViewChangedListener
{

    /**
     * Only reaches this activity through registerOnViewChangedListener because onCreate makes it
     * the current notifier before init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store for getBean and putBean; an unknown class reads back as null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is swap, init_, super.onCreate, then restore: registration in init_ must land
        // on this notifier, and prefs must exist before the superclass onCreate reads
        // prefs.showInterstitialCodes().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the superclass has loaded any interstitial, and it is this call that creates
        // the adapter through onViewChanged and init().
        setContentView(R.layout.activity_radio_codes);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type surfaces as ClassCastException at the
        // caller's explicit cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so calling setContentView again builds a fresh query and
        // adapter through init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The static entry points; the fragment overloads let a result return to the fragment that
     * started the screen.
     */
    public static ActivityRadioCodes_.IntentBuilder_ intent(Context context) {
        return new ActivityRadioCodes_.IntentBuilder_(context);
    }

    public static ActivityRadioCodes_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRadioCodes_.IntentBuilder_(fragment);
    }

    public static ActivityRadioCodes_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityRadioCodes_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The unchecked cast returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be in the layout: init() uses toolbar and listView without null checks.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_codes));
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityRadioCodes_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRadioCodes_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityRadioCodes_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment must be attached, since its activity serves as the context.
            super(fragment.getActivity(), ActivityRadioCodes_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment first, then the platform fragment, then an Activity
            // context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is not used here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
