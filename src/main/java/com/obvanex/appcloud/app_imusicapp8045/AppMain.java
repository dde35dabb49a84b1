package com.obvanex.appcloud.app_imusicapp8045;

import com.obvanex.appcloud.activity.AppcloudMainActivity;

/** The launcher window. */
public class AppMain extends AppcloudMainActivity {
}
