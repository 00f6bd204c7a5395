/*
 * Holds the views of one saved-account row and fills them from an account string and a login type.
 * The row's root must be a RelativeLayout, since the constructor casts it to one. itemLayout and
 * clearButton are public so the adapter can attach click listeners to them.
 */
package com.talvemex.fqgamesdk.login.second.select;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;
    private ImageView accountTypeIcon;
    private TextView accountText;
    public Button clearButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        this.itemLayout = (RelativeLayout) itemView;
        this.accountTypeIcon = itemView.findViewById(AppUtils.getResourceId("account_type_icon_iv", "id"));
        this.accountText = itemView.findViewById(AppUtils.getResourceId("logged_in_account_tv", "id"));
        this.clearButton = itemView.findViewById(AppUtils.getResourceId("clear_btn", "id"));
    }

    public void bind(String account, String loginType) {
        // The resource string is the receiver of equals, so a null loginType is allowed: it
        // matches neither type and gets the phone icon, as does any unknown type.
        if (AppUtils.getString(AppUtils.getResourceId("login_type_visitor", "string")).equals(loginType)) {
            this.accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_visitor_login_small", "drawable"));
        } else if (AppUtils.getString(AppUtils.getResourceId("login_type_fq_account", "string")).equals(loginType)) {
            this.accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_fq_account_login_small", "drawable"));
        } else {
            this.accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_phone_login_small", "drawable"));
        }
        this.accountText.setText(account);
    }
}
