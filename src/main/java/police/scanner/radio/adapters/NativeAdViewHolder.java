package police.scanner.radio.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import police.scanner.radio.R;

/**
 * Row that loads and shows one native ad in a template view.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder{

    private Context context;
    private TemplateView adTemplate;
    private AdLoader adLoader;
    private NativeAd nativeAd;

    /**
     * The one-argument constructor leaves context null. This must be called before bindAd,
     * or it throws NullPointerException.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        adTemplate = itemView.findViewById(R.id.ad_template);
    }

    public NativeAdViewHolder(View itemView, Context context) {
        super(itemView);
        adTemplate = itemView.findViewById(R.id.ad_template);
        this.context = context;
    }

    /**
     * A row loads one ad: binding it again, as scrolling does, while its ad is loading or shown
     * makes no new request. Only a row whose load failed asks again.
     */
    public void bindAd() {

        if (adLoader != null && (adLoader.isLoading() || nativeAd != null)) {
            return;
        }
        adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_advanced_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativead) {
                        nativeAd = nativead;
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                        adTemplate.setStyles(styles);
                        adTemplate.setNativeAd(nativead);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
