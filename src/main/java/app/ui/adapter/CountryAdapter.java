/*
 * Lists country availability records for the country-selection dialog and passes the tapped record
 * back to that dialog. Each row view gets one click listener at inflation, and the row's position
 * tag, rewritten on every bind, tells the listener which record to fetch.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.dialogs.SelectCountryDialogFragment;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.authentication.MobileSubscriptionAvailabilityRecord;

import java.util.List;

public class CountryAdapter extends TypedBaseAdapter<MobileSubscriptionAvailabilityRecord> {
    private LayoutInflater inflater;
    /**
     * This list must be non-null, because getCount and getItem read it without a check.
     */
    private List<MobileSubscriptionAvailabilityRecord> countries;
    private SelectCountryDialogFragment dialog;

    static {
        Factory.getInstance(ILoggerFactory.class).createLogger(CountryAdapter.class);
    }

    public CountryAdapter(Activity activity, SelectCountryDialogFragment dialog, List<MobileSubscriptionAvailabilityRecord> countries) {
        this.countries = countries;
        this.dialog = dialog;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int p) {
        return countries.get(p);
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MobileSubscriptionAvailabilityRecord country = (MobileSubscriptionAvailabilityRecord) getItem(position);
        View countryView;

        if (convertView == null) {
            countryView = inflater.inflate(R.layout.i_sub_country, parent, false);
            // The listener is attached only at inflation and recycled rows keep it, so the
            // position tag set below must be reset on every bind.
            countryView.setOnClickListener(itemClickListener);
        } else {
            countryView = convertView;
        }

        TextView countryName = (TextView) countryView.findViewById(R.id.countryname);
        countryName.setText(country.getCountry());

        countryView.setTag(position);

        return countryView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (view == null) {
                    return;
                }

                // A view with no tag is ignored; otherwise the tag is the row's current position,
                // and the record is looked up when the tap happens.
                Object tag = view.getTag();

                if (tag == null) {
                    return;
                }
                int index = (Integer) tag;
                MobileSubscriptionAvailabilityRecord countryInfo = (MobileSubscriptionAvailabilityRecord) getItem(index);

                // Hands the selected record to the dialog passed in at construction.
                dialog.onItemsClicked(countryInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
