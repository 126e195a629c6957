/*
 * Completes MainActivity by supplying its fields, views, clicks, options menu and launch intents.
 * onCreate first runs init_ to set prefs, app and notificationHelper and to register this activity
 * with its own view notifier, then runs MainActivity.onCreate. Only after that does it set the
 * layout, whose setContentView fires onViewChanged. That callback binds the views, attaches the
 * bar's click handlers and finally calls init(), so the drawer and fragments are set up after the
 * parent's onCreate. IntentBuilder_ builds intents for this class from a Context, a framework
 * Fragment or a support Fragment.
 */
package police.scanner.radio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.MyApplication_;
import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.utilities.NotificationHelper_;

public final class MainActivity_ extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the view listeners registered during init_; every setContentView overload notifies
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; it starts empty and holds at most one bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so the registration in init_ attaches
        // this activity to it; the previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the fields are already set; it triggers onViewChanged
        // and hence init().
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast; a missing id yields null, which onViewChanged guards against for the
        // click targets.
        return ((T) findViewById(id));
    }

    /**
     * Must run before super.onCreate because MainActivity.onCreate reads app and prefs.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MyApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this, null);
    }

    /**
     * All three overloads notify, so the views are bound however the layout is set; setting it
     * again would rebind the views and run init() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Assigns every view field before attaching handlers, then calls init() last because it needs
     * the toolbar, the drawer and the navigation view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        mDrawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        mNavigationView = hasViews.internalFindViewById(R.id.main_drawer);
        mainBar = hasViews.internalFindViewById(R.id.main_bar);
        mainBarStation = hasViews.internalFindViewById(R.id.main_bar_station);
        mainBarPause = hasViews.internalFindViewById(R.id.main_pause);
        mainBarSources = hasViews.internalFindViewById(R.id.main_bar_sources);
        mainBarNext = hasViews.internalFindViewById(R.id.main_bar_next);
        adLayout = hasViews.internalFindViewById(R.id.bannerLayout);
        mAdView = hasViews.internalFindViewById(R.id.adView);
        // These two views are only click targets and are not kept in fields.
        View viewById_main_stop = hasViews.internalFindViewById(R.id.main_stop);
        View viewById_main_bar_source_toggle = hasViews.internalFindViewById(R.id.main_bar_source_toggle);

        if (viewById_main_stop!= null) {
            viewById_main_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.stop();
                }
            }
            );
        }
        if (mainBarPause!= null) {
            mainBarPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.pause();
                }
            }
            );
        }
        if (viewById_main_bar_source_toggle!= null) {
            viewById_main_bar_source_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.sourceToggle();
                }
            }
            );
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each handled item returns true; anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_codes) {
            actionCodes();
            return true;
        }
        if (itemId_ == R.id.action_sleep) {
            actionSleep();
            return true;
        }
        if (itemId_ == android.R.id.home) {
            optionHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts MainActivity_ through whichever caller it was built from, so results return to that
     * caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, then a framework fragment, then an Activity
            // context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Built with the stored context so the caller can chain a transition after the start.
            return new PostActivityStarter(context);
        }

    }

}
