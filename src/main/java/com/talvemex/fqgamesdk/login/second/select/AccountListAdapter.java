/*
 * Binds a list of saved accounts into RecyclerView rows, each showing the account text and a
 * login-type icon. The list is kept by reference, not copied, and its size is read on every
 * getItemCount call. Taps on a row or its delete button reach the listener as the position given
 * when that row was bound. The delete button is hidden whenever the list holds exactly one
 * account.
 */
package com.talvemex.fqgamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.utils.AppUtils;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    private List<AccountInfo> accounts;
    private OnItemActionListener listener;

    public AccountListAdapter(List<AccountInfo> accounts, OnItemActionListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    public AccountViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the item layout's layout parameters apply.
        final View view = LayoutInflater.from(AppUtils.getContext()).inflate(AppUtils.getResourceId("item_loggedin_account", "layout"), parent, false);
        return new AccountViewHolder(view);
    }

    public void bindItem(AccountViewHolder holder, final int position) {
        AccountInfo info = accounts.get(position);
        holder.bind(info.getAccount(), info.getLoginType());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });
        //只有一个账号时，不允许删除
        if (accounts.size() == 1) {
            holder.clearButton.setVisibility(View.GONE);
        } else {
            // A recycled holder may come from a one-account list.
            holder.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Both callbacks receive an index into the list given to the constructor.
     */
    interface OnItemActionListener {
        void onItemClick(int position);
        void onItemDelete(int position);
    }
}
