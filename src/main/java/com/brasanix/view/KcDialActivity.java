package com.brasanix.view;

import com.brasanix.KcBaseActivity;

/** TODO: filled by its issue. */
public class KcDialActivity extends KcBaseActivity {
}
