package com.brasanix.recommend;

import com.brasanix.KcBaseActivity;

/** TODO: filled by its issue. */
public class KcMakeMoneyActivity extends KcBaseActivity {
}
