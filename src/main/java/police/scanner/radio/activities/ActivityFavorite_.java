/*
 * Extends ActivityFavorite to wire it up at runtime. onCreate builds the preferences object and
 * registers this instance for view-change callbacks, runs the parent's onCreate with its own
 * notifier installed, then inflates activity_favorite. Each setContentView override fires that
 * notifier, so onViewChanged copies every widget into the parent's fields, attaches the stop,
 * pause and source-toggle click handlers, and finally calls init(). Menu items are routed by id to
 * actionCodes and actionSleep. The nested builder creates intents that open this activity from a
 * context, a framework fragment or a support fragment.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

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

public final class ActivityFavorite_
        extends ActivityFavorite
        implements HasViews, BeanHolder, OnViewChangedListener
{

    /**
     * Installed as the current notifier only during onCreate, so listeners registered in that
     * window are called back when this activity's content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class. A class with no entry yields null, and putting
     * the same class twice replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier first makes the registerOnViewChangedListener call
        // in init_ land on it. The previous notifier is restored after super.onCreate, so other
        // objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that prefs is already set when the parent's onCreate reads
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view fires notifyViewChanged, which runs onViewChanged and then
        // init(). It comes last so that every field is bound before init uses it.
        setContentView(R.layout.activity_favorite);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A wrong view type surfaces as a ClassCastException where the
        // caller assigns the result, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the lookups in onViewChanged can
        // find the views.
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
     * Typical use is intent(context).start(). The fragment overloads let startForResult deliver
     * the result to that fragment.
     */
    public static ActivityFavorite_.IntentBuilder_ intent(Context context) {
        return new ActivityFavorite_.IntentBuilder_(context);
    }

    public static ActivityFavorite_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityFavorite_.IntentBuilder_(fragment);
    }

    public static ActivityFavorite_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityFavorite_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no view with that id, and the field is then
        // left null. The click handlers below are attached only to views that were found.
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_radio));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        messageNoFaves = ((TextView) hasViews.internalFindViewById(R.id.message_no_faves));
        mainBar = ((LinearLayout) hasViews.internalFindViewById(R.id.main_bar));
        mainBarStation = ((TextView) hasViews.internalFindViewById(R.id.main_bar_station));
        mainBarPause = ((ImageView) hasViews.internalFindViewById(R.id.main_pause));
        mainBarSources = ((TextView) hasViews.internalFindViewById(R.id.main_bar_sources));
        mainBarNext = ((TextView) hasViews.internalFindViewById(R.id.main_bar_next));
        adLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.bannerLayout));
        mAdView = ((AdView) hasViews.internalFindViewById(R.id.adView));
        // These two views receive click handlers only; they are not kept in fields.
        View view_sourceToggle = hasViews.internalFindViewById(R.id.main_bar_source_toggle);
        View view_main_stop = hasViews.internalFindViewById(R.id.main_stop);
        if (view_main_stop!= null) {
            view_main_stop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view_main_stop) {
                    ActivityFavorite_.this.stop();
                }

            });
        }
        if (mainBarPause!= null) {
            mainBarPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityFavorite_.this.pause();
                }

            });
        }
        if (view_sourceToggle!= null) {
            view_sourceToggle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityFavorite_.this.sourceToggle();
                }

            });
        }
        // Called after every field above is assigned, so init can rely on toolbar, listView and
        // the ad views.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Inflates the menu before delegating, so super's return value decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // A handled id returns true to consume the event; any other id falls through to super.
        if (itemId == R.id.action_codes) {
            actionCodes();
            return true;
        }
        if (itemId == R.id.action_sleep) {
            actionSleep();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityFavorite_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used. startForResult checks
         * the support fragment first, then the framework fragment, then the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFavorite_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context; a fragment that is not attached
            // returns null here.
            super(fragment.getActivity(), ActivityFavorite_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFavorite_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            androidx.fragment.app.Fragment fragmentSupport = fragmentSupport_;
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                Fragment fragment = fragment_;
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so it starts the
                    // activity plainly and requestCode is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
