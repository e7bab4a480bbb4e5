/*
 * Shows activation plans as cards. Each card has a top-to-bottom gradient from the plan's first
 * two colors, a price, period and description rendered from HTML, a plain title, and a button that
 * passes the plan to the OnPlanClickListener. Recycled views are reused, and their texts and
 * button are rewritten on each bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavex.music.R;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.ColorsModel;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

    private List<ActivationPlan> plans;
    private LayoutInflater inflater;
    private final OnPlanClickListener listener;

    public PlanAdapter(Context context, List<ActivationPlan> plans, OnPlanClickListener clickListener) {

        // store the plans
        this.plans = plans;

        // store the listener
        this.listener = clickListener;

        this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(plans != null)
            return plans.size();
        return 0;
    }

    @Override
    public ActivationPlan getItem(int position) {
        if(plans != null)
            return plans.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // get the plan
        final ActivationPlan plan = getItem(position);

        View view = convertView;
        // Inflated against the parent for its layout parameters but not attached; the list
        // attaches the returned view.
        if (view == null)
            view = inflater.inflate(R.layout.i_plan_general, parent, false);

        // setup the background color
        View parentBg = view.findViewById(R.id.colored_bg);
        if(plan.getColors() != null) {

            // Each gradient stop defaults to white when its entry is null. Example: a null first
            // entry and a second with RGB "#000000" give white at the top fading to black.
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB".
            int topColor = Color.parseColor("#FFFFFF");
            if(plan.getColors().get(0) != null)
                topColor = Color.parseColor(((ColorsModel) plan.getColors().get(0)).getRGB());

            int endColor = Color.parseColor("#FFFFFF");
            if(plan.getColors().get(1) != null)
                endColor = Color.parseColor(((ColorsModel) plan.getColors().get(1)).getRGB());

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, endColor});
            // A zero radius keeps the corners square.
            gradientDrawable.setCornerRadius(0f);
            parentBg.setBackground(gradientDrawable);
        }

        // setup the price
        TextView priceTxt = (TextView)view.findViewById(R.id.priceTxt);
        // Html.fromHtml turns markup in the price into styled text.
        priceTxt.setText(Html.fromHtml(plan.getPrice()));

        // setup the period
        TextView periodText = (TextView)view.findViewById(R.id.periodTxt);
        periodText.setText(Html.fromHtml(plan.getPeriod()));

        // setup the title
        TextView planTitle = (TextView)view.findViewById(R.id.planTitle);
        planTitle.setText(plan.getTitle());

        //setup the description
        TextView planDesc = (TextView)view.findViewById(R.id.planDesc);
        planDesc.setText(Html.fromHtml(plan.getDescription()));

        //setup the info text
        TextView info = (TextView)view.findViewById(R.id.info);
        info.setText(Html.fromHtml(plan.getDescription()));

        // setup the button
        TextView activationBtn = (TextView)view.findViewById(R.id.activateBtn);
        activationBtn.setText(plan.getButtonText());
        // The lambda captures this bind's plan, and the listener is set on each bind, so a
        // recycled button reports the plan it now shows.
        activationBtn.setOnClickListener(v -> this.listener.onPlanClicked(plan));

        return view;
    }

    /**
     * Implemented by the caller to handle a tap on a plan's activation button.
     */
    public interface OnPlanClickListener {
        void onPlanClicked(ActivationPlan plan);
    }
}
