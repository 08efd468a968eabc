// Stand-in for EasingInterpolator's Ease (com.daasuu.ei): the easing curves the app asks for.
package com.daasuu.ei;

public enum Ease {
    BACK_OUT
}
