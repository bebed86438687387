package com.brisavel.frameworkapps;

/**
 * Back closes the dialog, as in AppRate.market.
 */
class RateScreenKeyListener extends MarketKeyListener {
}
