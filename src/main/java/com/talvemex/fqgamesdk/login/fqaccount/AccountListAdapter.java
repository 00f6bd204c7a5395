/*
 * Shows a list of account name strings in a RecyclerView, inflating one row layout per item, with
 * the layout looked up by name through AppUtils. Each holder gets the shared click listener and is
 * bound with its string and position, so the listener gets an index into the list this adapter
 * holds.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvemex.fqgamesdk.utils.AppUtils;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and binding always read the caller's current
     * list.
     */
    private List<String> accounts;
    private ItemClickListener listener;

    public AccountListAdapter(List<String> accounts,
                              ItemClickListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountViewHolder(
                LayoutInflater.from(AppUtils.getContext()).inflate(
                        AppUtils.getResourceId("item_fq_account", "layout"),
                        parent,
                        false
                ),
                listener
        );
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        // The position passed here is the index the click listener later reports back.
        holder.bind(accounts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    interface ItemClickListener {
        void onItemClick(int position);
    }
}
