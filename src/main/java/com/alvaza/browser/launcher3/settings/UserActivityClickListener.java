/*
 * Starts the user screen as a new activity from the live Launcher's context, then finishes the
 * settings activity; the click is ignored when no Launcher instance exists.
 */
package com.alvaza.browser.launcher3.settings;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.activity.UserActivity;
import com.alvaza.browser.launcher3.Launcher;

public final class UserActivityClickListener implements View.OnClickListener {
       @Override
       public final void onClick(View v) {
           Launcher h=Launcher.instance;
           if(h==null)return;

           Intent intent = new Intent(h, UserActivity.class);
           h.startActivity(intent);
           SettingsActivity.finishInstance();
       }
   }
