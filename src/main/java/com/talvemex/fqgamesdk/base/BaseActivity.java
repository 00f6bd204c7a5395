package com.talvemex.fqgamesdk.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens: a FragmentActivity, as they show their pages as fragments.
 */
public class BaseActivity extends FragmentActivity {
}
