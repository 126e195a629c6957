/*
 * During onCreate this activity swaps in its own view-change notifier and then creates prefs,
 * registers itself as a listener and reads the category extra, all before the superclass onCreate
 * runs. It restores the previous notifier and only then sets the layout. That setContentView call
 * notifies onViewChanged, which binds the fields, attaches the click listeners and calls init().
 * IntentBuilder_ is the way in: it builds the intent with the category extra and starts the
 * activity from a support fragment, a platform fragment or a context.
 */
package police.scanner.radio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

/**
 * Adds preference setup, the "category" extra, view binding, click wiring and menu handling to
 * ActivityRadioByCategory. init() runs each time a content view is set.
 */
public final class ActivityRadioByCategory_
        extends ActivityRadioByCategory
        implements HasViews, BeanHolder, OnViewChangedListener
{

    /**
     * The one key used both when IntentBuilder_.category writes the value and when injectExtras_
     * reads it back, so the two sides cannot drift apart.
     */
    public static final String CATEGORY_EXTRA = "category";
    /**
     * Belongs to this activity alone; the static registerOnViewChangedListener call in init_ only
     * reaches it because onCreate makes it the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean, keyed by class; a class that was never put reads back
     * as null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so init_ must run between
        // this swap and the restore below; restoring afterwards hands the previous notifier back
        // to any enclosing code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so prefs and category are already filled when
        // this call reaches onViewChanged and init().
        setContentView(R.layout.activity_radio_by_category);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException only
        // where the caller casts it, as in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate so prefs is already set for anything the superclass
        // onCreate does.
        prefs = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The category extra is also read before super.onCreate, so it is in place before init()
        // runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any later setContentView call rebinds all views and runs
        // init() again.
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
     * The Fragment variants keep the fragment so that startForResult can deliver the result back
     * to it rather than to its activity.
     */
    public static ActivityRadioByCategory_.IntentBuilder_ intent(Context context) {
        return new ActivityRadioByCategory_.IntentBuilder_(context);
    }

    public static ActivityRadioByCategory_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRadioByCategory_.IntentBuilder_(fragment);
    }

    public static ActivityRadioByCategory_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityRadioByCategory_.IntentBuilder_(supportFragment);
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
        // Each view is looked up by id in the current content view; an id missing from the layout
        // leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_radio));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        mainBar = ((LinearLayout) hasViews.internalFindViewById(R.id.main_bar));
        mainBarStation = ((TextView) hasViews.internalFindViewById(R.id.main_bar_station));
        mainBarPause = ((ImageView) hasViews.internalFindViewById(R.id.main_pause));
        mainBarSources = ((TextView) hasViews.internalFindViewById(R.id.main_bar_sources));
        mainBarNext = ((TextView) hasViews.internalFindViewById(R.id.main_bar_next));
        adLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.bannerLayout));
        mAdView = ((AdView) hasViews.internalFindViewById(R.id.adView));
        // These two views are not stored in fields; they only receive click listeners below.
        View view_main_stop = hasViews.internalFindViewById(R.id.main_stop);
        View view_main_bar_source_toggle = hasViews.internalFindViewById(R.id.main_bar_source_toggle);
        // The null checks let a layout without these views still bind without failing.
        if (view_main_stop!= null) {
            view_main_stop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityRadioByCategory_.this.stop();
                }

            });
        }
        if (mainBarPause!= null) {
            mainBarPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityRadioByCategory_.this.pause();
                }

            });
        }
        if (view_main_bar_source_toggle!= null) {
            view_main_bar_source_toggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityRadioByCategory_.this.sourceToggle();
                }

            });
        }
        // init() runs last, after every field and listener is in place.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The superclass's return value decides whether the inflated menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The codes and sleep items are consumed here; any other id, such as the home button,
        // falls through to the superclass.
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

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no category key, category keeps whatever value it already held.
        if (extras_!= null) {
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                category = extras_.getString(CATEGORY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the field is refreshed here; nothing calls init() again, so views that depend on
        // category do not update through this path.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityRadioByCategory_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fields, and startForResult checks them in
         * order: support fragment first, then platform fragment.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRadioByCategory_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity is used as the context of the
            // intent.
            super(fragment.getActivity(), ActivityRadioByCategory_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRadioByCategory_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the "category" extra read into the category field. This replaces
         * IntentBuilder.category(String), which would add an intent category instead.
         */
        @Override
        public ActivityRadioByCategory_.IntentBuilder_ category(String category) {
            return super.extra(CATEGORY_EXTRA, category);
        }

    }

}
