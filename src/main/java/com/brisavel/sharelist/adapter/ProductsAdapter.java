/*
 * A RecyclerView adapter shows a group's shopping list, in which rows with an empty user id act as
 * "buy" and "bought" section headers and product rows sit below them. Tapping the basket toggles a
 * product between buy and bought, a long press asks before deleting it, and a plain tap opens
 * EditProductActivity. Toggle and delete disable the row and send a Volley POST to the group
 * product endpoint. Their callbacks then change the shared productArrayList in place (removing,
 * reinserting under a header, re-sorting or re-enabling) and call notifyDataSetChanged so the list
 * redraws from it.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.activity.EditProductActivity;
import com.brisavel.sharelist.app.EndPoints;
import com.brisavel.sharelist.app.MainApplication;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter owns no copy of the products: every view type, header count and row comes from
 * productArrayList at bind time. Any change to that list must be followed by notifyDataSetChanged.
 */
public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = ProductsAdapter.class.getSimpleName();

    /**
     * Used as the context for inflation-free work here: dialogs, string lookups, colours and
     * starting the edit screen.
     */
    private Activity mActivity;
    /**
     * Held by reference, so the caller's list is the one that the network callbacks reorder and
     * shrink.
     */
    private ArrayList<Product> productArrayList;
    private String userId;
    private String groupId;

    /**
     * View type codes for getItemViewType and onCreateViewHolder; SELF inflates the gray layout
     * and OTHER the white one, as GRAY and WHITE do.
     */
    private int SELF = 1;
    private int OTHER = 2;
    private int SEPARATOR = 3;
    private int WHITE = 4;
    private int GRAY = 5;

    /**
     * One holder type serves both product rows and headers; the product behind a row is read back
     * from the basket button's tag, which onBindViewHolder sets on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView product, timestamp;
        ImageButton btnBasket, hasNotes, hasPrices;
        ContentLoadingProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            product = (TextView) itemView.findViewById(R.id.product);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            btnBasket = (ImageButton) itemView.findViewById(R.id.btn_basket);
            hasNotes = (ImageButton) itemView.findViewById(R.id.has_notes);
            hasPrices = (ImageButton) itemView.findViewById(R.id.has_prices);
            progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressBar);

            // When the inflated layout has no basket button, as the null check allows, no tap,
            // long-press or basket listeners are attached and the row stays inert.
            if (btnBasket != null) {
                btnBasket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is disabled before the request so the spinner shows and the item
                        // ignores further taps until a callback re-enables it or replaces the
                        // product.
                        final Product product = (Product) btnBasket.getTag();
                        product.setEnabled(false);
                        notifyDataSetChanged();
                        updateProduct(product);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.are_you_sure_delete_product))
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The tag is read again when "yes" is pressed rather than
                                        // captured at long-press time, so it gives whatever
                                        // product the recycled holder was last bound to.
                                        final Product product = (Product) btnBasket.getTag();
                                        product.setEnabled(false);
                                        notifyDataSetChanged();
                                        deleteProduct(product);
                                    }
                                })
                                .setNegativeButton(mActivity.getString(android.R.string.no), null)
                                .show();
                        // consumed, so lifting the finger doesn't also run the row's tap
                        return true;
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Product product = (Product) btnBasket.getTag();
                        editProduct(product);
                    }
                });
            }
        }
    }

    /**
     * groupId is sent with every request and passed to the edit screen.
     */
    public ProductsAdapter(Activity mActivity, ArrayList<Product> productArrayList, String userId, String groupId) {
        this.mActivity = mActivity;
        this.productArrayList = productArrayList;
        this.userId = userId;
        this.groupId = groupId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView;

        // Any unknown code falls through to the white layout.
        if (viewType == SELF) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_gray, parent, false);
        } else if (viewType == OTHER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_white, parent, false);
        } else if (viewType == SEPARATOR) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_separator, parent, false);
        } else if (viewType == GRAY) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_gray, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_white, parent, false);
        }

        return new ViewHolder(itemView);
    }

    /**
     * Parity of the position picks the colour, and a bought item counts as one position later. For
     * example, a "buy" item at 3 gives 3 % 2 = 1, so WHITE. A "bought" item at 3 becomes 4, so
     * GRAY. A "bought" item at 4 becomes 5, so WHITE.
     */
    @Override
    public int getItemViewType(int position) {
        Product product = productArrayList.get(position);
        // Items without a user id are section separators; others alternate row colours
        if (product.getUser().getId().equals("")) {
            return SEPARATOR;
        } else {
            // position is a local copy, so the increment only affects the colour choice, not the
            // item looked up above.
            if (product.getState().equals("bought")) position++;
            if (position % 2 == 1) {
                return WHITE;
            } else {
                return GRAY;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Product product = productArrayList.get(position);

        // Header rows show a count instead of a product. i ends at the index of the first header
        // whose name starts with the bought label, or at the list size when there is none.
        if (getItemViewType(position) == SEPARATOR) {
            int i;
            for (i = 0; i < productArrayList.size(); i++) {
                Product productItem = productArrayList.get(i);
                if (productItem.getUser().getId().equals("") && productItem.getName().startsWith(mActivity.getString(R.string.bought))) {
                    break;
                }
            }
            // Counts assume the buy header is at index 0 and the bought header at i. For [BuyHdr,
            // A, B, BoughtHdr, C], i = 3, so the buy header shows 3 - 1 = 2 and the bought header
            // shows 5 - 3 - 1 = 1.
            if (product.getUser().getId().equals("") && product.getName().startsWith(mActivity.getString(R.string.bought))) {
                ((ViewHolder) holder).product.setText(mActivity.getString(R.string.bought) + " (" + (productArrayList.size() - i - 1) + ")");
            } else {
                ((ViewHolder) holder).product.setText(mActivity.getString(R.string.buy) + " (" + (i - 1) + ")");
            }

            // Returning here keeps header rows clear of the product bindings below, which use
            // views and getters meant for real products.
            return;
        }

        ((ViewHolder) holder).product.setText(product.getName());
        // The creator's name is put in front of the formatted creation time only when it is
        // non-null, giving "name, time".
        String timestamp = Timestamp.getTimeStamp(product.getCreatedAt());
        if (product.getUser().getName() != null) {
            timestamp = product.getUser().getName() + ", " + timestamp;
        }
        ((ViewHolder) holder).timestamp.setText(timestamp);
        ((ViewHolder) holder).btnBasket.setTag(product);
        // Only the exact state "buy" gets the add-to-cart icon; any other state shows the remove
        // icon.
        if (product.getState().equals("buy")) {
            ((ViewHolder) holder).btnBasket.setImageResource(R.drawable.ic_add_shopping_cart_black_24dp);
        } else {
            ((ViewHolder) holder).btnBasket.setImageResource(R.drawable.ic_remove_shopping_cart_black_24dp);
        }

        if (product.getHasNotes()) {
            ((ViewHolder) holder).hasNotes.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).hasNotes.setVisibility(View.GONE);
        }

        if (product.getHasPrices()) {
            ((ViewHolder) holder).hasPrices.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).hasPrices.setVisibility(View.GONE);
        }

        // Products built from a server reply are marked updated, and the flag is cleared at once
        // so that later binds of the same product do not replay the flash.
        if (product.getUpdated()) {
            product.setUpdated(false);

            // The row fades from yellow to its resting colour over 500 ms: plain white for WHITE
            // rows, and the bg_bubble_self colour for every other type.
            int colorFrom = Color.YELLOW;
            int colorTo;
            if (getItemViewType(position) == WHITE) {
                colorTo = Color.WHITE;
            } else {
                colorTo = ContextCompat.getColor(mActivity, R.color.bg_bubble_self);
            }
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(500);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ((ViewHolder) holder).itemView.setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }

        // A disabled product has a request in flight: the spinner replaces the basket button and
        // the row is disabled. A replacement Product built from a reply is not disabled here, so
        // it shows the basket again.
        if (product.getEnabled()) {
            ((ViewHolder) holder).btnBasket.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).progressBar.setVisibility(View.GONE);
            ((ViewHolder) holder).itemView.setEnabled(true);
        } else {
            ((ViewHolder) holder).btnBasket.setVisibility(View.GONE);
            ((ViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).itemView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    /**
     * Asks the server to flip the product's state; the row stays disabled until the reply is
     * handled, a retry is chosen, or the error dialog is cancelled.
     */
    private void updateProduct(final Product updatedProduct) {
        String endPoint = EndPoints.GROUP_PRODUCT;

        Log.e(TAG, "endpoint: " + endPoint);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                // Callbacks arriving after the activity has begun finishing change neither the
                // list nor any dialog, so the row is left as it was.
                if (!mActivity.isFinishing()) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // On success the server's product and user replace the local product, so
                        // the row shows the server's state, name and time rather than the toggled
                        // guess.
                        if (!obj.getBoolean("error")) {
                            JSONObject productObj = obj.getJSONObject("product");
                            String productId = productObj.getString("product_id");
                            String productName = productObj.getString("name");
                            String state = productObj.getString("state");
                            String createdAt = productObj.getString("created_at");

                            JSONObject userObj = obj.getJSONObject("user");
                            String userId = userObj.getString("user_id");
                            String userName = userObj.getString("name");
                            User user = new User(userId, userName, null);

                            boolean hasNotes = false;
                            boolean hasPrices = false;
                            // Note and price flags arrive as strings; only the exact text "0"
                            // means absent, and any other value counts as present.
                            if (!productObj.getString("has_notes").equals("0")) {
                                hasNotes = true;
                            }
                            if (!productObj.getString("has_prices").equals("0")) {
                                hasPrices = true;
                            }

                            Product product = new Product(productId, productName, state, createdAt, user);
                            product.setHasNotes(hasNotes);
                            product.setHasPrices(hasPrices);
                            product.setUpdated(true);
                            // The old entry is found with indexOf, so the match relies on
                            // Product's equality; if nothing matches, nothing is removed and the
                            // new product is still added.
                            int index = productArrayList.indexOf(updatedProduct);
                            if (index > -1) {
                                productArrayList.remove(index);
                            }
                            // The new product is placed just after the header of its new state,
                            // found by the label prefix; a state other than "buy" or "bought" is
                            // not put back into the list.
                            if (product.getState().equals("buy")) {
                                int i;
                                for (i = 0; i < productArrayList.size(); i++) {
                                    Product productItem = productArrayList.get(i);
                                    if (productItem.getUser().getId().equals("") && productItem.getName().startsWith(mActivity.getString(R.string.buy))) {
                                        break;
                                    }
                                }
                                productArrayList.add(i + 1, product);
                            } else if (product.getState().equals("bought")) {
                                int i;
                                for (i = 0; i < productArrayList.size(); i++) {
                                    Product productItem = productArrayList.get(i);
                                    if (productItem.getUser().getId().equals("") && productItem.getName().startsWith(mActivity.getString(R.string.bought))) {
                                        break;
                                    }
                                }
                                productArrayList.add(i + 1, product);
                            }
                            // Sorting after the insert settles the final order within the list;
                            // the header-based index only decides where it starts.
                            Product.sort(productArrayList);

                            notifyDataSetChanged();
                        } else {
                            // A reply flagged as an error, or one that cannot be parsed, leaves
                            // the list order untouched and only re-enables the row so the user can
                            // try again.
                            updatedProduct.setEnabled(true);
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        updatedProduct.setEnabled(true);
                        notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mActivity.isFinishing()) {
                    // The dialog cannot be dismissed without a choice: retry sends the same
                    // product again while it stays disabled, and cancel re-enables it.
                    new AlertDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.no_internet))
                            .setTitle(mActivity.getString(R.string.update_product))
                            .setCancelable(false)
                            .setPositiveButton(mActivity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    updateProduct(updatedProduct);
                                }
                            })
                            .setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updatedProduct.setEnabled(true);
                                    notifyDataSetChanged();
                                }
                            })
                            .show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("group_id", groupId);
                params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
                params.put("name", updatedProduct.getName());
                params.put("product_id", updatedProduct.getId());
                params.put("state", updatedProduct.getState().equals("buy") ? "bought" : "buy");

                Log.e(TAG, "Params: " + params.toString());

                return params;
            }

        };

        // A socket timeout of 0, one retry and a backoff multiplier of 1.0 are given to Volley's
        // default policy for this request.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        MainApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same endpoint and parameters as updateProduct plus delete=true; the row stays disabled until
     * the reply or the error dialog decides its fate.
     */
    private void deleteProduct(final Product updatedProduct) {
        String endPoint = EndPoints.GROUP_PRODUCT;

        Log.e(TAG, "endpoint: " + endPoint);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                if (!mActivity.isFinishing()) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (!obj.getBoolean("error")) {
                            // The local entry is removed only after the server confirms, and the
                            // list is redrawn only if the entry was still present.
                            int index = productArrayList.indexOf(updatedProduct);
                            if (index > -1) {
                                productArrayList.remove(index);
                                notifyDataSetChanged();
                            }
                        } else {
                            updatedProduct.setEnabled(true);
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        updatedProduct.setEnabled(true);
                        notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.no_internet))
                            .setTitle(mActivity.getString(R.string.delete_product))
                            .setCancelable(false)
                            .setPositiveButton(mActivity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteProduct(updatedProduct);
                                }
                            })
                            .setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updatedProduct.setEnabled(true);
                                    notifyDataSetChanged();
                                }
                            })
                            .show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("group_id", groupId);
                params.put("user_id", MainApplication.getInstance().getPrefManager().getUser().getId());
                params.put("name", updatedProduct.getName());
                params.put("product_id", updatedProduct.getId());
                // The toggled state is sent here too, computed exactly as in updateProduct.
                params.put("state", updatedProduct.getState().equals("buy") ? "bought" : "buy");
                params.put("delete", "true");

                Log.e(TAG, "Params: " + params.toString());

                return params;
            }

        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        MainApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Passes the group id, product id and current name to the edit screen; this adapter does not
     * refresh the list when that screen returns.
     */
    private void editProduct(Product product) {
        Intent editProductIntent = new Intent(mActivity, EditProductActivity.class);
        editProductIntent.putExtra("group_id", groupId);
        editProductIntent.putExtra("product_id", product.getId());
        editProductIntent.putExtra("name", product.getName());
        mActivity.startActivity(editProductIntent);
    }
}
