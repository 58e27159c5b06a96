/*
 * Lists properties in a RecyclerView. Each row shows type and deal, locality, price with residence
 * and transaction type, user type and update date, plus an icon chosen by residence type. Tapping
 * a row opens PropertyDetails with the bound property's id and the parent activity name. filter
 * rebuilds the displayed list in place from a copy taken at construction, keeping only properties
 * where every search keyword matches at least one field.
 */
package net.tordador.brokxgold.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.tordador.brokxgold.Helpers.CurrencyHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;
import net.tordador.brokxgold.Models.PropertyModel;
import net.tordador.brokxgold.PropertyDetails;
import net.tordador.brokxgold.R;

public class PropertyListingAdapter extends RecyclerView.Adapter<PropertyListingAdapter.ViewHolder> {

    /**
     * The displayed list, held by reference; filter clears and refills it, which also changes the
     * caller's list.
     */
    private List<PropertyModel> propertyModelList;
    /**
     * Full copy used as the source for filter; add and remove do not update it, so any filter
     * brings back the set present at construction.
     */
    private ArrayList<PropertyModel> propertyModelArrayList;
    /**
     * Passed to PropertyDetails as the "parent_activity" extra on every row tap.
     */
    private String parentActivity;

    private Context propertyActivity;
    private RecyclerView rvPropertyListing;

    /**
     * Inserts into the displayed list only; the filter copy is unchanged.
     */
    public void add(int position, PropertyModel propertyModel) {

        propertyModelList.add(position, propertyModel);
        notifyItemInserted(position);

    }

    /**
     * Removes from the displayed list only, so a later filter can show the row again.
     */
    public void remove(int position) {

        propertyModelList.remove(position);
        notifyItemRemoved(position);

    }

