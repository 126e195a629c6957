/*
 * Subclass of RateDialog that wires it to its layout through the AndroidAnnotations view notifier.
 * onCreate makes this instance's notifier current while the preferences are created and the
 * instance registers itself, then restores the previous notifier. onCreateView inflates the rating
 * layout when the superclass supplies no view. onViewCreated fires the notifier, and its callback
 * binds the rating bar and hooks the two buttons to positive() and negative(). Instances come from
 * the static builder, and toasts are handed to the main thread through the executor.
 */
package police.scanner.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;

public final class RateDialog_ extends RateDialog
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ attaches to whichever notifier is current, so the swap must
        // surround init_. Restoring the previous notifier afterwards leaves other components'
        // notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in those windows
        // give null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass supplies no view, the rating layout is inflated without being
        // attached to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_rate, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be released. ratingBar is
        // bound again when the next view is created.
        contentView_ = null;
        ratingBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences use the activity as their context, which is available by the time
        // onCreate runs.
        RateDialog_.super.prefs = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RateDialog_.FragmentBuilder_ builder() {
        return new RateDialog_.FragmentBuilder_();
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs each time a view is created. A missing button is skipped, but a missing rating bar
        // leaves ratingBar null.
        ratingBar = ((RatingBar) hasViews.internalFindViewById(R.id.ratingBar));
        View view_positive = hasViews.internalFindViewById(R.id.positive);
        View view_negative = hasViews.internalFindViewById(R.id.negative);
        if (view_positive!= null) {
            view_positive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RateDialog_.this.positive();
                }

            });
        }
        if (view_negative!= null) {
            view_negative.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RateDialog_.this.negative();
                }

            });
        }
    }

    @Override
    protected void showShortToast(final int resId) {
        // Hands the toast to the main thread through the executor with no delay, so positive() can
        // call it whatever thread it runs on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateDialog_.super.showShortToast(resId);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RateDialog_.FragmentBuilder_, RateDialog>
    {


        @Override
        public RateDialog build() {
            RateDialog_ fragment_ = new RateDialog_();
            // args is the builder's argument bundle; attaching it here keeps it with the fragment
            // across recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
