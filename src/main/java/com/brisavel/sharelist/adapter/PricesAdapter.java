/*
 * Binds a list of shop prices to RecyclerView rows with alternating white and gray layouts, and
 * briefly flashes rows whose price was just updated. The caller's list is read by position.
 * onBindViewHolder stores the row's Price as the tag of its edit button, and the click and
 * long-click handlers in ViewHolder read it back from there. Clicking opens EditPriceActivity for
 * a result. Long-clicking asks for confirmation, then hands a delete to the hosting
 * EditProductActivity.
 */
package com.brisavel.sharelist.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.activity.EditPriceActivity;
import com.brisavel.sharelist.activity.EditProductActivity;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Price;

import java.util.ArrayList;

public class PricesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = PricesAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; the two values
     * only need to differ from each other.
     */
    private int WHITE = 4;
    private int GRAY = 5;

    /**
     * The constructor stores the caller's list rather than a copy, so changes to it appear once
     * the RecyclerView is notified.
     */
    private ArrayList<Price> priceArrayList;
    /**
     * Used for strings, dialogs and starting the editor; deletePrice casts it to
     * EditProductActivity, so a delete works only when that activity hosts the adapter.
     */
    private Activity mActivity;
    /**
     * Compared with each price's user id to decide whether the row may be edited.
     */
    private String userId;

    public PricesAdapter(Activity mActivity, ArrayList<Price> priceArrayList, String userId) {
        this.mActivity = mActivity;
        this.priceArrayList = priceArrayList;
        this.userId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView;
        // viewType comes from getItemViewType, so odd positions get the gray layout and even ones
        // the white layout.
        if (viewType == GRAY) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_item_gray, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_item_white, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Row stripes alternate by index parity: position 0 is WHITE, 1 is GRAY, 2 is WHITE again.
        if (position % 2 == 0) {
            return WHITE;
        } else {
            return GRAY;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Price price = priceArrayList.get(position);

        // Empty entry: show a hint inviting the user to add a price
        if (price.getShop().equals("") && price.getUserName().equals("") && price.getPrice() == 0) {
            ((ViewHolder) holder).shop.setText("");
            ((ViewHolder) holder).userName.setText("");
            ((ViewHolder) holder).price.setText("");

            ((ViewHolder) holder).shop.setHint(mActivity.getString(R.string.hint_product_add_price));
            ((ViewHolder) holder).userName.setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).shop.setText(price.getShop());
            ((ViewHolder) holder).price.setText(price.getStringPrice());

            ((ViewHolder) holder).shop.setHint("");
            // The name and a comma are prefixed only when a name exists, giving either "name,
            // timestamp" or just the timestamp.
            String userName = "";
            if (price.getUserName() != null && !price.getUserName().equals("")) {
                userName = price.getUserName() + ", ";
            }
            ((ViewHolder) holder).userName.setText(userName + Timestamp.getTimeStamp(price.getEditedAt()));
            ((ViewHolder) holder).userName.setVisibility(View.VISIBLE);
        }

        // The flag is cleared before animating, so a later rebind of the same row, for example
        // after scrolling, does not flash it again.
        if (price.getUpdated()) {
            price.setUpdated(false);

            int colorFrom = Color.YELLOW;
            int colorTo;

            // The animation ends on a color chosen by the row's stripe type, so an updated row
            // fades from yellow back to a stripe color.
            if (getItemViewType(position) == WHITE) {
                colorTo = Color.WHITE;
            } else {
                colorTo = ContextCompat.getColor(mActivity, R.color.bg_bubble_self);
            }

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            // The fade lasts 500 ms; each animation frame sets the holder's background directly.
            colorAnimation.setDuration(500);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ((ViewHolder) holder).itemView.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }

        // A disabled price shows the progress bar with no edit button and a non-clickable row; an
        // enabled one hides the bar.
        if (price.getEnabled()) {
            // Only the user who owns the price gets the edit button and a Price tag, which the
            // click handlers need in order to act.
            if (price.getUserId().equals(userId)) {
                ((ViewHolder) holder).btnEdit.setTag(price);
                ((ViewHolder) holder).btnEdit.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).itemView.setEnabled(true);
            } else {
                ((ViewHolder) holder).btnEdit.setVisibility(View.GONE);
                ((ViewHolder) holder).itemView.setEnabled(false);
            }
            ((ViewHolder) holder).progressBar.setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).btnEdit.setVisibility(View.GONE);
            ((ViewHolder) holder).itemView.setEnabled(false);
            ((ViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return priceArrayList.size();
    }

    /**
     * The field initializers run after super(view), so itemView is already set when they look up
     * the child views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView shop = (TextView)itemView.findViewById(R.id.shop);
        TextView price = (TextView)itemView.findViewById(R.id.price);
        TextView userName = (TextView)itemView.findViewById(R.id.username);
        ImageButton btnEdit = (ImageButton)itemView.findViewById(R.id.btn_edit);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressBar);

        public ViewHolder(final View view) {
            super(view);

            // Both the row and its button read the Price from btnEdit's tag rather than from a
            // position; with no tag, editPrice does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Price price = (Price) btnEdit.getTag();
                    editPrice(price);
                }
            });
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Price price = (Price) btnEdit.getTag();
                    editPrice(price);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Price price = (Price) btnEdit.getTag();
                    // Long-press delete is offered only for a tagged price with a non-empty shop,
                    // which excludes the empty hint entry.
                    if (price != null && !price.getShop().equals("")) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.are_you_sure_delete_price))
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(android.R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                deletePrice(price);
                                            }
                                        }
                                )
                                .setNegativeButton(mActivity.getString(android.R.string.no), null)
                                .show();
                        // consumed, so lifting the finger doesn't also open the editor
                        return true;
                    }
                    // Returning false leaves the long press unconsumed, so normal click handling
                    // can still follow.
                    return false;
                }
            });
            // Gives the button the same delete confirmation as the whole row, so a long press on
            // either one behaves alike.
            btnEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Price price = (Price) btnEdit.getTag();
                    if (price != null && !price.getShop().equals("")) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.are_you_sure_delete_price))
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(android.R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                deletePrice(price);
                                            }
                                        }
                                )
                                .setNegativeButton(mActivity.getString(android.R.string.no), null)
                                .show();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sends the current shop and price as defaults, plus the localized title and validation
     * messages the editor displays.
     */
    private void editPrice(Price price) {
        if (price != null) {
            Intent editPriceIntent = new Intent(mActivity, EditPriceActivity.class);
            editPriceIntent.putExtra("title", mActivity.getString(R.string.title_activity_edit_price));
            editPriceIntent.putExtra("defaultShop", price.getShop());
            editPriceIntent.putExtra("defaultPrice", price.getPrice());
            editPriceIntent.putExtra("errorMessageShop", mActivity.getString(R.string.err_msg_product_shop));
            editPriceIntent.putExtra("errorMessagePrice", mActivity.getString(R.string.err_msg_product_price));
            // The request code is what the calling activity must match when the edited shop and
            // price come back.
            mActivity.startActivityForResult(editPriceIntent, EditProductActivity.EDIT_PRICE_REQUEST);
        }
    }

    /**
     * Passes the current shop and price, then an empty shop and zero; onBindViewHolder treats
     * those values as an empty entry.
     */
    private void deletePrice(Price price) {
        ((EditProductActivity) mActivity).updatePrice(price.getShop(), price.getPrice(), "", 0);
    }
}
