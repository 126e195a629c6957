/*
 * Subclass of Splash that connects it to the splash layout through the AndroidAnnotations view
 * notifier and starts its work. onCreate makes this instance's notifier current while the
 * preferences are created and the instance registers itself, then restores the previous notifier.
 * onCreateView inflates the splash layout when the superclass supplies none. onViewCreated fires
 * the notifier, and its callback binds the progress bar and calls init(), which starts the ad load
 * and the wait. Instances come from the static builder.
 */
package police.scanner.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;

public final class Splash_ extends Splash
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the current notifier, hence the swap around init_ and the
        // restore after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_splash, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With the bar null, progress updates from Splash's tasks that are still running are
        // skipped by their null checks.
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences are built from the activity, which is available once onCreate runs.
        // showAd() reads them later.
        Splash_.super.prefs = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Splash_.FragmentBuilder_ builder() {
        return new Splash_.FragmentBuilder_();
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init() runs after the bar is bound because it calls setMax on it. Each new view calls
        // init() again, which starts another ad load and wait.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<Splash_.FragmentBuilder_, Splash>
    {


        @Override
        public Splash build() {
            Splash_ fragment_ = new Splash_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
