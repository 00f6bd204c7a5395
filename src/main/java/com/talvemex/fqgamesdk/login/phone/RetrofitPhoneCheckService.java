/*
 * Sends the phone check over the network: ApiRequests wraps the number into a request, and it goes
 * with the caller's observer to the RetrofitUtils singleton.
 */
package com.talvemex.fqgamesdk.login.phone;

import com.talvemex.fqgamesdk.bean.result.ResultCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class RetrofitPhoneCheckService implements PhoneLoginContract.PhoneCheckService {
    @Override
    public void checkUserPhone(String phone, Observer<ResultContent<ResultCheckUserPhoneBody>> observer) {
        RetrofitUtils.getInstance().checkUserPhone(ApiRequests.getInstance().buildCheckUserPhoneRequest(phone), observer);
    }
}
