/*
 * Binds one account string into a list row, and a tap anywhere in the row reports that row's index
 * to the adapter's item listener.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    private AccountListAdapter.ItemClickListener listener;
    private TextView accountText;
    /**
     * Set by bind and read when the row is tapped, so a click reports the position from the most
     * recent bind; before any bind it is 0.
     */
    private int position;


    public AccountViewHolder(View itemView, AccountListAdapter.ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountViewHolder.this.listener.onItemClick(AccountViewHolder.this.position);

            }
        });

        accountText = itemView.findViewById(AppUtils.getResourceId("fq_account_tv", "id"));

    }

    public void bind(String account, int position) {
        this.position = position;
        accountText.setText(account);
    }
}
