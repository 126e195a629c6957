/*
 * Subclass of SleepDialog that binds it to the sleep layout through the AndroidAnnotations view
 * notifier. onCreate makes this instance's notifier current while the instance registers itself as
 * a listener, then restores the previous notifier. onCreateView inflates the sleep layout when the
 * superclass supplies none. onViewCreated fires the notifier, and its callback binds the time
 * picker and hooks the two buttons to positive() and cancel(). It then calls init() to set up the
 * picker. Instances come from the static builder.
 */
package police.scanner.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import police.scanner.radio.R;

public final class SleepDialog_ extends SleepDialog
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the current notifier, so the swap must surround init_ and
        // be undone afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists, that is, before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_sleep, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the picker drops the reference into the destroyed view. It is bound again with
        // the next view.
        timePicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SleepDialog_.FragmentBuilder_ builder() {
        return new SleepDialog_.FragmentBuilder_();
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
        // The picker is bound before init() below because init() uses it. A layout without a
        // picker would fail there.
        timePicker = ((TimePicker) hasViews.internalFindViewById(R.id.timePicker));
        View view_positive = hasViews.internalFindViewById(R.id.positive);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (view_positive!= null) {
            view_positive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SleepDialog_.this.positive();
                }

            });
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SleepDialog_.this.cancel();
                }

            });
        }
        // Runs after the views are bound on every view creation, setting the picker to a 24-hour
        // view at 0:00.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SleepDialog_.FragmentBuilder_, SleepDialog>
    {


        @Override
        public SleepDialog build() {
            SleepDialog_ fragment_ = new SleepDialog_();
            // Passes the builder's argument bundle to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
