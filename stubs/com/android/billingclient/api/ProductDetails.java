// Stand-in for Google Play Billing: what the store tells of a product (prices and offers come
// only from a real store).
package com.android.billingclient.api;

public class ProductDetails {
}
