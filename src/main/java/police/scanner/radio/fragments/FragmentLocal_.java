/*
 * Subclass of FragmentLocal that supplies its setup and threading. onCreate creates the
 * preferences and registers for view binding. Once the view exists, onViewChanged looks up the
 * views, wires the title and the search button to the location dialog, and calls init().
 * getLocationData runs on a background executor, while noData and setupAdapter are posted to the
 * UI thread; calls made from the base class go through these overrides. onDestroyView clears the
 * view fields, which is why the base class checks them for null.
 */
package police.scanner.radio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;

public final class FragmentLocal_
    extends FragmentLocal
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Objects stored by class for getBean and putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ runs, so the registration in
        // init_ goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before FragmentLocal.onCreate, so prefs is already set by then.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default Fragment returns null here, in which case fragment_local is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_local, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the base class's null checks skip views that no longer exist.
        contentView_ = null;
        locationText = null;
        listView = null;
        titleText = null;
        loadingBar = null;
        loadingText = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged with the newly created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * init() runs last, after every view field and click listener is set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        locationText = ((TextView) hasViews.internalFindViewById(R.id.locationText));
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_radio));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        loadingBar = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_bar));
        loadingText = ((TextView) hasViews.internalFindViewById(R.id.loading_text));
        View view_search_button = hasViews.internalFindViewById(R.id.search_button);
        if (titleText!= null) {
            titleText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentLocal_.this.searchFromTitle();
                }

            }
            );
        }
        if (view_search_button!= null) {
            view_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentLocal_.this.searchFromButton();
                }

            }
            );
        }
        init();
    }

    @Override
    protected void noData() {
        // Posted to the UI thread because it is reached from getLocationData, which runs on a
        // background thread here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentLocal_.super.noData();
            }

        }, 0L);
    }

    @Override
    protected void setupAdapter() {
        // Reached from a query callback; posting keeps the view and adapter changes on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentLocal_.super.setupAdapter();
            }

        }, 0L);
    }

    @Override
    protected void getLocationData(final String value) {
        // The base query setup runs off the UI thread. Anything it throws is handed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentLocal_.super.getLocationData(value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentLocal>
    {


        @Override
        public FragmentLocal build() {
            // Callers of builder() get this subclass with the builder's arguments set.
            FragmentLocal_ fragment_ = new FragmentLocal_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
