/*
 * Lists activation plans as one confirmation row per plan and sends the row's two buttons to the
 * single ActivationListener given at construction. Each row's instructions and button labels come
 * from the plan's confirmation, and the activate click hands back that row's plan while cancel
 * carries no plan.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavex.music.R;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.ActivationPlan;

import java.util.List;

public class ActivationPlanAdapter extends BaseAdapter {
    private List<ActivationPlan> plans;
    private final ActivationListener listener;
    private LayoutInflater inflater;

    /**
     * The caller supplies this callback and one instance serves every row, so onCancelClick cannot
     * tell which row was dismissed.
     */
    public interface ActivationListener {
        void onCancelClick();

        void onActivateClick(ActivationPlan plan);
    }

    public ActivationPlanAdapter(Context context, List<ActivationPlan> plans, final ActivationListener listener) {
        this.plans = plans;
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and the null that
        // getItem returns in that case is not read there.
        if (plans != null) {
            return plans.size();
        }
        return 0;
    }

    @Override
    public ActivationPlan getItem(int position) {
        if (plans != null) {
            return plans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ActivationPlan plan = getItem(position);

        if (view == null) {
            view = inflater.inflate(R.layout.i_double_ui, parent, false);
        }

        TextView instructions = (TextView) view.findViewById(R.id.instructions);
        // Instructions are parsed as HTML; null or empty instructions clear the text so a recycled
        // row does not keep the previous plan's instructions.
        if (!Utils.isNullOrEmpty(plan.getConfirmation().getInstructions())) {
            instructions.setText(Html.fromHtml(plan.getConfirmation().getInstructions()));
        } else {
            instructions.setText("");
        }

        TextView notNowBtn = (TextView) view.findViewById(R.id.notNowBtn);
        notNowBtn.setText(plan.getConfirmation().getButtonCancelText());
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClick();
            }
        });

        TextView activateBtn = (TextView) view.findViewById(R.id.activateBtn);
        activateBtn.setText(plan.getConfirmation().getButtonOkText());
        // Both listeners are replaced on every bind, so the captured plan always matches the row
        // now shown, even when the view is recycled.
        activateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onActivateClick(plan);
            }
        });

        return view;
    }
}
