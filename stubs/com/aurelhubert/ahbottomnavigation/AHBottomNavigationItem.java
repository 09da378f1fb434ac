// Stand-in for AHBottomNavigation's AHBottomNavigationItem (the served 2.1.0 is built on the
// pre-AndroidX support library and cannot link here): one tab, given as string, drawable and
// colour resources.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    private final int titleRes;
    private final int drawableRes;

    // colorRes colours the bar only in the library's coloured mode, which the app never turns on.
    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
    }

    int getTitleRes() {
        return titleRes;
    }

    int getDrawableRes() {
        return drawableRes;
    }
}
