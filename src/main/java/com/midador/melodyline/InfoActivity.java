/*
 * Shows app information and actions: the version label, a feedback mail, sharing, rating, a web
 * page, and buying or viewing premium. onCreate connects billing with this activity as listener.
 * onPurchased and onRestored refresh the purchase row, and onRestored also starts a purchase when
 * the intent asked for one and nothing is owned yet. purchaseStarted is set before each purchase
 * call, so the next onResume can show the purchased dialog if billing then reports a purchase.
 * Back returns RESULT_OK when isGmjbActive is true.
 */
package com.midador.melodyline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsBaseActivity;
import app.ads.BillingManager;
import app.db.Settings;
import app.util.DialogHelper;

public class InfoActivity extends AppCompatActivity
        implements BillingManager.PurchaseListener{

    public BillingManager billing;

    public boolean buyPremiumRequested;
    public boolean purchaseStarted;

    @Override
    public void onPurchased()
    {
        updatePurchaseState();
    }

    /**
     * buyPremiumRequested is cleared before purchasing, so a later restore callback does not start
     * a second purchase.
     */
    @Override
    public void onRestored()
    {
        updatePurchaseState();

        if (buyPremiumRequested) {
            if (!billing.purchased) {
                buyPremiumRequested = false;

                purchaseStarted = true;
                billing.purchase(this);
            }
        }
    }

    @Override
	public void onBackPressed() {

        Settings settings = Settings.getInstance(getApplicationContext());

        if(settings.isGmjbActive()) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            super.onBackPressed();
        }
	}
	
	/**
	 * Handles each action row by view id. Ids outside the switch do nothing.
	 */
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.layout_mail:
			// The subject holds the app name and the version code. Version code 42, for example,
			// gives the name followed by "(42) : ". The code stays 0 if the package lookup fails.
			String subject = getString(R.string.app_name) + "(";
			Context context = getApplicationContext();
			int version = 0;
			try {
				PackageInfo packageInfo = context
						.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
				version = packageInfo.versionCode;
			} catch (NameNotFoundException e) {
				Log.w("", e.toString());
			}
			subject += version + ") : ";

			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@app.example" });
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(mailIntent);
			break;
		case R.id.layout_share:
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_SUBJECT,
		        getString(R.string.app_name));
		    intent.putExtra(Intent.EXTRA_TEXT, " "
		        + getString(R.string.market_url));

		    startActivity(intent);
			break;
		case R.id.layout_rate:
			Intent rateIntent = new Intent(android.content.Intent.ACTION_VIEW, 
	        Uri.parse(getString(R.string.download_url)));
	        startActivity(rateIntent);
	        break;
		case R.id.layout_home:
			Uri uri = Uri.parse("http://www.homepage.example/2013/01/melody-line.html");
			Intent homeIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(homeIntent);
			break;
		case R.id.layout_purchase:
			// An owned purchase opens a dialog with its order id and purchase time. An empty order
			// id is shown as the promo code string.
			if(billing.purchased) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dlg_purchase_info, null);

				TextView tv_orderid = (TextView) view.findViewById(R.id.tv_orderid);

				String oid = billing.orderId;
				if(TextUtils.isEmpty(oid) == true) {
					oid = getString(R.string.promo_code);
				}
				tv_orderid.setText("Id : ".concat(oid));

				TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
				tv_timestamp.setText("Date : ".concat(DialogHelper.formatDate(billing.purchaseTime)));

				builder.setPositiveButton(android.R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.setView(view);
				dialog.show();
			}
			else {
				// Without a purchase, the user confirms first, and the purchase starts from the
				// dialog's positive button.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int id) {
						purchaseStarted = true;
						billing.purchase(InfoActivity.this);
					}
				};

				DialogHelper.showConfirm(this, getString(R.string.purchase),
						getString(R.string.purchase_confirm), listener, null);
			}
			break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView textView = (TextView) findViewById(R.id.tv_version);
        StringBuilder builder = new StringBuilder("v");
        Context context = getApplicationContext();
        String version = null;
		try {
			PackageInfo packageInfo = context
					.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.w("", e.toString());
		}
        textView.setText(builder.append(version).toString());

        Intent intent = getIntent();
        // Callers set this extra to start a purchase as soon as billing reports the restored
        // state.
        buyPremiumRequested = intent.getBooleanExtra("buy_premium", false);

        billing = BillingManager.getInstance();
        billing.startConnection(this, this);
    }

	@Override
	public void onDestroy()
	{
		// Clears the billing object's listener field before this activity is destroyed.
		billing.listener = null;
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		// The flag is cleared before the check, so the dialog appears at most once per purchase
		// attempt, on the first resume after it.
		if (purchaseStarted) {
			purchaseStarted = false;
			if (billing.purchased) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dlg_purchased, null);

				builder.setPositiveButton(android.R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.setView(view);
				dialog.show();
			}
		}

		super.onResume();
	}

	// Switches the purchase entry to show the receipt once premium is owned.
	public final void updatePurchaseState()
	{
		Settings settings = Settings.getInstance(getApplicationContext());

		// Once a purchase is owned, the GmjbTime setting is stored and ads are turned off through
		// the static adsEnabled field.
		if (billing.purchased) {
			settings.setGmjbTime(true);
			AdsBaseActivity.adsEnabled = false;
			ImageView imageView = (ImageView) findViewById(R.id.iv_purchase);
			imageView.setImageResource(R.drawable.ic_receipt_black_36dp);

			TextView textView = (TextView) findViewById(R.id.tv_purchase);
			textView.setText(R.string.purchase_info);
		}
	}

	@Override
	public void onError(int i, String errorDescription)
	{
		// The message is the error description followed directly by the numeric code.
		Toast.makeText(this, "".concat(errorDescription).
				concat(String.valueOf(i)), Toast.LENGTH_LONG).show();
	}
}
