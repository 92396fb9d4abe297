package com.brasanix.recharge;

import com.brasanix.KcBaseActivity;

/** TODO: filled by its issue. */
public class KcRechargePayTypes extends KcBaseActivity {
}
