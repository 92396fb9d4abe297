package com.brasanix.service;

import com.brasanix.KcBaseActivity;

/** TODO: filled by its issue. */
public class KcBakContactActivity extends KcBaseActivity {
}
