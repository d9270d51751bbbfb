/*
 * Declares four static nested holder classes that have only public mutable fields and no methods;
 * instances carry an Intent, strings, booleans or a View, and three of the booleans start as
 * false.
 */
package com.dranorio.special.pad.event;

import android.content.Intent;
import android.view.View;

public class Event {

    public static class MainPageEvent {
        public Intent pageIntent;
        public String activityId;
    }

    public static class PageEvent {
        public Intent pageIntent;
    }

    public static class TitleEvent {
        public boolean showBackBtn = false;
        public String title;
        public boolean startTimer = false;
        public View optionLayout;
    }

    public static class AssaintPageSelectedEvent {
        public boolean selectedAssaintPage = false;
    }
}
