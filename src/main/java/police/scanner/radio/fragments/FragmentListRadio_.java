/*
 * Adds view binding and service lookups to FragmentListRadio. While onCreate has this fragment's
 * notifier current, init_ creates prefs, registers the fragment and gets the AudioManager from the
 * application context, all before the parent's onCreate. onViewCreated fires the notifier, and
 * onViewChanged binds listView and progressBar and then calls init(), which registers the context
 * menu and builds the station adapter. onDestroyView drops the view references.
 */
package police.scanner.radio.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;

public final class FragmentListRadio_ extends FragmentListRadio implements BeanHolder,HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // Registration in init_ goes to whichever notifier is current, so the swap has to wrap
        // init_. It is undone once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs exist before anything in the parent reads them.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists. The unchecked cast fails only where the caller assigns
        // the result.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Uses fragment_list_radio when the parent supplies no view, inflated without attaching to
        // the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_radio, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        listView = null;
        // Clearing these frees the old view hierarchy. onViewChanged binds them again when a new
        // view is created.
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Taken from the application context, so it does not hold on to the activity.
        audioManager = ((AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Causes onViewChanged to run; contentView_ is already set at this point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_radio));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // init() needs listView bound, because it registers the context menu on it and sets its
        // adapter.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentListRadio>
    {


        @Override
        public FragmentListRadio build() {
            // The subclass is built so the wiring applies, and the builder's arguments are handed
            // to it.
            FragmentListRadio_ fragment_ = new FragmentListRadio_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
