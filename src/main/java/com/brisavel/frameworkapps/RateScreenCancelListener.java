package com.brisavel.frameworkapps;

/**
 * Cancel only closes the dialog, as in AppRate.market.
 */
class RateScreenCancelListener extends MarketCancelListener {
}
