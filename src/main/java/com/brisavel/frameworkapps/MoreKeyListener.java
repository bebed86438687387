package com.brisavel.frameworkapps;

/**
 * Back closes the dialog, as in AppRate.market.
 */
class MoreKeyListener extends MarketKeyListener {
}
