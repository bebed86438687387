/*
 * Robolectric test for Product.sort and for the header rows of ProductsAdapter. A header is a
 * product with an empty id. The test checks the sorted order, then binds the two header positions
 * through a real view holder to read their labels with the count of products under each.
 */
package com.brisavel.sharelist.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.model.Product;
import com.brisavel.sharelist.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductsAdapterTest {

    static Product product(String id, String name, String state) {
        // An empty id marks a header, whose user gets an empty id; the other products get user 1.
        return new Product(id, name, state, "", new User(id.isEmpty() ? "" : "1", null, null));
    }

    @Test
    public void sortAndHeaderCounts() {
        ArrayList<Product> list = new ArrayList<>(Arrays.asList(product("2", "bread", "bought"),
                product("1", "Milk", "buy"), product("", "Bought", "bought"), product("5", "Tea", "bought"),
                product("3", "apples", "buy"), product("", "Buy", "buy"), product("4", "Coffee", "bought")));
        // state descending, the header (empty id) first, then names ignoring case
        Product.sort(list);
        String names = "";
        for (Product p : list) {
            names += p.getName() + " ";
        }
        // Buy and its 2 products come first, then Bought and its 3; case is ignored, so apples
        // sorts before Milk.
        assertEquals("Buy apples Milk Bought bread Coffee Tea ", names);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProductsAdapter adapter = new ProductsAdapter(activity, list, "1", "1");
        // Position 0 is the Buy header with 2 products below it; position 3 is the Bought header
        // with 3.
        assertEquals("Buy (2)", header(adapter, new FrameLayout(activity), 0));
        assertEquals("Bought (3)", header(adapter, new FrameLayout(activity), 3));
    }

    static String header(ProductsAdapter adapter, FrameLayout parent, int position) {
        // Creates a holder of the view type for that position and binds it, as the RecyclerView
        // would.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.product)).getText().toString();
    }
}
