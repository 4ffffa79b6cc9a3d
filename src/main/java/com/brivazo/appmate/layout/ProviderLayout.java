/*
 * Inflates the dashboard once and attaches it to the overlay frame in show. While attached, it is
 * registered as a log item listener. Each dispatched item causes a redraw of the matching text on
 * the UI thread, reading the provider's dashboard value. A click on a value starts LogListActivity
 * with a copy of that provider's items.
 */
package com.brivazo.appmate.layout;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.activity.LogListActivity;
import com.brivazo.appmate.core.AppMateManager;
import com.brivazo.appmate.core.MGJAppMateProvider;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.listener.LogItemListener;

/**
 * The provider dashboard inside the FloatLayout: the current value of the cpu, memory, network,
 * error and warn providers, kept up to date while shown. A value opens the provider's items in
 * LogListActivity.
 */
public class ProviderLayout implements LogItemListener {

    /**
     * PROVIDERS and TEXTS are parallel arrays: the text view at index i shows the provider at
     * index i, so both must change together.
     */
    private static final String[] PROVIDERS = {"cpu", "memory", "network", "error", "warn"};
    private static final int[] TEXTS = {AppmateResources.IdRes.appmate_cpu_text, AppmateResources.IdRes.appmate_mem_text,
            AppmateResources.IdRes.appmate_net_text, AppmateResources.IdRes.appmate_error_text,
            AppmateResources.IdRes.appmate_warn_text};

    private final FloatLayout floatLayout;
    private final View view;

    public ProviderLayout(FloatLayout floatLayout) {
        this.floatLayout = floatLayout;
        // Passing floatLayout with attach false gives the view layout parameters from the frame
        // without adding it. show adds it.
        view = LayoutInflater.from(floatLayout.getContext()).inflate(AppmateResources.LayoutRes.layout_mate_main, floatLayout, false);
        for (int i = 0; i < PROVIDERS.length; i++) {
            final String name = PROVIDERS[i];
            view.findViewById(TEXTS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MGJAppMateProvider provider = AppMateManager.getInstance().getProvider(name);
                    // The extra is null when no provider of that name has been added.
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                    // Activity.
                    Intent intent = new Intent(v.getContext(), LogListActivity.class)
                            .putExtra("provider", provider == null ? null : provider.getLogItems())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public void show() {
        // A parent means the view is already shown, so show neither adds it again nor registers
        // the listener a second time.
        if (view.getParent() == null) {
            floatLayout.addView(view);
            AppMateManager.getInstance().addLogItemListener(this);
            // Fills every text with the current value at once instead of waiting for each
            // provider's next item.
            for (MGJAppMateProvider provider : AppMateManager.getInstance().getProviders()) {
                update(provider);
            }
        }
    }

    public void hide() {
        AppMateManager.getInstance().removeLogItemListener(this);
        floatLayout.removeView(view);
    }

    @Override
    public void onLogItem(MGJAppMateLogItem item) {
        // Items arrive on whatever thread called dispatchLogItem, so the text update is posted to
        // the view's UI thread.
        final MGJAppMateProvider provider = AppMateManager.getInstance().getProvider(item.getProviderName());
        if (provider != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    update(provider);
                }
            });
        }
    }

    /**
     * Finds the provider's slot by name. For example, "memory" sets appmate_mem_text to its title,
     * a space and the formatted value. A provider outside PROVIDERS, such as "fps", changes
     * nothing.
     */
    private void update(MGJAppMateProvider provider) {
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (PROVIDERS[i].equals(provider.getName())) {
                ((TextView) view.findViewById(TEXTS[i])).setText(provider.getTitle() + " "
                        + provider.displayTitleFormater(provider.getDashboardValue()));
            }
        }
    }
}
