// Stand-in for FlycoTabLayout (com.flyco.tablayout): one tab of a CommonTabLayout. As the app's tabs implement it, the
// title is a string resource id.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    int getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
