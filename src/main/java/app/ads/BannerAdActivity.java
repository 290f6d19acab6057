package app.ads;

/**
 * The screens below the main one; they keep the ads state of AdsBaseActivity.
 */
public class BannerAdActivity extends AdsBaseActivity {
}