    public PropertyListingAdapter(List<PropertyModel> propertyModelList, Activity propertyActivity, RecyclerView rvPropertyListing, String parentActivity) {

        this.propertyModelList = propertyModelList;
        this.propertyActivity = propertyActivity;
        this.rvPropertyListing = rvPropertyListing;
        //initialize for search
        propertyModelArrayList = new ArrayList<PropertyModel>();
        propertyModelArrayList.addAll(propertyModelList);
        //name of the parent activity
        this.parentActivity = parentActivity;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View propertyView;
        public TextView tv_firstRow;
        public TextView tv_secondRow;
        public TextView tv_thirdRow;
        public TextView tv_fourthRow;
        public TextView tv_fifthRow;
        public ImageView propertyImage;
        /**
         * Set in onBindViewHolder and read by the click listener, so a tap opens the property this
         * holder was most recently bound to.
         */
        private String property_id;

        public ViewHolder( View propertyView ) {

            super(propertyView);
            this.propertyView = propertyView;

            tv_firstRow     = (TextView)  propertyView.findViewById(R.id.tv_first_row);
            tv_secondRow    = (TextView)  propertyView.findViewById(R.id.tv_second_row);
            tv_thirdRow     = (TextView)  propertyView.findViewById(R.id.tv_third_row);
            tv_fourthRow    = (TextView)  propertyView.findViewById(R.id.tv_fourth_row);
            tv_fifthRow     = (TextView)  propertyView.findViewById(R.id.tv_fifth_row);

            propertyImage = (ImageView) propertyView.findViewById(R.id.iv_property_image);

            propertyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent property_details_intent = new Intent(propertyActivity, PropertyDetails.class);
                    property_details_intent.putExtra("property_id", property_id);
                    property_details_intent.putExtra("parent_activity", parentActivity);
                    // startActivity is called on the context passed to the constructor, which is
                    // an Activity, so no new-task flag is needed.
                    propertyActivity.startActivity(property_details_intent);
                }
            });

        }
    } //public class ViewHolder extends RecyclerView.ViewHolder

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

        View propertyTemplate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_properties, parent, false);

        return new ViewHolder(propertyTemplate);

    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position ) {

        // A new CurrencyHelper is created for each row bind.
        CurrencyHelper currencyHelper = new CurrencyHelper();

        PropertyModel propertyModel =  propertyModelList.get(position);
        holder.property_id          = String.valueOf(propertyModelList.get(position).get_property_id());
        // An empty locality is shown as the text "Locality not shared".
        String locality             = (!propertyModel.get_locality().isEmpty()) ? propertyModel.get_locality() : "Locality not shared";
        // The expected price is turned into a display string by CurrencyHelper.convertToINR before
        // being placed into the third row.
        String expected_price       = currencyHelper.convertToINR(propertyModel.get_expected_price());

        // Resources are used both for the row format strings and for the labels the residence type
        // is compared with.
        Resources mResources = propertyActivity.getResources();//required

        // Each row is built from a format string resource whose placeholders are filled in order
        // by the given values.
        String first_row=String.format(mResources.getString(R.string.placeholder_property_listing_first_row), propertyModel.get_property_type(), propertyModel.get_deal_type());
        String third_row=String.format(mResources.getString(R.string.placeholder_property_listing_third_row), expected_price, propertyModel.get_residence_type(), propertyModel.get_transaction_type());
        String fourth_row=String.format(mResources.getString(R.string.placeholder_property_listing_forth_row), propertyModel.get_user_type());
        // The update time is shown as a two-digit day, short month name and four-digit year.
        String fifth_row= DateFormatHelper.getFormattedDate(propertyModel.get_updated_on(), "dd MMM, yyyy");

        holder.tv_firstRow.setText(first_row);
        holder.tv_secondRow.setText(locality);
        holder.tv_thirdRow.setText(third_row);
        holder.tv_fourthRow.setText(fourth_row);
        holder.tv_fifthRow.setText(fifth_row);

        int image = 0;
        String residenceType = propertyModel.get_residence_type();

        // Matching is exact and case-sensitive against the labels in the current locale, so a
        // stored residence type must equal one of these strings to get its own icon.
        if (residenceType.equals(mResources.getString(R.string.label_1rk))) {
            image = R.drawable.ic_1rk;
        } else if (residenceType.equals(mResources.getString(R.string.label_1bhk))) {
            image = R.drawable.ic_1bhk;
        } else if (residenceType.equals(mResources.getString(R.string.label_2bhk))) {
            image = R.drawable.ic_2bhk;
        } else if (residenceType.equals(mResources.getString(R.string.label_3bhk))) {
            image = R.drawable.ic_3bhk;
        } else if (residenceType.equals(mResources.getString(R.string.label_4bhk))) {
            image = R.drawable.ic_4bhk;
        } else if (residenceType.equals(mResources.getString(R.string.label_5bhk))) {
            image = R.drawable.ic_5bhk;
        } else if (residenceType.equals(mResources.getString(R.string.label_studio))) {
            image = R.drawable.ic_studio;
        } else if (residenceType.equals(mResources.getString(R.string.label_pg))) {
            image = R.drawable.ic_pg;
        } else if(residenceType.equals(mResources.getString(R.string.label_penthouse))) {
            image = R.drawable.ic_penthouse;
        } else if(residenceType.equals(mResources.getString(R.string.label_bungalow))) {
            image = R.drawable.ic_bungalow;
        } else if(residenceType.equals(mResources.getString(R.string.label_office))) {
            image = R.drawable.ic_office;
        } else if(residenceType.equals(mResources.getString(R.string.label_shop))) {
            image = R.drawable.ic_shop;
        } else if(residenceType.equals(mResources.getString(R.string.label_gala))) {
            image = R.drawable.ic_gala;
        } else if(residenceType.equals(mResources.getString(R.string.label_warehouse))) {
            image = R.drawable.ic_warehouse;
        } else if(residenceType.equals(mResources.getString(R.string.label_kiosk))) {
            image = R.drawable.ic_kiosk;
        } else {
            // Any unmatched residence type falls back to the launcher icon.
            image = R.mipmap.ic_launcher;
        }
        holder.propertyImage.setImageResource(image);
    }

    @Override
    public int getItemCount() {
        return propertyModelList.size();
    }

    /**
     * Rebuilds the displayed list from the full copy and then refreshes every row.
     */
    public void filter(String text) {
        // Both the query and the fields are lowercased with the default locale, which makes the
        // search case-insensitive.
        text = text.toLowerCase(Locale.getDefault());
        propertyModelList.clear();
        // A blank or whitespace-only query restores the full copy.
        if (text.trim().length() == 0) {
            propertyModelList.addAll(propertyModelArrayList);
        } else {
            // Leading commas and spaces are stripped first, so split does not produce an empty
            // first keyword, which would match every field. For example, " 2bhk, pune" becomes
            // "2bhk, pune" and then ["2bhk", "pune"]; split also drops trailing empty parts.
            List<String> searchKeywordList = Arrays.asList(text.replaceAll("^[,\\s]+", "").split("[,\\s]+"));
            boolean isFiltered;
            for(PropertyModel propertyModel : propertyModelArrayList) {
                // Keywords are combined with AND and fields with OR: a property with residence
                // type "2BHK" and locality "Pune East" passes both keywords, while one in "Mumbai"
                // fails "pune" and the loop stops at that keyword.
                isFiltered = false;
                //every keyword has to match one of the fields
                for(String str_keyword : searchKeywordList) {
                    if(propertyModel.get_locality().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_expected_price().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_deal_type().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_transaction_type().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_property_type().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_residence_type().toLowerCase(Locale.getDefault()).contains(str_keyword) ||
                            propertyModel.get_user_type().toLowerCase(Locale.getDefault()).contains(str_keyword)  ) {
                        isFiltered = true;
                    } else {
                        isFiltered = false;
                        break;
                    }
                }
                // The contains check keeps a property from being added twice when the copy holds
                // duplicates.
                if(!propertyModelList.contains(propertyModel) && isFiltered) {
                    propertyModelList.add(propertyModel);
                }
            }
        }
        // The whole list is rebound, because filtering can change any number of rows.
        notifyDataSetChanged();
    }
}
