/*
 * Subscription purchase screen: it connects a BillingManager, fills a horizontal promo carousel
 * from five fixed text and image pairs, and observes the AccountViewModel. Each product-list
 * update prices the monthly and yearly buttons and, once both products are known, shows the yearly
 * saving; an empty list raises a network alert. A non-empty purchase list instead warns that a
 * subscription already exists. The buy buttons launch the billing flow with SkuDetails rebuilt
 * from the stored product, so they do nothing until the matching product has arrived.
 */
package com.velnorel.videoelements;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;

import androidx.appcompat.app.AppCompatActivity;
import app.editor2.DialogUtil;
import dialogs.SubscribedDialogClickListener;
import dialogs.SubscribedDialogDismissListener;
import products.ProductInfo;
import util.EditorUtils;
import viewmodel.AccountViewModel;

public class VEUpgradeActivity extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Created and connected in onCreate with billingListener; the buy buttons hand it the purchase
     * flow.
     */
    public BillingManager billingManager;
    public Button monthlyButton;
    public Button yearlyButton;
    public TextView savedText;

    /**
     * Null until a product-list update carries the matching id; the buy buttons return early while
     * null, and the savings line needs both.
     */
    public ProductInfo monthlyProduct = null;
    public ProductInfo yearlyProduct = null;

    /**
     * When true, the network alert and the already-subscribed dialog are skipped; this class only
     * reads it.
     */
    public boolean suppressDialogs = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_lay);

        // billingListener is a field initializer, so it already exists when handed over here.
        billingManager = new BillingManager( this, billingListener );
        billingManager.startConnection();

        ( (View) findViewById(R.id.upgrade_close) ).setOnClickListener( this );

        monthlyButton = findViewById(R.id.upgrade_lay_monthly_btn );
        monthlyButton.setOnClickListener( this );

        yearlyButton = findViewById(R.id.upgrade_lay_yearly_btn );
        yearlyButton.setOnClickListener( this );

        savedText = findViewById( R.id.upgrade_lay_saved_txt );

        ( (View) findViewById(R.id.upgrade_lay_privacy_policy_btn) ).setOnClickListener( this );

        RecyclerView recyclerView  = (RecyclerView) findViewById(R.id.upgrade_lay_promo_recycler);
        LinearLayoutManager manager = new LinearLayoutManager( this );
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager( manager );

        PromoAdapter adapter = new PromoAdapter();
        recyclerView.setAdapter( adapter );

        ArrayList<PromoItem> promoList = new ArrayList<PromoItem>();
        promoList.add( new PromoItem(getString(R.string.promo_subs_fourk), R.drawable.subs_promo_fourk ) );
        promoList.add( new PromoItem(getString(R.string.promo_subs_effects), R.drawable.subs_promo_effects ) );
        promoList.add( new PromoItem(getString(R.string.promo_subs_watermark), R.drawable.subs_promo_watermark ) );
        promoList.add( new PromoItem(getString(R.string.promo_subs_ads), R.drawable.subs_promo_ads ) );
        promoList.add( new PromoItem(getString(R.string.promo_subs_titles), R.drawable.subs_promo_titles ) );

        // The adapter owns its list, so the list is refilled in place and the adapter notified so
        // the carousel rebinds.
        adapter.promoItems.clear();
        adapter.promoItems.addAll(promoList);
        adapter.notifyDataSetChanged();

        AccountViewModel accountVM = new ViewModelProvider( this ).get(AccountViewModel.class);

        accountVM.productList.observe(  this, new Observer<List<ProductInfo>>() {
            @Override
            public void onChanged(List<ProductInfo> products) {
                // no products: subscriptions can't be purchased
                if(products.isEmpty()) {
                    // Shown on every empty update unless dialogs are suppressed.
                    if(!suppressDialogs)
                        DialogUtil.showAlert(VEUpgradeActivity.this, "Error", "Make sure you are connected to network!", null);
                } else {
                    for (ProductInfo product : products) {
                        // Products are matched by exact id and any other id is ignored; a later
                        // update replaces the stored product and the button text.
                        if (product.getProductId().equals("video_elements_monthly")) {
                            monthlyProduct = product;
                            String tempSymbol = monthlyProduct.getCurrencyCode();
                            // Micros to units, e.g. 4,990,000 micros gives 4.99, printed with two
                            // decimals; the ISO currency code is then swapped for its symbol, so a
                            // USD price reads $4.99 / Month.
                            float price = 1.0f * monthlyProduct.getPriceMicros() / 1000000.0f;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            String strResult = df.format(price);
                            Currency currency = Currency.getInstance(tempSymbol);
                            tempSymbol = currency.getSymbol();
                            monthlyButton.setText(tempSymbol + strResult + " / Month");
                        } else if (product.getProductId().equals("video_elements_yearly")) {
                            yearlyProduct = product;
                            String tempSymbol = yearlyProduct.getCurrencyCode();
                            float price = 1.0f * yearlyProduct.getPriceMicros() / 1000000.0f;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            String strResult = df.format(price);
                            Currency currency = Currency.getInstance(tempSymbol);
                            tempSymbol = currency.getSymbol();
                            yearlyButton.setText(tempSymbol + strResult + " / Year");
                        }
                    }
                    // Both must be known, from this update or an earlier one, before a saving can
                    // be worked out.
                    if (monthlyProduct != null && yearlyProduct != null) {
                        long priceM = monthlyProduct.getPriceMicros();
                        long priceY = yearlyProduct.getPriceMicros();

                        // Saving against twelve monthly payments, truncated by the int cast: with
                        // 4,990,000 monthly and 39,990,000 yearly micros, (59,880,000 -
                        // 39,990,000) / 59,880,000 is about 0.332, so the text reads Save 33%.
                        int saved = (int) ((((priceM * 12) - priceY) * 1.0f / (priceM * 12)) * 100.0f);
                        savedText.setText("Save " + saved + "%");
                    }
                }
            }
        } );

        accountVM.purchaseList.observe(  this, new Observer<List<?>>() {
            @Override
            public void onChanged(List<?> purchases) {
                // if subscriptions exists
                if(!purchases.isEmpty() && !suppressDialogs) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( VEUpgradeActivity.this );
                    builder.setMessage("Seems like you have already subscribed.\nRestart app to find changes.");
                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new SubscribedDialogClickListener(VEUpgradeActivity.this) );
                    builder.setOnDismissListener( new SubscribedDialogDismissListener(VEUpgradeActivity.this) );
                    builder.create().show();
                }
            }
        } );
    }

    /**
     * Both callbacks are empty, so success and failure reports from the billing manager change
     * nothing on this screen.
     */
    public UpgradeCallback billingListener = new UpgradeCallback () {

        @Override
        public void processSuccess( Integer index ) {

        }

        @Override
        public void processFaliure( Integer errorCode, String msg ) {

        }
    };

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.upgrade_close:
                finish();
                break;
            case R.id.upgrade_lay_privacy_policy_btn:

                EditorUtils.openUrl(this, "https://vendor.example/privacypolicy.html");

                break;
            case R.id.upgrade_lay_monthly_btn:
                try {
                    // A tap before prices have loaded does nothing.
                    if(monthlyProduct == null)
                        return;

                    // The billing SkuDetails is rebuilt from the product's original JSON; if that
                    // fails to parse, the error is only printed and no purchase starts.
                    SkuDetails skuDetails = new SkuDetails( monthlyProduct.getOriginalJson() );
                    billingManager.launchPurchaseFlow( this, skuDetails);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.upgrade_lay_yearly_btn:
                try {
                    if(yearlyProduct == null)
                        return;

                    SkuDetails skuDetails = new SkuDetails( yearlyProduct.getOriginalJson() );
                    billingManager.launchPurchaseFlow( this, skuDetails);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The listener this screen hands its BillingManager, which reaches the screen through activity
     * (to open VESubscriptionWelcome and close it after a purchase).
     */
    public abstract class UpgradeCallback implements BillingManager.UpgradeListener {
        /**
         * Fixed to the enclosing activity when the callback object is built.
         */
        public final VEUpgradeActivity activity = VEUpgradeActivity.this;
    }

    public static final class PromoItem {
        /**
         * Always overwritten by the constructor; -1 is only the field's initial value.
         */
        public int imageResId = -1;
        public String description;

        public PromoItem(String descr, int res)
        {
            imageResId = res;
            description = descr;
        }
    }

    public final class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set to an empty list by the constructor; onCreate fills it, and onBindViewHolder and
         * getItemCount read it.
         */
        public ArrayList<PromoItem> promoItems = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.subscription_promo_item, parent, false );
            return new PromoViewHolder( itemView );
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
        {
            // The cast holds because onCreateViewHolder builds only PromoViewHolder instances.
            PromoViewHolder vh = (PromoViewHolder) holder;
            PromoItem item = promoItems.get(position);

            vh.descriptionView.setText( item.description );
            // getDrawable resolves through the enclosing activity, since this adapter is an inner
            // class.
            vh.imageView.setImageDrawable( getDrawable(item.imageResId) );


        }

        @Override
        public int getItemCount() {
            return promoItems.size();
        }

        public PromoAdapter ()
        {
            promoItems = new ArrayList<>();
        }

        public final class PromoViewHolder extends RecyclerView.ViewHolder{

            public ImageView imageView;
            public TextView descriptionView;

            public PromoViewHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.subscription_promo_item_image);
                descriptionView = v.findViewById(R.id.subscription_promo_item_description);
                v.setOnClickListener( new NoOpClickListener() );
            }
        }
    }
}
